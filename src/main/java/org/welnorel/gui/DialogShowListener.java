package org.welnorel.gui;

import android.content.DialogInterface;

/**
 * Attaches the terminate action to the dialog's positive button once it is shown.
 */
final class DialogShowListener implements DialogInterface.OnShowListener {
    final EncodingResultReceiver receiver;

    DialogShowListener(EncodingResultReceiver receiver) {
        this.receiver = receiver;
    }

    /**
     * getButton returns null before the dialog is shown; a View listener also stops the button
     * auto-dismissing.
     */
    @Override
    public final void onShow(DialogInterface dialogFace) {
        receiver.dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new TermClickListener(this));
    }
}
