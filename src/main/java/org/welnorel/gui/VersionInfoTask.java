/*
 * Gathers version details in the background and shows them in the activity's result view.
 * loadVersionInfo builds one string from the app's version name, the output of ffmpeg run with
 * -version and -L, an ABI-specific assets file and a contact string, then publishes it.
 * onProgressUpdate keeps that text, and onPostExecute appends the running time, clears
 * FfmpegUtils.shellProcess and writes the text to MainActivity.resultView. Both finishing paths
 * reset the requested screen orientation.
 */
package org.welnorel.gui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;

import org.welnorel.gui.util.FfmpegUtils;
import org.welnorel.gui.util.JobProgress;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public final class VersionInfoTask extends AsyncTask<Object, String, Void> {
    /**
     * Text received through publishProgress on the UI thread, then completed and shown in
     * onPostExecute.
     */
    private String output;
    /**
     * Has to be an Activity, because onPostExecute and onCancelled cast it to reset the
     * orientation.
     */
    private Context context;



    @Override
    protected final void onProgressUpdate(String... values) {
        // Each publish replaces output rather than adding to it; the values are joined with no
        // separator and end with one newline.
        output = "";
        for ( String value : values ) {
            output += value;
        }
        output += "\n";
    }

    @Override
    protected final Void doInBackground(Object... params) {
        return loadVersionInfo();
    }

    @Override
    protected final void onPostExecute(Void aVoid) {
        // Two newlines separate the collected text from the running time.
        output += "\n\n";
        output += JobProgress.getRunningTime(context);
        // Reset here as in onPreExecute, so FfmpegUtils holds no process reference once the task
        // ends.
        FfmpegUtils.shellProcess = null;
        MainActivity.resultView.setText(output);
        ((Activity) context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED); //release orientation lock
    }



    public VersionInfoTask(Context context_) {
        output = "";
        this.context = context_;
    }



    @Override
    protected final void onCancelled() {
        super.onCancelled();
        ((Activity) context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
    }

    @Override
    protected final void onPreExecute() {
        FfmpegUtils.shellProcess = null;
        JobProgress.startTime = System.currentTimeMillis();     //save start time of operation
    }



    @SuppressLint({"DefaultLocale", "InlinedApi"})
    private Void loadVersionInfo() {
        String filesDir = context.getFilesDir().getAbsolutePath();
        String libPath = filesDir + "/ffmpeg/ffmpeg";

        // Collects every section in turn; a step that throws is printed and skipped, so the string
        // keeps whatever the other steps produced.
        String appVersion = "";
        try {
            PackageInfo pInfo = context.getPackageManager().
                    getPackageInfo(context.getPackageName(), 0);
            appVersion += "App version: " + pInfo.versionName + "\n\n";
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // Run ffmpeg -version and ffmpeg -L
        String[] commands = {libPath + " -version", "echo ", libPath + " -L"};
        try {
            // The middle echo command prints an empty line between the two ffmpeg outputs.
            appVersion += FfmpegUtils.runCommands(context, commands, true);
        } catch (IOException e) {
            e.printStackTrace();
        }

        appVersion += "\n";



        String cpu;
        // SUPPORTED_ABIS exists from Lollipop on, and its first entry is the preferred ABI; older
        // releases use CPU_ABI.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            cpu = Build.SUPPORTED_ABIS[0].toLowerCase();
        } else {
            cpu = Build.CPU_ABI.toLowerCase();
        }

        // Matching is by substring: "arm64-v8a" selects versions-arm and "x86_64" selects
        // versions-x86; other ABIs leave this null.
        String assetFileName = null;
        if (cpu.contains("arm")) {
            assetFileName = "versions-arm";
        } else if (cpu.contains("x86")) {
            assetFileName = "versions-x86";
        }

        // Load asset
        BufferedReader reader = null;
        StringBuilder sb = new StringBuilder();
        try {
            reader = new BufferedReader(new InputStreamReader(context.getAssets().open(assetFileName)));
            String mLine;
            while ((mLine = reader.readLine()) != null) {
                sb.append(mLine);
                sb.append("\n");
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Closing in finally releases the asset stream even when reading fails partway.
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    // eat it
                }
            }
        }
        appVersion += sb.toString();


        appVersion += "\n\n\nContacts\n\n" + context.getString(R.string.emailme);




        // Update progress
        publishProgress(appVersion);

        // The result type is Void; the text reaches the UI only through publishProgress.
        return null;
    }


}
