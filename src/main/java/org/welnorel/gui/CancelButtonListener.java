/*
 * Cancels the dialog whose button was clicked; cancel runs any cancel listener set on the dialog
 * and then dismisses it.
 */
package org.welnorel.gui;

import android.content.DialogInterface;

final class CancelButtonListener implements DialogInterface.OnClickListener {
    final MainActivity activity;

    public final void onClick(final DialogInterface dialog, final int id) {
        dialog.cancel();
    }
    
    CancelButtonListener(final MainActivity activity) {
        this.activity = activity;
    }
}
