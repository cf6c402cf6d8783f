/*
 * Receives progress bundles from a running encoding job and mirrors them into shared JobProgress
 * state and an optional progress dialog. Construction resets the job counters, parses the command,
 * locks orientation, keeps the screen on and schedules a ResultRunnable after 500 ms. When a
 * bundle marks the job finished, the dialog is dismissed and the log is coloured as HTML into
 * MainActivity.resultView. A notification is posted if the app is paused. Orientation and screen
 * timeout are then restored, and output files named in the log go to the media scanner.
 */
package org.welnorel.gui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.welnorel.gui.util.ActivityTracker;
import org.welnorel.gui.util.FfmpegUtils;
import org.welnorel.gui.util.JobProgress;
import org.welnorel.gui.util.OrientationHelper;

public class EncodingResultReceiver extends ResultReceiver {
    /**
     * Views assigned by showProgressDialog; onReceiveResult touches them only when dialog is
     * non-null.
     */
    ProgressBar progressBar;
    TextView messageView;
    TextView timeView;
    TextView percentView;
    TextView etaView;
    
    AlertDialog dialog;

    /**
     * Set by markStopping; once true, progress updates stop overwriting the dialog title, so the
     * title set by stopJob remains.
     */
    boolean stopping = false;
    String command = "";
    Activity activity;

    public EncodingResultReceiver(Handler handler, Activity activity, String command) {
        super(handler);

        this.command = command;
        this.activity = activity;
        
        // JobProgress fields are static, so each new receiver resets the state shared with any
        // earlier job.
        JobProgress.startTime = System.currentTimeMillis();
        FfmpegUtils.parseCommandList(command);

        JobProgress.running = true;
        JobProgress.durationMs = 0;
        JobProgress.currentTimePos = 0;
        // Command numbering starts at 1; later bundles overwrite it with currentFileNum.
        FfmpegUtils.currentCommand = 1;

        OrientationHelper.applyOrientation(activity);

        this.setKeepScreenOn(true);
        // The ResultRunnable runs on this same handler 500 ms later.
        handler.postDelayed(new ResultRunnable(this), 500);
    }

    static void markStopping(EncodingResultReceiver receiver) {
        receiver.stopping = true;
    }

    @Override
    public void onReceiveResult(int resultCode, Bundle resultData) {
        super.onReceiveResult(resultCode, resultData);

        // Bundles with any other result code are ignored entirely.
        if (resultCode == JobProgress.resultCode) {
            // Shared counters are updated whether or not a dialog exists.
            JobProgress.durationMs = resultData.getLong("duration");
            JobProgress.currentTimePos = resultData.getLong("currentTimePos");
            FfmpegUtils.currentCommand = resultData.getInt("currentFileNum");

            int progress = resultData.getInt("progress");
            String message = resultData.getString("message");
            boolean finished = resultData.getBoolean("finished");

            JobProgress.progress = progress;

            if (dialog != null) {
                // The bar starts indeterminate in showProgressDialog; the first bundle switches it
                // to determinate.
                progressBar.setIndeterminate(false);
                progressBar.setProgress(progress);
                messageView.setText(message);
                percentView.setText(progress + " %");
                etaView.setText(JobProgress.getEta());
                timeView.setText(JobProgress.getRunningTime(activity));
                if (!stopping) {
                    dialog.setTitle(activity.getString(R.string.progress_runnig) + FfmpegUtils.getProgressLabel());
                }
            }

            if (finished) {
                if (dialog != null) {
                    dialog.dismiss();
                }

                JobProgress.running = false;
                String runningTime = JobProgress.getRunningTime(activity);

                String result = resultData.getString("result");

                // The running time is appended after a blank line; this same text is later
                // searched for output file names.
                String returnMessage = result + "\n\n" + runningTime;
                
                TextView resultView = MainActivity.resultView;
                // Lines that begin with a bracketed tag, such as [aac], become bold maroon.
                String s = returnMessage.replaceAll("(?m)^(\\[([^\\]]+)])", "<font color=\"maroon\"><b>$1</b></font>");
                s = s.replaceAll("(?m)^(Input #[0-9]+.+)", "<font color=\"navy\">$1</font>");
                s = s.replaceAll("(?m)^(Output #[0-9]+.+)", "<font color=\"purple\">$1</font>");
                // Text between two <> markers on one line becomes bold navy; the greedy match runs
                // from the first marker to the last.
                s = s.replaceAll("<>(.*)<>", "<font color=\"navy\"><b>$1</b></font>");

                // Longest indent first: after eight leading spaces are replaced, the line no
                // longer starts with spaces, so the shorter patterns cannot split that indent.
                s = s.replaceAll("(?m)^ {8}", "&#160;&#160;&#160;&#160;&#160;&#160;&#160;&#160;");
                s = s.replaceAll("(?m)^ {6}", "&#160;&#160;&#160;&#160;&#160;&#160;");
                s = s.replaceAll("(?m)^ {4}", "&#160;&#160;&#160;&#160;");
                s = s.replaceAll("(?m)^ {2}", "&#160;&#160;");

                // x265 lines start with a letter rather than '[', so the first rule misses them.
                s = s.replaceAll("(?m)^(x265 \\[([^\\]]+)])", "<font color=\"maroon\"><b>$1</b></font>");

                s = s.replaceAll("(?m)^(Past duration.+too large)", "<font color=#595900>$1</font>");

                s = s.replaceAll("Metadata:", "<b>Metadata:</b>");

                s = s.replaceAll("Killed ", "<font color=\"red\"><b>Killed </b></font>");
                
                // In a replacement string the backslash escapes the b, so each newline becomes
                // <br>.
                s = s.replaceAll("\n", "<\\br>");
                
                // FROM_HTML_MODE_LEGACY exists only from API 24; older versions use the
                // one-argument form.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    resultView.setText(Html.fromHtml(s, Html.FROM_HTML_MODE_LEGACY));
                } else {
                    resultView.setText(Html.fromHtml(s));
                }
                                
                // A notification is posted only when ActivityTracker reports the app as paused.
                if (ActivityTracker.paused) {
                    Intent backIntent = new Intent(activity, MainActivity.class);
                    // CLEAR_TOP together with SINGLE_TOP brings back an existing MainActivity
                    // instead of stacking a new one.
                    backIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    PendingIntent resultPendingIntent = PendingIntent.getActivity(activity, 0, backIntent, 0);
                    
                    Notification.Builder builder;
                    // From API 26 the sound comes from channel N2, set up in App; before that it
                    // is set on the builder.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        builder = new Notification.Builder(activity, "org.welnorel.gui.N2");
                        builder.setChannelId("org.welnorel.gui.N2");
                    } else {
                        builder = new Notification.Builder(activity);
                    }
                    builder.setSmallIcon(R.drawable.ic_notification_icon)
                        .setContentTitle(activity.getString(R.string.app_name))
                        .setContentText(activity.getString(R.string.notify_msg) + ". " + runningTime.replaceAll("\n", " "))
                        .setContentIntent(resultPendingIntent).setAutoCancel(true).setOngoing(false);
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                        builder.setSound(Uri.parse("android.resource://" + activity.getPackageName() + "/" + R.raw.beep));
                    }
                    NotificationManager notificationManager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
                    // The fixed ID 2 means a later finished job replaces the earlier notification.
                    notificationManager.notify(2, builder.build());
                }

