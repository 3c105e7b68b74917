/*
 * Shows one level of a Layout tree as a vertical TV settings list, with an icon and title pane, a
 * header bar and a details pane that follows the selected row. Focus changes pass through a
 * debouncer to setLayoutRowDetailsPane, and clicks pass through mOnClickListener or
 * mRightIconClickListener to onRowViewClicked. onRowViewClicked either descends into a Header,
 * moving mLayout.mNavigationCursor and calling updateViews, or reports the click to the hosting
 * activity as a Listener. The row list lives in mLayout.mLayoutRows and is shared with
 * mAdapter.mLayoutRows, so each rebuild must be handed to the adapter again. mLayout must be
 * assigned before onCreateView and mOnViewCreatedListener before onViewCreated, because both are
 * used there without a null check.
 */
package com.amazon.tv.settingslib;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.amazon.tv.leanback.widget.VerticalGridView;
import com.amazon.tv.settingslib.Layout.Action;
import com.amazon.tv.settingslib.Layout.DetailsProvider;
import com.amazon.tv.settingslib.Layout.Header;
import com.amazon.tv.settingslib.Layout.LayoutGetter;
import com.amazon.tv.settingslib.Layout.LayoutNodeRefreshListener;
import com.amazon.tv.settingslib.Layout.LayoutRow;
import com.amazon.tv.settingslib.Layout.LayoutTreeNode;
import com.amazon.tv.settingslib.Layout.SelectionGroup;
import com.amazon.tv.settingslib.Layout.Status;
import com.amazon.tv.settingslib.Layout.Switch;
import com.amazon.tv.settingslib.Layout.SwitchWithHiddenToggle;
import com.amazon.tv.settingslib.decoration.DividerItemDecoration;
import com.amazon.tv.settingslib.decoration.StickyHeaderDecoration;
import com.amazon.tv.settingslib.details.NoOpDetailsFragment;
import com.amazon.tv.settingslib.util.Debouncer;
import com.amazon.tv.settingslib.util.SettingsLayoutNodeColorTransform;
import com.amazon.tv.settingslib.util.ThemeUtils;
import com.amazon.whasettings.R;

import java.util.ArrayList;

public final class SettingsLayoutFragment extends Fragment implements LayoutNodeRefreshListener {

    /**
     * Fragment last chosen for the selected row's details; a NoOpDetailsFragment when the row's
     * provider yields none.
     */
    public Fragment mDetailsFragment;
    public int mIconBackgroundColor = 0;
    /**
     * Icon sources, checked in onCreateView in this order: mIcon, then mIconBitmap, then mIconUri.
     * mIcon is not written to the saved state, so after a restore only the bitmap or the Uri can
     * supply the icon.
     */
    public Drawable mIcon;
    /**
     * A Uri alone only makes the icon view INVISIBLE, which keeps its space; with no source at all
     * the view is GONE.
     */
    public Uri mIconUri;
    public Bitmap mIconBitmap;
    public String mTitle;
    /**
     * Breadcrumb and description are only read from and written back to the state bundle in this
     * class.
     */
    public String mBreadcrumb;
    public String mDescription;

    public VerticalGridView mListView;
    /**
     * Holds the navigation cursor (the header shown now) and the row list built for it;
     * onCreateView reads it directly.
     */
    public Layout mLayout;
    public SettingsLayoutAdapter mAdapter;
    /**
     * Always created, but added to the grid only when the MM theme is off; updateViews clears its
     * header cache in either case.
     */
    public StickyHeaderDecoration mStickyHeaderDecoration;
    public String mName;
    /**
     * Chooses between two presentations: the MM theme uses dividers, a confirming alert on click
     * and no details-pane transaction, and the other uses sticky headers, a fixed alignment offset
     * and a details fragment.
     */
    public boolean mIsMMThemeSupported;
    /**
     * Selection restored from the state bundle, -1 when absent; onCreateView uses it only while it
     * indexes an existing row.
     */
    public int mSelectedIndex = -1;
    public Activity mContext;
    /**
     * Created with the no-argument constructor, so it posts to the looper of the thread that
     * constructs the fragment; used to coalesce list refreshes.
     */
    public final Handler refreshViewHandler = new Handler();
    public final Debouncer mDetailsPaneDebouncer = new Debouncer();
    /**
     * Called unconditionally from onViewCreated.
     */
    public OnViewCreatedListener mOnViewCreatedListener;

