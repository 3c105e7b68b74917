/*
 * Adapts the flat list of LayoutRow objects to a single inflated row layout. Each row class
 * reports its own view type, but all of them inflate the same layout. Binding derives every
 * visible state from the row each time and re-attaches the click, right-icon and focus handlers
 * for that row. A recycled view therefore never keeps the previous row's state. The file also
 * declares the sticky-header holder and the listener interfaces that the activity and fragment
 * supply.
 */
package com.amazon.tv.settingslib;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.amazon.tv.settingslib.Layout.Header;
import com.amazon.tv.settingslib.Layout.LayoutRow;
import com.amazon.tv.settingslib.Layout.SelectionGroup;
import com.amazon.tv.settingslib.decoration.StickyHeaderAdapter;
import com.amazon.whasettings.R;

import java.util.ArrayList;

/**
 * Binds the rows of the layout's navigation cursor: title, a description (a header's chosen
 * item), a check mark on the chosen item of a selection group and an arrow on headers. A disabled
 * row is dimmed. Focus and clicks go to the listeners the settings fragment hands in.
 */
public final class SettingsLayoutAdapter extends RecyclerView.Adapter<SettingsLayoutAdapter.RowViewHolder>
        implements StickyHeaderAdapter<SettingsLayoutAdapter.HeaderViewHolder> {

    public interface ClickEventListener {
        void onActionClickEventReceived(LayoutRow row);
    }

    public interface OnFocusListener {
        void onActionFocused(LayoutRow row);
    }

    public interface Listener {
    }

    public static final class HeaderViewHolder extends RecyclerView.ViewHolder {
        public final TextView header;

        public HeaderViewHolder(View view) {
            super(view);
            // The header layout's root view must itself be a TextView, or this cast throws.
            header = (TextView) view;
        }
    }

    public static final class RowViewHolder extends RecyclerView.ViewHolder {
        final TextView title;
        final TextView description;
        final View checkmark;
        final View rightIcon;

        RowViewHolder(View view) {
            super(view);
            // The row layout must contain all four ids; findViewById returns null for a missing
            // one, and binding would then throw.
            title = view.findViewById(R.id.action_title);
            description = view.findViewById(R.id.action_description);
            checkmark = view.findViewById(R.id.action_checkmark);
            rightIcon = view.findViewById(R.id.right_icon);
        }
    }

    public final LayoutInflater mInflater;
    public final Listener mListener;
    public final OnFocusListener mOnFocusListener;
    public final ClickEventListener mOnClickListener;
    public final ClickEventListener mRightIconClickListener;
    /**
     * Starts as an empty list, so the adapter shows zero rows until this field is reassigned.
     */
    public ArrayList<LayoutRow> mLayoutRows = new ArrayList<>();
    public int mDetailsContainerViewId;
    /** Set for a rebuild that should not animate; the rows have no animations of their own. */
    public boolean mNoAnimateMode;

    public SettingsLayoutAdapter(Context context, Listener listener, OnFocusListener onFocusListener,
                                 ClickEventListener onClickListener,
                                 ClickEventListener rightIconClickListener) {
        mInflater = LayoutInflater.from(context);
        mListener = listener;
        mOnFocusListener = onFocusListener;
        mOnClickListener = onClickListener;
        mRightIconClickListener = rightIconClickListener;
    }

    /** Every kind of row takes clicks through the click listener. */
    public static boolean isClickListenerSupported(LayoutRow row, boolean isMMThemeSupported) {
        return true;
    }

    @Override
    public int getItemCount() {
        return mLayoutRows.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Returns one of the LayoutRow view-type constants, 0 to 5.
        return mLayoutRows.get(position).mViewType;
    }

    @Override
    public RowViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is ignored, and every row inflates settings_layout_row. Passing false for
        // attachToRoot leaves adding the view to RecyclerView.
        return new RowViewHolder(mInflater.inflate(R.layout.settings_layout_row, parent, false));
    }

    @Override
    public void onBindViewHolder(RowViewHolder holder, int position) {
        final LayoutRow row = mLayoutRows.get(position);
        holder.title.setText(row.getTitle());
        // Reset to null on every bind, so a recycled holder does not keep a previous header's
        // description.
        String description = null;
        if (row.mNode instanceof Header) {
            SelectionGroup group = ((Header) row.mNode).mSelectionGroup;
            // A header whose group has nothing chosen (index -1) shows no description; chosen
            // index 1 of titles {Off, On} shows On.
            if (group != null && group.mSelectedIndex >= 0) {
                description = group.mTitle[group.mSelectedIndex];
            }
        }
        holder.description.setText(description);
        // GONE removes the line from layout, so rows without a description reserve no space for
        // it.
        holder.description.setVisibility(description == null ? View.GONE : View.VISIBLE);
        // A group row is checked when the group's chosen index equals this row's item index; for
        // every other node class it is false.
        boolean checked = row.mNode instanceof SelectionGroup
                && ((SelectionGroup) row.mNode).mSelectedIndex == row.mSelectionIndex;
        // INVISIBLE keeps the check mark's space, so unchecked rows keep the same layout as the
        // checked one.
        holder.checkmark.setVisibility(checked ? View.VISIBLE : View.INVISIBLE);
        holder.rightIcon.setVisibility(row.mNode instanceof Header ? View.VISIBLE : View.GONE);
        // Disabled rows are only dimmed to 40% opacity; their click and focus listeners are still
        // installed below.
        holder.itemView.setAlpha(row.mEnabled.mState ? 1f : 0.4f);

        // Each lambda captures this row, so the listeners are replaced on every bind to follow the
        // holder's current row.
        holder.itemView.setOnClickListener(v -> mOnClickListener.onActionClickEventReceived(row));
        holder.rightIcon.setOnClickListener(v -> mRightIconClickListener.onActionClickEventReceived(row));
        // Only gaining focus is reported; losing focus does nothing.
        holder.itemView.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                mOnFocusListener.onActionFocused(row);
            }
        });
    }
}
