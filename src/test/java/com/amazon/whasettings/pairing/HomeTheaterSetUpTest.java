/*
 * Drives the pairing activity end to end through PairingFlow, which talks over HTTP to a
 * speaker-group backend and binds an in-process home-audio service, then checks both the screens
 * shown and the groups the backend ends up holding. Each test builds a new flow and stops its
 * backend afterwards, so groups made in one test never reach the next. The tests cover a first set
 * up on a TV, bundle launches, editing a home theater, the error screens and the intro video's
 * lifecycle, by clicking views and waiting for the full-pane fragment to change.
 */
package com.amazon.whasettings.pairing;

import static com.amazon.whasettings.pairing.PairingFlow.LEFT;
import static com.amazon.whasettings.pairing.PairingFlow.RIGHT;
import static com.amazon.whasettings.pairing.PairingFlow.SUB;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.widget.Button;

import androidx.lifecycle.ViewModelProvider;

import com.amazon.whad.api.ClusterReadiness;
import com.amazon.whad.api.DeviceReadiness;
import com.amazon.whad.api.HealthStatus;
import com.amazon.whad.api.HomeTheaterVersion;
import com.amazon.whasettings.R;
import com.amazon.whasettings.pairing.constants.Action;
import com.amazon.whasettings.pairing.constants.SpeakerChannel;
import com.amazon.whasettings.pairing.di.AppContainer;
import com.amazon.whasettings.pairing.model.ChannelAnnouncementRequest;
import com.amazon.whasettings.pairing.model.DeviceInfo;
import com.amazon.whasettings.pairing.model.SpeakerChannelMemberModel;
import com.amazon.whasettings.pairing.uistate.SelectionState;
import com.amazon.whasettings.pairing.uistate.SelectionStateEnum;
import com.amazon.whasettings.pairing.view.ClassicAhtReadyFragment;
import com.amazon.whasettings.pairing.view.DevicePlacementFragment;
import com.amazon.whasettings.pairing.view.DeviceSelectionFragment;
import com.amazon.whasettings.pairing.view.DevicesStateCheckFragment;
import com.amazon.whasettings.pairing.view.ErrorFragment;
import com.amazon.whasettings.pairing.view.IntroFragment;
import com.amazon.whasettings.pairing.view.STRConfirmationFragment;
import com.amazon.whasettings.pairing.view.STRFragment;
import com.amazon.whasettings.pairing.view.SearchingFragment;
import com.amazon.whasettings.pairing.viewmodel.DevicePlacementViewModel;
import com.amazon.whasettings.pairing.viewmodel.DeviceSelectionViewModel;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;

