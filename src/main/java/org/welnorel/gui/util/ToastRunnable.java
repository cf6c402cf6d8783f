/*
 * Shows the message as a long toast unless the "main_is_destoyed" boolean preference is set;
 * JobProgress.showToast posts it to the main looper.
 */
package org.welnorel.gui.util;

import android.content.Context;
import android.widget.Toast;

final class ToastRunnable implements Runnable {
	private final Context context;
	private final String message;

	ToastRunnable(Context context, String message) {
		this.context = context;
		this.message = message;
	}

	@Override
	public final void run() {
		if (!StorageUtils.getBooleanPref(context, "main_is_destoyed")) {
			Toast.makeText(context, message, Toast.LENGTH_LONG).show();
		}
	}
}
