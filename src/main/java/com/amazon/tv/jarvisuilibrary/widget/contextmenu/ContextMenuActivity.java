/*
 * Shows a context menu whose content and state are driven by intent actions, delivered first to
 * onCreate and later to onNewIntent on the same instance. Each show or loading action reloads
 * three PendingIntents from the extras and moves mContextMenuState through not shown, loading,
 * shown and shown after loading, finishing the activity on any state mismatch or bad item data.
 * Results go back to the client through those PendingIntents: the selected item's id, a back
 * press, or a cancel sent from onStop. mFinishedSelf and mBackPressed decide which of these onStop
 * sends.
 */
package com.amazon.tv.jarvisuilibrary.widget.contextmenu;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.amazon.whasettings.R;

import java.util.ArrayList;

public class ContextMenuActivity extends Activity {
    private static final String TAG = "ContextMenuActivity";
    public PendingIntent mMenuBackPressedBroadcast;
    public PendingIntent mMenuCanceledBroadcast;
    public PendingIntent mMenuItemSelectedBroadcast;
    // 1 = not shown, 2 = shown, 3 = loading, 4 = shown after loading
    public int mContextMenuState = 1;

    /** The names of the menu states, in the order of their numbers 1 to 4. */
    public enum ContextMenuState {
        NOT_SHOWN,
        SHOWN,
        LOADING,
        SHOWN_AFTER_LOADING
    }
    /**
     * Set when the menu closes itself, by the cancel action or an item click, so onStop does not
     * also send the canceled broadcast.
     */
    public boolean mFinishedSelf = false;
    /**
     * Set by onBackPressed so the next onStop skips the cancel broadcast, since back was already
     * reported; onStop clears it and returns early, without resetting the state to 1.
     */
    public boolean mBackPressed = false;

    /**
     * Returns true when the check fails, logging the message only then, so a chain of &&
     * !isInvalid(...) logs the first failing check and skips the rest.
     */
    public static boolean isInvalid(String message, boolean valid) {
        if (!valid) {
            Log.e(TAG, message);
        }
        return !valid;
    }

    /**
     * The adapter must exist before handleIntent runs, because both the loading action and
     * populateContextMenu clear it.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.jarvis_activity_context_menu);
        this.mAdapter = new ArrayAdapter<>(this, R.layout.jarvis_context_menu_list_item);
        handleIntent(getIntent());
    }

    /**
     * Later actions reach the same instance here, so mContextMenuState carries over, e.g. LOADING
     * followed by SHOW_AFTER_LOADING.
     */
    @Override
    public final void onNewIntent(Intent intent) {
        handleIntent(intent);
    }

    public final void handleIntent(Intent intent) {
        String action = intent.getAction();
        // Starts at a value no case below matches, so an unknown action falls through both
        // switches and changes nothing.
        char c = 65535;
        switch (action) {
            case "ACTION_CONTEXT_MENU_CANCEL":
                c = 0;
                break;
            case "ACTION_CONTEXT_MENU_SHOW_AFTER_LOADING":
                c = 1;
                break;
            case "ACTION_CONTEXT_MENU_SHOW":
                c = 2;
                break;
            case "ACTION_CONTEXT_MENU_LOADING":
                c = 3;
                break;
        }
        switch (c) {
            case 0:
                this.mFinishedSelf = true;
                finish();
                return;
            // Accepted only in state 3 (loading). State 4 logs an error and finishes, state 1
            // warns and finishes, and state 2 fails verifyMenuState(3, ...), which logs and
            // finishes.
            case 1:
                getPendingIntents(intent);
                if (this.mContextMenuState != 3) {
                    if (this.mContextMenuState != 4) {
                        if (this.mContextMenuState != 1) {
                            verifyMenuState(3, "ACTION_CONTEXT_MENU_SHOW_AFTER_LOADING");
                            return;
                        } else {
                            Log.w(TAG, "Context Menu received ACTION_CONTEXT_MENU_SHOW_AFTER_LOADING when in NOT_SHOWN state. Dismissing menu since this can happen if a menu handler's data load completes right after user cancels Loading menu. However, this may also indicate a client is called ContextMenuManager.showContextMenuAfterLoading() without previously calling ContextMenuManager.showContextMenuLoading().");
                            finish();
                            return;
                        }
                    } else {
                        Log.e(TAG, "Context Menu received ACTION_CONTEXT_MENU_SHOW_AFTER_LOADING when it is already in the SHOWN_AFTER_LOADING state. Is client calling ContextMenuManger.showMenuAfterLoading() more than once?");
                        finish();
                        return;
                    }
                } else {
                    populateContextMenu(intent);
                    // Set to 4 even when populateContextMenu has rejected the extras and finished
                    // the activity.
                    this.mContextMenuState = 4;
                    return;
                }
            case 2:
                getPendingIntents(intent);
                // A plain show is allowed only from state 1; from any other state verifyMenuState
                // finishes the menu.
                if (verifyMenuState(1, "ACTION_CONTEXT_MENU_SHOW")) {
                    populateContextMenu(intent);
                    this.mContextMenuState = 2;
                    return;
                }
                return;
            case 3:
                getPendingIntents(intent);
                // Loading also needs state 1; it shows the loading header and an empty list until
                // SHOW_AFTER_LOADING fills it.
                if (!verifyMenuState(1, "ACTION_CONTEXT_MENU_LOADING")) {
                    return;
                }
                ((TextView) findViewById(R.id.menu_title)).setText(getString(R.string.context_menu_header_loading));
                this.mAdapter.clear();
                this.mContextMenuState = 3;
                return;
        }
    }

