/*
 * Application startup that, on Android 8.0 and later, registers two notification channels. One is
 * a silent low-importance progress channel; the other is a maximum-importance completion channel
 * that plays the packaged beep sound. It then installs an ActivityTracker for both activity
 * lifecycle and component callbacks.
 */
package org.welnorel.gui;

import android.annotation.SuppressLint;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.Build;

import org.welnorel.gui.util.ActivityTracker;

public class App extends Application {

    @Override
    @SuppressLint("InlinedApi")
    public void onCreate() {
        super.onCreate();

        // Channels exist only from API 26; on older versions EncodingResultReceiver sets the sound
        // on each notification instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String progressNotifyID = "org.welnorel.gui.N1";
            NotificationChannel progressChannel = new NotificationChannel(progressNotifyID, "FFmpegui result progress", NotificationManager.IMPORTANCE_LOW);
            progressChannel.setShowBadge(false);
            progressChannel.enableVibration(false);
            progressChannel.enableLights(false);
            // A null sound keeps progress updates silent.
            progressChannel.setSound(null, null);
            progressChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            
            // This ID must match the one EncodingResultReceiver uses for finished-job
            // notifications.
            String notifyID = "org.welnorel.gui.N2";
            NotificationChannel channel = new NotificationChannel(notifyID, "FFmpegui jobs done", NotificationManager.IMPORTANCE_MAX);
            channel.setShowBadge(true);
            channel.enableVibration(false);
            channel.enableLights(false);
            AudioAttributes attributes = new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                .build();
            // Builds an android.resource URI from the package name and the raw resource ID.
            channel.setSound(Uri.parse("android.resource://"+ getApplicationContext().getPackageName() + "/" + R.raw.beep), attributes);
            channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            manager.createNotificationChannel(progressChannel);
            manager.createNotificationChannel(channel);
        }

        // One tracker serves both registrations; its paused flag is read when a job finishes.
        ActivityTracker tracker = new ActivityTracker();
        registerActivityLifecycleCallbacks(tracker);
        registerComponentCallbacks(tracker);
    }
}
