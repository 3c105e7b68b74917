/*
 * Drives ContextMenuActivity the way a calling app would: intents carrying a title, item names and
 * ids, plus three PendingIntents that the activity fires to report a selection, a cancel or back.
 * A receiver registered before each test records those reports in told, so each test checks both
 * what the menu displayed and exactly which reports reached the caller. Reports are checked only
 * after stop(), which pauses and stops the activity and then drains the main looper so that queued
 * broadcasts are delivered.
 */
package com.amazon.tv.jarvisuilibrary.widget.contextmenu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.ListView;
import android.widget.TextView;

import com.amazon.whasettings.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** J14: another app opens the context menu with its items and PendingIntents. */
@RunWith(RobolectricTestRunner.class)
public class ContextMenuActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /** What the caller was told, as "SELECTED:id", "CANCELED" or "BACK". */
    private final List<String> told = new ArrayList<>();
    /**
     * Holds the most recently started activity. next() and stop() act on it, so a later start()
     * replaces the earlier controller.
     */
    private ActivityController<ContextMenuActivity> controller;

    @Before
    public void listen() {
        // A single filter for all three actions lets one receiver record every report in arrival
        // order.
        IntentFilter filter = new IntentFilter();
        for (String action : new String[] {"SELECTED", "CANCELED", "BACK"}) {
            filter.addAction("test." + action);
        }
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The first five characters, "test.", are stripped. For a selection, the
                // PendingIntent's result code carries the chosen item's id.
                String action = intent.getAction().substring(5);
                told.add(action.equals("SELECTED") ? action + ":" + getResultCode() : action);
            }
        }, filter);
    }

    /**
     * The count extra is always 3, so passing any other number of names produces a mismatch. Ids
     * follow position as 10, 20, 30, so index 1 maps to id 20.
     */
    private Intent menu(String action, String... names) {
        ArrayList<Integer> ids = new ArrayList<>();
        for (int i = 0; i < names.length; i++) {
            ids.add(10 * (i + 1));
        }
        return new Intent(action)
                .putExtra("MENU_TITLE_EXTRA", "Speaker")
                .putExtra("MENU_NUM_ITEMS_EXTRA", 3)
                .putStringArrayListExtra("MENU_ITEM_NAMES_EXTRA", new ArrayList<>(Arrays.asList(names)))
                .putIntegerArrayListExtra("MENU_ITEM_IDS_EXTRA", ids)
                .putExtra("BROADCAST_MENU_ITEM_SELECTED", pending("SELECTED"))
                .putExtra("BROADCAST_MENU_CANCELED", pending("CANCELED"))
                .putExtra("BROADCAST_MENU_BACK_PRESSED", pending("BACK"));
    }

    private PendingIntent pending(String action) {
        // Request code 0 and no flags are used. The three intents differ by action, so they remain
        // three distinct PendingIntents.
        return PendingIntent.getBroadcast(app, 0, new Intent("test." + action), 0);
    }

    private ContextMenuActivity start(Intent intent) {
        // setup() drives the activity through create, start and resume, so the menu is on screen
        // when this returns.
        controller = Robolectric.buildActivity(ContextMenuActivity.class,
                intent.setClass(app, ContextMenuActivity.class)).setup();
        return controller.get();
    }

    private ContextMenuActivity next(Intent intent) {
        // Delivers a follow-up request to the running activity through onNewIntent, as a second
        // call from the caller would.
        controller.newIntent(intent);
        return controller.get();
    }

    /** Stops the activity, as Android does when it finishes or another screen covers it. */
    private void stop() {
        controller.pause().stop();
        // Idling the main looper delivers any broadcasts queued while the activity was finishing.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Returns the title first and then each adapter item. Without an adapter only the title is
     * returned, so an unfilled menu reads as one entry.
     */
    private static List<String> shown(ContextMenuActivity activity) {
        List<String> texts = new ArrayList<>();
        texts.add(((TextView) activity.findViewById(R.id.menu_title)).getText().toString());
        ListView list = activity.findViewById(R.id.menu_item_list);
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            texts.add((String) list.getAdapter().getItem(i));
        }
        return texts;
    }

    @Test
    public void showListsTheItemsAndAClickSendsTheItemIdAndFinishes() {
        ContextMenuActivity activity = start(menu("ACTION_CONTEXT_MENU_SHOW", "Rename", "Move", "Remove"));
        assertEquals(Arrays.asList("Speaker", "Rename", "Move", "Remove"), shown(activity));

        ListView list = activity.findViewById(R.id.menu_item_list);
        // Index 1 is "Move", whose id is 10 × (1 + 1) = 20.
        list.performItemClick(list.getChildAt(1), 1, 1);
        assertTrue(activity.isFinishing());
        stop();
        // Exactly one report arrives: the selection, with no cancel sent as the activity finishes.
        assertEquals(Arrays.asList("SELECTED:20"), told);
    }

    @Test
    public void backSendsBackOnlyAndAnyOtherDismissalSendsCanceled() {
        ContextMenuActivity activity = start(menu("ACTION_CONTEXT_MENU_SHOW", "Rename", "Move", "Remove"));
        // Both the down and the up event are sent, as a real key press would produce.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(activity.isFinishing());
        stop();
        assertEquals(Arrays.asList("BACK"), told);

        // The menu key dismisses it, and so does the caller's cancel, which is not reported back
        told.clear();
        activity = start(menu("ACTION_CONTEXT_MENU_SHOW", "Rename", "Move", "Remove"));
        // Only the up event is sent for the menu key, and that alone dismisses the menu.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
        assertTrue(activity.isFinishing());
        stop();
        activity = start(menu("ACTION_CONTEXT_MENU_SHOW", "Rename", "Move", "Remove"));
        // The cancel request needs no names, so none are passed.
        next(menu("ACTION_CONTEXT_MENU_CANCEL"));
        assertTrue(activity.isFinishing());
        stop();
        // There were two dismissals but only one report: the menu key produced CANCELED, while the
        // caller's own cancel produced nothing.
        assertEquals(Arrays.asList("CANCELED"), told);
    }

    @Test
    public void showAfterLoadingIsTakenOnlyAfterLoading() {
        ContextMenuActivity activity = start(menu("ACTION_CONTEXT_MENU_LOADING"));
        // In the loading state, the placeholder is the only entry shown.
        assertEquals(Arrays.asList("Loading…"), shown(activity));
        next(menu("ACTION_CONTEXT_MENU_SHOW_AFTER_LOADING", "Rename", "Move", "Remove"));
        // The same activity stays open and is filled in place rather than restarted.
        assertFalse(activity.isFinishing());
        assertEquals(Arrays.asList("Speaker", "Rename", "Move", "Remove"), shown(activity));
        // A second one finds the menu already shown after loading
        next(menu("ACTION_CONTEXT_MENU_SHOW_AFTER_LOADING", "Rename", "Move", "Remove"));
        assertTrue(activity.isFinishing());

        // Without loading first, from the start or after SHOW, the menu is dismissed unfilled
        activity = start(menu("ACTION_CONTEXT_MENU_SHOW_AFTER_LOADING", "Rename", "Move", "Remove"));
        assertTrue(activity.isFinishing());
        // Dismissed before any fill, the menu shows an empty title and no items.
        assertEquals(Arrays.asList(""), shown(activity));
        activity = start(menu("ACTION_CONTEXT_MENU_SHOW", "Rename", "Move", "Remove"));
        next(menu("ACTION_CONTEXT_MENU_SHOW_AFTER_LOADING", "Rename", "Move", "Remove"));
        assertTrue(activity.isFinishing());
        // SHOW is taken only while nothing is shown
        activity = start(menu("ACTION_CONTEXT_MENU_LOADING"));
        next(menu("ACTION_CONTEXT_MENU_SHOW", "Rename", "Move", "Remove"));
        // After LOADING, a plain SHOW is refused and dismisses the menu, leaving the placeholder
        // visible.
        assertTrue(activity.isFinishing());
        assertEquals(Arrays.asList("Loading…"), shown(activity));
    }

    @Test
    public void itemsThatDoNotMatchTheirCountDismissTheMenuAsCanceled() {
        // Two names against a declared count of 3.
        ContextMenuActivity activity = start(menu("ACTION_CONTEXT_MENU_SHOW", "Rename", "Move"));
        assertTrue(activity.isFinishing());
        stop();
        // A count mismatch is reported to the caller as a cancel.
        assertEquals(Arrays.asList("CANCELED"), told);
    }
}
