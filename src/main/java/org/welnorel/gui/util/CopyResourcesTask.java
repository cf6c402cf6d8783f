/*
 * Installs the bundled ffmpeg archive for the device's ABI on a background thread while a
 * non-cancelable progress dialog is shown. onPreExecute shows the dialog, sets
 * MainActivity.isDestroyed and clears FfmpegUtils.shellProcess. doInBackground finds the matching
 * raw resource and unpacks it. onPostExecute clears the flag, dismisses the dialog, shows a toast
 * on failure and sets the requested orientation back to unspecified.
 */
package org.welnorel.gui.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;

import org.welnorel.gui.MainActivity;
import org.welnorel.gui.R;

public class CopyResourcesTask extends AsyncTask<Object, Void, Boolean> {
    
    private String logTag = "ffmpegui";
    private Context context;
    private AlertDialog dialog;

    @Override
    protected Boolean doInBackground(Object... params) {
        return copyResources();
    }

    @Override
    protected void onPostExecute(Boolean value) {
        FfmpegUtils.shellProcess=null;
        MainActivity.isDestroyed=false;
        if (dialog != null)
            dialog.dismiss();
        // value is false when an extraction failed or when handling any raw resource threw.
        if (!value)
            Toast.makeText(context, context.getString(R.string.error) + ": "
                    + context.getString(R.string.insrall_files), Toast.LENGTH_LONG).show();
        ((Activity) context)
                .setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
    }

    public CopyResourcesTask(Context context) {
        // context must be an Activity, because onPostExecute casts it to change the requested
        // orientation.
        this.context = context; 
    }

    @Override
    protected void onPreExecute() {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        AlertDialog.Builder progressDialogBuilder;

        View view = inflater
                .inflate(R.layout.progress_bar_simple, null, false);
        TextView textView = (TextView) view.findViewById(R.id.progressLable);
        textView.setText(context.getString(R.string.insrall_files));
        progressDialogBuilder = new AlertDialog.Builder(context);
        progressDialogBuilder.setTitle(R.string.installing);
        progressDialogBuilder.setView(view);
        progressDialogBuilder.setCancelable(false);



        dialog = progressDialogBuilder.create();
        dialog.show();

        MainActivity.isDestroyed=true;
        FfmpegUtils.shellProcess=null;
    }

    @SuppressLint({ "DefaultLocale", "NewApi" })
    private boolean copyResources() {
        Class<R.raw> resClass = R.raw.class;
        R.raw res = new R.raw();
        Field[] fields = resClass.getFields();
        Resources resources = context.getResources();
        String resourceFile = "";
        String abi;
        // The first supported ABI is the preferred one; older releases expose only CPU_ABI.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                abi = Build.SUPPORTED_ABIS[0].toLowerCase();
            } else {
                abi = Build.CPU_ABI.toLowerCase();
            }
        // Substring checks group ABI families: arm64-v8a and armeabi-v7a both pick the arm
        // archive, while x86 and x86_64 pick the x86 one.
        if (abi.contains("arm")) {
            resourceFile = "ffmpeg_arm.tar.xz";
        } else if (abi.contains("x86")) {
            resourceFile = "ffmpeg_x86.tar.xz";
        }
        
        boolean success = true;
        // Each R.raw field holds a resource id that is read by reflection. Every resource is
        // opened, and only the one whose file name ends with resourceFile is extracted.
        for (int i = 0; i < fields.length; i++) {
            try {
                // Only the part after the last slash of the resource's path string is kept, so
                // a/b/ffmpeg_x86.tar.xz becomes ffmpeg_x86.tar.xz.
                String rawFilePath = resources.getText(fields[i].getInt(res)).toString();
                int position = rawFilePath.lastIndexOf('/');
                rawFilePath = rawFilePath.substring(position + 1, rawFilePath.length());
                InputStream input = context.getResources().openRawResource(fields[i].getInt(res));
                input.reset();
                if (!rawFilePath.endsWith(resourceFile)) {
                    input.close();
                    continue;
                }
                File dir = context.getFilesDir();
                String path = dir.getAbsolutePath() + "/ffmpeg";
                File destFile = new File(path + "/ffmpeg");
                // The archive unpacks under filesDir/ffmpeg, and the binary at
                // filesDir/ffmpeg/ffmpeg is then given mode 0755. The &= keeps success false once
                // any extraction fails.
                success&=FfmpegUtils.extractArchive(input, path);
                FfmpegUtils.setPermissions(destFile, 0755);
            } catch (Exception e) {
                Log.e(logTag, "Failed to copyResourcesToLocal", e);
                success=false;
            }
        }
        return success;
    }
}
