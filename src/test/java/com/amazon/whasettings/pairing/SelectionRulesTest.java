/*
 * Builds SelectionState objects from hand-made DeviceInfo candidates, then toggles devices with
 * selectDevice and checks after each step which devices are marked SELECTABLE or UNSELECTABLE,
 * along with the speaker and subwoofer counts and the reported WHA ids. device() and state() are
 * the shared factories, and stateOf reads the per-device enum. Each test owns its own state, so no
 * order between tests matters. The last two tests pass the finished selection to PlacementState to
 * check which channel each device gets and that an empty or over-full selection throws
 * InvalidParameterException.
 */
package com.amazon.whasettings.pairing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.amazon.whad.api.HomeTheaterVersion;
import com.amazon.whasettings.pairing.constants.Action;
import com.amazon.whasettings.pairing.constants.TupleChannelEnum;
import com.amazon.whasettings.pairing.model.CandidateVisibility;
import com.amazon.whasettings.pairing.model.ClusterMemberModel;
import com.amazon.whasettings.pairing.model.DeviceInfo;
import com.amazon.whasettings.pairing.model.SourceDevice;
import com.amazon.whasettings.pairing.model.SpeakerGroup;
import com.amazon.whasettings.pairing.model.WhaDeviceInfo;
import com.amazon.whasettings.pairing.uistate.PlacementState;
import com.amazon.whasettings.pairing.uistate.SelectionState;
import com.amazon.whasettings.pairing.uistate.SelectionStateEnum;
import com.amazon.whasettings.pairing.util.CommonUtil;
import com.amazon.whasettings.pairing.viewmodel.DeviceSelectionViewModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

/** The selection rules (which devices can be selected, speaker and subwoofer counts) and the placement rules. */
@RunWith(RobolectricTestRunner.class)
public class SelectionRulesTest {
    /**
     * A CLASSIC device lists only "video". ADAPTIVE adds "adaptive_video". The tests show that
     * adaptive devices alone may reach three speakers, while one classic member holds the
     * selection to two.
     */
    private static final List<String> CLASSIC = Collections.singletonList("video");
    private static final List<String> ADAPTIVE = Arrays.asList("video", "adaptive_video");

    /**
     * The WHA id is always "wha-" + dsn, so the tests can predict getSelectedDevicesWhaId. The
     * device type follows the category: device("S001", "subwoofer", CLASSIC) gets type SUBTYPE and
     * id wha-S001, and a speaker gets SPKTYPE.
     */
    private static DeviceInfo device(String dsn, String category, List<String> categories) {
        DeviceInfo device = new DeviceInfo();
        device.setDsn(dsn);
        device.setDeviceType(category.equals("subwoofer") ? "SUBTYPE" : "SPKTYPE");
        device.setWhaDeviceId("wha-" + dsn);
        device.setDeviceCategory(category);
        device.setName("Device " + dsn);
        device.setCompatibleTupleCategories(categories);
        return device;
    }

    /**
     * Wraps each device in a SourceDevice and a CandidateVisibility, in argument order. Only the
     * first candidate receives the compatibleWithFirst list. Passing null leaves it unset, and
     * then every device may join. The readiness map is keyed by WHA id, and null means no
     * readiness entries.
     */
    private static SelectionState state(HashMap<String, Boolean> readiness, List<SpeakerGroup> groups,
                                        DeviceInfo[] compatibleWithFirst, DeviceInfo... devices) {
        ArrayList<CandidateVisibility> visibility = new ArrayList<>();
        for (DeviceInfo device : devices) {
            SourceDevice source = new SourceDevice();
            source.setDevice(device);
            CandidateVisibility candidate = new CandidateVisibility();
            candidate.setSourceDevice(source);
            // The list is still empty only on the first pass, so the compatible list is attached
            // to the first device and to no other.
            if (visibility.isEmpty() && compatibleWithFirst != null) {
                candidate.setCompatibleDeviceList(Arrays.asList(compatibleWithFirst));
            }
            visibility.add(candidate);
        }
        return new SelectionState(visibility, groups, readiness, null);
    }

