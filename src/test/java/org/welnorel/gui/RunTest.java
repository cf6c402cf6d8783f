/*
 * Tests for running ffmpeg jobs through EncodingService and for the JobProgress and FfmpegUtils
 * helpers. They check that the bundled binary is installed at start, the log and the recents list,
 * wake locks across queued jobs, a shell for-loop, stopping a job, and notifications while the app
 * is paused. Jobs are started with startRun or run and ended with waitForStop and finish. The
 * tests then read static state such as FfmpegUtils.totalCommands and JobProgress.durationMs. The
 * later tests set JobProgress fields directly to check time parsing, the ETA, size formatting, and
 * that archive extraction refuses an entry outside its folder.
 */
package org.welnorel.gui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.os.PowerManager;
import android.widget.TextView;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import org.apache.commons.compress.archivers.tar.TarArchiveEntry;
import org.apache.commons.compress.archivers.tar.TarArchiveOutputStream;
import org.junit.Test;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;
import org.tukaani.xz.LZMA2Options;
import org.tukaani.xz.XZOutputStream;
import org.welnorel.gui.util.FfmpegUtils;
import org.welnorel.gui.util.JobProgress;
import org.welnorel.gui.util.StorageUtils;

public class RunTest extends AppTestBase {

    @Test
    public void firstStartInstallsTheBundledFfmpegOnce() throws Exception {
        launch();
        File ffmpeg = ffmpeg();
        byte[] bundled = Files.readAllBytes(ffmpeg.toPath());
        assertTrue(new String(bundled).contains("/usr/bin/ffmpeg"));
        // A marker in the ffmpeg folder survives a second launch, which shows the binary wasn't
        // installed again.
        File marker = new File(ffmpeg.getParentFile(), "marker");
        assertTrue(marker.createNewFile());
        launch();
        assertTrue("installed again", marker.exists());

        // A binary that reports another version is replaced.
        Files.write(ffmpeg.toPath(), "#!/bin/sh\necho 'ffmpeg version 0.1 Copyright'\n".getBytes());
        // After the binary is rewritten to report version 0.1, launch reinstalls it: the marker is
        // gone and the bundled bytes are back.
        launch();
        assertFalse(marker.exists());
        assertArrayEquals(bundled, Files.readAllBytes(ffmpeg.toPath()));
    }

    @Test
    public void runShowsTheLogAndKeepsTheCommandOnceInRecents() throws Exception {
        launch();
        File in = makeVideo(new File(storage, "in.mp4"), 2);
        File out = new File(storage, "out.mkv");
        String command = "ffmpeg -i " + in + " " + out;
        // The command sits in the middle of the recents list, and the limit is 2.
        activity.recentCommands = new ArrayList<String>(Arrays.asList("old1", command, "old2"));
        activity.recentLimit = 2;

        // Surrounding spaces are trimmed for recents but kept in last_command.
        String log = run(" " + command + " ");

        assertTrue(out.length() > 0);
        assertTrue(log, log.contains("Input #0") && log.contains("Output #0"));
        assertTrue(log, log.contains(app.getString(R.string.running_time)));
        // The command moves to the front, its old copy is removed, and the limit of 2 drops old2:
        // [command, old1].
        assertEquals(Arrays.asList(command, "old1"), activity.recentCommands);
        assertEquals(Arrays.asList(command, "old1"), StorageUtils.loadCommands(app, "commands"));
        assertEquals(" " + command + " ", StorageUtils.getStringPref(app, "last_command"));
        // The media scanner was given the output path.
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().toString().contains(out.getPath()));

