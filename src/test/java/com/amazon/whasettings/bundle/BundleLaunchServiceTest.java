/*
 * Starts BundleLaunchService with each of its launch actions and checks what it does with the
 * PendingIntent carried in the bundle_pending_intent extra. The start helper wraps an activity
 * intent for the BUNDLE_LAUNCH action in that extra. It then runs a new service through create and
 * one startCommand and returns the service's shadow. A fired intent shows up as the application's
 * next started activity. The FTV path also depends on the bundle_experience_done flag in the
 * aht_bundle_tracker preferences.
 */
package com.amazon.whasettings.bundle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.PendingIntent;
import android.content.Intent;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowService;

@RunWith(RobolectricTestRunner.class)
public class BundleLaunchServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private ShadowService start(String action) {
        // setPackage limits the inner intent to this app's package, so firing it is recorded as a
        // start of this app's activity.
        Intent bundle = new Intent("com.amazon.whasettings.pairing.action.BUNDLE_LAUNCH")
                .setPackage(app.getPackageName());
        Intent intent = new Intent(action).putExtra("bundle_pending_intent",
                PendingIntent.getActivity(app, 0, bundle, 0));
        ServiceController<BundleLaunchService> controller =
                Robolectric.buildService(BundleLaunchService.class, intent).create().startCommand(0, 1);
        return shadowOf(controller.get());
    }

    @Test
    public void efdLaunchRunsInForegroundAndFiresThePendingIntent() {
        // The EFD action must put the service in the foreground, which is why a last foreground
        // notification exists, and must fire the wrapped intent.
        ShadowService service = start("com.amazon.whasettings.pairing.action.BUNDLE_LAUNCH_EFD");

        assertNotNull(service.getLastForegroundNotification());
        Intent fired = shadowOf(app).getNextStartedActivity();
        assertEquals("com.amazon.whasettings.pairing.action.BUNDLE_LAUNCH", fired.getAction());
    }

    @Test
    public void ftvLaunchFiresOnlyUntilTheBundleExperienceIsDone() {
        ShadowService first = start("com.amazon.whasettings.pairing.action.BUNDLE_LAUNCH_FTV");
        assertNotNull(shadowOf(app).getNextStartedActivity());
        // On the first FTV launch the intent fires and the service keeps running.
        assertFalse(first.isStoppedBySelf());

        // commit writes synchronously, so the flag is stored before the second start reads the
        // same preferences file.
        app.getSharedPreferences("aht_bundle_tracker", 0).edit()
                .putBoolean("bundle_experience_done", true).commit();
        ShadowService second = start("com.amazon.whasettings.pairing.action.BUNDLE_LAUNCH_FTV");
        assertNull(shadowOf(app).getNextStartedActivity());
        // With the flag set, nothing is fired and the service stops itself.
        assertTrue(second.isStoppedBySelf());
    }
}
