/*
 * Tests for the help and detailed-info menu entries, which run ffmpeg and show its output in the
 * result view, and for replacing the ffmpeg binary. The replacement comes from a file chosen in
 * the picker, from a local HTTP server, or from a path that doesn't exist. The boolean preference
 * "customlib" records whether a custom binary is in use. The next launch keeps the custom binary
 * when it is set and puts the bundled one back when it isn't. The menu field is filled by
 * launchWithMenu, and server is stopped after each test.
 */
package org.welnorel.gui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.Menu;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;

import com.sun.net.httpserver.HttpServer;

import org.jalnolin.FileDialog;
import org.junit.After;
import org.junit.Test;
import org.welnorel.gui.util.StorageUtils;

/** Help, detailed info, and installing a custom ffmpeg, with the stand-in ffmpeg. */
public class InfoTest extends AppTestBase {

    /**
     * A shell script that prints a version line containing custom-build, so a run after installing
     * it shows that text and the file's bytes can be compared.
     */
    private static final byte[] CUSTOM = "#!/bin/sh\necho 'ffmpeg version custom-build Copyright'\n".getBytes();

    /**
     * Filled by launchWithMenu; openInstallDialog needs it set first.
     */
    private Menu menu;

    private void launchWithMenu() throws Exception {
        launch();
        menu = optionsMenu();
    }

    /**
     * idleFor(0) lets the dialog appear before latestDialog reads it; the method returns the
     * dialog's path field.
     */
    private EditText openInstallDialog() {
        activity.onOptionsItemSelected(menu.findItem(R.id.action_use_custom_lib));
        idleFor(0);
        return latestDialog().findViewById(R.id.path_to_file);
    }

    /**
     * Waits for both the wanted text and the running-time line, so the checks don't read output
     * that is only partly written.
     */
    private void waitForResult(String text) throws Exception {
        waitFor(() -> result().contains(text) && result().contains(app.getString(R.string.running_time)));
    }

    @Test
    public void helpShowsFfmpegsLongHelp() throws Exception {
        launch();
        menu(R.id.action_help);
        waitForResult("usage: ffmpeg");
    }

    @Test
    public void detailedInfoShowsTheVersions() throws Exception {
        launch();
        menu(R.id.action_detailed_info);
        // Waits for the Contacts text, then checks the other parts of the same output.
        waitForResult("Contacts");
        assertTrue(result().contains("App version: 1.0"));
        assertTrue(result().contains("ffmpeg version " + app.getString(R.string.app_cur_ver_ffmpeg)));
        assertTrue(result().contains("GNU General Public License"));
        assertTrue(result().contains("libavcodec"));
        assertTrue(result().contains(app.getString(R.string.emailme)));
    }

    @Test
    public void customFfmpegFromALocalFileAndBackToTheBundledOne() throws Exception {
        launchWithMenu();
        // The bundled bytes are kept to compare against after switching back.
        byte[] bundled = Files.readAllBytes(ffmpeg().toPath());
        File custom = new File(storage, "my-ffmpeg");
        Files.write(custom.toPath(), CUSTOM);

        EditText field = openInstallDialog();
        // The field starts with the download URL followed by ffmpeg-arm.
        assertEquals(app.getString(R.string.download_url_ffmpeg) + "ffmpeg-arm", field.getText().toString());
        AlertDialog dialog = latestDialog();
        // The clear button empties the field.
        dialog.findViewById(R.id.btton_clear).performClick();
        assertEquals("", field.getText().toString());
        // The neutral button starts the picker; its answer fills the field with the chosen path.
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        FileDialog picker = startedPicker();
        tap(picker, custom.getName());
        answer(picker);
        assertEquals(custom.getPath(), field.getText().toString());
        // The positive button installs the binary and runs it; the custom-build version line
        // proves the new one ran.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForResult("custom-build");
        assertTrue(StorageUtils.getBooleanPref(app, "customlib"));
        assertTrue(ffmpeg().canExecute());
        // Once the custom binary is in use, the menu item offers to stop using it.
        assertEquals(app.getString(R.string.action_do_not_use_custom_lib), menu.findItem(R.id.action_use_custom_lib).getTitle());

        // A relaunch with customlib set keeps the custom bytes.
        launchWithMenu();
        assertArrayEquals("replaced at start", CUSTOM, Files.readAllBytes(ffmpeg().toPath()));

        // Selecting the item again reverts to the bundled binary; the wait runs until
        // MainActivity.isDestroyed is false before the preference and file are read.
        activity.onOptionsItemSelected(menu.findItem(R.id.action_use_custom_lib));
        waitFor(() -> !MainActivity.isDestroyed);
        assertFalse(StorageUtils.getBooleanPref(app, "customlib"));
        assertArrayEquals(bundled, Files.readAllBytes(ffmpeg().toPath()));
        assertEquals(app.getString(R.string.action_use_custom_lib), menu.findItem(R.id.action_use_custom_lib).getTitle());
    }

