/*
 * Models a settings screen as a tree of nodes and flattens the header being shown into list rows.
 * An activity builds nodes with the Builder classes and adds its top-level headers to mChildren.
 * updateLayoutRows then reads mNavigationCursor and refills mLayoutRows, resolving getters and
 * wiring each child's parent and listener. If mIntentAction matches a listed header, it also
 * descends into that header. LayoutRow picks a view type per node class for the adapter, and
 * LayoutGetter.refreshView schedules a list refresh through the fragment set as listener.
 */
package com.amazon.tv.settingslib;

import android.app.Fragment;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import com.amazon.tv.settingslib.details.TextDetailsFragment;

import java.util.ArrayList;

/**
 * A settings screen as a tree: headers hold children (actions, headers, getters that build
 * children on demand) or one selection group. The navigation cursor is the header shown; its
 * children, flattened, are the rows of the list.
 */
public class Layout {
    /**
     * Top-level nodes in the order they were added; the activity treats index 0 as the root
     * header.
     */
    public final ArrayList<LayoutTreeNode> mChildren = new ArrayList<>();
    /** The rows of the cursor; the adapter shares this list, so it is refilled in place. */
    public final ArrayList<LayoutRow> mLayoutRows = new ArrayList<>();
    /**
     * Must be non-null before updateLayoutRows runs, because that method dereferences it at once.
     */
    public Header mNavigationCursor;
    /** The action of the intent that opened the screen: the header it names opens once listed. */
    public String mIntentAction;

    /**
     * Returns this so that add calls can chain; the list does not check for duplicates, so adding
     * the same node twice keeps both.
     */
    public Layout add(LayoutTreeNode node) {
        mChildren.add(node);
        return this;
    }

    /** The nodes a getter builds, with nested getters expanded; they take the getter's parent and listener. */
    public static ArrayList<LayoutTreeNode> flattenLayoutGetter(LayoutGetter getter) {
        ArrayList<LayoutTreeNode> nodes = new ArrayList<>();
        // get() is called afresh on every flatten, so a getter's children reflect current state
        // each time the rows are rebuilt. For example, a getter yielding [A, G2], where G2 yields
        // [B, C], flattens to [A, B, C]. G2 itself has its parent and listener overwritten before
        // it recurses.
        for (LayoutTreeNode child : getter.get().mChildren) {
            child.mParent = getter.mParent;
            child.mListener = getter.mListener;
            if (child instanceof LayoutGetter) {
                nodes.addAll(flattenLayoutGetter((LayoutGetter) child));
            } else {
                nodes.add(child);
            }
        }
        return nodes;
    }

    /** Rebuilds the rows of the navigation cursor, asking its getters again. */
    public void updateLayoutRows() {
        // The cursor is captured up front because a matching intent header replaces
        // mNavigationCursor further down.
        Header cursor = mNavigationCursor;
        // Clearing first means that a header with neither a group nor children yields zero rows.
        mLayoutRows.clear();
        SelectionGroup group = cursor.mSelectionGroup;
        // A selection group takes over the whole screen. Its items become the only rows, the
        // header's children are ignored, and the early return skips the intent-action search.
        if (group != null) {
            group.mParent = cursor;
            group.mListener = cursor.mListener;
            for (int i = 0; i < group.mId.length; i++) {
                // The group builder fills mId and mEnabled to the same length, which this loop
                // relies on; for example, ids {5, 9} give two rows with selection index 0 and 1.
                mLayoutRows.add(new LayoutRow(group, i, group.mEnabled[i]));
            }
            return;
        }
        for (LayoutTreeNode child : cursor.mChildren) {
            // Parent and listener are reassigned on every rebuild, so children inherit the
            // cursor's listener even if they were built without one.
            child.mParent = cursor;
            child.mListener = cursor.mListener;
            if (child instanceof LayoutGetter) {
                for (LayoutTreeNode node : flattenLayoutGetter((LayoutGetter) child)) {
                    mLayoutRows.add(new LayoutRow(node, 0, true));
                }
            } else {
                // Children that are not getters always get selection index 0 and start enabled.
                mLayoutRows.add(new LayoutRow(child, 0, true));
            }
        }
        // The null test in the loop condition ends the search once mIntentAction is used up. For
        // example, if the intent action matches the header at row 2, the current cursor's
        // mSelectedIndex becomes 2 and that header becomes the cursor.
        for (int i = 0; mIntentAction != null && i < mLayoutRows.size(); i++) {
            LayoutTreeNode node = mLayoutRows.get(i).mNode;
            if (node instanceof Header && mIntentAction.equals(((Header) node).mIntentAction)) {
                // The action is cleared before recursing, so the rebuild of the matched header
                // searches no further: an intent opens at most one level.
                mIntentAction = null;
                cursor.mSelectedIndex = i;
                mNavigationCursor = (Header) node;
                // The recursive call refills mLayoutRows with the matched header's rows, replacing
                // the rows just built.
                updateLayoutRows();
                return;
            }
        }
    }

