/*
 * Downloads or copies a custom ffmpeg binary to destPath on a background thread, with a progress
 * dialog that shows percent, speed and a cancel button. download streams the source in 4 KB blocks
 * and sends percent and bytes per second to onProgressUpdate. runInstall then makes the file
 * executable and stores the outcome in the customlib preference. onPostExecute clears
 * MainActivity.isDestroyed, dismisses the dialog, resets the requested orientation and starts a
 * VersionInfoTask.
 */
package org.welnorel.gui.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.welnorel.gui.MainActivity;
import org.welnorel.gui.R;
import org.welnorel.gui.VersionInfoTask;

public class InstallTask extends AsyncTask<Object, Integer, Boolean> {

    private String url;
    private Context context;
    private String destPath;
    private ProgressBar progressBar;
    private TextView percentView;
    private AlertDialog progressDialog;
    private TextView speedView;
    
    @Override
    protected Boolean doInBackground(Object... params) {
        return runInstall();
    }

    @Override
    protected void onPostExecute(Boolean value) {
        new VersionInfoTask(context).execute();
        FfmpegUtils.shellProcess=null;
        MainActivity.isDestroyed=false;
        if (progressDialog != null)
            progressDialog.dismiss();
        ((Activity) context)
                .setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
    }

    @Override
    protected void onProgressUpdate(final Integer... values) {
        super.onProgressUpdate(values);
        // The bar stays indeterminate until the first update and then runs from 0 to 100.
        // values[0] is the percent and values[1] the bytes per second; a speed of 0, as during the
        // first second, leaves the speed text blank.
        progressBar.setIndeterminate(false);
        progressBar.setMax(100);
        progressBar.setProgress(values[0]);
        percentView.setText(values[0] + " %");
        speedView.setText(values[1]!=0?JobProgress
                .formatSize(values[1], true)
                + "/s" : "");
    }

    /**
     * context must be an Activity for the orientation reset; url is read as a local path unless it
     * contains "://".
     */
    public InstallTask(Context context, String url, String destPath) {
        this.context = context; 
        this.url = url;
        this.destPath = destPath;
    }

    @Override
    protected void onPreExecute() {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        AlertDialog.Builder progressDialogBuilder;

        View view = inflater
                .inflate(R.layout.progress_bar_simple, null, false);
        TextView textView = (TextView) view.findViewById(R.id.progressLable);
        textView.setText(context.getString(R.string.insrall_files)
                + ":\n" + url);
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar2);
        percentView = (TextView) view.findViewById(R.id.progressPercent);
        speedView = (TextView) view.findViewById(R.id.progressSpeed);

        progressDialogBuilder = new AlertDialog.Builder(context);
        progressDialogBuilder.setTitle(R.string.installing);
        progressDialogBuilder.setView(view);
        progressDialogBuilder.setCancelable(false);

        progressDialogBuilder.setNegativeButton(
                context.getString(R.string.negative_button),
                new InstallCancelListener(this));
        
        progressDialog = progressDialogBuilder.create();
        progressDialog.show();

        MainActivity.isDestroyed=true;
        FfmpegUtils.shellProcess=null;
    }

    private Boolean runInstall() {
        boolean success = false;
        try {
            // A string without "://" is read as a local file path; anything else opens a URL
            // connection.
            boolean fromLocal = !url.contains("://");
            success = download(fromLocal);
            // A cancelled download leaves a partial file, which is no custom ffmpeg.
            if (success) FfmpegUtils.setPermissions(new File(destPath), 0755);
            // The preference records the outcome either way, so a failed or cancelled install
            // switches customlib off.
            StorageUtils.setBooleanPref(context, "customlib", success);
        } catch (Exception e) {
            e.printStackTrace();
            StorageUtils.setBooleanPref(context, "customlib", false);
        }
        return success;
    }

    @SuppressLint("NewApi")
    private boolean download(boolean fromLocal) throws IOException {
        InputStream input;
        long fileLength = 0;
        long total = 0;
        long downloadSpeed = 0;
        long chunk = 0;
        long tick;
        long startTime;

        boolean success = true;
        if (fromLocal) {
            input = new FileInputStream(url);
            fileLength = new File(url).length();
        } else {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        
            connection.connect();
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                // This runs on the task's worker thread, which has no looper for a toast.
                JobProgress.showToast(context,
                        "Server returned HTTP " + connection.getResponseCode()
                                + " " + connection.getResponseMessage());
            }
            fileLength = connection.getContentLength();
            input = connection.getInputStream();
        }
        try {
            OutputStream output = new FileOutputStream(destPath);
            try {
                byte data[] = new byte[4096];
                startTime = System.currentTimeMillis();
                int count;
                // A read of 0 or -1 ends the loop. A cancel request is checked once per 4096-byte
                // block, and the block read at that moment is not written.
                while ((count = input.read(data)) > 0) {
                    if (isCancelled()) {
                        success = false;
                        break;
                    }
                    // total is a long, and the percent multiplies by 100L, so 30,000,000 bytes
                    // times 100 does not overflow an int.
                    total += count;
                    chunk += count;
                    tick = System.currentTimeMillis();
                    // Speed is the bytes in the current window divided by the whole seconds
                    // elapsed: 300000 bytes over 1500 ms gives 300000 / 1 = 300000 B/s, and then
                    // the window restarts.
                    if (tick - startTime >= 1000) {
                        downloadSpeed = (int) (chunk / ((tick - startTime) / 1000));
                        startTime = System.currentTimeMillis();
                        chunk = 0;
                    }
                    // fileLength is -1 when the server gives no length.
                    publishProgress(new Integer[]{fileLength > 0 ? (int) (100L * total / fileLength) : 0, (int) downloadSpeed});
                    // Progress is published before the block is written, so the bar can run one
                    // block ahead of the file.
                    output.write(data, 0, count);
                }
            } finally {
                // The nested finally blocks close both streams even when a read or a write throws.
                output.close();
            }
        } finally {
            input.close();
        }
        return success;
    }
}