/** J1 set up, J2 bundle, J3 edit and J5 errors, from the pairing activity's start. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp")
public class HomeTheaterSetUpTest {
    private PairingFlow flow;

    @Before
    public void setUp() throws Exception {
        // A new flow starts a new backend and registers ready devices for the three speakers, so
        // no state carries over between tests.
        flow = new PairingFlow();
    }

    @After
    public void tearDown() {
        flow.backend.stop();
    }

    /** Channel of each member of the backend's only group, by DSN. */
    private Map<String, String> onlyGroupMembers() throws Exception {
        // Fails unless exactly one group exists, so callers can take the members read here to be
        // those of the home theater just saved.
        JsonArray groups = flow.groups();
        assertEquals(1, groups.size());
        Map<String, String> channels = new HashMap<>();
        for (JsonElement member : groups.get(0).getAsJsonObject().getAsJsonArray("members")) {
            JsonObject m = member.getAsJsonObject();
            // Keys are DSNs and values are channel strings such as front_left or subwoofer; a DSN
            // listed twice keeps its last channel.
            channels.put(m.get("dsn").getAsString(), m.get("speakerChannel").getAsString());
        }
        return channels;
    }

    private void waitForNext() {
        Button next = flow.activity.findViewById(R.id.next_button);
        // The click is held back until Next turns focusable, which the tests take as the sign that
        // the state check has finished.
        flow.waitFor(next::isFocusable);
        flow.click(R.id.next_button);
    }

    @Test
    public void pairingOnATvWithAScreenCreatesTheHomeTheater() throws Exception {
        // The feature is set before start, so it holds from the activity's creation on; this test
        // starts with a null action.
        shadowOf(flow.app.getPackageManager()).setSystemFeature("com.amazon.hardware.tv_screen", true);
        flow.start(null);
        flow.waitFor(IntroFragment.class);
        flow.playIntro();
        flow.waitFor(STRFragment.class);
        // button_2 on the STR screen, and then on its confirmation, carries the flow on to device
        // selection.
        flow.click(R.id.button_2);
        flow.waitFor(STRConfirmationFragment.class);
        flow.click(R.id.button_2);

        flow.waitFor(DeviceSelectionFragment.class);
        flow.clickDevice("Living Room Left");
        flow.clickDevice("Living Room Right");
        flow.clickDevice("Living Room Sub");
        flow.click(R.id.save_button);
        flow.waitFor(DevicesStateCheckFragment.class);
        // The candidate cluster names the speakers by their home-audio ids, which are the DSN with
        // the wha- prefix.
        assertEquals(new HashSet<>(Arrays.asList("wha-" + LEFT, "wha-" + RIGHT, "wha-" + SUB)),
                flow.whad.candidate.devices.keySet());
        assertEquals(HomeTheaterVersion.CLASSIC_HOME_THEATER, flow.whad.candidateVersion);
        waitForNext();

        flow.waitFor(DevicePlacementFragment.class);
        DevicePlacementViewModel placement = new ViewModelProvider(flow.activity).get(DevicePlacementViewModel.class);
        // The test doesn't fix which speaker the placement screen puts on the left first, so it
        // records that speaker and checks that editing swaps the two.
        String firstLeft = placement.placementState.leftSpeaker.getDsn();
        flow.click(R.id.edit_button);
        flow.click(R.id.next_button);
        flow.settle();
        // After Edit then Next, the first left speaker sits on the right, and the left slot
        // carries the LEFT channel value and comes first in selectedDeviceInfo.
        assertEquals(firstLeft, placement.placementState.rightSpeaker.getDsn());
        assertEquals(SpeakerChannel.LEFT.value, placement.placementState.leftSpeaker.getSpeakerChannel());
        assertEquals(placement.placementState.leftSpeaker.getDsn(), placement.placementState.selectedDeviceInfo.get(0).getDsn());
        // The backend took both announcements
        assertEquals(0, flow.app.getSystemService(NotificationManager.class).getActiveNotifications().length);
        flow.click(R.id.save_button);

        flow.waitFor(ClassicAhtReadyFragment.class);
        assertEquals("Your home theater is ready", flow.text(R.id.welcome_title));
        Map<String, String> members = onlyGroupMembers();
        // The swap shows up as front_right for the speaker first placed on the left and front_left
        // for the other one; the four members are the three speakers and the TV itself.
        assertEquals("front_right", members.get(firstLeft));
        assertEquals("front_left", members.get(firstLeft.equals(LEFT) ? RIGHT : LEFT));
        assertEquals("subwoofer", members.get(SUB));
        assertEquals(4, members.size());
    }

    @Test
    public void aConnectionAfterTheActivityStoppedStillAddsTheIntro() {
        // Built by hand rather than with start(), so the activity can be stopped before the looper
        // runs and the service connection arrives while the activity is in the background.
        flow.controller = Robolectric.buildActivity(HomeTheaterPairingActivity.class,
                new Intent(flow.app, HomeTheaterPairingActivity.class).setAction(Action.PAIRING.getValue()));
        flow.activity = flow.controller.create().start().resume().pause().stop().get();
        // Settling while stopped delivers the connection at this point; the intro must still be
        // added once the activity starts and resumes again.
        flow.settle();
        flow.controller.start().resume();
        flow.waitFor(IntroFragment.class);
    }

    @Test
    public void theIntroVideoPlaysAgainAfterAPauseOrANewSurface() {
        flow.start(Action.PAIRING.getValue());
        flow.waitFor(IntroFragment.class);
        IntroFragment intro = (IntroFragment) flow.fragment();
        flow.introSurface(true);
        flow.settle();
        // Paused with the surface kept, as under an overlay
        flow.controller.pause().resume();
        // After the resume, the play button must start the same fragment's player again.
        flow.click(R.id.aht3_intro_video_button_container);
        assertTrue(intro.mediaPlayer.isPlaying());
        // The surface goes, as in the background, and comes back
        flow.introSurface(false);
        // playIntro brings the surface back and plays the video to its end, so the video must
        // recover after losing its surface.
        flow.playIntro();
        flow.waitFor(DeviceSelectionFragment.class);
    }

    @Test
    public void anIntroVideoThatCannotBeSetUpLeavesSkip() {
        // Robolectric's media player throws this IOException when that source is set, so the video
        // can never be prepared.
        ShadowMediaPlayer.addException(DataSource.toDataSource(flow.app,
                Uri.parse("https://cdn.example/AHT_QSG_en_US.mp4")), new IOException("offline"));
        flow.start(Action.PAIRING.getValue());
        flow.waitFor(IntroFragment.class);
        flow.introSurface(true);
        flow.settle();
        // Skip stays shown and clickable, taking the flow on to device selection without the
        // video.
        flow.click(R.id.aht3_intro_skip);
        flow.waitFor(DeviceSelectionFragment.class);
    }

    @Test
    public void bundleLaunchOpensTheStateCheckAndMarksTheBundleDone() {
        // The service holds a provisional bundle of the three speakers before launch.
        flow.whad.setProvisionalCluster("bundle-1", Arrays.asList("wha-" + LEFT, "wha-" + RIGHT, "wha-" + SUB));
        flow.start(Action.BUNDLE_LAUNCH.getValue());
        flow.waitFor(IntroFragment.class);
        // The bundle is marked done in the aht_bundle_tracker preferences as soon as the intro
        // shows, before the video is played.
        assertTrue(flow.app.getSharedPreferences("aht_bundle_tracker", 0).getBoolean("bundle_experience_done", false));
        flow.playIntro();
        // For a bundle, the intro leads straight to the state check rather than to device
        // selection, and the title names the bundled speakers.
        flow.waitFor(DevicesStateCheckFragment.class);
        flow.waitFor(() -> flow.text(R.id.welcome_title).equals("Your bundled speakers are ready"));
    }

    @Test
    public void aBundleOfOneSpeakerAndASubwooferCreatesItsHomeTheater() throws Exception {
        flow.whad.setProvisionalCluster("bundle-1", Arrays.asList("wha-" + LEFT, "wha-" + SUB));
        flow.start(Action.BUNDLE_LAUNCH.getValue());
        flow.waitFor(IntroFragment.class);
        flow.playIntro();
        flow.waitFor(DevicesStateCheckFragment.class);
        // A bundle of one speaker and a subwoofer skips placement: Next on the state check goes
        // straight to the ready screen.
        waitForNext();

        flow.waitFor(ClassicAhtReadyFragment.class);
        assertEquals("Your home theater is ready", flow.text(R.id.welcome_title));
        Map<String, String> members = onlyGroupMembers();
        // The single speaker takes channel all; the three members are that speaker, the subwoofer
        // and the TV.
        assertEquals("all", members.get(LEFT));
        assertEquals("subwoofer", members.get(SUB));
        assertEquals(3, members.size());
    }

    @Test
    public void aBundleSpeakerThatFailedTheStateCheckCannotBeSelected() {
        HealthStatus ok = HealthStatus.HEALTHY;
        // LEFT is given again with its fifth health status unhealthy, so it fails the state check.
        flow.whad.putDevice(new DeviceReadiness("wha-" + LEFT, PairingFlow.SPEAKER_TYPE, ok, ok, ok, ok, HealthStatus.UNHEALTHY, "tss", ok));
        flow.whad.setProvisionalCluster("bundle-1", Arrays.asList("wha-" + LEFT, "wha-" + RIGHT, "wha-" + SUB));
        flow.start(Action.BUNDLE_LAUNCH.getValue());
        flow.waitFor(IntroFragment.class);
        flow.playIntro();
        flow.waitFor(DevicesStateCheckFragment.class);
        // Edit leaves the state check for device selection and carries the bundle's choice with
        // it.
        flow.click(R.id.edit_button);

        flow.waitFor(DeviceSelectionFragment.class);
        SelectionState state = new ViewModelProvider(flow.activity).get(DeviceSelectionViewModel.class).selectionState.getValue();
        // Selection states are keyed by DeviceInfo, so they are re-keyed by DSN to look up each
        // speaker.
        Map<String, Object> states = new HashMap<>();
        for (DeviceInfo device : state.compatibleDevices) {
            states.put(device.getDsn(), state.selectionStates.get(device));
        }
        // The failed speaker can't be chosen, while its healthy bundle partner stays selected.
        assertEquals(SelectionStateEnum.UNSELECTABLE, states.get(LEFT));
        assertEquals(SelectionStateEnum.SELECTED, states.get(RIGHT));
    }

    @Test
    public void bundleTestDataIsReadAsTheClusterReadiness() {
        HealthStatus ok = HealthStatus.HEALTHY;
        ClusterReadiness readiness = new ClusterReadiness("bundle-2", new LinkedHashMap<>());
        readiness.devices.put("wha-" + LEFT, new DeviceReadiness("wha-" + LEFT, PairingFlow.SPEAKER_TYPE, ok, ok, ok, ok, ok, "tss", ok));
        Intent intent = new Intent(flow.app, HomeTheaterPairingActivity.class).setAction(Action.BUNDLE_LAUNCH.getValue())
                .putExtra("test_extra_data", new Gson().toJson(readiness));
        // controller stays unset in this test, so recreate() can't be used here.
        flow.activity = Robolectric.buildActivity(HomeTheaterPairingActivity.class, intent).setup().get();
        flow.waitFor(DevicesStateCheckFragment.class);
        assertEquals(1, ((DevicesStateCheckFragment) flow.fragment()).getReadyDevices(false, false).size());
    }

    @Test
    public void editGoesOnAfterARecreationAndABackgroundedSearch() throws Exception {
        // The group is made on the backend, and the TV is put in home-theater mode with that
        // group, before the edit starts.
        String id = flow.createGroup("Living Room", LEFT, RIGHT, SUB);
        flow.homeTheater(id);
        flow.start(Action.EDIT.getValue());
        flow.waitFor(DeviceSelectionFragment.class);
        // Recreated, the menu key searches again; the search goes to the background at once
        flow.recreate();
        flow.activity.onKeyUp(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
        // Runs the pending fragment transaction at once, so the searching screen is in place
        // before the activity is paused.
        flow.activity.getSupportFragmentManager().executePendingTransactions();
        assertTrue(flow.fragment() instanceof SearchingFragment);
        flow.controller.pause().stop();
        DeviceSelectionViewModel selection = new ViewModelProvider(flow.activity).get(DeviceSelectionViewModel.class);
        // Waits, while stopped, until the search has filled visibilityList, so the result arrives
        // in the background.
        flow.waitFor(() -> selection.selectionState.getValue().visibilityList != null);
        flow.controller.start().resume();

        flow.waitFor(DeviceSelectionFragment.class);
        SelectionState state = selection.selectionState.getValue();
        // Back in the foreground, every speaker of the group must still be selected, three in all.
        for (DeviceInfo device : state.compatibleDevices) {
            assertEquals(device.getName(), SelectionStateEnum.SELECTED, state.selectionStates.get(device));
        }
        assertEquals(3, state.selectedDevices.size());
    }

    @Test
    public void editUpdatesTheHomeTheater() throws Exception {
        String id = flow.createGroup("Living Room", LEFT, RIGHT, SUB);
        flow.homeTheater(id);
        flow.start(Action.EDIT.getValue());
        // The group's speakers come preselected; the subwoofer leaves the group
        flow.waitFor(DeviceSelectionFragment.class);
        flow.clickDevice("Living Room Sub");
        flow.click(R.id.save_button);
        flow.waitFor(DevicesStateCheckFragment.class);
        waitForNext();
        flow.waitFor(DevicePlacementFragment.class);
        flow.click(R.id.save_button);

        flow.waitFor(ClassicAhtReadyFragment.class);
        // The saved group keeps its earlier id, so the edit updated that group rather than making
        // a new one.
        assertEquals(id, flow.groups().get(0).getAsJsonObject().get("id").getAsString());
        // The members are now the two speakers and the TV's own DSN, with the subwoofer gone.
        assertEquals(new HashSet<>(Arrays.asList(LEFT, RIGHT, com.amazon.whasettings.signin.DeviceSignIn.DSN)),
                onlyGroupMembers().keySet());
    }

    @Test
    public void noSpeakersToPairShowsErrorThreeWithRescan() throws Exception {
        // All three speakers are already in another room's group, so the search finds none to
        // pair.
        flow.createGroup("Other room", LEFT, RIGHT, SUB);
        flow.start(Action.PAIRING.getValue());
        flow.waitFor(IntroFragment.class);
        flow.playIntro();
        flow.waitFor(ErrorFragment.class);
        // Error type 3 is the no-speakers screen, and it must survive a recreation with the same
        // type.
        assertEquals(3, ((ErrorFragment) flow.fragment()).getErrorType());
        assertEquals("No speakers found", flow.text(R.id.error_title));
        flow.recreate();
        ErrorFragment restored = (ErrorFragment) flow.fragment();
        assertEquals(3, restored.getErrorType());
        // Rescan replaces the error screen with a new ErrorFragment instance, which the wait tells
        // apart from the restored one by identity.
        flow.click(R.id.rescan_button);
        flow.waitFor(() -> flow.fragment() instanceof ErrorFragment && flow.fragment() != restored);
        assertNotSame(restored, flow.fragment());
    }

    @Test
    public void backendRefusingTheCreateShowsErrorOne() throws Exception {
        flow.start(Action.PAIRING.getValue());
        flow.waitFor(IntroFragment.class);
        flow.playIntro();
        flow.waitFor(DeviceSelectionFragment.class);
        flow.clickDevice("Living Room Left");
        flow.click(R.id.save_button);
        flow.waitFor(DevicesStateCheckFragment.class);
        // Meanwhile another client puts that speaker in its own group; one speaker is created at once
        flow.createGroup("Other room", LEFT);
        waitForNext();
        flow.waitFor(ErrorFragment.class);
        // The create is refused, giving error type 1, and the backend still holds only the other
        // client's group.
        assertEquals(1, ((ErrorFragment) flow.fragment()).getErrorType());
        assertEquals("The home theater could not be saved", flow.text(R.id.error_title));
        assertEquals(1, flow.groups().size());
    }

    @Test
    public void aRefusedTestAnnouncementPostsTheErrorNotification() {
        // Built without the activity, from a new AppContainer's repository, with null as the third
        // argument.
        DevicePlacementViewModel placement = new DevicePlacementViewModel(Action.PAIRING,
                new AppContainer(flow.app).whafesRepository, null);
        // The announcement names a DSN other than the three speakers the flow sets up, and the
        // test expects it to be refused.
        placement.announceChannel(new ChannelAnnouncementRequest(Collections.singletonList(
                new SpeakerChannelMemberModel("G0NOTINTHEHOUSE0", "A3RBAYBE7VM004", SpeakerChannel.LEFT)),
                false, "en-US"), flow.app);
        NotificationManager notifications = flow.app.getSystemService(NotificationManager.class);
        // flow.activity is null here; waitFor still works and would report null on timeout.
        flow.waitFor(() -> notifications.getActiveNotifications().length == 1);
        assertEquals("Speaker test failed", notifications.getActiveNotifications()[0].getNotification()
                .extras.getCharSequence(Notification.EXTRA_TITLE).toString());
    }
}
