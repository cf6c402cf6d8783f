package org.welnorel.gui;

import android.view.View;

/**
 * Stops the running job with SIGTERM and finishes the receiver.
 */
final class TermClickListener implements View.OnClickListener {
    final DialogShowListener owner;

    TermClickListener(DialogShowListener owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(View view) {
        // SIGTERM lets the process exit on its own, unlike the kill button's SIGKILL.
        EncodingResultReceiver.stopJob(owner.receiver, "SIGTERM");
        EncodingResultReceiver.markStopping(owner.receiver);
    }
}
