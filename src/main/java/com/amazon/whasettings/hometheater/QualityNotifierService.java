/*
 * Posts one of three home-theater status notifications for each start request, then stops itself.
 * onCreate calls startInForeground, which puts the service in the foreground with a placeholder
 * notification and, on Android O and later, creates the two channels used here. onStartCommand
 * reads the intent's string extras to choose the text, timeout, title and tap behaviour, then
 * hands them to sendNotification, which calls startInForeground again before posting.
 * ShowWillJoinLater is checked before AvlsuReboot, and the quality message is the fallback. Every
 * posted notification uses id 1, so a new one replaces the previous one and a "false" extra
 * cancels whichever is showing.
 */
package com.amazon.whasettings.hometheater;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.amazon.whasettings.R;
import com.amazon.whasettings.pairing.util.LogUtil;

/**
 * A foreground service that sends quality, will-join-later and reboot notifications.
 */
public class QualityNotifierService extends Service {
    public static final String TAG = LogUtil.getTag(QualityNotifierService.class);
    /**
     * Icon for both the placeholder and every posted notification; sendNotification's parameter of
     * the same name shadows it, and callers pass this value in.
     */
    public static final int smallIconId = R.drawable.mrm_white;

    @Override
    public final IBinder onBind(Intent intent) {
        // Started-only service: returning null means clients cannot bind to it.
        return null;
    }

    @Override
    public final void onCreate() {
        super.onCreate();
        Log.i(TAG, "onCreate");
        // Entering the foreground at creation, before any command is handled, also creates the
        // WHADPoorQuality channel on O and later.
        startInForeground();
    }