    /** Builds the fragment of the details pane for a node (for a selection group: for one item id). */
    public interface DetailsProvider {
        /**
         * For a selection group, id is the item's id; the text provider made by
         * NodeBuilder.detailsPane ignores both arguments.
         */
        Fragment createFragment(LayoutTreeNode node, int id);
    }

    /** Told when a node's content changed; the settings fragment refreshes its list. */
    public interface LayoutNodeRefreshListener {
    }

    /**
     * NodeBuilder attaches one of these to every node it builds. SelectionGroup.Builder attaches
     * none, which is why LayoutTreeNode.getTitle tolerates a null Appearance.
     */
    public static final class Appearance {
        public String mTitle;
        public String mHeaderTitle;
        public Drawable mIcon;

        public String getTitle() {
            return mTitle;
        }
    }

    public abstract static class LayoutTreeNode {
        /**
         * One static counter shared by every node class, starting at 0.
         */
        private static int sNextId;

        /**
         * Pre-increment makes the first node's id 1, and ids rise in creation order; for example,
         * the third node created gets 3.
         */
        public final int mNodeId = ++sNextId;
        public Header mParent;
        public DetailsProvider mDetailsProvider;
        public LayoutNodeRefreshListener mListener;
        public Appearance mAppearance;

        public int getId() {
            return mNodeId;
        }

        public Appearance getAppearance() {
            return mAppearance;
        }

        public String getTitle() {
            // Returns null when no Appearance is attached, as with nodes made by
            // SelectionGroup.Builder.
            return mAppearance == null ? null : mAppearance.mTitle;
        }
    }

    /** Children built on each ask; refreshView() has the list ask again. */
    public abstract static class LayoutGetter extends LayoutTreeNode {
        public abstract Layout get();

        public void refreshView() {
            // Does nothing until updateLayoutRows or flattenLayoutGetter has given the getter a
            // listener.
            if (mListener != null) {
                // The cast requires the listener to be a SettingsLayoutFragment; any other
                // LayoutNodeRefreshListener throws ClassCastException here.
                SettingsLayoutFragment fragment = (SettingsLayoutFragment) mListener;
                // Removing before posting coalesces bursts: three refreshView calls made before
                // the handler runs yield one refresh.
                fragment.refreshViewHandler.removeCallbacks(fragment.mRefreshViewRunnable);
                fragment.refreshViewHandler.post(fragment.mRefreshViewRunnable);
            }
        }
    }

    /** One row of the list: a node, and for a selection group the index of its item. */
    public static final class LayoutRow {
        /**
         * These are the values of mViewType, which the adapter's getItemViewType returns
         * unchanged.
         */
        public static final int VIEW_TYPE_HEADER = 0;
        public static final int VIEW_TYPE_ACTION = 1;
        public static final int VIEW_TYPE_SELECTION = 2;
        public static final int VIEW_TYPE_SWITCH = 3;
        public static final int VIEW_TYPE_SWITCH_WITH_HIDDEN_TOGGLE = 4;
        public static final int VIEW_TYPE_STATUS = 5;

        public final LayoutTreeNode mNode;
        public final int mSelectionIndex;
        public final BooleanState mEnabled = new BooleanState();
        public final int mViewType;

