/*
 * Refreshes the job notification every two seconds from a background thread while
 * ActivityTracker.paused and JobProgress.running hold. It shows percent, command label and ETA,
 * then clears the bar and cancels notification 1.
 */
package org.welnorel.gui.util;

import android.app.Notification;
import android.app.NotificationManager;

final class NotificationUpdater implements Runnable {

	private final String message;
	private final NotificationManager manager;
	private final Notification.Builder builder;

	NotificationUpdater(Notification.Builder builder, String message,
			NotificationManager manager) {
		this.builder = builder;
		this.message = message;
		this.manager = manager;
	}

	@Override
	public final void run() {
		// If the condition is already false at start, the notification is cancelled at once.
		while (ActivityTracker.paused && JobProgress.running) {
			builder.setProgress(100, JobProgress.progress, false);
			builder.setContentText(message + " " + JobProgress.progress
					+ "% " + FfmpegUtils.getProgressLabel() + " "
					+ JobProgress.getEta());
			manager.notify(1, builder.build());
			try {
				Thread.sleep(2000);
			} catch (InterruptedException e) {
			}
		}
		builder.setProgress(0, 0, false);
		manager.notify(1, builder.build());
		manager.cancel(1);
	}
}