    /**
     * The map is keyed by the DeviceInfo instance itself, so callers must pass the same objects
     * they gave to state().
     */
    private static SelectionStateEnum stateOf(SelectionState state, DeviceInfo device) {
        return (SelectionStateEnum) state.selectionStates.get(device);
    }

    /**
     * Traces the classic limits. Once a and s1 are selected, s2 turns UNSELECTABLE because one
     * subwoofer is the most allowed, while c stays SELECTABLE. After c is added the counts are 2
     * speakers and 1 subwoofer, d turns UNSELECTABLE, and selectDevice(d) is ignored, so the size
     * stays 3.
     */
    @Test
    public void classicSelectionTakesTwoSpeakersAndOneSubwooferAndNoOfflineDevice() {
        DeviceInfo a = device("A001", "speaker", CLASSIC);
        DeviceInfo b = device("B002", "speaker", CLASSIC);
        DeviceInfo c = device("C003", "speaker", CLASSIC);
        DeviceInfo d = device("D004", "speaker", CLASSIC);
        DeviceInfo s1 = device("S001", "subwoofer", CLASSIC);
        DeviceInfo s2 = device("S002", "subwoofer", CLASSIC);
        SelectionState state = state(null, new ArrayList<>(), null, a, b, c, d, s1, s2);
        // The offline list is set after construction, yet b is already UNSELECTABLE, and
        // selectDevice(b) leaves the selection empty.
        state.setOfflineDevices(new ArrayList<>(Collections.singletonList(b)));

        state.selectDevice(b);
        assertEquals(SelectionStateEnum.UNSELECTABLE, stateOf(state, b));
        assertTrue(state.selectedDevices.isEmpty());

        // selectDevice returns the state itself, which is why the calls chain.
        state.selectDevice(a).selectDevice(s1);
        assertEquals(SelectionStateEnum.UNSELECTABLE, stateOf(state, s2));
        assertEquals(SelectionStateEnum.SELECTABLE, stateOf(state, c));
        state.selectDevice(c);
        assertEquals(2, state.getSpeakerCount(state.selectedDevices));
        assertEquals(1, state.getSubwooferCount(state.selectedDevices));
        assertEquals(SelectionStateEnum.UNSELECTABLE, stateOf(state, d));
        state.selectDevice(d);
        assertEquals(3, state.selectedDevices.size());

        // Deselecting frees the places again; the offline device stays out
        state.selectDevice(s1).selectDevice(c);
        // Selecting s1 and c a second time toggled them off. With only a left, both the second
        // subwoofer and the fourth speaker are open again.
        assertEquals(SelectionStateEnum.SELECTABLE, stateOf(state, s2));
        assertEquals(SelectionStateEnum.SELECTABLE, stateOf(state, d));
        assertEquals(SelectionStateEnum.UNSELECTABLE, stateOf(state, b));
        // Only a remains, so only its id wha-A001 is reported.
        assertEquals(new HashSet<>(Collections.singletonList("wha-A001")), state.getSelectedDevicesWhaId());

        // resetSelection clears the chosen devices but keeps the offline list, which is why b is
        // still UNSELECTABLE afterwards.
        state.resetSelection();
        assertTrue(state.selectedDevices.isEmpty());
        assertEquals(SelectionStateEnum.SELECTABLE, stateOf(state, a));
        assertEquals(SelectionStateEnum.UNSELECTABLE, stateOf(state, b));
    }