        public LayoutRow(LayoutTreeNode node, int selectionIndex, boolean enabled) {
            mNode = node;
            mSelectionIndex = selectionIndex;
            mEnabled.mState = enabled;
            // Any node class not tested here, such as Action, becomes an action row.
            if (node instanceof Header) {
                mViewType = VIEW_TYPE_HEADER;
            } else if (node instanceof SelectionGroup) {
                mViewType = VIEW_TYPE_SELECTION;
            } else if (node instanceof Switch) {
                mViewType = VIEW_TYPE_SWITCH;
            } else if (node instanceof SwitchWithHiddenToggle) {
                mViewType = VIEW_TYPE_SWITCH_WITH_HIDDEN_TOGGLE;
            } else if (node instanceof Status) {
                mViewType = VIEW_TYPE_STATUS;
            } else {
                mViewType = VIEW_TYPE_ACTION;
            }
        }

        public String getTitle() {
            if (mNode instanceof SelectionGroup) {
                // A group row takes its title from the item at mSelectionIndex; for example, index
                // 1 of titles {Off, On} gives On.
                return ((SelectionGroup) mNode).mTitle[mSelectionIndex];
            }
            return mNode.getTitle();
        }
    }

    /**
     * A mutable box, so the enabled flag of a row can change even though the row's fields are
     * final.
     */
    public static final class BooleanState {
        public boolean mState;
    }

    /** The builder part that headers and actions share. */
    public abstract static class NodeBuilder {
        public final Resources mResources;
        private final LayoutTreeNode mNode;

        NodeBuilder(Resources resources, LayoutTreeNode node) {
            mResources = resources;
            mNode = node;
            // Every builder attaches a fresh Appearance here, so the title, icon and header-title
            // setters can write into it without null checks.
            node.mAppearance = new Appearance();
        }

        /** The details pane shows this text. */
        public NodeBuilder detailsPane(int textId) {
            // The string is resolved once, when detailsPane is called, not each time the pane
            // opens.
            final String text = mResources.getString(textId);
            // The provider ignores node and id and creates a new fragment on every call.
            mNode.mDetailsProvider = (node, id) -> TextDetailsFragment.newInstance(text);
            return this;
        }

        public NodeBuilder detailsPane(DetailsProvider provider) {
            mNode.mDetailsProvider = provider;
            return this;
        }

        /**
         * Returns the same node on every call; the builder makes no copy.
         */
        public LayoutTreeNode build() {
            return mNode;
        }
    }

    /** A node whose click opens its children (or its selection group) in the list. */
    public static final class Header extends LayoutTreeNode {
        public final ArrayList<LayoutTreeNode> mChildren = new ArrayList<>();
        /** The list position shown when this header is the cursor. */
        public int mSelectedIndex;
        /**
         * When set, updateLayoutRows lists the group's items instead of mChildren.
         */
        public SelectionGroup mSelectionGroup;
        public String mIntentAction;

        public void setSelectionGroup(SelectionGroup group) {
            mSelectionGroup = group;
            // The clamp makes "nothing chosen" (-1) open at row 0; a group whose chosen index is 2
            // opens at row 2. The group must be non-null here.
            mSelectedIndex = Math.max(group.mSelectedIndex, 0);
        }

        public static final class Builder extends NodeBuilder {
            public final Header mHeader;

            public Builder(Resources resources, String key) {
                this(resources, new Header());
            }

            private Builder(Resources resources, Header header) {
                super(resources, header);
                mHeader = header;
            }

            public Builder title(int titleId) {
                mHeader.mAppearance.mTitle = mResources.getString(titleId);
                return this;
            }

            public Builder icon(Drawable icon) {
                mHeader.mAppearance.mIcon = icon;
                return this;
            }

            /** The title shown above the header's children; the plain title when unset. */
            public Builder headerTitle(String headerTitle) {
                mHeader.mAppearance.mHeaderTitle = headerTitle;
                return this;
            }

            /** The action of the intent that names this header. */
            public Builder intentAction(String action) {
                mHeader.mIntentAction = action;
                return this;
            }

            public Builder addChild(LayoutTreeNode child) {
                // The parent is set here as well, though updateLayoutRows sets it again when this
                // header becomes the cursor.
                child.mParent = mHeader;
                mHeader.mChildren.add(child);
                return this;
            }

            @Override
            public Header build() {
                return mHeader;
            }
        }
    }

    /** A row whose click hands its id, or its intent, to the activity. */
    public static final class Action extends LayoutTreeNode {
        /** The id of actions that start their intent. */
        public static final int ACTION_INTENT = -2;

