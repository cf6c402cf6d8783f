/*
 * Cancels the clicked dialog, so any cancel listener on that dialog runs before it is dismissed.
 */
package org.welnorel.gui;

import android.content.DialogInterface;

final class CancelListener implements DialogInterface.OnClickListener {
    final MainActivity activity;

    public final void onClick(DialogInterface dialog, int id) {
        dialog.cancel();
    }
    
    CancelListener(final MainActivity activity) {
        this.activity = activity;
    }
}