    public interface OnViewCreatedListener {
        void onViewCreated();
    }
    
    /**
     * When a touch scroll comes to rest, selects the grid child under a fixed probe point and
     * refreshes the details pane. The fragment is held through a WeakReference, so the listener
     * attached to the grid does not keep it reachable.
     */
    public static final class SelectorScrollListener extends androidx.recyclerview.widget.RecyclerView.OnScrollListener {
        public final java.lang.ref.WeakReference<SettingsLayoutFragment> mSettingsLayoutFragmentRef;
        public final VerticalGridView mParentView;

        public SelectorScrollListener(SettingsLayoutFragment fragment, VerticalGridView parentView) {
            this.mSettingsLayoutFragmentRef = new java.lang.ref.WeakReference<>(fragment);
            this.mParentView = parentView;
        }

        @Override
        public final void onScrollStateChanged(androidx.recyclerview.widget.RecyclerView recyclerView, int newState) {
            // This only acts in touch mode, on a visible grid, when scrolling has come to rest.
            if (recyclerView.isInTouchMode() && recyclerView.isShown() && newState == androidx.recyclerview.widget.RecyclerView.SCROLL_STATE_IDLE) {
                VerticalGridView verticalGridView = this.mParentView;
                // Probe point: x is the grid's own x position, and y is the window alignment
                // offset where the selected row is kept.
                float probeX = verticalGridView.getX();
                float windowAlignmentOffset = verticalGridView.getWindowAlignmentOffset();
                View centerItemView = null;
                // Children are tested from last to first, so where children overlap, the last
                // matching one in child order wins.
                for (int i = verticalGridView.getChildCount() - 1; i >= 0; i--) {
                    View child = verticalGridView.getChildAt(i);
                    float translationX = child.getTranslationX();
                    float translationY = child.getTranslationY();
                    // Child bounds are shifted by their translation before the test; for example,
                    // top 200 and bottom 300 with translationY 0 contain an offset of 256, so that
                    // child is chosen.
                    if (probeX >= (child.getLeft() + translationX) && probeX <= (child.getRight() + translationX) && windowAlignmentOffset >= (child.getTop() + translationY) && windowAlignmentOffset <= (child.getBottom() + translationY)) {
                        centerItemView = child;
                        break;
                    }
                }
                // If no child covers the probe point, the selection and the details pane stay as
                // they are.
                if (centerItemView != null) {
                    int centerRow = verticalGridView.getChildAdapterPosition(centerItemView);
                    verticalGridView.setSelectedPositionSmooth(centerRow);
                    // The fragment may already have been collected, in which case only the grid
                    // selection changes.
                    SettingsLayoutFragment fragment = this.mSettingsLayoutFragmentRef.get();
                    if (fragment != null) {
                        fragment.refreshDetailsPane();
                    }
                }
            }
        }
    }
    /**
     * Implemented by the hosting activity and reached by casting getActivity(); onHeaderClick
     * comes before the navigation step and onHeaderClicked after updateViews.
     */
    public interface Listener {
        void onActionClicked(Action action);
        void onHeaderClick(Header header);
        void onHeaderClicked(Header header);
        boolean onRightIconClicked(LayoutRow row);
        void onSelectionItemClicked(SelectionGroup group, int itemId);
        void onStatusClicked(Status status);
        void onSwitchClicked(Switch switchNode);
        void onSwitchClicked(SwitchWithHiddenToggle toggle);
    }
    public static final class Builder {
        public String mContentTitle;
        public Drawable mIcon;
    }

    /**
     * Refreshes the details pane to show the selected item.
     */
    public final void refreshDetailsPane() {
        if (!isResumed()) {
            Log.w("SettingsLayoutFragment", "not in resumed state; ignoring details pane refresh");
            return;
        }

        int selectedIndex = mListView.getSelectedPosition();
        LayoutRow selectedRow = null;
        ArrayList<LayoutRow> rows = mLayout.mLayoutRows;
        if (selectedIndex >= 0 && selectedIndex < rows.size()) {
            selectedRow = rows.get(selectedIndex);
        }

        if (selectedRow != null) {
            setLayoutRowDetailsPane(selectedRow);
        }
    }