    /**
     * With a and b, both adaptive, selected, a third adaptive speaker still fits. The classic one
     * is refused because joining would make a classic selection of three speakers. With only one
     * adaptive speaker selected, the classic one may join, since the result has two speakers.
     */
    @Test
    public void adaptiveDevicesTakeMoreSpeakersUntilAClassicOneWouldJoin() {
        DeviceInfo a = device("A001", "speaker", ADAPTIVE);
        DeviceInfo b = device("B002", "speaker", ADAPTIVE);
        DeviceInfo c = device("C003", "speaker", ADAPTIVE);
        DeviceInfo classic = device("K004", "speaker", CLASSIC);
        SelectionState state = state(null, new ArrayList<>(), null, a, b, c, classic);

        state.selectDevice(a).selectDevice(b);
        assertTrue(state.areSelectedDevicesAdaptiveCapable());
        assertEquals(SelectionStateEnum.SELECTABLE, stateOf(state, c));
        assertEquals(SelectionStateEnum.UNSELECTABLE, stateOf(state, classic));
        state.selectDevice(c);
        assertEquals(3, state.getSpeakerCount(state.selectedDevices));

        // With one adaptive speaker a classic one may join, and then the selection is classic
        state.selectDevice(b).selectDevice(c).selectDevice(classic);
        // Toggling b and c off leaves a, and the classic speaker then joins, giving two devices.
        // One member lacks adaptive_video, so the selection is no longer adaptive-capable.
        assertEquals(2, state.selectedDevices.size());
        assertTrue(!state.areSelectedDevicesAdaptiveCapable());
        // b is adaptive, but the classic limit of two speakers is now full.
        assertEquals(SelectionStateEnum.UNSELECTABLE, stateOf(state, b));
    }

    /**
     * Device a carries the compatible list {b, s}. After a is selected, c is excluded because it
     * is not on that list. s is on the list but excluded because its readiness is false. b is both
     * listed and has no readiness entry, so it stays open.
     */
    @Test
    public void visibilityGraphAndReadinessDecideWhatCanJoin() {
        DeviceInfo a = device("A001", "speaker", CLASSIC);
        DeviceInfo b = device("B002", "speaker", CLASSIC);
        DeviceInfo c = device("C003", "speaker", CLASSIC);
        DeviceInfo s = device("S001", "subwoofer", CLASSIC);
        HashMap<String, Boolean> readiness = new HashMap<>();
        // Readiness is looked up by WHA id, so the key is wha-S001, not the DSN.
        readiness.put("wha-S001", false);
        SelectionState state = state(readiness, new ArrayList<>(), new DeviceInfo[] {b, s}, a, b, c, s);

        state.selectDevice(a);
        assertEquals(SelectionStateEnum.SELECTABLE, stateOf(state, b));
        assertEquals(SelectionStateEnum.UNSELECTABLE, stateOf(state, c));
        assertEquals(SelectionStateEnum.UNSELECTABLE, stateOf(state, s));
        // Both selections are ignored, so only a stays selected.
        state.selectDevice(c).selectDevice(s);
        assertEquals(new HashSet<>(Collections.singletonList(a)), state.selectedDevices);
    }

