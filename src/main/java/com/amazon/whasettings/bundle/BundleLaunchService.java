/*
 * Runs as a foreground service that acts on the start intent's action. The EFD action sends the
 * PendingIntent from the "bundle_pending_intent" extra through launchBundle. The FTV action does
 * the same only while the "bundle_experience_done" flag in the "aht_bundle_tracker" preferences is
 * false, and the notification action only logs. onStartCommand creates the notification channel
 * and goes foreground before it checks the intent, and every path returns START_STICKY.
 */
package com.amazon.whasettings.bundle;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import com.amazon.whasettings.pairing.util.LogUtil;

/**
 * Foreground service that launches the "Bundle" experience by sending the
 * {@link PendingIntent} carried in its start intent. The FTV ingress is only
 * launched once; later boots are ignored.
 */
public class BundleLaunchService extends Service {
    public static final String TAG = LogUtil.getTag(BundleLaunchService.class);

    /**
     * Read with a default of false, so a missing key counts as not yet launched.
     */
    private static final String BUNDLE_EXPERIENCE_DONE = "bundle_experience_done";

    /**
     * Static, so it needs only an intent. A missing extra or a cancelled PendingIntent is logged
     * and never thrown to the caller.
     */
    public static void launchBundle(Intent intent) {
        PendingIntent bundlePendingIntent =
                intent.getParcelableExtra("bundle_pending_intent");
        Log.d(TAG, "Retrieved PendingIntent: " + bundlePendingIntent);

        if (bundlePendingIntent == null) {
            Log.e(TAG, "PendingIntent is null, cannot launch activity");
            return;
        }

        try {
            bundlePendingIntent.send();
        } catch (PendingIntent.CanceledException e) {
            Log.e(TAG, "Failed to send PendingIntent: " + e.getMessage());
        }
    }

    @Override
    public final IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind, so the service can only be started.
        return null;
    }

    @Override
    public final int onStartCommand(Intent intent, int flags, int startId) {
        Log.d(TAG, "Starting BundleLaunchService");
        // On API 26 and up, the channel with id "BundleLaunchService" must exist before the
        // notification built with that id is posted.
        createNotificationChannel();
        // Runs on every start, before the intent is validated, so even a rejected start puts the
        // service in the foreground.
        startForeground(1001,
                new Notification.Builder(this, "BundleLaunchService")
                        .setContentTitle("Monitoring Home Screen")
                        .setSmallIcon(android.R.drawable.ic_dialog_info)
                        .build());
        // A sticky service that the system restarts receives a null intent, so this path is
        // expected.
        if (intent == null) {
            Log.w(TAG, "Intent is null, returning");
            return START_STICKY;
        }

        String action = intent.getAction();
        Log.i(TAG, "action = " + action);
        if (action == null || action.trim().isEmpty()) {
            Log.w(TAG, "Action is null or empty, returning");
            return START_STICKY;
        }

        if (action.equals("com.amazon.whasettings.pairing.action.BUNDLE_LAUNCH_NOTIFICATION")) {
            Log.i(TAG, "Send notification to launch bundle");
        } else if (action.equals("com.amazon.whasettings.pairing.action.BUNDLE_LAUNCH_EFD")) {
            Log.i(TAG, "Launching Bundle Experience - EFD ingress");
            launchBundle(intent);
        } else if (action.equals("com.amazon.whasettings.pairing.action.BUNDLE_LAUNCH_FTV")) {
            SharedPreferences pref =
                    getApplicationContext().getSharedPreferences("aht_bundle_tracker", Context.MODE_PRIVATE);
            boolean bundleExperienceDone = pref.getBoolean(BUNDLE_EXPERIENCE_DONE, false);
            if (bundleExperienceDone) {
                Log.i(TAG, "We've launched bundle experience before, ignoring this boot");
                // Only this branch stops the service; the other actions leave it running.
                stopSelf();
            } else {
                Log.i(TAG, "Launching Bundle Experience - FTV ingress");
                launchBundle(intent);
            }
        }

        // Unrecognised actions also fall through to here and change nothing.
        return START_STICKY;
    }

    private void createNotificationChannel() {
        // NotificationChannel exists only from API 26, so older versions skip channel setup.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel("BundleLaunchService",
                    "Home Screen Monitor", NotificationManager.IMPORTANCE_LOW);
            getSystemService(NotificationManager.class).createNotificationChannel(channel);
        }
    }
}
