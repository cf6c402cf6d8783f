/*
 * Holds the static state of a running job (progress percent, start time, current position and
 * duration) and turns it into text for the UI and a progress notification. showNotification builds
 * an ongoing notification whose kill and cancel actions broadcast to NotificationReceiver. It
 * hands the notification to a NotificationUpdater thread that refreshes it from these fields.
 * killProcess finds ffmpeg in ps output through FfmpegUtils.runCommands and signals that process
 * and its parent. parseTime turns entered times into milliseconds and reports bad input through a
 * toast posted to the main looper.
 */
package org.welnorel.gui.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Icon;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.Calendar;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.welnorel.gui.NotificationReceiver;
import org.welnorel.gui.R;

public final class JobProgress {
	/**
	 * Percent from 0 to 100, the maximum NotificationUpdater gives the progress bar.
	 */
	public static int progress;
	public static int resultCode = 123;
	/**
	 * startTime comes from System.currentTimeMillis. currentTimePos and durationMs only need
	 * matching units, since getEta uses their ratio, and a currentTimePos of 0 means no position
	 * is known yet.
	 */
	public static long startTime, currentTimePos = 0, durationMs = 0;
	/**
	 * Gates showNotification and ends the NotificationUpdater loop.
	 */
	public static boolean running;

	/**
	 * Reads hour, minute, second and millisecond fields from a GMT calendar set to the elapsed
	 * milliseconds. For example, 3725004 gives "01:02:05.004", and 65004 gives "01:05.004" with
	 * the hours left out.
	 */
	public static String getRunningTime(Context context) {
		long now = System.currentTimeMillis();

		long elapsed = now - startTime;
		Calendar elapsedTime = Calendar.getInstance(TimeZone
				.getTimeZone("GMT"));
		elapsedTime.setTimeInMillis(elapsed);

		int hours = elapsedTime.get(Calendar.HOUR_OF_DAY);
		int minutes = elapsedTime.get(Calendar.MINUTE);
		int seconds = elapsedTime.get(Calendar.SECOND);
		int millis = elapsedTime.get(Calendar.MILLISECOND);

		String runningTime = context.getString(R.string.running_time) + ": ";
		runningTime += hours == 0 ? "" : String.format("%02d", hours) + ":";
		runningTime += String.format("%02d", minutes) + ":";
		runningTime += String.format("%02d", seconds) + ".";
		runningTime += String.format("%03d", millis);

		return runningTime;
	}

	/**
	 * hr selects units of 1000 with prefixes k to E, otherwise 1024 with Ki to Ei; exp is the
	 * whole-number logarithm in that unit. For 1536, hr false gives 1536/1024 = "1.5 KiB" and hr
	 * true gives "1.5 kB". Values below the unit print as bytes, such as "999 B", and %.1f follows
	 * the default locale's decimal mark.
	 */
	@SuppressLint("DefaultLocale")
	public static String formatSize(long input, boolean hr) {
		final int unit;
		if (hr) {
			unit = 1000;
		} else {
			unit = 1024;
		}
		if (input < unit) {
			return input + " B";
		}
		int exp = (int) (Math.log(input) / Math.log(unit));
		String pre = "";
		if (hr) {
			pre = ("kMGTPE").charAt(exp - 1) + "";
		} else {
			pre = ("KMGTPE").charAt(exp - 1) + "i";
		}

		return String.format("%.1f %sB", input / Math.pow(unit, exp), pre);
	}