        /**
         * The intent constructor of Builder sets this to ACTION_INTENT, and the intent itself is
         * carried in mIntent.
         */
        public int mActionId;
        public Intent mIntent;

        public int getActionId() {
            return mActionId;
        }

        public Intent getIntent() {
            return mIntent;
        }

        public static final class Builder extends NodeBuilder {
            public final Action mAction;

            public Builder(Resources resources, Intent intent, String key) {
                // The private constructor runs first, so mAction exists when the intent and id are
                // assigned.
                this(resources, new Action());
                mAction.mIntent = intent;
                mAction.mActionId = ACTION_INTENT;
            }

            private Builder(Resources resources, Action action) {
                super(resources, action);
                mAction = action;
            }

            public Builder title(int titleId) {
                mAction.mAppearance.mTitle = mResources.getString(titleId);
                return this;
            }

            @Override
            public Action build() {
                return mAction;
            }
        }
    }

    /** The items of a header of which one is chosen; each is one row while its header is shown. */
    public static final class SelectionGroup extends LayoutTreeNode {
        public String[] mTitle;
        public int[] mId;
        /**
         * These arrays are parallel: index i of mTitle, mId, mDetailsProvider and mEnabled all
         * describe item i.
         */
        public DetailsProvider[] mDetailsProvider;
        public boolean[] mEnabled;
        /** The index of the chosen item, -1 for none. */
        public int mSelectedIndex = -1;
        /** A choice of mAlertItemId asks for confirmation first when mShowAlert is set. */
        public boolean mShowAlert;
        public int mAlertItemId;
        public String mAlertTitle;
        public String mAlertDescription;
        public String mAlertPositiveButtonLabel;
        public String mAlertNegativeButtonLabel;
        public boolean mFocusAlertDialogNegativeButton;

        public static final class Builder {
            private final ArrayList<String> mTitles;
            private final ArrayList<Integer> mIds;
            private final ArrayList<DetailsProvider> mProviders;
            private final ArrayList<Boolean> mEnabled;
            /** When set, the item with mInitialId starts chosen. */
            public boolean mSetInitialId;
            public int mInitialId;

            /**
             * capacity only presizes the four lists; more items than that still fit.
             */
            public Builder(int capacity) {
                mTitles = new ArrayList<>(capacity);
                mIds = new ArrayList<>(capacity);
                mProviders = new ArrayList<>(capacity);
                mEnabled = new ArrayList<>(capacity);
            }

            public Builder add(String title, int id, DetailsProvider details, String key) {
                return add(title, id, details, key, true);
            }

            public Builder add(String title, int id, DetailsProvider details, String key,
                               boolean enabled) {
                // All four lists are appended together, which keeps them index-aligned for
                // build().
                mTitles.add(title);
                mIds.add(id);
                mProviders.add(details);
                mEnabled.add(enabled);
                return this;
            }

            public SelectionGroup build() {
                SelectionGroup group = new SelectionGroup();
                int count = mIds.size();
                // Because the array passed to toArray is already the right size, toArray fills and
                // returns that same array.
                group.mTitle = mTitles.toArray(new String[count]);
                group.mDetailsProvider = mProviders.toArray(new DetailsProvider[count]);
                group.mId = new int[count];
                group.mEnabled = new boolean[count];
                for (int i = 0; i < count; i++) {
                    group.mId[i] = mIds.get(i);
                    group.mEnabled[i] = mEnabled.get(i);
                }
                // When this is unset, mSelectedIndex stays -1 and nothing starts chosen.
                if (mSetInitialId) {
                    // indexOf boxes mInitialId and compares with equals, giving the first match or
                    // -1 when the id is absent; for example, ids {3, 7, 7} with initial id 7
                    // select index 1.
                    group.mSelectedIndex = mIds.indexOf(mInitialId);
                }
                return group;
            }
        }
    }

    /** An on/off row. */
    public static final class Switch extends LayoutTreeNode {
    }

    /** An on/off row without a visible toggle. */
    public static final class SwitchWithHiddenToggle extends LayoutTreeNode {
    }

    /** A row that shows a state. */
    public static final class Status extends LayoutTreeNode {
    }
}