    /**
     * Null unless serve was called; stopServer stops it with no delay after each test.
     */
    private HttpServer server;

    @After
    public void stopServer() {
        if (server != null) {
            server.stop(0);
        }
    }

    /** Serves CUSTOM, or a slow large file at /slow, on this machine, and returns path's URL. */
    private String serve(String path) throws Exception {
        // Port 0 lets the system pick a free port, and the server listens on loopback only.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            boolean slow = exchange.getRequestURI().getPath().equals("/slow");
            // /slow sends 64 KiB in 1024-byte chunks with a 50 ms pause after each, about 3.2 s in
            // all, so a cancel can land mid-download; CUSTOM is under 1024 bytes and goes out in
            // one write.
            byte[] body = slow ? new byte[64 * 1024] : CUSTOM;
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                for (int i = 0; i < body.length; i += 1024) {
                    out.write(body, i, Math.min(1024, body.length - i));
                    out.flush();
                    if (slow) {
                        Thread.sleep(50);
                    }
                }
            } catch (Exception stopped) {
                // the app cancelled the download
            }
        });
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    @Test
    public void customFfmpegOverHttpWithTheEnterKey() throws Exception {
        launchWithMenu();
        EditText field = openInstallDialog();
        field.setText(serve("/ffmpeg-arm"));
        // Enter in the field starts the install, as the positive button does.
        field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        waitForResult("custom-build");
        assertArrayEquals(CUSTOM, Files.readAllBytes(ffmpeg().toPath()));
        assertTrue(StorageUtils.getBooleanPref(app, "customlib"));
    }

    @Test
    public void cancelStopsADownload() throws Exception {
        launchWithMenu();
        byte[] bundled = Files.readAllBytes(ffmpeg().toPath());
        EditText field = openInstallDialog();
        field.setText(serve("/slow"));
        // The positive button starts the download, and a progress dialog replaces the install
        // dialog.
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleFor(0);
        AlertDialog progress = latestDialog();
        TextView speed = progress.findViewById(R.id.progressSpeed);
        // A speed ending in B/s shows that bytes have arrived.
        waitFor(() -> speed.getText().toString().endsWith("B/s"));
        // The percent reads like "12 %".
        assertTrue(((TextView) progress.findViewById(R.id.progressPercent)).getText().toString().matches("\\d+ %"));
        // The negative button cancels the download.
        progress.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idleFor(0);
        // The size is read 200 ms after cancelling and again 500 ms later. The same value means
        // writing has stopped, and a size under 64 KiB means it stopped before the end.
        Thread.sleep(200);
        long size = ffmpeg().length();
        Thread.sleep(500);
        assertEquals(size, ffmpeg().length());
        assertTrue(size < 64 * 1024);
        // A cancelled download is no custom ffmpeg: the next start puts the bundled one back.
        assertFalse(StorageUtils.getBooleanPref(app, "customlib"));
        // With customlib cleared, launch restores the bundled bytes.
        launch();
        assertArrayEquals(bundled, Files.readAllBytes(ffmpeg().toPath()));
    }

    @Test
    public void failedInstallLeavesCustomlibCleared() throws Exception {
        launchWithMenu();
        EditText field = openInstallDialog();
        // The path points at a file that doesn't exist, so the install fails.
        field.setText(new File(storage, "missing").getPath());
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // After the failure the result view reaches the Contacts text, and customlib stays false.
        waitForResult("Contacts");
        assertFalse(StorageUtils.getBooleanPref(app, "customlib"));
    }
}
