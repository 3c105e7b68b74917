/*
 * Extends the leanback vertical grid so that a caller-supplied transform restyles each attached
 * child. The transform runs after every layout pass and every selection change, and it is told
 * whether that child's adapter position equals the selected position. Only children currently
 * attached to the grid are visited.
 */
package com.amazon.tv.leanback.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.leanback.widget.OnChildViewHolderSelectedListener;
import androidx.recyclerview.widget.RecyclerView;

/**
 * The leanback VerticalGridView with a layout transform: after each layout and each selection
 * change, the transform is applied to every child, telling it whether it is the selected one.
 */
public class VerticalGridView extends androidx.leanback.widget.VerticalGridView {
    public interface LayoutTransform {
        void transform(View child, boolean selected);
    }

    private LayoutTransform mLayoutTransform;

    public VerticalGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setLayoutTransform(LayoutTransform transform) {
        // The selection listener is registered only while the field is still null. Repeated calls
        // with non-null transforms therefore do not stack listeners. The listener reads the field
        // each time, so it always uses the latest transform.
        if (mLayoutTransform == null) {
            addOnChildViewHolderSelectedListener(new OnChildViewHolderSelectedListener() {
                @Override
                public void onChildViewHolderSelected(RecyclerView parent,
                        RecyclerView.ViewHolder child, int position, int subposition) {
                    applyLayoutTransform();
                }
            });
        }
        mLayoutTransform = transform;
        // The transform is applied at once, so already laid-out children take the new transform
        // without waiting for the next layout.
        applyLayoutTransform();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // super positions the children first, so the transform sees their final layout and can
        // override what layout set.
        super.onLayout(changed, l, t, r, b);
        applyLayoutTransform();
    }

    private void applyLayoutTransform() {
        if (mLayoutTransform == null) {
            return;
        }
        int selected = getSelectedPosition();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // getChildAdapterPosition gives RecyclerView.NO_POSITION for a child that has no
            // adapter position. Such a child counts as selected only if the selected position is
            // also NO_POSITION.
            mLayoutTransform.transform(child, getChildAdapterPosition(child) == selected);
        }
    }
}
