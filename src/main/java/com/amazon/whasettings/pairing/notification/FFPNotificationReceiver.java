/*
 * Handles the broadcasts that drive the pairing prompt, turning each into updates to
 * "ffp_shared_preferences" and calls into FFPNotificationManager. A new message marks a
 * notification as pending, stores an expiry one week ahead, arms the cancel alarm and tries to
 * display it. The retry alarm simply tries again. The cancel alarm removes both notifications once
 * the stored expiry has passed, and boot re-displays a pending notification and re-arms its
 * expiry. Devices without the htt_creation system feature ignore every broadcast.
 */
package com.amazon.whasettings.pairing.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.format.DateUtils;
import android.util.Log;

import com.amazon.dcp.messaging.Message;
import com.amazon.whasettings.pairing.util.LogUtil;

public class FFPNotificationReceiver extends BroadcastReceiver {
    public static final String TAG = LogUtil.getTag(FFPNotificationReceiver.class);

    public static final String START_ALARM_ACTION = "com.amazon.whasettings.ffp.START_ALARM";

    /**
     * One week in milliseconds; added to the current time, it gives the expiry stored under
     * received_at.
     */
    private static final long NOTIFICATION_EXPIRE_TIME_WINDOW = DateUtils.WEEK_IN_MILLIS;

    public static final String CANCEL_EXPIRED_NOTIFICATION_ACTION = "com.amazon.whasettings.ffp.CANCEL_EXPIRED_FFP_NOTIFICATION";

    @Override
    public final void onReceive(Context context, Intent intent) {
        if (!context.getPackageManager().hasSystemFeature("com.amazon.feature.avls.htt_creation")) {
            Log.e(TAG, "This device does not support FFP yet.");
            return;
        }
        // The four checks below compare against different strings, so at most one branch runs for
        // any broadcast.
        String action = intent.getAction();

        // check on device boot
        if (action.equals(Intent.ACTION_BOOT_COMPLETED)) {
            SharedPreferences sharedPreferences = context.getSharedPreferences("ffp_shared_preferences",
                    Context.MODE_PRIVATE);
            boolean hasUndisplayedNotification = sharedPreferences.getBoolean("has_undisplayed_notification", false);
            if (!hasUndisplayedNotification) {
                Log.i(TAG, "Boot completed and all notifications have been displayed");
            } else {
                // Alarms are lost on reboot, so a prompt that was never displayed is retried here
                // and its cancel alarm is re-armed below.
                FFPNotificationManager.tryHeadsUpNotification(context);

                SharedPreferences sharedPrefs = context.getSharedPreferences("ffp_shared_preferences",
                        Context.MODE_PRIVATE);
                // Despite its key, the stored value is the expiry time, not the receive time. A
                // missing value reads as -1.
                long expiresAt = sharedPrefs.getLong("received_at", -1);
                long notificationExpireTime = expiresAt - System.currentTimeMillis();
                if (notificationExpireTime >= 0) {
                    // The result equals the stored expiry: with expiry 5,000 ms from now, the
                    // remaining time is 5,000 and the alarm lands at now + 5,000. An expiry
                    // already past, or the -1 default, gives a negative difference, so no alarm is
                    // set.
                    long cancelTime = System.currentTimeMillis() + notificationExpireTime;
                    FFPNotificationManager.setAlarm(context, CANCEL_EXPIRED_NOTIFICATION_ACTION, cancelTime);
                    Log.i(FFPNotificationManager.TAG, "FFP Notification will be expired at " + cancelTime);
                }
            }
        }

        // new notification received
        if (action.equals("com.amazon.dcp.messaging.topic.com.amazon.whasettings.ffp.notification")) {
            Log.i(TAG, "New FFP notification received.");


            SharedPreferences.Editor editor = context.getSharedPreferences("ffp_shared_preferences",
                    Context.MODE_PRIVATE).edit();
            editor.putBoolean("has_undisplayed_notification", true);
            editor.putLong("received_at", System.currentTimeMillis() + NOTIFICATION_EXPIRE_TIME_WINDOW);
            editor.commit();

            //schedule alarm to cancel expired notification
            long cancelTime = System.currentTimeMillis() + NOTIFICATION_EXPIRE_TIME_WINDOW;
            // Reusing the same action replaces any earlier cancel alarm, so each new message moves
            // the expiry to one week from now.
            FFPNotificationManager.setAlarm(context, CANCEL_EXPIRED_NOTIFICATION_ACTION, cancelTime);
            Log.i(FFPNotificationManager.TAG, "FFP notification will expire at (UTC): " + cancelTime);

            // The message is parsed only so its id can be logged.
            Message upmsMessage = Message.constructMessageFromIntent(intent);
            Log.i(TAG, "Message id from FFP notification: " + upmsMessage.getId());
            FFPNotificationManager.tryHeadsUpNotification(context);
        }

        // retry display after a blocked attempt
        if (action.equals(START_ALARM_ACTION)) {
            Log.i(TAG, "Try to display existing FFP notification.");
            FFPNotificationManager.tryHeadsUpNotification(context);
        }

        if (action.equals(CANCEL_EXPIRED_NOTIFICATION_ACTION)) {
            Log.i(TAG, "FFP notification expired.");

            SharedPreferences sharedPreferences = context.getSharedPreferences("ffp_shared_preferences",
                    Context.MODE_PRIVATE);
            long expiresAt = sharedPreferences.getLong("received_at", -1);

            // Cancels only when the stored expiry is already in the past. A missing value reads as
            // -1 and so always counts as expired.
            if (expiresAt < System.currentTimeMillis()) {
                Log.i(FFPNotificationManager.TAG, "FFP Notification has expired at " + expiresAt);
                FFPNotificationManager.cancelNotification(context);
            }
        }

    }
}