    /**
     * Handles click events for all list items.
     */
    public final SettingsLayoutAdapter.ClickEventListener mOnClickListener = new SettingsLayoutAdapter.ClickEventListener() {
        // Disabled rows are dropped first, then rows the adapter does not accept for click
        // handling. With the MM theme the click goes to onRowViewClicked, after a confirming alert
        // when needed; otherwise it is only forwarded to an activity that is itself a
        // ClickEventListener.
        @Override
        public final void onActionClickEventReceived(LayoutRow row) {
            LayoutTreeNode node = row.mNode;

            if (!row.mEnabled.mState) {
                return;
            }

            if (SettingsLayoutAdapter.isClickListenerSupported(row, SettingsLayoutFragment.this.mIsMMThemeSupported)) {
                if (SettingsLayoutFragment.this.mIsMMThemeSupported) {
                    boolean showAlert = false;

                    if (node instanceof SelectionGroup) {
                        SelectionGroup selectionGroup = (SelectionGroup) node;
                        // A selection row stands for one item of its group: with mId {10, 20, 30}
                        // and mSelectionIndex 1 the item id is 20, and the alert shows only when
                        // mShowAlert is set and mAlertItemId is 20.
                        int selectedItemId = selectionGroup.mId[row.mSelectionIndex];
                        showAlert = selectionGroup.mShowAlert && selectionGroup.mAlertItemId == selectedItemId;
                    }

                    if (!showAlert) {
                        SettingsLayoutFragment.this.onRowViewClicked(row);
                    } else {
                        SelectionGroup selectionGroup = (SelectionGroup) node;
                        AlertDialog dialog = new AlertDialog.Builder(SettingsLayoutFragment.this.getActivity())
                            .setTitle(selectionGroup.mAlertTitle)
                            .setMessage(selectionGroup.mAlertDescription)
                            .setPositiveButton(selectionGroup.mAlertPositiveButtonLabel, (dialogInterface, i) -> {
                                // Only the positive button performs the click; the negative button
                                // cancels the dialog and nothing is changed.
                                SettingsLayoutFragment.this.onRowViewClicked(row);
                                dialogInterface.dismiss();
                            }
                        )
                            .setNegativeButton(selectionGroup.mAlertNegativeButtonLabel, (dialogInterface, i) -> {
                            dialogInterface.cancel();
                        }
                        )
                            .create();

                        dialog.show();
                        // Focus is moved after show(), so the dialog opens with the negative
                        // button focused instead of the default one.
                        if (selectionGroup.mFocusAlertDialogNegativeButton) {
                            dialog.getButton(AlertDialog.BUTTON_NEGATIVE).requestFocus();
                        }
                    }
                } else {
                    if (SettingsLayoutFragment.this.getActivity() instanceof SettingsLayoutAdapter.ClickEventListener) {
                        ((SettingsLayoutAdapter.ClickEventListener) SettingsLayoutFragment.this.getActivity())
                            .onActionClickEventReceived(row);
                    }
                }
            }
        }
    };

    /**
     * Handles any right icon click events.
     */
    public final SettingsLayoutAdapter.ClickEventListener mRightIconClickListener = new SettingsLayoutAdapter.ClickEventListener() {
        @Override
        public final void onActionClickEventReceived(LayoutRow row) {
            // Only an activity acting as Listener can handle right-icon clicks; onRightIconClicked
            // returning true consumes the click. Unlike the row click, this path checks neither
            // the enabled state nor the theme.
            if (!(SettingsLayoutFragment.this.getActivity() instanceof Listener)) {
                return;
            }
            Listener listener = (Listener) SettingsLayoutFragment.this.getActivity();
            if (listener.onRightIconClicked(row)) {
                return;
            }
            LayoutTreeNode node = row.mNode;

            boolean showAlert = false;

            if (node instanceof SelectionGroup) {
                SelectionGroup selectionGroup = (SelectionGroup) node;
                int selectedItemId = selectionGroup.mId[row.mSelectionIndex];
                showAlert = selectionGroup.mShowAlert && selectionGroup.mAlertItemId == selectedItemId;
            }

            if (!showAlert) {
                SettingsLayoutFragment.this.onRowViewClicked(row);
            } else {
                SelectionGroup selectionGroup = (SelectionGroup) node;
                AlertDialog dialog = new AlertDialog.Builder(SettingsLayoutFragment.this.getActivity())
                    .setTitle(selectionGroup.mAlertTitle)
                    .setMessage(selectionGroup.mAlertDescription)
                    .setPositiveButton(selectionGroup.mAlertPositiveButtonLabel, (dialogInterface, i) -> {
                        SettingsLayoutFragment.this.onRowViewClicked(row);
                        dialogInterface.dismiss();
                    }
                )
                    .setNegativeButton(selectionGroup.mAlertNegativeButtonLabel, (dialogInterface, i) -> {
                    dialogInterface.cancel();
                }
                )
                    .create();

                dialog.show();
                if (selectionGroup.mFocusAlertDialogNegativeButton) {
                    dialog.getButton(AlertDialog.BUTTON_NEGATIVE).requestFocus();
                }
            }
        }
    };

