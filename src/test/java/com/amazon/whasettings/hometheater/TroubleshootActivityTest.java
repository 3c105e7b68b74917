/*
 * Opens the troubleshooting screen with the HDMI action, as the settings list sends it, and checks
 * four things: the action picks the title and body text, the first button starts the system help
 * screen and uploads a metric tagged with that option, the second button has focus at start, and
 * clicking it closes the screen.
 */
package com.amazon.whasettings.hometheater;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.amazon.minerva.client.api.AmazonMinerva;
import com.amazon.minerva.client.api.MetricEvent;
import com.amazon.whasettings.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TroubleshootActivityTest {

    @Test
    public void optionShowsItsStepsHelpOpensSystemHelpAndOkFinishes() {
        // As TroubleshootSettingsActivity sends it
        Intent intent = new Intent().setClassName("com.amazon.whasettings",
                        "com.amazon.whasettings.hometheater.TroubleshootActivity")
                .setAction("com.amazon.whasettings.troubleshooting.action.HDMI_ISSUES");
        // setup() takes the activity through create, start and resume, so its views are laid out
        // and their text can be read.
        TroubleshootActivity activity =
                Robolectric.buildActivity(TroubleshootActivity.class, intent).setup().get();

        assertEquals(activity.getString(R.string.home_theater_troubleshoot_hdmi_arc_title),
                ((TextView) activity.findViewById(R.id.title)).getText().toString());
        assertEquals(activity.getString(R.string.home_theater_troubleshoot_hdmi_steps),
                ((TextView) activity.findViewById(R.id.body)).getText().toString());

        activity.findViewById(R.id.button_1).performClick();
        assertEquals("com.amazon.device.settings.action.HELP",
                shadowOf(activity).getNextStartedActivity().getAction());
        // The help click is counted for the option the activity was opened with
        MetricEvent help = AmazonMinerva.UPLOADED.get(AmazonMinerva.UPLOADED.size() - 1);
        // The event checked is the last one uploaded, since the list isn't cleared first; the
        // expected ingress is the action's final segment in lower case.
        assertEquals("82h4/2/03330403", help.schemaId);
        assertEquals("hdmi_issues", help.strings.get("Ingress"));

        assertTrue(activity.findViewById(R.id.button_2).isFocused());
        activity.findViewById(R.id.button_2).performClick();
        assertTrue(activity.isFinishing());
    }
}
