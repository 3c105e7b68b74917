/*
 * An abstract activity that a subclass completes by supplying createLayout. It owns the Layout,
 * builds one SettingsLayoutFragment for it and moves the navigation cursor up on Back. Row clicks
 * arrive through the adapter's ClickEventListener and are passed on to the fragment. The typed
 * callbacks of SettingsLayoutFragment.Listener are empty here, so each does nothing unless a
 * subclass overrides it.
 */
package com.amazon.tv.settingslib;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.amazon.tv.settingslib.Layout.Action;
import com.amazon.tv.settingslib.Layout.Header;
import com.amazon.tv.settingslib.Layout.LayoutRow;
import com.amazon.tv.settingslib.Layout.SelectionGroup;
import com.amazon.tv.settingslib.Layout.Status;
import com.amazon.tv.settingslib.Layout.Switch;
import com.amazon.tv.settingslib.Layout.SwitchWithHiddenToggle;

/**
 * A settings screen built from the Layout that createLayout() returns: its first header is shown
 * first, a header's click opens it and Back returns to its parent header (from the first one,
 * Back leaves). A header whose intentAction is the starting intent's action opens as soon as it
 * is listed. A "scrollTo" extra names the title of the row to select.
 */
public abstract class SettingsLayoutActivity extends Activity
        implements SettingsLayoutFragment.Listener, SettingsLayoutAdapter.ClickEventListener {
    public Layout mLayout;
    public SettingsLayoutFragment mSettingsLayoutFragment;

    public abstract Layout createLayout();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The screen and its fragment are made again from createLayout on every create, so the
        // system restores no fragment (it would have no layout).
        super.onCreate(null);
        mLayout = createLayout();
        // createLayout must add a Header first. Anything else at index 0 throws
        // ClassCastException, and an empty layout throws IndexOutOfBoundsException.
        Header root = (Header) mLayout.mChildren.get(0);
        mLayout.mNavigationCursor = root;
        // This is read before the first updateLayoutRows, so that call can jump straight to the
        // header that matches the intent.
        mLayout.mIntentAction = getIntent().getAction();

        final SettingsLayoutFragment fragment = new SettingsLayoutFragment();
        mSettingsLayoutFragment = fragment;
        // Only the root gets the listener directly; updateLayoutRows copies it down to each child
        // as headers are opened.
        root.mListener = fragment;
        // The rows are built before the fragment is on screen, and this call may already move the
        // cursor below the root.
        mLayout.updateLayoutRows();
        Bundle args = new Bundle();
        // The title and icon come from the root even when the intent opened a deeper header.
        args.putString("title", root.mAppearance.mTitle);
        fragment.setArguments(args);
        fragment.mIcon = root.mAppearance.mIcon;
        fragment.mLayout = mLayout;
        fragment.mOnViewCreatedListener = () -> {
            final String actionName = getIntent().getStringExtra("scrollTo");
            if (actionName != null) {
                // The scroll is posted to the main looper, so it runs 800 ms after this callback
                // returns rather than inline.
                new Handler(Looper.getMainLooper()).postDelayed(
                        () -> fragment.scrollToItem(actionName), 800L);
            }
        };
        // Replacing into android.R.id.content makes the fragment fill the screen. commit is
        // asynchronous, so the fragment's view only exists later.
        getFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commit();
    }

    @Override
    public void onBackPressed() {
        // The root has no parent, which is how Back at the top level falls through to the system
        // behaviour.
        Header parent = mLayout.mNavigationCursor.mParent;
        if (parent == null) {
            super.onBackPressed();
            return;
        }
        mLayout.mNavigationCursor = parent;
        // The parent's getters are asked again on the way up, so their rows reflect changes made
        // deeper down.
        mLayout.updateLayoutRows();
        mSettingsLayoutFragment.updateViews();
    }

    /** Row clicks outside the MM theme come here and are handled as the fragment's own. */
    @Override
    public void onActionClickEventReceived(LayoutRow row) {
        mSettingsLayoutFragment.onRowViewClicked(row);
    }

    @Override
    public void onActionClicked(Action action) {
    }

    @Override
    public void onSelectionItemClicked(SelectionGroup group, int itemId) {
    }

    @Override
    public void onHeaderClick(Header header) {
    }

    @Override
    public void onHeaderClicked(Header header) {
    }

    @Override
    public boolean onRightIconClicked(LayoutRow row) {
        return false;
    }

    @Override
    public void onStatusClicked(Status status) {
    }

    @Override
    public void onSwitchClicked(Switch switchNode) {
    }

    @Override
    public void onSwitchClicked(SwitchWithHiddenToggle toggle) {
    }
}
