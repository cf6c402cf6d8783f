package org.welnorel.gui;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.Menu;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import java.io.File;
import java.time.Duration;
import java.util.Map;
import java.util.concurrent.Callable;

import org.jalnolin.FileDialog;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.welnorel.gui.util.ActivityTracker;
import org.welnorel.gui.util.JobProgress;

/**
 * Starts MainActivity as the launcher does and plays the host's part: it starts EncodingService
 * for startService and destroys it once it has stopped itself.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    Application app;
    ActivityController<MainActivity> controller;
    MainActivity activity;
    File storage;
    Intent request;

    @Before
    public void setUpApp() {
        app = RuntimeEnvironment.getApplication();
        storage = Environment.getExternalStorageDirectory();
        storage.mkdirs();
        // Static job state outlives a test's app in this JVM, as it would not outlive a process.
        JobProgress.running = false;
        ActivityTracker.paused = false;
        MainActivity.isDestroyed = false;
    }

    MainActivity launch() throws Exception {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        waitFor(() -> ffmpeg().canExecute() && !MainActivity.isDestroyed);
        return activity;
    }

    /** Where the app installs ffmpeg. */
    File ffmpeg() {
        return new File(app.getFilesDir(), "ffmpeg/ffmpeg");
    }

    /** Idles the main looper until the condition holds, for at most 60 s. */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 1200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(50);
        }
        assertTrue("timed out", condition.call());
    }

    static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    void menu(int id) {
        activity.onOptionsItemSelected(new RoboMenuItem(id));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The options menu, as the action bar creates it. */
    Menu optionsMenu() {
        Menu menu = new PopupMenu(activity, commandField()).getMenu();
        assertTrue(activity.onCreateOptionsMenu(menu));
        return menu;
    }

    EditText commandField() {
        return activity.findViewById(R.id.shellCommand);
    }

    String command() {
        return commandField().getText().toString();
    }

    String result() {
        return ((TextView) activity.findViewById(R.id.lastResult)).getText().toString();
    }

    /** Runs the field's command from the menu, with the storage permission, and shows its dialog. */
    ServiceController<EncodingService> startRun(String command) {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        commandField().setText(command);
        menu(R.id.action_run);
        Intent intent = shadowOf(app).getNextStartedService();
        idleFor(500);
        return Robolectric.buildService(EncodingService.class, intent).create().startCommand(0, 1);
    }

    /** Waits for the service to stop itself and delivers what it posted until then. */
    static void waitForStop(ServiceController<EncodingService> service) throws Exception {
        waitFor(() -> shadowOf(service.get()).isStoppedBySelf());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for the service to stop itself, destroys it and delivers its last results. */
    void finish(ServiceController<EncodingService> service) throws Exception {
        waitForStop(service);
        service.destroy();
        shadowOf(Looper.getMainLooper()).idle();
    }

    String run(String command) throws Exception {
        finish(startRun(command));
        return result();
    }

    static AlertDialog latestDialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Opens the file picker from the menu, as MainActivity starts it. */
    FileDialog openPicker(int menuId) throws Exception {
        menu(menuId);
        return startedPicker();
    }

    /** Starts the picker that MainActivity asked for, as the host does. */
    FileDialog startedPicker() {
        request = shadowOf(activity).getNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(FileDialog.class, request).setup().get();
    }

    static void tap(FileDialog picker, String name) {
        ListView list = picker.getListView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (name.equals(((Map<?, ?>) list.getAdapter().getItem(i)).get("key"))) {
                shadowOf(list).performItemClick(i);
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError(name + " is not listed");
    }

    static void select(FileDialog picker, int itemId) {
        picker.onOptionsItemSelected(new RoboMenuItem(itemId));
        shadowOf(Looper.getMainLooper()).idle();
    }

    void answer(FileDialog picker) {
        ShadowActivity shadow = shadowOf(picker);
        assertTrue(picker.isFinishing());
        shadowOf(activity).receiveResult(request, shadow.getResultCode(), shadow.getResultIntent());
    }

    /** Makes a test video of the given length in seconds with ffmpeg itself. */
    static File makeVideo(File file, int seconds) throws Exception {
        file.getParentFile().mkdirs();
        Process process = new ProcessBuilder("ffmpeg", "-v", "error", "-y", "-f", "lavfi", "-i",
                "testsrc=size=64x48:rate=10", "-t", String.valueOf(seconds), file.getPath())
                .inheritIO().start();
        assertTrue(process.waitFor() == 0);
        return file;
    }
}
