/*
 * Starts a custom library install when Enter is pressed in the bound view. It reads the URL from
 * the activity's URL input and launches an InstallTask aimed at ffmpeg/ffmpeg under the app's
 * files directory. It then changes the custom-library menu title and dismisses the dialog.
 * RunCustomLibListener takes the same steps from a button click.
 */
package org.welnorel.gui;

import android.app.AlertDialog;
import android.content.Context;
import android.view.KeyEvent;
import android.view.View;

import org.welnorel.gui.util.InstallTask;

final class EnterKeyListener implements View.OnKeyListener {
    final MainActivity activity;
    private final Context context;
    private final AlertDialog dialog;
    
    public final boolean onKey( final View view, final int keyCode,  final KeyEvent keyEvent) {
        // Checking only the down action runs the install once per press.
        if (keyEvent.getAction() == KeyEvent.ACTION_DOWN && keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
            final String url = activity.urlInput.getText().toString();
            String filesDir = activity.getFilesDir().getAbsolutePath();
            // The target path is fixed: a files directory of /data/x/files gives
            // /data/x/files/ffmpeg/ffmpeg.
            String libPath = filesDir + "/ffmpeg/ffmpeg";
            final InstallTask task = new InstallTask(context, url, libPath);
            task.execute();
            activity.menu.findItem(R.id.action_use_custom_lib).setTitle(R.string.action_do_not_use_custom_lib);
            dialog.dismiss();
        }
        // Returning false leaves every key, Enter included, to default handling.
        return false;
    }
    
    EnterKeyListener(final MainActivity activity, final Context context, final AlertDialog dialog) {
        this.activity = activity;
        this.context = context;
        this.dialog = dialog;
    }
}
