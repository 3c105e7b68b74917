/*
 * Draws one header view over a RecyclerView list and keeps it pinned to the top edge. getHeader
 * inflates the sticky_header layout on first use, titles it from the parent layout node of the row
 * at the given position, measures and lays it out by hand, and caches it. getItemOffsets and
 * onDrawOver then reuse that cached holder: the first reserves space above adapter row 0, and the
 * second paints the header over the first visible child and over row 0. The adapter passed in must
 * be a SettingsLayoutAdapter, because getHeader casts it to one.
 */
package com.amazon.tv.settingslib.decoration;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.amazon.tv.settingslib.Layout;
import com.amazon.tv.settingslib.SettingsLayoutAdapter;
import com.amazon.whasettings.R;

import java.util.HashMap;

public final class StickyHeaderDecoration extends RecyclerView.ItemDecoration {
    /**
     * Stored as the marker interface but cast back to SettingsLayoutAdapter in getHeader to reach
     * its inflater and rows.
     */
    public final StickyHeaderAdapter mAdapter;
    /**
     * Header holders keyed by header id; with the fixed id 0 it holds at most one entry, which is
     * created on first use and never cleared.
     */
    public final HashMap<Long, RecyclerView.ViewHolder> mHeaderCache;

    public StickyHeaderDecoration(SettingsLayoutAdapter adapter) {
        this.mAdapter = adapter;
        this.mHeaderCache = new HashMap<>();
    }

    /**
     * The title comes from the position passed on the first call, so later calls with other
     * positions get the same view and the same text.
     */
    public final RecyclerView.ViewHolder getHeader(RecyclerView parent, int position) {
        StickyHeaderAdapter stickyAdapter = this.mAdapter;
        stickyAdapter.getClass();
        // All rows share a single header id, so one header view is cached.
        Long headerId = 0L;
        if (this.mHeaderCache.containsKey(headerId)) {
            return this.mHeaderCache.get(headerId);
        } else {
            SettingsLayoutAdapter adapter = (SettingsLayoutAdapter) stickyAdapter;
            View header = adapter.mInflater.inflate(R.layout.sticky_header, parent, false);
            SettingsLayoutAdapter.HeaderViewHolder headerViewHolder = new SettingsLayoutAdapter.HeaderViewHolder(header);
            // A Layout.Header parent supplies its header title, falling back to its plain title
            // when that is null; any other parent supplies its plain title.
            Layout.LayoutTreeNode parentNode = adapter.mLayoutRows.get(position).mNode.mParent;
            String headerText;
            if (parentNode instanceof Layout.Header) {
                Layout.Appearance appearance = ((Layout.Header) parentNode).mAppearance;
                headerText = appearance.mHeaderTitle;
                if (headerText == null) {
                    headerText = appearance.mTitle;
                }
            } else {
                headerText = parentNode.mAppearance.mTitle;
            }
            headerViewHolder.header.setText(headerText);
            // The header is never attached to the RecyclerView, so nothing else measures or lays
            // it out; without these steps its height would stay 0 and no space would be reserved.
            int widthSpec = View.MeasureSpec.makeMeasureSpec(parent.getWidth(), View.MeasureSpec.EXACTLY);
            int heightSpec = View.MeasureSpec.makeMeasureSpec(parent.getHeight(), View.MeasureSpec.UNSPECIFIED);
            // getChildMeasureSpec removes the padding, e.g. a 1920 px wide list with 48 px padding
            // on each side gives a 1824 px header when its layout width is match_parent; the
            // unspecified height lets it take the height it wants.
            int childWidthSpec = ViewGroup.getChildMeasureSpec(widthSpec, parent.getPaddingLeft() + parent.getPaddingRight(), header.getLayoutParams().width);
            int childHeightSpec = ViewGroup.getChildMeasureSpec(heightSpec, parent.getPaddingTop() + parent.getPaddingBottom(), header.getLayoutParams().height);
            header.measure(childWidthSpec, childHeightSpec);
            // Laying it out at the origin sets its bounds, so itemView.getHeight() returns the
            // measured height from here on.
            header.layout(0, 0, header.getMeasuredWidth(), header.getMeasuredHeight());
            this.mHeaderCache.put(headerId, headerViewHolder);
            return headerViewHolder;
        }
    }

    @Override
    public final void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        parent.getClass();
        // NO_POSITION means the view has no adapter position, and such views get a zero
        // offset.
        int pos = parent.getChildAdapterPosition(view);
        int height = 0;
        if (pos != RecyclerView.NO_POSITION) {
            boolean isHeader;
            // Only adapter row 0 is pushed down, e.g. by 40 px for a 40 px header, which leaves
            // room to draw the header above it.
            if (pos == 0) {
                isHeader = true;
            } else {
                StickyHeaderAdapter adapter = this.mAdapter;
                adapter.getClass();
                isHeader = false;
            }
            if (isHeader) {
                RecyclerView.ViewHolder header = this.getHeader(parent, pos);
                height = header.itemView.getHeight();
            }
        }
        outRect.set(0, height, 0, 0);
    }

    @Override
    public final void onDrawOver(Canvas c, RecyclerView parent) {
        int count = parent.getChildCount();
        // The first visible child always gets the header drawn; later children get it only when
        // they are adapter row 0.
        for (int i = 0; i < count; ++i) {
            View child = parent.getChildAt(i);
            int pos = parent.getChildAdapterPosition(child);
            if (pos != RecyclerView.NO_POSITION) {
                boolean isHeader;
                StickyHeaderAdapter adapter = this.mAdapter;
                if (i != 0) {
                    if (pos == 0) {
                        isHeader = true;
                    } else {
                        adapter.getClass();
                        isHeader = false;
                    }
                    if (!isHeader) {
                        continue;
                    }
                }
                RecyclerView.ViewHolder header = this.getHeader(parent, pos);
                View headerView = header.itemView;
                // save and restore bracket the translate so the offset does not carry into later
                // drawing on the same canvas.
                c.save();
                int left = child.getLeft();
                int height = headerView.getHeight();
                // The header sits directly above its child: a child at y 100 with a 40 px header
                // gives top 60.
                int top = (int) child.getY() - height;
                // For the first visible child, a negative top is raised to 0: that child at y 25
                // with a 40 px header gives -15, which becomes 0.
                if (i == 0) {
                    int childCount = parent.getChildCount();
                    adapter.getClass();
                    for (int j = 1; j < childCount; ++j) {
                        parent.getChildAdapterPosition(parent.getChildAt(j));
                    }
                    // Keep the first header pinned to the top edge.
                    top = Math.max(0, top);
                }
                c.translate(left, top);
                headerView.setTranslationX(left);
                headerView.setTranslationY(top);
                headerView.draw(c);
                c.restore();
            }
        }
    }
}