    /**
     * Handles any view click events.
     */
    public final void onRowViewClicked(LayoutRow row) {
        // The activity must implement Listener or be null: the cast is unchecked, and a null
        // activity gives a null listener, which every branch below tolerates.
        Listener listener =  (Listener) getActivity();

        // header click
        LayoutTreeNode clickedNode = row.mNode;
        // Node types are tested in this order, and the first match handles the click: Header,
        // SelectionGroup, Switch types, Status, Action.
        if (clickedNode instanceof Header) {
            Header clickedHeader = (Header) clickedNode;
            if (mLayout == null) {
                Log.e("SettingsLayoutFragment", "processHeaderClick: mLayout is null, cannot process header click");
            } else if (mListView == null) {
                Log.e("SettingsLayoutFragment", "processHeaderClick: mListView is null, cannot process header click");
            } else {
                if (listener != null) {
                    listener.onHeaderClick(clickedHeader);
                }
                // descend into the clicked header, remembering the position in the current one
                mLayout.mNavigationCursor.mSelectedIndex = mLayout.mLayoutRows.indexOf(row);
                mLayout.mNavigationCursor = clickedHeader;
                mLayout.updateLayoutRows();

                // The grid still shows the old rows here, so this reads the position in the header
                // just left and stores it in the new cursor's parent, which is that header,
                // overwriting the indexOf value.
                int selectedIndex = mListView.getSelectedPosition();
                Header parent = mLayout.mNavigationCursor.mParent;
                if (parent != null) {
                    parent.mSelectedIndex = selectedIndex;
                }

                // Puts the new rows into the adapter and selects the position stored in the new
                // header.
                updateViews();

                if (listener != null) {
                    listener.onHeaderClicked(clickedHeader);
                }
            }
            return;
        }

        // select
        if (clickedNode instanceof SelectionGroup) {
            SelectionGroup group = (SelectionGroup) clickedNode;
            // The listener receives the item id from mId, while mSelectedIndex below stores the
            // position.
            int selectedItemId = group.mId[row.mSelectionIndex];
            // Clicking the item that is already selected sends no callback and triggers no
            // refresh.
            boolean isAlreadySelected = group.mSelectedIndex == row.mSelectionIndex;

            if (!isAlreadySelected) {
                if (listener != null) {
                    listener.onSelectionItemClicked(group, selectedItemId);

                    // The stored position changes only for an index inside mId, for example 2 with
                    // three ids; nothing here runs when there is no listener.
                    if (group.mSelectedIndex != row.mSelectionIndex && row.mSelectionIndex < group.mId.length) {
                        group.mSelectedIndex = row.mSelectionIndex;
                    }

                    LayoutNodeRefreshListener refreshListener = group.mListener;
                    if (refreshListener != null) {
                        // The group's refresh listener is cast to this class. Removing the
                        // runnable before posting it means several clicks before the handler runs
                        // cause a single refresh.
                        SettingsLayoutFragment fragment = (SettingsLayoutFragment) refreshListener;
                        fragment.refreshViewHandler.removeCallbacks(fragment.mRefreshViewRunnable);
                        fragment.refreshViewHandler.post(fragment.mRefreshViewRunnable);
                    }
                }
            }
            return;
        }

        boolean isSwitch = (clickedNode instanceof Switch) || (clickedNode instanceof SwitchWithHiddenToggle);
        if (isSwitch) {
            // switch view type
            if (row.mViewType == LayoutRow.VIEW_TYPE_SWITCH) {
                Switch switchNode = (Switch) clickedNode;
                if (listener != null) {
                    listener.onSwitchClicked(switchNode);
                }
            }
            // switch with hidden toggle view type
            if (row.mViewType == LayoutRow.VIEW_TYPE_SWITCH_WITH_HIDDEN_TOGGLE) {
                SwitchWithHiddenToggle switchNode = (SwitchWithHiddenToggle) clickedNode;
                if (listener != null) {
                    listener.onSwitchClicked(switchNode);
                }
            }
            return;
        }

        if (clickedNode instanceof Status) {
            Status statusNode = (Status) clickedNode;
            if (listener != null) {
                listener.onStatusClicked(statusNode);
            }
            return;
        }

        // action clicked
        Action actionNode = null;
        if (clickedNode instanceof Action) {
            Action nodeInstance = (Action) clickedNode;
            // An action id of -1 is never reported to the listener.
            if (nodeInstance.mActionId != -1) {
                actionNode = nodeInstance;
            }
        }

        if (actionNode != null && listener != null) {
            listener.onActionClicked(actionNode);
        }
    }

