/*
 * Cancels the dialog when its button is clicked; cancel runs the dialog's cancel listener, if one
 * is set, before dismissing it.
 */
package org.welnorel.gui;

import android.content.DialogInterface;

final class CancelDialogListener implements DialogInterface.OnClickListener {
    final MainActivity activity;

    @Override
    public final void onClick(final DialogInterface dialog, final int which) {
        dialog.cancel();
    }
    
    CancelDialogListener(final MainActivity activity) {
        this.activity = activity;
    }
}