    @Override
    public final int onStartCommand(Intent intent, int flags, int startId) {
        Resources resources;
        String notificationString = null;
        // With no extras at all, the else branch below posts the quality notification.
        Bundle extras = intent.getExtras();
        if (extras != null) {
            // Only the exact strings "true" and "false" have an effect; any other value is logged,
            // and nothing is shown or cleared.
            notificationString = intent.getStringExtra("ShowWillJoinLater");
            if (notificationString != null) {
                if (notificationString.equals("true")) {
                    Log.i(TAG, "show status for ShowWillJoinLater");
                    resources = getResources();
                    // Will-join-later message: the empty title is skipped by sendNotification,
                    // there is no tap action, and on O and later it expires after
                    // willJoinLater_timeout_ms.
                    sendNotification(
                            resources.getString(R.string.willJoinLater_notification_description),
                            resources.getInteger(R.integer.willJoinLater_timeout_ms), "", false,
                            smallIconId);
                } else if (notificationString.equals("false")) {
                    // Cancelling id 1 removes whichever kind sendNotification last posted, because
                    // all kinds share that id.
                    Log.i(TAG, "clear status for ShowWillJoinLater");
                    ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE))
                            .cancel(1);
                } else {
                    Log.i(TAG,
                            "unknown extra value " + notificationString + " for ShowWillJoinLater");
                }
            } else {
                // AvlsuReboot is read only when ShowWillJoinLater is absent, so if both are sent
                // only ShowWillJoinLater is acted on.
                notificationString = intent.getStringExtra("AvlsuReboot");
                if (notificationString != null) {
                    if (notificationString.equals("true")) {
                        Log.i(TAG, "show status for AvlsuReboot");
                        resources = getResources();
                        // The reboot message is the only kind that sets a title.
                        sendNotification(
                                resources.getString(R.string.avlsu_reboot_notification_description),
                                resources.getInteger(R.integer.avlsu_reboot_timeout_ms),
                                resources.getString(R.string.avlsu_reboot_notification_title), false,
                                smallIconId);
                    } else if (notificationString.equals("false")) {
                        Log.i(TAG, "clear status for AvlsuReboot");
                        ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE))
                                .cancel(1);
                    } else {
                        Log.i(TAG, "unknown extra value " + notificationString + " for AvlsuReboot");
                    }
                } else {
                    resources = getResources();
                    // Extras are present but neither key is set: fall back to the quality message,
                    // the only kind that opens HomeTheaterActivity when tapped.
                    sendNotification(
                            resources.getString(R.string.quality_notification_description),
                            resources.getInteger(R.integer.quality_notification_timeout_ms), "",
                            true, smallIconId);
                }
            }
        } else {
            resources = getResources();
            sendNotification(
                    resources.getString(R.string.quality_notification_description),
                    resources.getInteger(R.integer.quality_notification_timeout_ms), "",
                    true, smallIconId);
        }
        // The service stops after every command, whichever branch ran, and START_NOT_STICKY means
        // the system does not restart it after it is killed unless new start intents are pending.
        stopSelf();
        return START_NOT_STICKY;
    }

    /**
     * Builds a notification under id 1, with a different builder path for each API level.
     * notificationTitle must be non-null, because isEmpty is called on it; an empty title leaves
     * the title unset.
     */
    public final void sendNotification(String notificationBodyText, int timeout_ms,
                                  String notificationTitle, boolean addContentIntent,
                                  int smallIconId) {
        // Runs first so that the WHADPoorQuality channel exists before the O branch posts to it.
        startInForeground();
        Intent qualityIntent = new Intent(QualityNotifierService.this,
                HomeTheaterActivity.class);
        // The CALL_FROM extra and the QUALITY action mark the launch source, and NEW_TASK with
        // CLEAR_TASK starts HomeTheaterActivity in a fresh task, replacing any existing one.
        qualityIntent.putExtra("CALL_FROM", "QualityNotifierService");
        qualityIntent.setAction("com.amazon.device.settings.action.QUALITY");
        qualityIntent.setFlags(
                Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        // One pending intent serves as the tap action when addContentIntent is true and, below O,
        // as the full-screen intent.
        final PendingIntent qualityPendingIntent = PendingIntent
                .getActivity(QualityNotifierService.this, 0, qualityIntent, 0);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // On O and later, setTimeoutAfter has the system dismiss the notification after
            // timeout_ms; for example, a value of 30000 removes it after 30 seconds.
            Notification.Builder builder = new Notification.Builder(QualityNotifierService.this,
                    "WHADPoorQuality")
                    .setSmallIcon(smallIconId)
                    .setStyle(new Notification.BigTextStyle().bigText(notificationBodyText))
                    .setContentText(notificationBodyText)
                    .setPriority(Notification.PRIORITY_HIGH)
                    .setAutoCancel(true)
                    .setTimeoutAfter(timeout_ms)
                    .setCategory(Notification.CATEGORY_CALL)
                    .setOngoing(true);
            if (addContentIntent) {
                builder.setContentIntent(qualityPendingIntent);
            }
            if (!notificationTitle.isEmpty()) {
                builder.setContentTitle(notificationTitle);
            }
            ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE))
                    .notify(1, builder.build());

        } else {
            // Below O there is no channel and no timeout, so timeout_ms goes unused, and the
            // full-screen intent is set whatever addContentIntent is.
            Notification.Builder builder = new Notification.Builder(QualityNotifierService.this);
            builder.setSmallIcon(smallIconId);
            builder.setPriority(Notification.PRIORITY_HIGH);
            builder.setStyle(new Notification.BigTextStyle().bigText(notificationBodyText));
            builder.setContentText(notificationBodyText);
            builder.setAutoCancel(true);
            builder.setCategory(Notification.CATEGORY_CALL);
            builder.setOngoing(true);
            builder.setFullScreenIntent(qualityPendingIntent, true);
            if (addContentIntent) {
                builder.setContentIntent(qualityPendingIntent);
            }
            if (!notificationTitle.isEmpty()) {
                builder.setContentTitle(notificationTitle);
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                builder.setCategory("firetv_notification");
            } else {
                builder.setCategory("legacy_firetv_notification");
            }
            // The builder is built twice: one notification keeps the service in the foreground
            // under id 2, and the other is posted under id 1 like the O branch.
            startForeground(2, builder.build());
            ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE))
                    .notify(1, builder.build());
        }
    }

    /**
     * Puts the service in the foreground with a generic "progressing" notification. Below O it
     * uses NotificationCompat with a null channel and id 1. On O and later it creates
     * ProgressAndroidChannel, uses id 1337, then creates WHADPoorQuality for sendNotification.
     * Creating a channel whose id already exists does not duplicate it, so calling this from both
     * onCreate and sendNotification works.
     */
    public final void startInForeground() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            NotificationCompat.Builder builder = new NotificationCompat
                    .Builder(this, (String) null);

            final Notification notification = builder.setSmallIcon(smallIconId)
                    .setContentTitle("progress notification")
                    .setContentText("progressing")
                    .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                    .setAutoCancel(true).build();
            startForeground(1, notification);
        } else {
            NotificationChannel channel = new NotificationChannel("ProgressAndroidChannel",
                    "Channel Name", NotificationManager.IMPORTANCE_DEFAULT);
            channel.setDescription("Channel Description");

            NotificationManager notificationManager =
                    getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(channel);
            final Notification notification =
                    new Notification.Builder(this, "ProgressAndroidChannel")
                            .setSmallIcon(smallIconId)
                            .setContentTitle("progress notification")
                            .setContentText("progressing")
                            .setAutoCancel(true)
                            .build();
            startForeground(1337, notification);

            NotificationChannel qualityChannel = new NotificationChannel("WHADPoorQuality",
                    "Channel Name", NotificationManager.IMPORTANCE_DEFAULT);
            qualityChannel.setDescription("Channel Description");

            notificationManager =
                    getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(qualityChannel);
        }
    }
}