    /**
     * Stores the grid's current position in the cursor, rebuilds the rows, hands them to the
     * adapter with animations off, then selects the cursor's stored index. It is skipped when the
     * post runs while the fragment is not resumed.
     */
    public final Runnable mRefreshViewRunnable = new Runnable() {
        @Override
        public final void run() {
            if (SettingsLayoutFragment.this.isResumed()) {
                int selectedIndex = SettingsLayoutFragment.this.mListView.getSelectedPosition();
                SettingsLayoutFragment.this.mLayout.mNavigationCursor.mSelectedIndex = selectedIndex;
                SettingsLayoutFragment.this.mLayout.updateLayoutRows();

                SettingsLayoutFragment.this.mAdapter.mLayoutRows = SettingsLayoutFragment.this.mLayout.mLayoutRows;
                SettingsLayoutFragment.this.mAdapter.mNoAnimateMode = true;
                SettingsLayoutFragment.this.mAdapter.notifyDataSetChanged();

                SettingsLayoutFragment.this.mListView.setSelectedPositionSmooth(SettingsLayoutFragment.this.mLayout.mNavigationCursor.mSelectedIndex);
            }
        }
    };

    /**
     * Handles any logic that needs to take place after item focus.
     */
    public final SettingsLayoutAdapter.OnFocusListener mLayoutViewOnFocus = new SettingsLayoutAdapter.OnFocusListener() {
        @Override
        public final void onActionFocused(LayoutRow row) {
            // Runs after the debounce delay, so the resumed state is checked when it runs rather
            // than when focus moved. It updates the details pane, then passes the focus to an
            // activity that is an OnFocusListener.
            Runnable pending = () -> {
                if (!isResumed()) {
                    return;
                }
                setLayoutRowDetailsPane(row);
                if (!(getActivity() instanceof SettingsLayoutAdapter.OnFocusListener)) {
                    return;
                }
                ((SettingsLayoutAdapter.OnFocusListener) getActivity()).onActionFocused(row);
            };
            // restart the debounce timer with the latest focus change
            mDetailsPaneDebouncer.debounce(pending);
        }
    };

    /**
     * Row click listener handed to the adapter; it does nothing by itself.
     */
    public final SettingsLayoutAdapter.Listener mLayoutViewRowClicked = new SettingsLayoutAdapter.Listener() {};

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity();
        mIsMMThemeSupported = DeviceCapability.isMMThemeSupported(mContext);
        Bundle source = (savedInstanceState != null) ? savedInstanceState : getArguments();

        mTitle = source.getString("title");
        mBreadcrumb = source.getString("breadcrumb");
        mDescription = source.getString("description");
        mIconUri = source.getParcelable("iconUri");
        mIconBitmap = source.getParcelable("iconBitmap");
        mIconBackgroundColor = source.getInt("iconBackground", 0);
        mName = source.getString("name");
        mSelectedIndex = source.getInt("selectedIndex", -1);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        int res = ThemeUtils.getResourceFromAttr(R.attr.fragment_settings, mContext);
        View root = inflater.inflate(res, container, false);

