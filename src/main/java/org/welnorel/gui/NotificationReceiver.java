package org.welnorel.gui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import org.welnorel.gui.util.JobProgress;

public class NotificationReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// Stop the job gracefully on the 'cancel' action
		if ("org.welnorel.gui.cancel".equals(action)) JobProgress.killProcess(context, "SIGTERM");
		// Kill the job on the 'kill' action
		else if ("org.welnorel.gui.kill".equals(action)) 	JobProgress.killProcess(context, "SIGKILL");
	}
}
