/*
 * Dialog button handler that starts an InstallTask. It passes the URL from the activity's URL
 * input and the fixed path ffmpeg/ffmpeg under the app's files directory. It then changes the
 * custom-library menu title and cancels the dialog.
 */
package org.welnorel.gui;

import android.content.Context;
import android.content.DialogInterface;

import org.welnorel.gui.util.InstallTask;

final class RunCustomLibListener implements DialogInterface.OnClickListener {
    
    final MainActivity activity;
    private final Context context;

    public final void onClick(final DialogInterface dialog, final int id) {
        final String url = activity.urlInput.getText().toString();
        String filesDir = activity.getFilesDir().getAbsolutePath();
        String libPath = filesDir + "/ffmpeg/ffmpeg";
        final InstallTask task = new InstallTask(context, url, libPath);
        // execute returns at once, so the menu title changes before the task has finished.
        task.execute();
        activity.menu.findItem(R.id.action_use_custom_lib).setTitle(R.string.action_do_not_use_custom_lib);
        dialog.cancel();
    }
    
    RunCustomLibListener(final MainActivity activity, final Context context) {
        this.activity = activity;
        this.context = context;
    }
}
