package org.welnorel.gui;

import org.welnorel.gui.util.JobProgress;

/**
 * Redraws the receiver's screen while a job is still running.
 */
final class ResultRunnable implements Runnable {
    final EncodingResultReceiver receiver;

    ResultRunnable(EncodingResultReceiver receiver) {
        this.receiver = receiver;
    }

    @Override
    public final void run() {
        // Skips the redraw once the job has finished, so a late post draws nothing.
        if (JobProgress.running) {
            EncodingResultReceiver.showProgressDialog(receiver);
        }

    }
}