        // Output larger than a pipe holds comes back whole.
        assertTrue(run("-h full").contains("PC (full) range"));
    }

    @Test
    public void twoQueuedJobsReleaseTheWakeLock() throws Exception {
        launch();
        // The first job gets a wake lock, and startCommand with start id 2 queues a second.
        // stopSelf with id 2 means both finished, and after destroy neither lock is held.
        ServiceController<EncodingService> service = startRun("-version");
        waitFor(() -> ShadowPowerManager.getLatestWakeLock() != null);
        PowerManager.WakeLock first = ShadowPowerManager.getLatestWakeLock();
        service.startCommand(0, 2);
        waitFor(() -> shadowOf(service.get()).getStopSelfId() == 2);
        service.destroy();
        assertFalse(first.isHeld());
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
    }

    @Test
    public void failingCommandShowsFfmpegsError() throws Exception {
        launch();
        // With a missing input, ffmpeg's own error text reaches the log.
        String log = run("-i " + new File(storage, "missing.mp4") + " " + new File(storage, "x.mp4"));
        assertTrue(log, log.contains("No such file or directory"));
    }

    @Test
    public void deniedStoragePermissionShowsAToast() throws Exception {
        launch();
        // Run without storage permission starts no service until the permission result arrives;
        // denial with request code 1 shows the toast.
        menu(R.id.action_run);
        assertNull(shadowOf(app).getNextStartedService());
        activity.onRequestPermissionsResult(1, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
                new int[] { PackageManager.PERMISSION_DENIED });
        assertEquals(app.getString(R.string.permission_write_denined), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void forLoopCountsItsFiles() throws Exception {
        launch();
        File dir = new File(storage, "batch");
        // Three .MP4 files and one .txt, so the glob matches three.
        for (int i = 1; i <= 3; i++) {
            makeVideo(new File(dir, "v" + i + ".MP4"), 1);
        }
        new File(dir, "other.txt").createNewFile();
        ServiceController<EncodingService> service = startRun("for f in " + dir
                + "/*.MP4; do ffmpeg -i \"$f\" -c copy \"${f%.MP4}.MKV\"; done");
        AlertDialog dialog = latestDialog();
        waitForStop(service);
        // The loop counts as three commands, and the title ends in [3/3].
        assertEquals(3, FfmpegUtils.totalCommands);
        assertEquals(app.getString(R.string.progress_runnig) + "[3/3]", shadowOf(dialog).getTitle().toString());
        assertTrue(((TextView) dialog.findViewById(R.id.percent)).getText().toString().matches("\\d+ %"));
        assertTrue(((TextView) dialog.findViewById(R.id.progressTime)).getText().toString()
                .startsWith(app.getString(R.string.running_time)));
        finish(service);
        // ${f%.MP4} strips the suffix, so v3.MP4 becomes v3.MKV; its presence shows the last pass
        // ran.
        assertTrue(new File(dir, "v3.MKV").exists());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void terminateAndKillStopALongJob() throws Exception {
        launch();
        // Button 0 (positive) should end the job with Terminated, and button 1 (negative) with
        // Killed.
        String[] signals = { "Terminated", "Killed" };
        for (int button = 0; button < 2; button++) {
            File out = new File(storage, "long" + button + ".mp4");
            // -re with -t 60 keeps the job running long enough; the output file existing means
            // ffmpeg has started writing.
            ServiceController<EncodingService> service = startRun("-re -f lavfi -i testsrc=size=64x48:rate=10 -t 60 " + out);
            AlertDialog dialog = latestDialog();
            waitFor(() -> out.exists());
            dialog.getButton(button == 0 ? DialogInterface.BUTTON_POSITIVE : DialogInterface.BUTTON_NEGATIVE)
                    .performClick();
            idleFor(10);
            // The title switches to the stopping text at once and stays that way until the service
            // stops.
            assertEquals(app.getString(R.string.progress_stopping), shadowOf(dialog).getTitle().toString());
            waitForStop(service);
            assertEquals(app.getString(R.string.progress_stopping), shadowOf(dialog).getTitle().toString());
            finish(service);
            assertFalse(JobProgress.running);
            assertTrue(result(), result().contains(signals[button]));
        }
    }

    @Test
    public void notificationsFollowAJobWhileTheAppIsPaused() throws Exception {
        launch();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Launch creates both notification channels.
        assertNotNull(manager.getNotificationChannel("org.welnorel.gui.N1"));
        assertNotNull(manager.getNotificationChannel("org.welnorel.gui.N2"));

        File out = new File(storage, "paused.mp4");
        ServiceController<EncodingService> service = startRun("-re -f lavfi -i testsrc=size=64x48:rate=10 -t 60 " + out);
        waitFor(() -> out.exists());
        // While the activity is paused, progress shows as notification 1 with two actions.
        controller.pause();
        waitFor(() -> shadowOf(manager).getNotification(1) != null);
        Notification progress = shadowOf(manager).getNotification(1);
        assertEquals(2, progress.actions.length);
        // The notification's Cancel action stops the job through NotificationReceiver.
        progress.actions[1].actionIntent.send();
        finish(service);
        // The job's end posts notification 2 and removes notification 1; resuming clears
        // notification 2.
        assertNotNull(shadowOf(manager).getNotification(2));
        waitFor(() -> shadowOf(manager).getNotification(1) == null);

        controller.resume();
        assertNull(shadowOf(manager).getNotification(2));
    }

    @Test
    public void durationFollowsSeekStopAndLength() throws Exception {
        launch();
        File in = makeVideo(new File(storage, "four.mp4"), 4);
        // The input lasts 4 s: -ss 1 before -i gives 4 − 1 = 3000 ms, -ss 1 -to 3.5 gives 2500 ms,
        // and -t 1.5 gives 1500 ms.
        String[] options = { "-ss 00:00:01 -i " + in, "-i " + in + " -ss 1 -to 00:00:03.5", "-i " + in + " -t 1.5" };
        long[] durations = { 3000, 2500, 1500 };
        for (int i = 0; i < options.length; i++) {
            ServiceController<EncodingService> service = startRun(options[i] + " " + new File(storage, "d" + i + ".mp4"));
            waitForStop(service);
            assertEquals(options[i], durations[i], JobProgress.durationMs);
            finish(service);
        }
    }

    @Test
    public void parseTimeReadsBothFormsAndToastsOnOthers() {
        // 1 h 2 m 3.5 s = 3600000 + 120000 + 3500 = 3723500 ms; 90.25 s = 90250 ms; .007 s = 7 ms.
        assertEquals(3723500, JobProgress.parseTime(app, "01:02:03.5"));
        assertEquals(90250, JobProgress.parseTime(app, "90.25"));
        assertEquals(7, JobProgress.parseTime(app, "00:00:00.007"));
        // Malformed text gives 0 and posts a toast to the main looper, which is idled before the
        // toast is read.
        assertEquals(0, JobProgress.parseTime(app, "1:2:x"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.time_error_format) + ": 1:2:x", ShadowToast.getTextOfLatestToast());
        assertEquals(0, JobProgress.parseTime(app, "abc"));
    }

    @Test
    public void etaAndSizesAreFormatted() {
        // Ten seconds have passed with no position yet, so no estimate is made.
        JobProgress.startTime = System.currentTimeMillis() - 10000;
        JobProgress.currentTimePos = 0;
        assertEquals("ETA=Calculating…", JobProgress.getEta());
        // 25 of 100 done in 10 s leaves 75, and 10 s × 75 / 25 = 30 s; the regex allows for time
        // passing.
        JobProgress.durationMs = 100;
        JobProgress.currentTimePos = 25;
        assertTrue(JobProgress.getEta(), JobProgress.getEta().matches("ETA: 3\\ds"));
        // 1 of 1801 in 10 s gives 10 × 1800 = 18000 s, which is 5 h.
        JobProgress.durationMs = 1801;
        JobProgress.currentTimePos = 1;
        assertTrue(JobProgress.getEta(), JobProgress.getEta().matches("ETA: 05h \\d\\dm \\d\\ds"));
        // 1 of 15 in 3600 s gives 3600 × 14 = 50400 s, which is 14 h 00 m.
        JobProgress.startTime = System.currentTimeMillis() - 3600000;
        JobProgress.durationMs = 15;
        JobProgress.currentTimePos = 1;
        assertTrue(JobProgress.getEta(), JobProgress.getEta().matches("ETA: 14h 00m 0\\ds"));
        // A start 13 h 5 m ago gives a running time of 13:05:0X.XXX.
        JobProgress.startTime = System.currentTimeMillis() - (13 * 60 + 5) * 60000;
        String runningTime = JobProgress.getRunningTime(app);
        assertTrue(runningTime, runningTime.matches(app.getString(R.string.running_time) + ": 13:05:0\\d\\.\\d{3}"));

        // Decimal units divide by 1000 (1500 → 1.5 kB) and binary units by 1024 (1536 → 1.5 KiB).
        assertEquals("999 B", JobProgress.formatSize(999, true));
        assertEquals("1.5 kB", JobProgress.formatSize(1500, true));
        assertEquals("1.5 KiB", JobProgress.formatSize(1536, false));
        assertEquals("2.0 MB", JobProgress.formatSize(2000000, true));
    }

    @Test
    public void extractArchiveRefusesAnEntryOutsideItsFolder() throws Exception {
        // Builds an in-memory tar.xz with a one-byte entry named ../escaped.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        XZOutputStream xz = new XZOutputStream(bytes, new LZMA2Options());
        TarArchiveOutputStream tar = new TarArchiveOutputStream(xz);
        TarArchiveEntry entry = new TarArchiveEntry("../escaped");
        entry.setSize(1);
        tar.putArchiveEntry(entry);
        tar.write('x');
        tar.closeArchiveEntry();
        tar.close();
        File target = new File(app.getFilesDir(), "extract");
        // Extracting into files/extract must throw an IOException and must not write
        // files/escaped.
        try {
            FfmpegUtils.extractArchive(new ByteArrayInputStream(bytes.toByteArray()), target.getPath());
            fail("extracted ../escaped");
        } catch (java.io.IOException expected) {
        }
        assertFalse(new File(app.getFilesDir(), "escaped").exists());
    }
}
