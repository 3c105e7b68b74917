/*
 * Shows a single short-lived error notification built from the announcement_error strings. It
 * creates its own channel on API 26 and later, posts under id 1, and lets the notification vanish
 * after 10 s or when tapped. Unlike the pairing prompt, it checks no setup, screen or preference
 * state before posting.
 */
package com.amazon.whasettings.pairing.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.amazon.whasettings.R;
import com.amazon.whasettings.pairing.util.LogUtil;

public final class TestAnnouncementErrorNotification {
    public static final String TAG = LogUtil.getTag(TestAnnouncementErrorNotification.class);

    public static void tryHeadsUpNotification(Context context) {
        Log.i(TAG, "Displaying Heads-Up notification");
        String title = context.getResources().getString(R.string.announcement_error_title);
        String description = context.getResources().getString(R.string.announcement_error_description);
        // Get notification manager
        NotificationManager notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);

        // Initialize notification builder
        String category = null;
        // channelId stays null below API 26, where the builder has no channel, so the same
        // constructor call serves both branches.
        String channelId = null;
        NotificationCompat.Builder notificationBuilder = null;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            channelId = "NOTIFICATION_CHANNEL_ID";
            // Create notification channel
            NotificationChannel channel = new NotificationChannel(
                    "NOTIFICATION_CHANNEL_ID",
                    "ANNOUNCEMENT_NOTIFICATION_CHANNEL_NAME",
                    NotificationManager.IMPORTANCE_DEFAULT);
            channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            // Creating an existing channel keeps its original importance, so calling this on every
            // display registers the channel once.
            notificationManager.createNotificationChannel(channel);
            // Initialize notification builder
            notificationBuilder = new NotificationCompat.Builder(context, channelId);
            category = "firetv_notification";
        } else {
            notificationBuilder = new NotificationCompat.Builder(context, channelId);
            category = "legacy_firetv_notification";
        }

        // Configure Heads-Up Notification
        notificationBuilder.setSmallIcon(R.drawable.ic_efd_default_48dp);
        notificationBuilder.setContentTitle(title);
        notificationBuilder.setContentText(description);
        notificationBuilder.setCategory(category);
        notificationBuilder.setPriority(NotificationCompat.PRIORITY_HIGH);
        // The timeout is in milliseconds and applies only on API 26 and later.
        notificationBuilder.setTimeoutAfter(10000);
        notificationBuilder.setAutoCancel(true);

        // Build the notification
        Notification headsUpNotification = notificationBuilder.build();
        // Send the notification
        notificationManager.notify(1, headsUpNotification);

        // The notify above uses id 1, the same id FFPNotificationManager uses for its heads-up
        // prompt. Within one app this post replaces that prompt, and
        // FFPNotificationManager.cancelNotification also removes this one.
        Log.i(TAG, "Heads-Up notification displayed");
    }
}