        View headerLayout = root.findViewById(R.id.header_layout);
        // The header bar is optional; without one, updateHeader returns early.
        root.setTag(R.id.header_layout, headerLayout);
        if (headerLayout != null) {
            ImageButton backBtn = headerLayout.findViewById(R.id.sl_header_layout_icon);
            backBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    // The back button behaves like the system back key; it does nothing once the
                    // fragment is detached.
                    Activity activity = SettingsLayoutFragment.this.getActivity();
                    if (activity == null) {
                        return;
                    }
                    activity.onBackPressed();
                }
            });
        }
        
        View contentFragment = root.findViewById(R.id.content_fragment);
        
        ImageView iconView = contentFragment.findViewById(R.id.icon);
        iconView.setBackgroundColor(mIconBackgroundColor);

        if (mIcon != null) {
            iconView.setImageDrawable(mIcon);
        } else if (mIconBitmap != null) {
            iconView.setImageBitmap(mIconBitmap);
        } else if (mIconUri != null) {
            iconView.setVisibility(View.INVISIBLE);
        } else {
            iconView.setVisibility(View.GONE);
        }

        contentFragment.setTag(R.id.icon, iconView);

        TextView titleView = contentFragment.findViewById(R.id.left_pane_title);
        titleView.setText(mTitle);
        contentFragment.setTag(R.id.left_pane_title, titleView);

        root.setTag(R.id.content_fragment, contentFragment);

        // The action section is either the grid itself or a container holding R.id.list. Only in
        // the container case are the fixed alignment and the selector scroll listener set up.
        View actionFragment = root.findViewById(R.id.action_fragment);
        mAdapter = new SettingsLayoutAdapter(mContext,
                mLayoutViewRowClicked, mLayoutViewOnFocus, mOnClickListener, mRightIconClickListener);

        mAdapter.mDetailsContainerViewId = R.id.detail_fragment;
        // The adapter shares the layout's list object; after each rebuild it is reassigned.
        mAdapter.mLayoutRows = mLayout.mLayoutRows;

        if (actionFragment instanceof VerticalGridView) {
            mListView = (VerticalGridView) actionFragment;
        } else {
            mListView = actionFragment.findViewById(R.id.list);
            if (mListView == null) {
                throw new IllegalArgumentException("No ListView exists.");
            }

            // Non-MM theme: the alignment is pinned to a pixel offset from the top, with
            // percentage alignment disabled.
            if (!mIsMMThemeSupported) {
                // 128dp becomes pixels for this display; at density 2.0 this is
                // 256 px. The selected row is kept at this fixed offset instead of a percentage,
                // and the selector listener probes the same offset.
                int pxFromDp = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 128,
                        getResources().getDisplayMetrics());

                mListView.setWindowAlignmentOffset(pxFromDp);
                mListView.setWindowAlignmentOffsetPercent(VerticalGridView.WINDOW_ALIGN_OFFSET_PERCENT_DISABLED);
                mListView.setWindowAlignment(VerticalGridView.WINDOW_ALIGN_NO_EDGE);
                mListView.setItemAlignmentOffsetPercent(VerticalGridView.ITEM_ALIGN_OFFSET_PERCENT_DISABLED);
            }

            View selectorView = actionFragment.findViewById(R.id.selector);
            // Snap-on-scroll is installed only when the layout has a selector view.
            if (selectorView != null) {
                mListView.addOnScrollListener(
                        new SelectorScrollListener(this, mListView));
            }
        }

        mListView.requestFocusFromTouch();
        mListView.setAdapter(mAdapter);

        Resources resources=getResources();
        TypedValue textColorValue = new TypedValue();
        // Resolves theme colors, following references, and passes them to the color transform with
        // the ids of the text and icon views that are recolored as focus moves.
        mContext.getTheme().resolveAttribute(R.attr.sl_text_color, textColorValue, true);
        int textColor = textColorValue.data;
        TypedValue highlightTextColorValue = new TypedValue();
        mContext.getTheme().resolveAttribute(R.attr.sl_selection_color, highlightTextColorValue, true);
        int highlightTextColor = highlightTextColorValue.data;
        int[] textViewIds = { R.id.action_title, R.id.action_description, R.id.action_switch };
        int normalIconColor=resources.getColor(R.color.sl_unfocused_list_image_color);
        int selectedIconColor=resources.getColor(R.color.sl_focused_list_image_color);
        int[] selectedIconViewIds= { R.id.right_icon,R.id.action_checkmark };

        mListView.setLayoutTransform(new SettingsLayoutNodeColorTransform(
                textColor, highlightTextColor, textViewIds, normalIconColor, selectedIconColor, selectedIconViewIds));

        mStickyHeaderDecoration = new StickyHeaderDecoration(mAdapter);

        // The MM theme draws dividers from a themed drawable; otherwise headers stick to the top
        // while scrolling.
        if (mIsMMThemeSupported) {
            int dividerDrawable = ThemeUtils.getResourceFromAttr(R.attr.list_divider, mContext);
            mListView.addItemDecoration(new DividerItemDecoration(dividerDrawable, mContext));
        } else {
            mListView.addItemDecoration(mStickyHeaderDecoration);
        }

        // The initial selection is the restored index when it is in range, else the cursor's own;
        // for example, a saved 5 with only 3 rows falls back to the cursor's index.
        int selectedIndex = mLayout.mNavigationCursor.mSelectedIndex;
        if (mSelectedIndex >= 0 && mSelectedIndex < mLayout.mLayoutRows.size()) {
            selectedIndex = mSelectedIndex;
        }

        mListView.setSelectedPositionSmooth(selectedIndex);

        // For accessibility services, adds a remote-control usage hint, names the list by the
        // current header's title, and reports it as a one-column, non-hierarchical collection of
        // all adapter rows.
        mListView.setAccessibilityDelegate(new View.AccessibilityDelegate() {
            @Override
            public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfo info) {
                super.onInitializeAccessibilityNodeInfo(host, info);
                Context context = host.getContext();
                if (context != null) {
                    Resources resources = context.getResources();
                    if (resources != null) {
                        info.getExtras().putString(
                                "com.amazon.accessibility.usageHint.remote",
                                resources.getString(R.string.settings_vertical_list_usage_hint_remote_text));
                    }
                }
                // The header title wins over the plain title when set; this matches updateHeader.
                Layout.Appearance cursorAppearance = mLayout.mNavigationCursor.mAppearance;
                String headerTitle = cursorAppearance.mHeaderTitle == null
                        ? cursorAppearance.mTitle : cursorAppearance.mHeaderTitle;
                info.setContentDescription(headerTitle);
                info.setCollectionInfo(AccessibilityNodeInfo.CollectionInfo.obtain(
                        mAdapter.getItemCount(),
                        1,
                        false));
            }
        });

        // Tags are stored so that later code can find the list and selector through the section
        // views.
        actionFragment.setTag(R.id.list, mListView);
        View selectorView = actionFragment.findViewById(R.id.selector);
        actionFragment.setTag(R.id.selector, selectorView);

        root.setTag(R.id.action_fragment, actionFragment);
        return root;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Detaches the adapter from the grid when the view goes away.
        mListView.setAdapter(null);
    }

    @Override
    public void onResume() {
        super.onResume();
        // isResumed() is already true here, so the pane is filled for the current selection.
        refreshDetailsPane();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putString("title", mTitle);
        outState.putString("breadcrumb", mBreadcrumb);
        outState.putString("description", mDescription);
        outState.putParcelable("iconUri", mIconUri);
        outState.putParcelable("iconBitmap", mIconBitmap);
        outState.putInt("iconBackground", mIconBackgroundColor);
        // Saves the live grid selection, or -1 when there is no view; onCreate reads it back as
        // mSelectedIndex.
        outState.putInt("selectedIndex",
                mListView != null ? mListView.getSelectedPosition() : -1);
        outState.putString("name", mName);
    }

    @Override
    public void onStop() {
        super.onStop();
        // drop any pending details pane update
        CountDownTimer debounceTimer = mDetailsPaneDebouncer.debounceTimer;
        if (debounceTimer != null) {
            debounceTimer.cancel();
            mDetailsPaneDebouncer.debounceTimer = null;
        }
        mDetailsPaneDebouncer.pendingRunnable = null;
    }

    /**
     * Sets the details pane to show details for the appropriate item in a LayoutRow.
     */
    public final void setLayoutRowDetailsPane(LayoutRow row) {
        LayoutTreeNode node = row.mNode;
        Fragment fragment = null;

        if (node instanceof SelectionGroup) {
            SelectionGroup selectionGroup = (SelectionGroup) node;
            DetailsProvider[] providers = selectionGroup.mDetailsProvider;
            int index = row.mSelectionIndex;
            if (providers[index] != null) {
                DetailsProvider provider = providers[index];
                fragment = provider.createFragment(selectionGroup,
                        selectionGroup.mId[index]);
            }
        } else {
            DetailsProvider provider = node.mDetailsProvider;
            if (provider != null) {
                fragment = provider.createFragment(node, node.getId());
            }
        }

        mDetailsFragment = fragment;
        if (fragment == null) {
            mDetailsFragment = new NoOpDetailsFragment();
        }

        if (mIsMMThemeSupported) return;

        FragmentManager fragmentManager = getChildFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.setCustomAnimations(R.animator.details_pane_in, 0);
        transaction.replace(R.id.detail_fragment, mDetailsFragment)
            .commit();
    }

    /**
     * Fills the header bar from the current cursor: the title, falling back like the accessibility
     * name, and an optional header details fragment. It returns early before the view exists or
     * when the layout has no header bar.
     */
    public final void updateHeader() {
        View fragmentView = getView();
        if (fragmentView == null) return;

        View headerLayout = (View) fragmentView.getTag(R.id.header_layout);
        if (headerLayout == null) return;

        Layout.Header header = mLayout.mNavigationCursor;

        TextView titleText = headerLayout.findViewById(R.id.sl_header_layout_text);
        Layout.Appearance appearance = header.mAppearance;
        String headerTitle = appearance.mHeaderTitle == null ? appearance.mTitle : appearance.mHeaderTitle;
        titleText.setText(headerTitle);

        View headerDetails = headerLayout.findViewById(R.id.header_details_pane_fragment);
        DetailsProvider provider = header.mDetailsProvider;
        Fragment headerFragment = null;
        if (provider != null) {
            headerFragment = provider.createFragment(header, header.mNodeId);
        }

        // Without a header fragment the whole container around the details slot is hidden; it is
        // made visible again when a later header has one.
        if (headerFragment == null) {
            View containerView = (View) headerDetails.getParent();
            containerView.setVisibility(View.GONE);
        } else {
            View containerView = (View) headerDetails.getParent();
            containerView.setVisibility(View.VISIBLE);

            FragmentManager fragmentManager = getChildFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.setCustomAnimations(R.animator.details_pane_in, 0);
            transaction.replace(R.id.header_details_pane_fragment, headerFragment).commit();
        }

        View reloadBtn = headerLayout.findViewById(R.id.sl_header_reload_btn);
        // Clears the reload button's click handler and hides the reload button and the loading
        // dots.
        reloadBtn.setOnClickListener(null);

        if (mLayout != null) {
            View fragmentView2 = getView();
            if (fragmentView2 != null) {
                View headerLayout2 = (View) fragmentView2.getTag(R.id.header_layout);
                if (headerLayout2 != null) {
                    View loadingView = headerLayout2.findViewById(R.id.sl_header_loading_dots);
                    View reloadBtn2 = headerLayout2.findViewById(R.id.sl_header_reload_btn);
                    loadingView.setVisibility(View.GONE);
                    reloadBtn2.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Refreshes the header and the list, and restores the selection of the current header.
     */
    public final void updateViews() {
        mStickyHeaderDecoration.mHeaderCache.clear();
        updateHeader();
        mAdapter.mLayoutRows = mLayout.mLayoutRows;
        mAdapter.notifyDataSetChanged();

        mListView.setSelectedPosition(mLayout.mNavigationCursor.mSelectedIndex);
        mListView.sendAccessibilityEvent(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        // getView() already returns the new view here, so the header bar can be filled.
        updateHeader();

        // mOnViewCreatedListener must be set before the view is created, or this throws
        // NullPointerException. The activity hands a "scrollTo" extra on after 800 ms.
        mOnViewCreatedListener.onViewCreated();
    }

    /** Scrolls to the item by name specified in scrollTo, if valid */
    public final void scrollToItem(String name) {
        if (mLayout == null) {
            return;
        }
        name = name.toLowerCase();
        int selectedIndex = -1;
        int currentIndex = -1;
        for (LayoutTreeNode node : mLayout.mNavigationCursor.mChildren) {
            boolean found = false;
            if (node instanceof LayoutGetter) {
                LayoutGetter getter = (LayoutGetter) node;
                for (LayoutTreeNode item : Layout.flattenLayoutGetter(getter)) {
                    currentIndex++;
                    Layout.Appearance appearance = item.getAppearance();
                    if (appearance != null) {
                        String title = appearance.mTitle;
                        // A match inside a getter stops counting at that item, so currentIndex is
                        // that item's position.
                        if (title != null && name.equals(title.toLowerCase())) {
                            found = true;
                            break;
                        }
                    }
                }
            } else {
                currentIndex++;
                Layout.Appearance appearance = node.getAppearance();
                // Outside getters, the appearance title is preferred, and the node's own title is
                // used only when no appearance title exists.
                if (appearance != null && appearance.mTitle != null) {
                    found = name.equals(appearance.mTitle.toLowerCase());
                } else if (node.getTitle() != null) {
                    found = name.equals(node.getTitle().toLowerCase());
                }
            }
            if (found) {
                selectedIndex = currentIndex;
                break;
            }
        }
        if (selectedIndex >= 0) {
            mListView.setSelectedPositionSmooth(selectedIndex);
        }
    }
}