                // Undoes the orientation lock applied in the constructor.
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                this.setKeepScreenOn(false);
                
                String[] outputFiles = extractOutputFiles(returnMessage);
                if (outputFiles.length > 0) {
                    MediaScannerConnection.scanFile(activity, outputFiles, null, null);
                }
            }
        }
    }

    /**
     * receiver.dialog must already exist; the title switches to stopping before the kill signal is
     * sent.
     */
    static void stopJob(EncodingResultReceiver receiver, String signal) {
        receiver.dialog.setTitle(R.string.progress_stopping);
        JobProgress.killProcess(receiver.activity, signal);
    }

    // Builds and shows the progress dialog of the running job.
    static void showProgressDialog(EncodingResultReceiver receiver) {
        // Inflated without a parent because the view is handed to the dialog builder.
        View view = ((LayoutInflater) receiver.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.progress_bar, null, false);
        receiver.messageView = (TextView) view.findViewById(R.id.progressMessage);
        receiver.timeView = (TextView) view.findViewById(R.id.progressTime);
        receiver.percentView = (TextView) view.findViewById(R.id.percent);
        receiver.etaView = (TextView) view.findViewById(R.id.eta);
        receiver.progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        // The bar stays indeterminate, and the message shows the raw command, until the first
        // progress bundle arrives.
        receiver.progressBar.setIndeterminate(true);
        receiver.messageView.setText(receiver.command);
        receiver.percentView.setText("0 %");
        receiver.timeView.setText(receiver.activity.getString(R.string.running_time) + ": ---");

        AlertDialog.Builder builder = new AlertDialog.Builder(receiver.activity);
        builder.setTitle(R.string.progress_runnig);
        builder.setView(view);
        // Back presses and outside taps cannot close the dialog; only its buttons can.
        builder.setCancelable(false);
        // With no listener, this button only closes the dialog and the job keeps running.
        builder.setPositiveButton(receiver.activity.getString(R.string.negative_button), null);
        builder.setNegativeButton(receiver.activity.getString(R.string.neutral_button), new KillClickListener(receiver));
        receiver.dialog = builder.create();
        // The show listener is attached before show(), so it fires for this first display.
        receiver.dialog.setOnShowListener(new DialogShowListener(receiver));
        receiver.dialog.show();
    }

    @SuppressLint("Wakelock")
    private void setKeepScreenOn(boolean on) {
        if (on) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    private static String[] extractOutputFiles(String message) {
        ArrayList<String> arrayList = new ArrayList<String>();
        // Group 2 is the last quoted text before the trailing colon; e.g. Output #0, mp4, to
        // '/sdcard/a.mp4': yields /sdcard/a.mp4.
        Pattern pattern = Pattern.compile("(?m)^(Output #[0-9]+.+'(.+)'):");
        Matcher matcher = pattern.matcher(message);
        while (matcher.find()) {
            String s = matcher.group(2);
            // Names without a slash are skipped, so only path-like values reach the scanner.
            if (s.contains("/")) {
                arrayList.add(s);
            }
        }
        return arrayList.toArray(new String[0]);
    }
}
