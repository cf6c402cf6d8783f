/*
 * Dismisses the dialog on a button click; unlike cancel, dismiss does not trigger the dialog's
 * cancel listener.
 */
package org.welnorel.gui;

import android.content.DialogInterface;

final class DismissListener implements DialogInterface.OnClickListener {
    final MainActivity activity;

    public final void onClick(DialogInterface dialog, int id) {
        dialog.dismiss();
    }
    
    DismissListener(final MainActivity activity) {
        this.activity = activity;
    }
}
