/*
 * Starts QualityNotifierService with no extra, or with ShowWillJoinLater or AvlsuReboot set to
 * "true" or "false", and reads back what it posts. The start helper always reads notification id
 * 1, so the checks rely on every notice using that id and on a "false" value cancelling it. Each
 * start's text and tap intent are then compared with the expected notice.
 */
package com.amazon.whasettings.hometheater;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class QualityNotifierServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager manager = app.getSystemService(NotificationManager.class);

    private Notification start(String extra, String value) {
        Intent intent = new Intent(app, QualityNotifierService.class);
        // With a null extra name, the intent names only the service, and the weak network quality
        // notice is expected.
        if (extra != null) {
            intent.putExtra(extra, value);
        }
        Robolectric.buildService(QualityNotifierService.class, intent).create().startCommand(0, 1);
        // The notification manager is shared across starts, so the result is whatever id 1 holds
        // once this start has run.
        return shadowOf(manager).getNotification(1);
    }

    private static String text(Notification notification) {
        return notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
    }

    @Test
    public void eachExtraPostsOrCancelsItsNotification() {
        Notification quality = start(null, null);
        assertEquals("A weak network is affecting your home theater audio. Select to change the"
                + " audio quality.", text(quality));
        // Tapping the quality notice opens HomeTheaterActivity with the QUALITY action, which
        // shows the audio quality options directly.
        Intent tap = shadowOf(quality.contentIntent).getSavedIntent();
        assertEquals(HomeTheaterActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals("com.amazon.device.settings.action.QUALITY", tap.getAction());

        Notification willJoinLater = start("ShowWillJoinLater", "true");
        assertEquals("Some speakers will join your home theater when they are back online.",
                text(willJoinLater));
        // The will-join-later notice has no tap action, and starting with "false" leaves no
        // notification at id 1.
        assertNull(willJoinLater.contentIntent);
        assertNull(start("ShowWillJoinLater", "false"));

        Notification reboot = start("AvlsuReboot", "true");
        // The reboot notice is checked by its title, and a "false" start removes it as well.
        assertEquals("Speaker Update", reboot.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertNull(start("AvlsuReboot", "false"));
    }
}