    /**
     * A speaker group appears as one candidate, but its counts, ids and placement come from its
     * members. Two front members count as 2 speakers, and the subwoofer member fills the one
     * subwoofer place.
     */
    @Test
    public void aSelectedGroupCountsWithItsMembersAndTheirWhaIds() {
        DeviceInfo group = device("G001", "speaker", ADAPTIVE);
        group.setDeviceType("AP1F6KUH00XPV");
        SpeakerGroup speakerGroup = new SpeakerGroup();
        speakerGroup.setId("G001");
        speakerGroup.setName("Den");
        // The group id is the same value, G001, as the candidate's DSN. Its members are two
        // SPKTYPE front speakers and one SUBTYPE subwoofer.
        speakerGroup.setMembers(Arrays.asList(
                new ClusterMemberModel("M001", "SPKTYPE", TupleChannelEnum.FRONT_LEFT),
                new ClusterMemberModel("M002", "SPKTYPE", TupleChannelEnum.FRONT_RIGHT),
                new ClusterMemberModel("M003", "SUBTYPE", TupleChannelEnum.SUBWOOFER)));
        DeviceInfo sub = device("S001", "subwoofer", ADAPTIVE);
        SelectionState state = state(null, Collections.singletonList(speakerGroup), null, group, sub);
        // Gives each member a WhaDeviceInfo whose type matches its member type and whose id is
        // "wha-" + dsn. The WHA-id and name lookups below resolve members through this list.
        ArrayList<WhaDeviceInfo> whaDevices = new ArrayList<>();
        for (String dsn : new String[] {"M001", "M002", "M003"}) {
            WhaDeviceInfo info = new WhaDeviceInfo();
            info.setDsn(dsn);
            info.setDeviceType(dsn.equals("M003") ? "SUBTYPE" : "SPKTYPE");
            info.setWhaDeviceId("wha-" + dsn);
            whaDevices.add(info);
        }
        state.setWhaDeviceInfoList(whaDevices);

        state.selectDevice(group);
        assertEquals(2, state.getSpeakerCount(state.selectedDevices));
        // The view model wraps the state so that CommonUtil can read the version from it.
        // ADAPTIVE_HOME_THEATER is expected for a selection whose only candidate lists
        // adaptive_video.
        DeviceSelectionViewModel selection = new DeviceSelectionViewModel(Action.PAIRING, null, null);
        selection.selectionState.setValue(state);
        assertEquals(HomeTheaterVersion.ADAPTIVE_HOME_THEATER, CommonUtil.getHomeTheaterVersion(selection));
        assertEquals(1, state.getSubwooferCount(state.selectedDevices));
        // The group's own subwoofer member already fills the subwoofer place, so the separate sub
        // is refused.
        assertEquals(SelectionStateEnum.UNSELECTABLE, stateOf(state, sub));
        assertEquals(new HashSet<>(Arrays.asList("wha-M001", "wha-M002", "wha-M003")),
                state.getSelectedDevicesWhaId());
        // The home audio service reports members by WHA device id
        assertEquals("Den - Right Speaker", state.getDeviceInfo("wha-M002", "SPKTYPE").get().getName());
        // In the lookup above, M002 resolves to the group name joined with its channel name. An id
        // that belongs to no member, wha-M009, gives an empty Optional.
        assertTrue(!state.getDeviceInfo("wha-M009", "SPKTYPE").isPresent());

        // Placement reads the group's members. The two front members fill left and right, there is
        // no center, and the subwoofer M003 comes third, at index 2, in selectedDeviceInfo.
        PlacementState placement = new PlacementState(state);
        assertNotNull(placement.leftSpeaker);
        assertNotNull(placement.rightSpeaker);
        assertNull(placement.centerSpeaker);
        assertEquals("M003", placement.subwoofer.getDsn());
        assertEquals("M003", placement.selectedDeviceInfo.get(2).getDsn());
    }

    /**
     * One selected speaker goes to the center, two go to left and right, and anything outside one
     * or two speakers throws.
     */
    @Test
    public void placementTakesOneOrTwoSpeakers() {
        DeviceInfo a = device("A001", "speaker", CLASSIC);
        DeviceInfo b = device("B002", "speaker", ADAPTIVE);
        DeviceInfo c = device("C003", "speaker", ADAPTIVE);
        DeviceInfo s = device("S001", "subwoofer", CLASSIC);
        SelectionState state = state(null, new ArrayList<>(), null, a, b, c, s);

        // With a and s selected, a takes the center and selectedDeviceInfo keeps the selection
        // order [a, s].
        state.selectDevice(a).selectDevice(s);
        PlacementState single = new PlacementState(state);
        assertEquals("A001", single.centerSpeaker.getDsn());
        assertNull(single.leftSpeaker);
        assertEquals(Arrays.asList(a, s), single.selectedDeviceInfo);

        state.resetSelection();
        // An empty selection has no speaker to place, so the constructor throws.
        assertThrows(InvalidParameterException.class, () -> new PlacementState(state));
        // Classic a plus adaptive b makes a classic pair. Channels are given as "LEFT" and
        // "RIGHT", and subwoofer stays null.
        state.selectDevice(a).selectDevice(b);
        PlacementState pair = new PlacementState(state);
        assertEquals("LEFT", pair.leftSpeaker.getSpeakerChannel());
        assertEquals("RIGHT", pair.rightSpeaker.getSpeakerChannel());
        assertNull(pair.subwoofer);

        state.resetSelection();
        // a is classic and is refused after the two adaptive speakers, so it is added to
        // selectedDevices directly. That bypasses the rules and gives three speakers, which
        // placement rejects.
        state.selectDevice(b).selectDevice(c).selectDevice(a);
        state.selectedDevices.add(a);
        assertThrows(InvalidParameterException.class, () -> new PlacementState(state));
    }
}
