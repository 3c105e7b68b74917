/*
 * Sends broadcasts straight to FFPNotificationReceiver and fires the alarms it schedules in
 * ShadowAlarmManager, idling the main looper each time so posted work runs before the assertions.
 * The tests share state through the "ffp_shared_preferences" store (received_at,
 * has_undisplayed_notification, allowed), the secure user_setup_complete setting and the system
 * feature flag. The static metrics lists are cleared in setUp, so index 0 is always this test's
 * event. The tests cover a pushed message, the feature being off, the waits for set-up and for the
 * pairing screen, and boot.
 */
package com.amazon.whasettings.pairing.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.provider.Settings;

import com.amazon.client.metrics.AndroidMetricsFactoryImpl;
import com.amazon.minerva.client.api.AmazonMinerva;
import com.amazon.whasettings.pairing.HomeTheaterPairingActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class FFPNotificationReceiverTest {
    private static final String TOPIC =
            "com.amazon.dcp.messaging.topic.com.amazon.whasettings.ffp.notification";
    /**
     * One day in milliseconds. The reminder expires 7 * DAY after it is received.
     */
    private static final long DAY = 86400000L;

    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager notifications = app.getSystemService(NotificationManager.class);
    private final ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
    /**
     * The same preferences file the receiver uses, opened in mode 0 (private), so the test can
     * read and preset its keys.
     */
    private final SharedPreferences prefs = app.getSharedPreferences("ffp_shared_preferences", 0);

    @Before
    public void setUp() {
        // The feature is on and set-up is complete by default, and single tests turn either one
        // off.
        shadowOf(app.getPackageManager()).setSystemFeature("com.amazon.feature.avls.htt_creation", true);
        Settings.Secure.putInt(app.getContentResolver(), "user_setup_complete", 1);
        AmazonMinerva.UPLOADED.clear();
        AndroidMetricsFactoryImpl.RECORDED.clear();
    }

    /**
     * The explicit component delivers the intent only to this receiver. Idling afterwards runs the
     * handling before the method returns.
     */
    private void send(String action) {
        app.sendBroadcast(new Intent(action).putExtra("message_id", "m1")
                .setComponent(new ComponentName(app, FFPNotificationReceiver.class)));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Finds a scheduled alarm by the action of its PendingIntent's saved intent. It returns null
     * when no alarm with that action is scheduled.
     */
    private ShadowAlarmManager.ScheduledAlarm alarm(String action) {
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            if (action.equals(shadowOf(alarm.operation).getSavedIntent().getAction())) {
                return alarm;
            }
        }
        return null;
    }

    private void fire(String action) {
        alarms.fireAlarm(alarm(action));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void pushedMessagePostsTheReminderWhoseTapOpensPairingUntilItExpires() {
        send(TOPIC);

        // The message posts two notifications, and the reminder is the one with id 2.
        assertEquals(2, notifications.getActiveNotifications().length);
        Notification reminder = shadowOf(notifications).getNotification(2);
        assertEquals("Set up your home theater", reminder.extras.getCharSequence(Notification.EXTRA_TITLE));
        Intent tap = shadowOf(reminder.contentIntent).getSavedIntent();
        assertEquals(HomeTheaterPairingActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals("com.amazon.whasettings.pairing.action.PAIRING", tap.getAction());
        assertEquals("notification", tap.getStringExtra("Ingress"));
        // Posting clears the pending flag, and the default true proves the key was written.
        assertFalse(prefs.getBoolean("has_undisplayed_notification", true));
        // The displayed event reaches both metrics clients
        assertEquals("pqt4/2/03330403", AmazonMinerva.UPLOADED.get(0).schemaId);
        // The displayed counter is 1.0, compared with a delta of 0.
        assertEquals(1.0, AndroidMetricsFactoryImpl.RECORDED.get(0).counters
                .get("HttFfpNotificationDisplayed"), 0);

        // The expiry alarm a week on removes both notifications once the week has passed
        long expiresAt = prefs.getLong("received_at", 0);
        // received_at holds the expiry time, not the receive time. The cancel alarm is set for it,
        // give or take 1000 ms.
        assertEquals(expiresAt, alarm(FFPNotificationReceiver.CANCEL_EXPIRED_NOTIFICATION_ACTION)
                .getTriggerAtMs(), 1000);
        assertEquals(7 * DAY, expiresAt - System.currentTimeMillis(), 1000);
        // Firing the cancel alarm before received_at has passed removes nothing.
        fire(FFPNotificationReceiver.CANCEL_EXPIRED_NOTIFICATION_ACTION);
        assertEquals(2, notifications.getActiveNotifications().length);
        // Moving received_at 1 ms into the past makes the next cancel broadcast remove both
        // notifications. So expiry is judged against the clock when the broadcast is handled.
        prefs.edit().putLong("received_at", System.currentTimeMillis() - 1).commit();
        send(FFPNotificationReceiver.CANCEL_EXPIRED_NOTIFICATION_ACTION);
        assertEquals(0, notifications.getActiveNotifications().length);
    }

    @Test
    public void withoutTheFeatureNoTriggerDoesAnything() {
        // With the feature off and a pending flag preset, none of the three triggers posts a
        // notification, schedules an alarm or writes received_at.
        shadowOf(app.getPackageManager()).setSystemFeature("com.amazon.feature.avls.htt_creation", false);
        prefs.edit().putBoolean("has_undisplayed_notification", true).commit();
        for (String action : new String[] {TOPIC, Intent.ACTION_BOOT_COMPLETED,
                FFPNotificationReceiver.START_ALARM_ACTION}) {
            send(action);
        }
        assertEquals(0, notifications.getActiveNotifications().length);
        assertTrue(alarms.getScheduledAlarms().isEmpty());
        assertFalse(prefs.contains("received_at"));
    }

    @Test
    public void theReminderWaitsForSetUpAndForThePairingScreenToClose() {
        // Set-up is not complete yet, so nothing is posted and a retry alarm is scheduled about
        // 10000 ms ahead.
        Settings.Secure.putInt(app.getContentResolver(), "user_setup_complete", 0);
        send(TOPIC);
        assertEquals(0, notifications.getActiveNotifications().length);
        ShadowAlarmManager.ScheduledAlarm retry = alarm(FFPNotificationReceiver.START_ALARM_ACTION);
        assertEquals(10000, retry.getTriggerAtMs() - System.currentTimeMillis(), 1000);

        // Set-up done, but the pairing screen is in front: still nothing
        Settings.Secure.putInt(app.getContentResolver(), "user_setup_complete", 1);
        // allowed=false holds the reminder back. The pending flag stays true so a later trigger
        // can still post it.
        prefs.edit().putBoolean("allowed", false).commit();
        fire(FFPNotificationReceiver.START_ALARM_ACTION);
        assertEquals(0, notifications.getActiveNotifications().length);
        assertTrue(prefs.getBoolean("has_undisplayed_notification", false));

        // allowToDisplayNotification lifts the block, and the next START_ALARM_ACTION posts both
        // notifications.
        FFPNotificationManager.allowToDisplayNotification(app);
        send(FFPNotificationReceiver.START_ALARM_ACTION);
        assertEquals(2, notifications.getActiveNotifications().length);
    }

    @Test
    public void bootShowsAnUndisplayedReminderAndReschedulesItsExpiry() {
        // Without the pending flag, boot shows nothing.
        send(Intent.ACTION_BOOT_COMPLETED);
        assertEquals(0, notifications.getActiveNotifications().length);

        // Boot posts the pending reminder and sets the cancel alarm to the stored received_at,
        // three days ahead, not to a new seven-day window.
        long expiresAt = System.currentTimeMillis() + 3 * DAY;
        prefs.edit().putBoolean("has_undisplayed_notification", true)
                .putLong("received_at", expiresAt).commit();
        send(Intent.ACTION_BOOT_COMPLETED);
        assertEquals(2, notifications.getActiveNotifications().length);
        assertEquals(expiresAt, alarm(FFPNotificationReceiver.CANCEL_EXPIRED_NOTIFICATION_ACTION)
                .getTriggerAtMs(), 1000);
    }
}
