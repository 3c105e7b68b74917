/*
 * Posts the home-theater pairing prompt as two notifications and arms the alarms that drive its
 * retries and expiry. tryHeadsUpNotification first requires that device setup is finished and the
 * screen is on; otherwise it uses setAlarm to arm a retry that comes back through
 * FFPNotificationReceiver. When neither blocks it, it honours the "allowed" flag, posts a heads-up
 * notification under id 1 and a notification-center entry under id 2, and then clears
 * "has_undisplayed_notification". cancelNotification removes both ids, and
 * allowToDisplayNotification re-enables posting. All shared state lives in the
 * "ffp_shared_preferences" file, which the receiver also reads and writes.
 */
package com.amazon.whasettings.pairing.notification;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.provider.Settings;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.amazon.whasettings.R;
import com.amazon.whasettings.metrics.MetricsUtil;
import com.amazon.whasettings.pairing.HomeTheaterPairingActivity;
import com.amazon.whasettings.pairing.util.LogUtil;

import java.util.HashMap;
import java.util.Map;

public final class FFPNotificationManager {
    public static final String TAG = LogUtil.getTag(FFPNotificationManager.class);

    public static void cancelNotification(Context context) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(
                Context.NOTIFICATION_SERVICE);
        // Both ids posted by tryHeadsUpNotification are removed; cancelling an id that is no
        // longer showing does nothing, so this also works after the center entry has timed out or
        // been tapped.
        notificationManager.cancel(1);
        Log.i(TAG, "FFP Notification cancelled. Id: 1");
        notificationManager.cancel(2);
        Log.i(TAG, "FFP Notification cancelled. Id: 2");
    }

    /**
     * Lets the prompt be posted again; the pairing activity stores false while it is in front.
     */
    public static void allowToDisplayNotification(Context context) {
        SharedPreferences.Editor editor = context.getSharedPreferences("ffp_shared_preferences",
                Context.MODE_PRIVATE).edit();
        editor.putBoolean("allowed", true);
        // commit writes synchronously, so the flag is stored before this returns and a later
        // tryHeadsUpNotification reads true.
        editor.commit();
    }

    public static void setAlarm(Context context, String action, long timeInUtc) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, FFPNotificationReceiver.class);
        intent.setAction(action);
        // A PendingIntent is matched by component and action, so each action keeps its own alarm.
        // A second call with the same action replaces the earlier alarm rather than adding
        // another.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, 0);
        // RTC_WAKEUP takes wall-clock milliseconds and wakes the device. setAndAllowWhileIdle lets
        // the alarm fire during Doze, though the system may delay it.
        alarmManager.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, timeInUtc, pendingIntent);
    }

    public static void tryHeadsUpNotification(Context context) {
        // The setting reads 0 until initial setup completes, and a missing value also defaults to
        // 0, so an unknown state counts as still in setup.
        boolean isInOOBE = 0 == Settings.Secure.getInt(context.getContentResolver(),
                "user_setup_complete", 0);
        boolean isDeviceInteractive = false;
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        if (powerManager.isInteractive()) {
            isDeviceInteractive = true;
        }
        Log.d(TAG, String.format("isInOOBE: %s, isInteractive: %s", isInOOBE,
                isDeviceInteractive));
        // While setup is running or the screen is off, nothing is posted. A START_ALARM_ACTION
        // alarm is armed 10 s ahead (called at 1,000,000 ms, it fires near 1,010,000), and it
        // leads back here, so the check repeats about every ten seconds until it passes.
        if (isInOOBE || !isDeviceInteractive) {
            Log.w(TAG, "Notification is blocked. Set an alarm to check later");
            setAlarm(context, FFPNotificationReceiver.START_ALARM_ACTION,
                    System.currentTimeMillis() + 10000L);
            return;
        }
        SharedPreferences sharedPreferences = context.getSharedPreferences("ffp_shared_preferences",
                Context.MODE_PRIVATE);
        // The flag defaults to true, so the prompt shows if the flag was never stored. When it is
        // false, no retry alarm is armed, so nothing is posted until another broadcast calls this
        // again.
        boolean pairingSessionAllowed = sharedPreferences.getBoolean("allowed", true);
        if (!pairingSessionAllowed) {
            Log.i(TAG, "FFP Notification is unnecessary. AHT set-up already in focus");
            return;
        }
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(
                Context.NOTIFICATION_SERVICE);
        String category = "";
        NotificationCompat.Builder headsUpNotificationBuilder = null;
        NotificationCompat.Builder notificationCenterBuilder = null;
        // Channels exist only from API 26. Creating a channel id that already exists does not
        // change its importance, so repeating this on every attempt keeps the first settings.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Create notification channel
            NotificationChannel channel = new NotificationChannel(
                    "FFP_NOTIFICATION_CHANNEL_ID",
                    "FFP_NOTIFICATION_CHANNEL_NAME",
                    NotificationManager.IMPORTANCE_DEFAULT);
            channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            notificationManager.createNotificationChannel(channel);
            // Initialize notification builder
            headsUpNotificationBuilder = new NotificationCompat.Builder(context,
                    "FFP_NOTIFICATION_CHANNEL_ID");
            notificationCenterBuilder = new NotificationCompat.Builder(context,
                    "FFP_NOTIFICATION_CHANNEL_ID");
            category = "firetv_notification";
        } else {
            // Below API 26 the builders take no channel. The category string differs between the
            // two branches and is applied only to the notification-center entry.
            headsUpNotificationBuilder = new NotificationCompat.Builder(context, (String) null);
            notificationCenterBuilder = new NotificationCompat.Builder(context, (String) null);
            category = "legacy_firetv_notification";
        }
        Intent notificationIntent = new Intent(context, HomeTheaterPairingActivity.class)
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .setAction(
                        "com.amazon.whasettings.pairing.action.PAIRING");
        // The extra tells HomeTheaterPairingActivity that the launch came from this notification.
        // FLAG_ACTIVITY_NEW_TASK is needed because this runs from a receiver context, not an
        // activity.
        notificationIntent.putExtra("Ingress", "notification");
        // Both notifications share this PendingIntent, so tapping either one opens the same
        // pairing screen.
        PendingIntent pendingIntent = PendingIntent.getActivity(
                context.getApplicationContext(), 0, notificationIntent, 0);
        Bitmap bm = BitmapFactory.decodeResource(context.getResources(),
                R.drawable.notification_image);
        String title = context.getResources().getString(R.string.ffp_notification_title);
        String description = context.getResources().getString(R.string.ffp_notification_description);
        headsUpNotificationBuilder.setSmallIcon(R.drawable.ic_efd_default_48dp_grey);
        headsUpNotificationBuilder.setLargeIcon(bm);
        headsUpNotificationBuilder.setContentTitle(title);
        headsUpNotificationBuilder.setContentIntent(pendingIntent);
        headsUpNotificationBuilder.setContentText(description);
        headsUpNotificationBuilder.setPriority(NotificationCompat.PRIORITY_DEFAULT);
        String centerTitle = context.getResources().getString(R.string.ffp_notification_title);
        String centerDescription = context.getResources().getString(R.string.ffp_notification_description);
        // The builder's own extras bundle is edited and set back, so the menu_button_text entry
        // travels with the built notification.
        Bundle extras = notificationCenterBuilder.getExtras();
        // get string from resources
        String actionText = context.getResources().getString(R.string.ffp_notification_launch_text);
        extras.putString("menu_button_text", actionText);
        notificationCenterBuilder.setSmallIcon(R.drawable.ic_efd_default_48dp_grey);
        notificationCenterBuilder.setContentTitle(centerTitle);
        notificationCenterBuilder.setContentIntent(pendingIntent);
        notificationCenterBuilder.setContentText(centerDescription);
        notificationCenterBuilder.setStyle(new NotificationCompat.BigTextStyle().bigText(centerDescription));
        notificationCenterBuilder.setCategory(category);
        notificationCenterBuilder.setExtras(extras);
        notificationCenterBuilder.setPriority(NotificationCompat.PRIORITY_HIGH);
        // The center entry is removed after 30 s (API 26 and later) or when tapped. The heads-up
        // notification has neither a timeout nor auto-cancel, so it stays until cancelNotification
        // runs.
        notificationCenterBuilder.setTimeoutAfter(30000L);
        notificationCenterBuilder.setAutoCancel(true);

        Notification headsUpNotification = headsUpNotificationBuilder.build();
        Notification notificationCenterNotification = notificationCenterBuilder.build();

        try {
            // Id 1 is posted before id 2. An exception is logged and rethrown, so a failure here
            // leaves id 2 unposted and skips the flag update below.
            notificationManager.notify(1, headsUpNotification);
            Log.i(TAG, "Displayed Heads-Up Notification");
        } catch (Exception ex) {
            Log.e(TAG, "Exception displaying Heads-Up Notification: " + ex);
            throw ex;
        }

        try {
            notificationManager.notify(2, notificationCenterNotification);
            Log.i(TAG, "Displayed Notification Center Notification");
        } catch (Exception ex) {
            Log.e(TAG, "Exception displaying Heads-Up Notification: " + ex);
            throw ex;
        }

        HashMap<String, String> dimensions = new HashMap<>();
        // One counter is recorded for each completed display, with an empty dimension map.
        MetricsUtil.recordCounterMetric(context, "ffp_on_ftv", "pqt4/2/03330403", "HttFfpNotificationDisplayed", dimensions);
        SharedPreferences.Editor editor = context.getSharedPreferences("ffp_shared_preferences",
                Context.MODE_PRIVATE).edit();
        // The flag is cleared only after both notify calls return. A blocked or failed attempt
        // leaves it true, so the receiver tries again at the next boot.
        editor.putBoolean("has_undisplayed_notification", false);
        editor.commit();
        Log.i(TAG, "Heads-Up notification displayed");
    }
}
