/*
 * Handles a dialog button click by passing the receiver and the signal name "SIGKILL" to
 * EncodingResultReceiver.stopJob, then calling markStopping on it.
 */
package org.welnorel.gui;

import android.content.DialogInterface;

/**
 * Kills the running job with SIGKILL and finishes the receiver.
 */
final class KillClickListener implements DialogInterface.OnClickListener {
    final EncodingResultReceiver receiver;

    KillClickListener(EncodingResultReceiver receiver) {
        this.receiver = receiver;
    }

    @Override
    public final void onClick(DialogInterface dialogFace, int i) {
        // The dialog and button index are ignored, so any click on this listener has the same
        // effect.
        EncodingResultReceiver.stopJob(receiver, "SIGKILL");
        EncodingResultReceiver.markStopping(receiver);
    }
}
