/*
 * Holds per-axis window alignment settings and turns an item position into the scroll offset that
 * places the item on the alignment line, kept within the content edges. The facet creates one
 * WindowAlignmentDef. Callers set that definition's public fields (size, paddings, edges, flags,
 * offset, percent) and then call getSystemScrollPos. That method finds the alignment line from the
 * offset and percent, mirrored when mReversedFlow is set. It then either pins the view to the min
 * or max edge or returns the position minus that line.
 */
package com.amazon.tv.leanback.widget;

import androidx.leanback.widget.BaseGridView;

public final class WindowAlignmentFacet {
    /**
     * Holds exactly one definition, filled in the constructor, so its only entry is never null.
     */
    public final WindowAlignmentDef[] mAlignmentDefs;

    public WindowAlignmentFacet() {
        WindowAlignmentDef[] alignmentDefs = new WindowAlignmentDef[1];
        for (int i = 0; i <= 0; i++) {
            alignmentDefs[i] = new WindowAlignmentDef();
        }
        this.mAlignmentDefs = alignmentDefs;
    }

    public static class WindowAlignmentDef {
        /**
         * Integer.MAX_VALUE here and Integer.MIN_VALUE in mMinEdge mark an edge as unknown, and
         * getSystemScrollPos never snaps to an unknown edge.
         */
        public int mMaxEdge = Integer.MAX_VALUE;
        public int mMaxScroll;
        public int mMinEdge = Integer.MIN_VALUE;
        public int mMinScroll;
        public int mPaddingHigh;
        public int mPaddingLow;
        public boolean mReversedFlow;
        public float mScrollCenter = Integer.MIN_VALUE;
        public int mSize;
        public int mWindowAlignment = BaseGridView.WINDOW_ALIGN_BOTH_EDGE;
        public int mWindowAlignmentOffset = 0;
        public float mWindowAlignmentOffsetPercent = 50.0f;

        /**
         * Computes the scroll position for the given position, snapping to the min or max edge
         * when the alignment flags allow it and the position is close enough to that edge.
         */
        public final int getSystemScrollPos(int scrollPos, boolean isAtMin, boolean isAtMax) {
            int alignment;
            int base;
            if (!this.mReversedFlow) {
                alignment = this.mWindowAlignmentOffset;
                // A negative offset counts back from the far end of the window, so size 1000 with
                // offset -100 gives 900 before padding is taken off.
                base = alignment >= 0 ? alignment - this.mPaddingLow : (this.mSize + alignment) - this.mPaddingLow;
                if (this.mWindowAlignmentOffsetPercent != BaseGridView.WINDOW_ALIGN_OFFSET_PERCENT_DISABLED) {
                    alignment = base + ((int) ((this.mSize * this.mWindowAlignmentOffsetPercent) / 100.0f));
                } else {
                    alignment = base;
                }
            } else {
                int offset = this.mWindowAlignmentOffset;
                // Reversed flow mirrors the offset so it is measured from the high end, and the
                // percent part is subtracted instead of added.
                base = offset >= 0 ? (this.mSize - offset) - this.mPaddingLow : (-offset) - this.mPaddingLow;
                if (this.mWindowAlignmentOffsetPercent != BaseGridView.WINDOW_ALIGN_OFFSET_PERCENT_DISABLED) {
                    alignment = base - ((int) ((this.mSize * this.mWindowAlignmentOffsetPercent) / 100.0f));
                } else {
                    alignment = base;
                }
            }
            base = this.mSize - this.mPaddingLow;
            int clientSize = base - this.mPaddingHigh;
            // Distance from the alignment line to the high end of the client area, used as the
            // threshold for snapping to the max edge.
            int itemSize = clientSize - alignment;
            boolean minEdgeUnset = this.mMinEdge == Integer.MIN_VALUE;
            boolean maxEdgeUnset = this.mMaxEdge == Integer.MAX_VALUE;
            // When both edges are known, both-edge alignment is on and the whole content fits in
            // the client area, the view is pinned to one edge whatever scrollPos is.
            if ((minEdgeUnset || maxEdgeUnset || (this.mWindowAlignment & BaseGridView.WINDOW_ALIGN_BOTH_EDGE) != BaseGridView.WINDOW_ALIGN_BOTH_EDGE || this.mMaxEdge - this.mMinEdge > clientSize)) {
                if (!minEdgeUnset) {
                    if ((!this.mReversedFlow ? (this.mWindowAlignment & BaseGridView.WINDOW_ALIGN_LOW_EDGE) != 0 : (this.mWindowAlignment & BaseGridView.WINDOW_ALIGN_HIGH_EDGE) != 0)
                            && (isAtMin || scrollPos - this.mMinEdge <= alignment)) {
                        return this.mMinEdge - this.mPaddingLow;
                    }
                }
                if (!maxEdgeUnset) {
                    if ((!this.mReversedFlow ? (this.mWindowAlignment & BaseGridView.WINDOW_ALIGN_HIGH_EDGE) != 0 : (this.mWindowAlignment & BaseGridView.WINDOW_ALIGN_LOW_EDGE) != 0)
                            && (isAtMax || this.mMaxEdge - scrollPos <= itemSize)) {
                        return (this.mMaxEdge - this.mPaddingLow) - clientSize;
                    }
                }
                // Example: size 1000, no padding, offset 0 and percent 50 give alignment 500. With
                // edges 0 and 5000 and scrollPos 1200, neither snap applies, so 700 is returned.
                return scrollPos - alignment - this.mPaddingLow;
            } else if (this.mReversedFlow) {
                return (this.mMaxEdge - this.mPaddingLow) - clientSize;
            } else {
                return this.mMinEdge - this.mPaddingLow;
            }
        }

        @Override
        public final String toString() {
            return "center: " + this.mScrollCenter + " min:" + this.mMinEdge + " max:" + this.mMaxEdge;
        }
    }
}