    /**
     * Overwrites all three fields on every accepted action, so an extra left out sets its field to
     * null; the back and cancel paths then skip their broadcast because they check for null.
     */
    public final void getPendingIntents(Intent intent) {
        this.mMenuItemSelectedBroadcast = intent.getParcelableExtra("BROADCAST_MENU_ITEM_SELECTED");
        this.mMenuCanceledBroadcast = intent.getParcelableExtra("BROADCAST_MENU_CANCELED");
        this.mMenuBackPressedBroadcast = intent.getParcelableExtra("BROADCAST_MENU_BACK_PRESSED");
    }

    /**
     * Three outcomes: after a back press, only the flag is cleared; after a self-finish, nothing
     * is sent; otherwise, e.g. menu key or another activity covering this one, the cancel
     * broadcast is sent. The last two reset the state to 1.
     */
    @Override
    public final void onStop() {
        super.onStop();
        if (this.mBackPressed) {
            this.mBackPressed = false;
            return;
        }
        if (!(this.mFinishedSelf || this.mMenuCanceledBroadcast == null)) {
            try {
                this.mMenuCanceledBroadcast.send();
            } catch (PendingIntent.CanceledException ex) {
                Log.e(TAG, "User pressed BACK but the mMenuCancelBroadcast PendingIntent has been canceled, so Context Menu cannot inform client the user canceled the menu.", ex);
            }
        }
        this.mContextMenuState = 1;
    }

    /**
     * The back broadcast is sent before super finishes the activity, and the flag stops onStop
     * from reporting a cancel as well.
     */
    @Override
    public final void onBackPressed() {
        if (this.mMenuBackPressedBroadcast != null) {
            try {
                this.mMenuBackPressedBroadcast.send();
            } catch (PendingIntent.CanceledException ex) {
                Log.e(TAG, "User pressed BACK but the mMenuBackPressedBroadcast PendingIntent has been canceled, so Context Menu cannot go back to previous state.", ex);
            }
        }
        this.mBackPressed = true;
        super.onBackPressed();
    }

    @Override
    public final boolean onKeyUp(int keyCode, KeyEvent event) {
        // Releasing the menu key dismisses without setting
        // mFinishedSelf, so onStop still sends the canceled broadcast.
        if (event.getKeyCode() != KeyEvent.KEYCODE_MENU || event.getAction() != KeyEvent.ACTION_UP) {
            return super.onKeyUp(keyCode, event);
        }
        finish();
        return true;
    }