	/**
	 * Does nothing unless a job is running. The content intent reopens this activity's class with
	 * CLEAR_TOP and SINGLE_TOP so an existing instance is reused.
	 */
	public static void showNotification(Activity context) {
		if (JobProgress.running) {
			String msg;
			msg = context.getString(R.string.notify_msg_enc);

			Intent notificationIntent = new Intent(context, context.getClass());
			notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
					| Intent.FLAG_ACTIVITY_SINGLE_TOP);
			PendingIntent intent = PendingIntent.getActivity(context, 0,
					notificationIntent, 0);

			// cancel intent
			Intent cancelIntent = new Intent(context, NotificationReceiver.class);
			cancelIntent.setAction("org.welnorel.gui.cancel");
			PendingIntent cancelPendIntent = PendingIntent
					.getBroadcast(context, 1234, cancelIntent, 0);

			// kill intent
			Intent killIntent = new Intent(context, NotificationReceiver.class);
			killIntent.setAction("org.welnorel.gui.kill");
			PendingIntent killPendIntent = PendingIntent.getBroadcast(context, 1235,
					killIntent, 0);

			final NotificationManager mNotificationManager = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);
			final Notification.Builder builder;

			// From API 26 a notification is shown only on an existing channel, here
			// org.welnorel.gui.N1.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				builder = new Notification.Builder(context,
						"org.welnorel.gui.N1");
				builder.setChannelId("org.welnorel.gui.N1");
			} else {
				builder = new Notification.Builder(context);
			}

			// The Icon form of Action.Builder needs API 23; older releases use the addAction
			// overload that takes a resource id.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				Notification.Action kill = new Notification.Action.Builder(
						Icon.createWithResource(context, R.drawable.ic_close),
						context.getString(R.string.neutral_button), killPendIntent)
						.build();
				Notification.Action cancel = new Notification.Action.Builder(
						Icon.createWithResource(context, R.drawable.ic_cancel),
						context.getString(R.string.negative_button),
						cancelPendIntent).build();

				builder.addAction(kill).addAction(cancel);
			} else {
				builder.addAction(R.drawable.ic_close,
						context.getString(R.string.neutral_button), killPendIntent)
						.addAction(R.drawable.ic_cancel,
								context.getString(R.string.negative_button),
								cancelPendIntent);
			}

			builder.setContentTitle(context.getString(R.string.app_name))
					.setContentText(msg)
					.setSmallIcon(R.drawable.ic_notification_icon)
					.setAutoCancel(false).setContentIntent(intent).setOngoing(true);

			// Nothing is posted here; NotificationUpdater posts and refreshes the notification
			// under id 1 on its own thread.
			new Thread(new NotificationUpdater(builder, msg, mNotificationManager))
					.start();
		}
	}

	/**
	 * Uses "ps -A" from API 26 and plain ps below, filtered by grep. Without MULTILINE, "^"
	 * anchors at the start of the whole output, so only the first line is parsed: column 2 is
	 * taken as the ffmpeg PID and column 3 as its parent. An "Error: ..." result fails at the
	 * colon and nothing is killed. The signal is pasted after "-", so "9" gives "kill -9 <pid>",
	 * and the parent is signalled first.
	 */
	public static void killProcess(Context context, String signal) {
		String ffmpegBin = context.getFilesDir().getAbsolutePath()
				+ "/ffmpeg/ffmpeg";
		try {
			String psOutput = "";
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				psOutput = FfmpegUtils.runCommands(context,
						new String[] { " ps -A | grep ffmpeg | grep -v 'org.welnorel' " },
						true);
			} else {
				psOutput = FfmpegUtils.runCommands(context,
						new String[] { " ps | grep " + ffmpegBin }, true);
			}

			Pattern p = Pattern
					.compile("^([0-9a-zA-Z_]+) +([0-9]+) +([0-9]+) +([0-9]+) +([0-9]+) ");
			Matcher m = p.matcher(psOutput);
			if (m.find()) {
				final String ffPid = m.group(2).trim();
				final String parentPid = m.group(3).trim();
				FfmpegUtils.runCommands(
						context,
						new String[] { "kill -" + signal + " " + parentPid,
								"kill -" + signal + " " + ffPid },
						false);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Id 1 is the notification NotificationUpdater posts.
	 */
	public static void cancelNotifications(Activity context) {
		NotificationManager mNotificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		mNotificationManager.cancel(1);
		mNotificationManager.cancel(2);
	}

	/**
	 * Returns a placeholder until currentTimePos is set. For example, durationMs 100,
	 * currentTimePos 25 and elapsed 10000 give 100*10000/25 - 10000 = 30000 ms, shown as "ETA:
	 * 30s".
	 */
	public static String getEta() {
		long now = System.currentTimeMillis();
		long elapsed = now - startTime;
		long eta = 0;
		if (currentTimePos == 0) {
			return "ETA=Calculating…";
		}
		// A duration below 2 counts as unknown, and the elapsed time is shown instead.
		if (durationMs >= 2) {
			eta = durationMs * elapsed / currentTimePos - elapsed;
		} else {
			eta = elapsed;
		}
		Calendar elapsedTime = Calendar.getInstance(TimeZone
				.getTimeZone("GMT"));
		elapsedTime.setTimeInMillis(eta);

		int hours = elapsedTime.get(Calendar.HOUR_OF_DAY);
		int minutes = elapsedTime.get(Calendar.MINUTE);
		int seconds = elapsedTime.get(Calendar.SECOND);

		String ret = "ETA: ";
		ret += hours == 0 ? "" : String.format("%02d", hours) + "h ";
		// Minutes print whenever hours do, so 3605000 ms gives "ETA: 01h 00m 05s".
		ret += hours == 0 & minutes == 0 ? ""
				: String.format("%02d", minutes) + "m ";
		ret += String.format("%02d", seconds) + "s";

		return ret;
	}
	
	/**
	 * Accepts h:m:s or plain seconds of up to 9 digits, each with an optional fraction of up to 3
	 * digits scaled by its length, so ".5" is 500 ms and ".05" is 50 ms. For example, "1:02:03.4"
	 * gives 3600000+120000+3000+400 = 3723400. Text that does not match in full shows a toast and
	 * returns 0.
	 */
	public static long parseTime(Context context, String timestring) {
		long time=0;
		if (timestring.contains(":")) {
			Pattern p = Pattern.compile("(\\d{1,2}):(\\d{1,2}):(\\d{1,2})\\.?(\\d{0,3})");
			Matcher m = p.matcher(timestring);
			if (m.matches()) {
				try {
					long milliseconds = 0;
					// An empty fraction group matches none of the lengths and leaves 0 ms.
					if (m.group(4).length() == 1) {
						milliseconds = Long.parseLong(m.group(4))*100;
					} else if (m.group(4).length() == 2) {
						milliseconds = Long.parseLong(m.group(4))*10;
					} else if (m.group(4).length() == 3) {
						milliseconds = Long.parseLong(m.group(4));
					}
					time = 3600*1000L*Long.parseLong(m.group(1))
							+ 60*1000L*Long.parseLong(m.group(2))
							+ 1000L*Long.parseLong(m.group(3))
							+ milliseconds;
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				System.err.println("Invalid format " + timestring);
				showToast(context, context.getString(R.string.time_error_format) + ": " + timestring);
			}
		} else {
			Pattern p = Pattern.compile("(\\d{1,9})\\.?(\\d{0,3})");
			Matcher m = p.matcher(timestring);
			if (m.matches()) {
				try {
					long milliseconds = 0;
					if (m.group(2).length() == 1) {
						milliseconds = Long.parseLong(m.group(2))*100;
					} else if (m.group(2).length() == 2) {
						milliseconds = Long.parseLong(m.group(2))*10;
					} else if (m.group(2).length() == 3) {
						milliseconds = Long.parseLong(m.group(2));
					}
					time = Long.parseLong(m.group(1))*1000 + milliseconds;
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				System.err.println("Invalid format " + timestring);
				showToast(context, context.getString(R.string.time_error_format) + ": " + timestring);
			}
		}

		return time;
	}

	/**
	 * Posts to the main looper because a Toast needs a looper thread, and parseTime and
	 * InstallTask's download may run elsewhere.
	 */
	static void showToast(Context context, String toasttext) {
		new Handler(Looper.getMainLooper()).post(new ToastRunnable(context, toasttext));
	}
}
