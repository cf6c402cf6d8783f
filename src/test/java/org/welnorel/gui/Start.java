/*
 * Launches the activity named by the manifest's launch intent and waits up to 100 × 100 ms, about
 * 10 s, for ffmpeg to become executable. It then drains the main looper and prints the install
 * state, the command field's text and hint, and the result view. It makes no assertions, so it
 * reports what the main screen shows rather than checking it.
 */
package org.welnorel.gui;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The host's part of the README's start: it launches the manifest's launcher activity under
 * Robolectric, lets a first start install ffmpeg, and prints what the main screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The class name is read from the launch intent and loaded by reflection, so the test
        // names no activity class itself.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity activity = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch)
                .setup().get();
        File ffmpeg = new File(app.getFilesDir(), "ffmpeg/ffmpeg");
        // Stops early as soon as the binary is executable.
        for (int i = 0; i < 100 && !ffmpeg.canExecute(); i++) {
            Thread.sleep(100);
        }
        // Runs work posted to the main thread, so the views show its effects before they are
        // printed.
        shadowOf(Looper.getMainLooper()).idle();
        TextView command = activity.findViewById(R.id.shellCommand);
        TextView result = activity.findViewById(R.id.lastResult);
        System.out.println("ffmpeg installed: " + ffmpeg.canExecute());
        System.out.println("Command field: [" + command.getText() + "] hint: " + command.getHint());
        System.out.println("Result view: [" + result.getText() + "]");
    }
}
