package org.welnorel.gui;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;

import org.welnorel.gui.util.FfmpegUtils;
import org.welnorel.gui.util.JobProgress;

import java.io.IOException;

/**
 * Runs ffmpeg's long help in the background and shows its output.
 */
public final class FfmpegHelpTask extends AsyncTask<Object, String, Void> {
    private String output = "";
    private Context context;

    public FfmpegHelpTask(Context context) {
        this.context = context;
    }

    @Override
    protected final Void doInBackground(Object... params) {
        return runHelpCommand();
    }

    //Called after doInBackground method
    @Override
    protected final void onPostExecute(Void result) {
        // Runs on the UI thread, which is why the result view is set here.
        output += "\n\n";
        output += JobProgress.getRunningTime(context);
        FfmpegUtils.shellProcess = null;
        MainActivity.resultView.setText(output);

        // Reset screen orientation
        ((Activity) context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
    }

    @Override
    //Keeps the output published by the background command
    protected final void onProgressUpdate(String... values) {
        String info = "";
        for (String progress : values) {
            info += progress;
        }
        // Replaces rather than appends, so output holds only the last published batch.
        output = info + "\n";
    }

    //Runs on the UI thread before doInBackground method
    @Override
    protected final void onPreExecute() {
        FfmpegUtils.shellProcess = null;
        // Read back by getRunningTime in onPostExecute.
        JobProgress.startTime = System.currentTimeMillis();
    }

    @Override
    protected final void onCancelled() {
        // onPostExecute is not called after cancellation, so the orientation is reset here too.
        super.onCancelled();
        // Reset screen orientation
        ((Activity) context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
    }

    private Void runHelpCommand() {
        String externalFfmpegPath = context.getFilesDir().getAbsolutePath() + "/ffmpeg/ffmpeg";
        // One string holding path and flags, run as a single command line.
        String[] commands = {externalFfmpegPath + " -hide_banner -h long"};

        String help = "";
        try {
            // On an IOException help stays empty and that empty string is still published.
            help = FfmpegUtils.runCommands(context, commands, true);
        } catch (IOException e) {
            e.printStackTrace();
        }
        //Sending values to the onProgressUpdate method
        publishProgress(help);
        return null;
    }
}