    public final void populateContextMenu(Intent intent) {
        // -1 marks a missing count, which the first check below rejects.
        int numItems = intent.getIntExtra("MENU_NUM_ITEMS_EXTRA", -1);
        String menuTitle = intent.getStringExtra("MENU_TITLE_EXTRA");
        this.mMenuItemNames = new ArrayList<>(intent.getStringArrayListExtra("MENU_ITEM_NAMES_EXTRA"));
        this.mMenuItemIds = new ArrayList<>(intent.getIntegerArrayListExtra("MENU_ITEM_IDS_EXTRA"));
        // Checks run in order: count present, count positive, names size equal to count, ids size
        // equal to count. Example: count 3, 3 names, 2 ids logs "number of menu item Ids (2) does
        // not match number of items (3)" and the activity finishes below.
        if (!isInvalid("ContextMenuActivity cannot be shown: number of items is not specified.", numItems != -1) && !isInvalid("ContextMenuActivity cannot be shown: number of items must be greater than zero.", numItems > 0) && !isInvalid("ContextMenuActivity cannot be shown: number of menu item name (" + this.mMenuItemNames.size() + ") does not match number of items (" + numItems + ")", this.mMenuItemNames.size() == numItems) && !isInvalid("ContextMenuActivity cannot be shown: number of menu item Ids (" + this.mMenuItemIds.size() + ") does not match number of items (" + numItems + ")", this.mMenuItemIds.size() == numItems)) {
            ((TextView) findViewById(R.id.menu_title)).setText(menuTitle);
            this.mAdapter.clear();
            for (int i = 0; i < numItems; i++) {
                this.mAdapter.add(this.mMenuItemNames.get(i));
            }
            this.mListView = findViewById(R.id.menu_item_list);
            this.mListView.setOnItemClickListener(new OnMenuItemClickListener());
            this.mListView.setAdapter(this.mAdapter);
            // Focusing the list and selecting position 0 puts the highlight on the first item.
            this.mListView.requestFocus();
            this.mListView.setSelection(0);
            // The remote usage hint goes into the node's extras only when there are at least two
            // items to move between.
            if (numItems > 1) {
                this.mListView.setAccessibilityDelegate(new View.AccessibilityDelegate() {
                    @Override
                    public final void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfo info) {
                        super.onInitializeAccessibilityNodeInfo(host, info);
                        info.getExtras().putString("com.amazon.accessibility.usageHint.remote", ContextMenuActivity.this.getString(R.string.settings_vertical_list_usage_hint_remote_text));
                    }
                });
                return;
            }
            return;
        }
        finish();
    }

    /**
     * Position indexes both parallel lists, whose sizes populateContextMenu checked against the
     * count. The id is sent as the PendingIntent's result code, and mFinishedSelf is set before
     * finish so onStop sends no cancel.
     */
    public final class OnMenuItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Integer menuId = ContextMenuActivity.this.mMenuItemIds.get(position);
            String menuName = ContextMenuActivity.this.mMenuItemNames.get(position);
            try {
                ContextMenuActivity.this.mMenuItemSelectedBroadcast.send(menuId.intValue());
            } catch (PendingIntent.CanceledException ex) {
                Log.e(TAG, "ContextMenu item " + menuName + "(id " + menuId + ") selected but the item selected PendingIntent has been canceled. Unable to deliver menu item selection to client.", ex);
            }
            ContextMenuActivity.this.mFinishedSelf = true;
            ContextMenuActivity.this.finish();
        }
    }

    /**
     * States 1 to 4 map to the enum by subtracting one, e.g. state 3 logs as values()[2], LOADING.
     * On a mismatch it finishes the menu and returns false, so callers stop.
     */
    public final boolean verifyMenuState(int state, String action) {
        if (state == this.mContextMenuState) {
            return true;
        }
        Log.e(TAG, "Context Menu unable to perform requested " + action + " because it is in state " + ContextMenuState.values()[this.mContextMenuState - 1] + " (required state is: " + ContextMenuState.values()[state - 1] + "). DISMISSING CONTEXT MENU!");
        finish();
        return false;
    }

    /**
     * Created once in onCreate and reused; each populate or loading action clears it before
     * refilling.
     */
    public ArrayAdapter<String> mAdapter;
    public ListView mListView;
    public ArrayList<Integer> mMenuItemIds;
    public ArrayList<String> mMenuItemNames;
}
