/*
 * Runs one ffmpeg command line in the background and reports its progress and log to the caller.
 * onHandleIntent points the command at the bundled binary, writes it into an executable script and
 * starts it through FfmpegUtils. readProcessOutput then reads the process's stderr line by line:
 * progress lines become percentage bundles sent to the ResultReceiver, and the other lines are
 * collected into the result log. parseDuration fills durationMs from the first Duration line so
 * percentages can be computed, and onDestroy sends the final bundle and releases the wake lock
 * taken at the start.
 */
package org.welnorel.gui;

import android.annotation.SuppressLint;
import android.app.IntentService;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.PowerManager;
import android.os.ResultReceiver;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.welnorel.gui.util.FfmpegUtils;
import org.welnorel.gui.util.JobProgress;

public class EncodingService extends IntentService {
    
    private PowerManager.WakeLock 	wakeLock;
    private ResultReceiver 			resultReceiver;
    private String 				 	ffmpegPath;
    private String 				 	command = "";
    private String 				 	result = "";
    /**
     * Latest progress line; it is held back and only flushed into result once a non-progress line
     * arrives or the service ends.
     */
    private CharSequence     		lastMessage;
    private Context  				appContext;
	/**
	 * A value of 1 means the current input's length is still unknown; parseDuration only parses
	 * while it holds 1, and the end-of-file summary line resets it to 1 for the next input.
	 */
	private long				 	durationMs;
	private long				 	currentTimePos;
	private int						currentFileNum;
	/**
	 * Stays true until the first stderr line is read; if it is still true after readProcessOutput,
	 * the script is run a second time.
	 */
	private boolean				 	awaitingOutput;

