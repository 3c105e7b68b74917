/*
 * Exercises HomeTheaterActivity end to end against a WhadService.WhadBinder: which rows each
 * intent action shows, how a selection reaches the binder, and how binder changes reshape the
 * list. Before each test, the binder is registered for the service bind, the htt_creation system
 * feature is turned on and homeTheaterMode is set. The helpers read titles from
 * mLayout.mLayoutRows, select and click rows in mListView, and let the main looper run for one
 * second after each step, so every step sees the list as the previous one left it.
 * SettingSidePaneFragment restoration is tested on a plain Activity.
 */
package com.amazon.whasettings.hometheater;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.amazon.tv.leanback.widget.VerticalGridView;
import com.amazon.tv.settingslib.Layout;
import com.amazon.tv.settingslib.SettingsLayoutActivity;
import com.amazon.whad.WhadService;
import com.amazon.whasettings.R;
import com.amazon.whasettings.hometheater.view.SettingSidePaneFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HomeTheaterActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * JUnit builds a new test instance for each test, so every test starts with a fresh binder and
     * default flags.
     */
    private final WhadService.WhadBinder whad = new WhadService.WhadBinder();

    @Before
    public void handOverTheHomeAudioService() {
        shadowOf(app).setComponentNameAndServiceForBindService(
                ComponentName.unflattenFromString("com.amazon.whad/.WhadService"), whad);
        shadowOf(app.getPackageManager()).setSystemFeature("com.amazon.feature.avls.htt_creation", true);
        whad.homeTheaterMode = true;
    }

    private HomeTheaterActivity start(String action) {
        HomeTheaterActivity activity = Robolectric.buildActivity(HomeTheaterActivity.class,
                new Intent(action)).setup().get();
        idle();
        return activity;
    }

    /** Lets the list settle: refreshes, layout, scrolling and the details pane. */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** The titles of the rows shown. */
    static List<String> rows(SettingsLayoutActivity activity) {
        List<String> titles = new ArrayList<>();
        for (Layout.LayoutRow row : activity.mLayout.mLayoutRows) {
            titles.add(row.getTitle());
        }
        return titles;
    }

    /** Moves to the row with this title and selects it, as the remote's keys do. */
    static void click(SettingsLayoutActivity activity, String title) {
        // indexOf returns -1 for an unknown title, so a wrong title ends in a NullPointerException
        // at findViewHolderForAdapterPosition rather than a click on some other row.
        int position = rows(activity).indexOf(title);
        VerticalGridView list = activity.mSettingsLayoutFragment.mListView;
        // Selecting the row and idling first scrolls it into view, so a view holder exists for it
        // when it is clicked.
        list.setSelectedPosition(position);
        idle();
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        idle();
    }

    private Layout.SelectionGroup group(HomeTheaterActivity activity, String header) {
        int position = rows(activity).indexOf(header);
        // Header rows carry a Layout.Header node whose mSelectionGroup holds the option titles and
        // enabled flags. Passing the title of a non-header row fails on the cast.
        return ((Layout.Header) activity.mLayout.mLayoutRows.get(position).mNode).mSelectionGroup;
    }

    @Test
    public void settingsReachTheServiceAndFollowItsChanges() {
        HomeTheaterActivity activity = start(
                "com.amazon.whasettings.hometheater.action.HOME_THEATER_TUPLE_SETTINGS");
        // The tuple action opens the top list with these six rows, in this order.
        assertEquals(List.of("Gaming Mode", "ARC", "Audio Quality", "AV Sync Tuning",
                "Edit Home Theater", "Troubleshooting"), rows(activity));

        click(activity, "Gaming Mode");
        assertEquals(List.of("Off", "On"), rows(activity));
        // Choosing an option writes it to the binder and returns to the parent list, so Gaming
        // Mode is first again.
        click(activity, "On");
        assertTrue(whad.gamingMode);
        assertEquals("Gaming Mode", rows(activity).get(0));

        click(activity, "Audio Quality");
        click(activity, "Stereo (Low)");
        // Stereo (Low) is expected to set quality 0.25 on the binder.
        assertEquals(0.25f, whad.quality, 0f);

        click(activity, "AV Sync Tuning");
        // These three rows leave the screen. Each is checked through the next started activity,
        // which consumes that start before the next click.
        assertEquals("com.amazon.avls.experience/.SyncActivity",
                shadowOf(app).getNextStartedActivity().getComponent().flattenToShortString());
        click(activity, "Edit Home Theater");
        assertEquals("com.amazon.whasettings.pairing.action.EDIT",
                shadowOf(app).getNextStartedActivity().getAction());
        click(activity, "Troubleshooting");
        assertEquals(TroubleshootSettingsActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // Turning homeTheaterMode off through the binder rebuilds the open list down to the single
        // setup row. Clicking that row opens HomeTheaterPairingActivity with the PAIRING action.
        whad.setHomeTheaterMode(false);
        idle();
        assertEquals(List.of("Set Up Home Theater"), rows(activity));
        click(activity, "Set Up Home Theater");
        Intent pairing = shadowOf(app).getNextStartedActivity();
        assertEquals("com.amazon.whasettings.pairing.HomeTheaterPairingActivity",
                pairing.getComponent().getClassName());
        assertEquals("com.amazon.whasettings.pairing.action.PAIRING", pairing.getAction());
    }

    @Test
    public void qualityOpensItsOptionsWhichFollowTheHardwareConfiguration() {
        HomeTheaterActivity activity = start("com.amazon.device.settings.action.QUALITY");
        // The QUALITY action opens directly on the Audio Quality options, and back returns to the
        // top list.
        assertEquals(List.of("Stereo (High)", "Stereo (Low)"), rows(activity));
        activity.onBackPressed();
        String[] surroundAndStereo = {"Surround", "Stereo (High)", "Stereo (Low)"};
        String[] stereo = {"Stereo (High)", "Stereo (Low)"};
        String[] all = {"Surround (High)", "Surround (Low)", "Stereo (High)", "Stereo (Low)"};
        // Hardware configurations 0 to 3 map to these option lists: 0 offers all four options, 1
        // offers surround plus both stereo options, and 2 and 3 offer stereo only. Each change
        // reaches the open screen through the binder.
        String[][] expected = {all, surroundAndStereo, stereo, stereo};
        for (int config = 0; config < expected.length; config++) {
            whad.setHardwareConfig(config);
            idle();
            assertArrayEquals("config " + config, expected[config],
                    group(activity, "Audio Quality").mTitle);
        }
        // Back on configuration 0, Surround (Low) is expected to set quality 0.75.
        whad.setHardwareConfig(0);
        idle();
        click(activity, "Audio Quality");
        click(activity, "Surround (Low)");
        assertEquals(0.75f, whad.quality, 0f);
    }

    @Test
    public void arcCannotBeChangedWhileGamingModeIsOn() {
        whad.gamingMode = true;
        HomeTheaterActivity activity = start(
                "com.amazon.whasettings.hometheater.action.HOME_THEATER_TUPLE_SETTINGS");
        // With gaming mode on, both ARC options are disabled. Clicking Enabled leaves arcSetting
        // false and the options list open.
        assertArrayEquals(new boolean[] {false, false}, group(activity, "ARC").mEnabled);
        click(activity, "ARC");
        click(activity, "Enabled");
        assertFalse(whad.arcSetting);
        assertEquals(List.of("Enabled", "Disabled"), rows(activity));

        activity.onBackPressed();
        click(activity, "Gaming Mode");
        click(activity, "Off");
        // Turning gaming mode off through the screen enables both options again, and the same
        // clicks now set arcSetting.
        assertArrayEquals(new boolean[] {true, true}, group(activity, "ARC").mEnabled);
        click(activity, "ARC");
        click(activity, "Enabled");
        assertTrue(whad.arcSetting);
    }

    @Test
    public void sidePaneComesBackWhenTheSystemRecreatesItsHost() {
        ActivityController<Activity> host = Robolectric.buildActivity(Activity.class).setup();
        // The fragment is built with a layout id and added to a plain Activity. After the host is
        // saved and restored, the pane must still show that layout's description text.
        host.get().getFragmentManager().beginTransaction().add(android.R.id.content,
                new SettingSidePaneFragment(R.layout.arc_setup_fragment)).commitNow();
        Bundle saved = new Bundle();
        host.pause().saveInstanceState(saved).stop();

        // setup(saved) passes the saved bundle to onCreate, so the fragment manager restores the
        // fragment instead of a new one being added.
        Activity restored = Robolectric.buildActivity(Activity.class).setup(saved).get();
        ViewGroup pane = (ViewGroup) restored.getFragmentManager()
                .findFragmentById(android.R.id.content).getView();
        assertEquals(app.getString(R.string.home_theater_arc_setup_description),
                ((TextView) pane.getChildAt(0)).getText().toString());
    }

    @Test
    public void aRecreatedSettingsScreenShowsItsList() {
        ActivityController<HomeTheaterActivity> controller = Robolectric.buildActivity(HomeTheaterActivity.class,
                new Intent("com.amazon.whasettings.hometheater.action.HOME_THEATER_TUPLE_SETTINGS")).setup();
        idle();
        click(controller.get(), "ARC");
        // The screen is recreated while it shows ARC's options, and afterwards it lists from the
        // top, with Gaming Mode first.
        HomeTheaterActivity activity = controller.recreate().get();
        idle();
        assertEquals("Gaming Mode", rows(activity).get(0));
    }

    @Test
    public void backReturnsToTheParentHeaderThenLeaves() {
        HomeTheaterActivity activity = start(
                "com.amazon.whasettings.hometheater.action.HOME_THEATER_TUPLE_SETTINGS");
        click(activity, "Audio Quality");
        assertEquals(List.of("Stereo (High)", "Stereo (Low)"), rows(activity));

        activity.onBackPressed();
        assertEquals("Gaming Mode", rows(activity).get(0));
        // Back from the Audio Quality options selects its header, which is at position 2 in the
        // top list. A second back at the top finishes the activity.
        assertEquals(2, activity.mSettingsLayoutFragment.mListView.getSelectedPosition());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
