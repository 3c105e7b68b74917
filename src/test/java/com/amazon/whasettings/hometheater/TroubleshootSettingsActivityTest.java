/*
 * Starts the troubleshooting list with an ingress extra and checks its five rows in order. It then
 * clicks each topic row and checks the explicit intent sent to the troubleshooting screen, and
 * finally checks that the edit row opens pairing in edit mode.
 */
package com.amazon.whasettings.hometheater;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TroubleshootSettingsActivityTest {
    @Test
    public void eachTopicOpensItsHelpScreenAndEditOpensPairing() {
        TroubleshootSettingsActivity activity = Robolectric.buildActivity(
                TroubleshootSettingsActivity.class,
                new Intent().putExtra("Ingress", "troubleshooting")).setup().get();
        HomeTheaterActivityTest.idle();
        assertEquals(List.of("Network Errors", "Speaker Offline", "Content Playback Issues",
                "HDMI ARC Issues", "Edit Home Theater"), HomeTheaterActivityTest.rows(activity));

        String[] actions = {"NETWORK_ERROR", "DEVICE_OFFLINE", "CONTENT_PLAYBACK_ISSUES", "HDMI_ISSUES"};
        for (int i = 0; i < actions.length; i++) {
            // The topic rows are in the same order as actions, so row i must send the action
            // ending in actions[i]; getNextStartedActivity removes the intent it returns, so each
            // pass sees only the intent its own click started.
            HomeTheaterActivityTest.click(activity, HomeTheaterActivityTest.rows(activity).get(i));
            Intent help = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals("com.amazon.whasettings.hometheater.TroubleshootActivity",
                    help.getComponent().getClassName());
            assertEquals("com.amazon.whasettings.troubleshooting.action." + actions[i], help.getAction());
        }
        HomeTheaterActivityTest.click(activity, "Edit Home Theater");
        Intent edit = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("com.amazon.whasettings.pairing.HomeTheaterPairingActivity",
                edit.getComponent().getClassName());
        assertEquals("com.amazon.whasettings.pairing.action.EDIT", edit.getAction());
    }
}
