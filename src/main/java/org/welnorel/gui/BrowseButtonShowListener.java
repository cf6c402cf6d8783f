/*
 * Attaches the directory picker to the dialog's neutral button once the dialog is shown. getButton
 * returns a button only after show, which is why this runs as a show listener.
 */
package org.welnorel.gui;

import android.app.AlertDialog;
import android.content.DialogInterface;

final class BrowseButtonShowListener implements DialogInterface.OnShowListener {
    final MainActivity activity;
    /**
     * The dialog whose neutral button gets the new click listener.
     */
    private final AlertDialog dialog;
    
       @Override
    public final void onShow(final DialogInterface dialogInterface) {
           // Replacing the neutral button's listener stops the click from closing the dialog.
           dialog.getButton(DialogInterface.BUTTON_NEUTRAL).setOnClickListener(new BrowseClickListener(this));
    }
    
    BrowseButtonShowListener(final MainActivity activity, final AlertDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }
}