    public EncodingService() {
        super("EncodingService");
        ffmpegPath = "";
        lastMessage = "";
        // Clears the static process handle shared through FfmpegUtils before any job runs.
        FfmpegUtils.shellProcess = null;
        awaitingOutput = true;
    	durationMs = 1;
    	currentTimePos = 0;
    	currentFileNum = 1;
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        resultReceiver = intent.getParcelableExtra("receiver");
        command = intent.getStringExtra("cmd");
        appContext = getApplicationContext();
        acquireWakeLock(true);
        ffmpegPath = appContext.getFilesDir().getAbsolutePath() + "/ffmpeg/ffmpeg";
        String[] runC;
        File shellcmd = new File(appContext.getFilesDir().getAbsolutePath() + "/shellcmd");
        // Removes a script left by an earlier run so createNewFile below starts from an empty
        // file.
        if (shellcmd.exists()) shellcmd.delete();
        // Only an "ffmpeg " that starts a word or follows a shell separator is the program, so a
        // path such as /sdcard/ffmpeg files/in.mp4 is kept.
        String program = "(?<![^\\s;&|(])ffmpeg ";
        if (!Pattern.compile(program).matcher(command).find()) command = "ffmpeg " + command;
        // Without -y the command gets -n, so ffmpeg exits rather than asking whether to overwrite
        // an existing output file.
        if (command.toLowerCase(Locale.US).contains(" -y ")) {
        	command = command.replaceAll(program, ffmpegPath + " -hide_banner ");
        } else {
        	command = command.replaceAll(program, ffmpegPath + " -hide_banner -n ");
        }
    	PrintWriter commandWriter;
		try {
			shellcmd.createNewFile();
			commandWriter = new PrintWriter(shellcmd, "UTF-8");
			commandWriter.println(command.trim());
			commandWriter.close();
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		try {
			// 0775 makes the script executable, so its path alone can be passed as the command.
			FfmpegUtils.setPermissions(shellcmd, 0775);
		} catch (Exception e) {
			e.printStackTrace();
		}
        runC = new String[]{ shellcmd.getAbsolutePath() };
        try {
			FfmpegUtils.runCommands(appContext, runC, false);
			readProcessOutput();
			// No stderr line was read, either because FfmpegUtils.shellProcess was null or because
			// it had already exited, so the script is run again and the string it returns becomes
			// the result.
			if (awaitingOutput) result = FfmpegUtils.runCommands(appContext, runC, true);
		} catch (IOException e1) {
			e1.printStackTrace();
		}
        if (shellcmd.exists()) shellcmd.delete();
    }

    @Override
    public void onDestroy() {
        // The last progress line is appended in bold navy HTML, after the plain log lines
        // collected in result.
        if (lastMessage.length() > 0) result = result + "<font color=\"navy\"><b>" + lastMessage + "</b></font><\\br>";
    	Bundle b = new Bundle();
        b.putInt("progress", 100); 
		b.putString("message", lastMessage.toString());
        b.putString("result", result);
		b.putBoolean("finished", true);
		resultReceiver.send(JobProgress.resultCode, b);
    	// Clearing the handle keeps a later job from reading this finished process.
    	FfmpegUtils.shellProcess = null;
    	acquireWakeLock(false);
    	super.onDestroy();
    }
    
	@Override
	public void onTaskRemoved(Intent rootIntent) {
        Toast.makeText(appContext, getString(R.string.toast_service_stopped), Toast.LENGTH_LONG).show();
		NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.cancel(1);
		super.onTaskRemoved(rootIntent);
	}

    private void readProcessOutput() {
    	String line;
    	// isProcessFinished treats a null process as finished, so the body is skipped when there
    	// is none. A new reader is opened on stderr whenever readLine returns null while the
    	// process is still alive.
    	while (!isProcessFinished(FfmpegUtils.shellProcess)) try {
			BufferedReader in = new BufferedReader(new InputStreamReader(FfmpegUtils.shellProcess.getErrorStream()));
			while ((line = in.readLine()) != null) {
				awaitingOutput = false;
				parseDuration(line);
				if (line.contains("size=") && line.contains("time=") && line.contains("bitrate=") && line.contains("speed=")) {
					Matcher matcher = Pattern.compile("time=([0-9]+:[0-9]+:[0-9]+\\.[0-9]+).*").matcher(line);
					if (matcher.find()) currentTimePos = JobProgress.parseTime(appContext, matcher.group(1));
					// Integer math scaled by 101 and then capped: with durationMs 60000 and
					// currentTimePos 30000, the result is 3030000 / 60000 = 50. The zero check
					// keeps a zero length from dividing by zero.
					int progress = Math.round((currentTimePos * 101) / ((durationMs == 0) ? 1 : durationMs));
					if (progress > 100) progress = 100;
					Bundle b = new Bundle();
					b.putInt("progress", progress);
					b.putString("message", line);
					b.putBoolean("finished", false);
					b.putLong("duration", durationMs);
					b.putLong("currentTimePos", currentTimePos);
					b.putInt("currentFileNum", currentFileNum);
					resultReceiver.send(JobProgress.resultCode, b);
					lastMessage = line;
				}
				// Progress lines and the "Press [q]" prompt fall into the empty branch; every
				// other line goes into the log.
				if (line.contains("frame=") || line.contains("fps=") || line.contains("time=") || line.contains("bitrate=") || line.contains("speed=") || line.contains("Press [q] to stop, [?] for help")) ; else {
					// Process info strings to highlight important information inside them 
					if (lastMessage.length() > 0) result = result + "<>" + lastMessage + "<>\n";
					lastMessage = "";
					// Mark the beginning of info about incoming files
					if (durationMs != 1 && Pattern.compile("(?m)^(video:[0-9]+.+ audio:[0-9]+.+ subtitle:[0-9]+.+ other streams:[0-9]+.+)").matcher(line).find()) {
						durationMs = 1;
						currentFileNum ++;
					}
					result = result + line + "\n";
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * exitValue throws IllegalThreadStateException while the process is still running; that is the
	 * only case in which this returns false.
	 */
	private static boolean isProcessFinished(Process process) {
		boolean res = true;
		if (process != null) try {
			process.exitValue();
		} catch (IllegalThreadStateException e) {
			res = false;
		}
		return res;
	}
    
	private void parseDuration(String line) {
		if (durationMs == 1) {
			// Because .* is greedy, group 1 holds the last hh:mm:ss.ff value after "Duration:" on
			// the line.
			Matcher mat = Pattern.compile("Duration:.* ([0-9]+:[0-9]+:[0-9]+\\.[0-9]+).*").matcher(line);
			String duration = "";
			while (mat.find()) duration = mat.group(1).trim();
			if (!duration.isEmpty()) {
				long startTime = 0;
				if (command.contains("-ss ")) {
					Matcher matcher = Pattern.compile("-ss ([0-9]+:[0-9]+:[0-9]+\\.?[0-9]{0,3})").matcher(command);
					if (matcher.find()) startTime = JobProgress.parseTime(appContext, matcher.group(1));
					// When both forms match, the bare-seconds form wins. It needs a trailing
					// space, so it cannot match the leading digits of an hh:mm:ss value such as
					// "00:00:10".
					Matcher matcher0 = Pattern.compile("-ss ([0-9]+\\.?[0-9]{0,3}) ").matcher(command);
					if (matcher0.find()) startTime = JobProgress.parseTime(appContext, matcher0.group(1));
				}
				long stopTime = 0;
				if (command.contains(" -to ") && !command.startsWith("-ss ")) {
					Matcher matcher = Pattern.compile(" -to ([0-9]+:[0-9]+:[0-9]+\\.?[0-9]{0,3})").matcher(command);
					if (matcher.find()) stopTime = JobProgress.parseTime(appContext, matcher.group(1));
					Matcher matcher0 = Pattern.compile(" -to ([0-9]+\\.?[0-9]{0,3}) ").matcher(command);
					if (matcher0.find()) stopTime = JobProgress.parseTime(appContext, matcher0.group(1));
				}
				// -t gives the output length directly, so it replaces durationMs and the -ss
				// offset is not subtracted.
				if (command.contains(" -t ")) {
					Matcher matcher = Pattern.compile(" -t ([0-9]+:[0-9]+:[0-9]+\\.?[0-9]{0,3})").matcher(command);
					if (matcher.find()) durationMs = JobProgress.parseTime(appContext, matcher.group(1));
					Matcher matcher0 = Pattern.compile(" -t ([0-9]+\\.?[0-9]{0,3}) ").matcher(command);
					if (matcher0.find()) durationMs = JobProgress.parseTime(appContext, matcher0.group(1));
					return;
				}
				// With -to, the progress base is stopTime minus startTime; otherwise it is the
				// input's Duration minus the -ss value, so an input of 00:02:00.00 with -ss 30
				// yields the length left after the first 30 seconds.
				if (stopTime > 0) durationMs = stopTime - startTime; else durationMs = JobProgress.parseTime(appContext, duration) - startTime;
			}
		}
	}
	
    @SuppressLint("Wakelock")
	private void acquireWakeLock(boolean mode) {
    	// One lock serves every queued intent, and onDestroy releases it.
    	if (mode && wakeLock == null) {
            PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);
            wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "ffmpeg wakelock");    		
    		wakeLock.acquire();
    	} else if (!mode && wakeLock != null) wakeLock.release();
    }
}
