/*
 * Drives the pairing activity in UNPAIRING mode through a PairingFlow harness, which is created in
 * setUp and has its backend stopped in tearDown. Each test creates a left-and-right group, may
 * register it as the home theater, starts the activity and waits for the confirmation screen. It
 * then clicks buttons and checks the next started intent, the ErrorFragment type, and the group
 * count from flow.groups(). A count still at 1 shows that no delete took effect.
 */
package com.amazon.whasettings.pairing;

import static com.amazon.whasettings.pairing.PairingFlow.LEFT;
import static com.amazon.whasettings.pairing.PairingFlow.RIGHT;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.amazon.whasettings.R;
import com.amazon.whasettings.hometheater.TroubleshootSettingsActivity;
import com.amazon.whasettings.pairing.constants.Action;
import com.amazon.whasettings.pairing.view.ErrorFragment;
import com.amazon.whasettings.pairing.view.UnpairingConfirmationFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J4: unpair from the pairing activity's start, and the refused delete. */
@RunWith(RobolectricTestRunner.class)
public class UnpairTest {
    /**
     * A new flow is made for each test, so the groups and home theater setting never carry over.
     */
    private PairingFlow flow;

    @Before
    public void setUp() throws Exception {
        flow = new PairingFlow();
    }

    @After
    public void tearDown() {
        // @After runs even when a test fails, so the backend is always stopped.
        flow.backend.stop();
    }

    @Test
    public void unpairingDeletesTheGroupAndOpensTheHomeTheaterSettings() throws Exception {
        // The id returned by createGroup becomes the home theater, which is what the confirmation
        // title names.
        flow.homeTheater(flow.createGroup("Living Room", LEFT, RIGHT));
        flow.start(Action.UNPAIRING.getValue());
        flow.waitFor(UnpairingConfirmationFragment.class);
        flow.waitFor(() -> flow.text(R.id.title).equals("Unpair Living Room?"));
        flow.click(R.id.button_1);
        // Confirming with button_1 deletes the group and finishes the activity. The next started
        // intent carries the home theater tuple settings action.
        flow.waitFor(() -> flow.activity.isFinishing());
        Intent started = shadowOf(flow.activity).getNextStartedActivity();
        assertEquals("com.amazon.whasettings.hometheater.action.HOME_THEATER_TUPLE_SETTINGS", started.getAction());
        assertEquals(0, flow.groups().size());
    }

    @Test
    public void aHomeTheaterGoneBeforeTheDeleteShowsErrorTwoWithoutACall() throws Exception {
        flow.homeTheater(flow.createGroup("Living Room", LEFT, RIGHT));
        flow.start(Action.UNPAIRING.getValue());
        flow.waitFor(UnpairingConfirmationFragment.class);
        // Home theater mode is switched off while the confirmation is showing. settle() lets the
        // screen see this before the click, so the confirm shows error type 2 and the group is
        // still there.
        flow.whad.setHomeTheaterMode(false);
        flow.settle();
        flow.click(R.id.button_1);
        flow.waitFor(ErrorFragment.class);
        assertEquals(2, ((ErrorFragment) flow.fragment()).getErrorType());
        assertEquals(1, flow.groups().size());
    }

    @Test
    public void aRefusedDeleteShowsErrorTwo() throws Exception {
        flow.createGroup("Living Room", LEFT, RIGHT);
        // The home theater points to "ht-gone", not to the created group's id. The delete is
        // refused and the group survives.
        flow.homeTheater("ht-gone");
        flow.start(Action.UNPAIRING.getValue());
        flow.waitFor(UnpairingConfirmationFragment.class);
        // button_3 starts TroubleshootSettingsActivity without finishing the activity, so button_1
        // can still be clicked afterwards.
        flow.click(R.id.button_3);
        Intent troubleshoot = shadowOf(flow.activity).getNextStartedActivity();
        assertEquals(TroubleshootSettingsActivity.class.getName(), troubleshoot.getComponent().getClassName());
        flow.click(R.id.button_1);
        flow.waitFor(ErrorFragment.class);
        assertEquals(2, ((ErrorFragment) flow.fragment()).getErrorType());
        assertEquals("The home theater could not be unpaired", flow.text(R.id.error_title));
        assertFalse(flow.activity.isFinishing());
        assertEquals(1, flow.groups().size());
    }
}
