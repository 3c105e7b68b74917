package com.amazon.tv.carousel.view;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewParent;

import com.amazon.sics.IFileIdentifier;
import com.amazon.sics.ISicsImage;
import com.amazon.sics.SicsOperationProgress;
import com.amazon.tv.LauncherLibrarySettings;
import com.amazon.tv.carousel.CoverItemProvider;
import com.amazon.tv.carousel.OnCategoryChangeListener;
import com.amazon.tv.carousel.PagingView;
import com.amazon.tv.carousel.RegionOfInterest;
import com.amazon.tv.carousel.RegionOfInterestListener;
import com.amazon.tv.carousel.adapter.CarouselAdapter;
import com.amazon.tv.carousel.adapter.CarouselAdapter1D;
import com.amazon.tv.sics.ImageManager;
import com.amazon.tv.sics.SICSCachingPolicy;
import com.amazon.tv.util.Utils;

/**
 * A CarouselView1D that pages images in and out of memory as the view scrolls.
 */
public class PagingCarouselView extends CarouselView1D implements
        PagingView, RegionOfInterestListener, CoverLoadPolicy {

    private static final String TAG =  PagingCarouselView.class.getSimpleName();
    protected OnCategoryChangeListener mCategoryChangeListener = null;
    private SICSCachingPolicy mSics;
    private int mBufferImages = -1;
    private boolean mEnableSics = true;

    /**
     * Delay in milliseconds before checking that all visible images have been drawn.
     */
    private static final int CHECK_IMAGES_LOADED_DELAY = 10 * 1000;

    private boolean mAllImagesLoaded = false;
    private final Handler mHandler = new Handler();
    private final CheckImagesLoadedRunnable mCheckImagesLoadedRunnable =
        new CheckImagesLoadedRunnable();

    /**
     * Configuration flag to draw child images left-to-right when scrolling.
     */
    private boolean mLoadLeftToRight;

    /**
     * When a carousel is freshly displayed, real images may not be ready yet.  This
     * controls whether visible items pop in immediately or wait until their images
     * are loaded or a timeout is reached.
     */
    private enum PopIn {
        /**
         * All visible items have been displayed on the screen.  Nothing special here.
         */
        NONE,

        /**
         * Only display placeholder images until all real images are ready to pop in the
         * very first time onDraw is called, or the timeout is reached.
         */
        HIDE_UNTIL_ALL_VISIBLE_OR_TIMEOUT,

        /**
         * Display images immediately when ready.
         */
        IMMEDIATE;
    }

    /**
     * When loading child covers left-to-right, children at adapter positions below this
     * index may show their images.  Children at or after this index do not show them yet.
     */
    private int mLeftToRightLoadIndex;

    /**
     * Used internally to enable/disable images on the screen and retry in the event
     * that images don't become available.
     */
    private PopIn mPopIn;

    /**
     * Time in ms to wait for all visible items to load, before giving up and displaying whatever we
     * have.
     */
    private static final int POP_IN_DELAY = 500;

    private final class CheckImagesLoadedRunnable implements Runnable {
        /**
         * Tracks posting so onDraw removes the callback only when one is queued.
         */
        boolean mIsPending = false;

        @Override
        public final void run() {
            // Stops at the first visible cover whose image is not yet drawn, and then logs the
            // state of every visible item.
            boolean allDrawn = true;
            RegionOfInterest regionOfInterest = getRegionOfInterest();
            for (int i = regionOfInterest.first; i < regionOfInterest.second; ++i) {
                View child = getChildView(i);
                if ((child instanceof DecoratedCoverView)
                        && !((DecoratedCoverView) child).isImageDrawn()) {
                    allDrawn = false;
                    break;
                }
            }

            if (!allDrawn) {
                regionOfInterest = getRegionOfInterest();
                Log.w(TAG, String.format("Images not all drawn after %d seconds. regionOfInterest="
                        + "(%d %d) ltrIndex=%d consecutiveImagesLoaded=%d",
                        CHECK_IMAGES_LOADED_DELAY / 1000, regionOfInterest.first,
                        regionOfInterest.second, getLeftToRightLoadIndex(),
                        getConsecutiveImagesLoaded(regionOfInterest)));

                for (int i = regionOfInterest.first; i < regionOfInterest.second; ++i) {
                    View child = getChildView(i);
                    // Without an adapter the item is null and is logged as an unknown type.
                    Object item = (getAdapter() != null) ? getAdapter().getItem(i) : null;
                    if ((child instanceof DecoratedCoverView)
                            && item instanceof CoverItemProvider) {
                        CoverItemProvider coverItem = (CoverItemProvider) item;
                        DecoratedCoverView coverChild = (DecoratedCoverView) child;
                        String logMsgCurrentState = "n/a";
                        String logMsgRequestedState = "n/a";
                        // A stack has no single image file, so its states stay "n/a".
                        if (!coverItem.isStack()) {
                            IFileIdentifier fileIdentifier = Utils.getFileIdentifier(coverItem,
                                    ImageManager.UrlParams.FOR_CAROUSEL);
                            ISicsImage sicsImage = ImageManager.getInstance().
                                    getSicsImage(fileIdentifier);
                            if (sicsImage == null) {
                                logMsgCurrentState = "null";
                                logMsgRequestedState = "null";
                            } else {
                                logMsgCurrentState = sicsImage.
                                        getImageState(SicsOperationProgress.Current).toString();
                                logMsgRequestedState = sicsImage.
                                        getImageState(SicsOperationProgress.Request).toString();
                            }
                        }
                        Log.w(TAG, String.format("item %d: isStack=%b imageUrl=%s isImageLoaded=%b "
                                + "isImageDrawn=%b currentState=%s requestedState=%s",
                                i, coverItem.isStack(), coverItem.getImageUrl(),
                                coverChild.isImageLoaded(), coverChild.isImageDrawn(),
                                logMsgCurrentState, logMsgRequestedState));
                    } else {
                        Log.w(TAG, String.format("item %d: unknown item or view type", i));
                    }
                }
            }
            mIsPending = false;
        }
    };
    private final SpillRunnable mSpillRunnable = new SpillRunnable();
    private final WaitForPopInRunnable mWaitForPopInRunnable = new WaitForPopInRunnable();

    /**
     * States of mWaitForPopInRunnable.
     */
    private enum PopInRunnableStatus {
        INACTIVE, PENDING, FINISHED;
    }

    /**
     * The minimum number of consecutive views, starting from the first visible one, that need
     * to have their images loaded in order to pop in the visible views before all images
     * are loaded.
     *
     * Set to Integer.MAX_VALUE to disable this functionality.
     */
    private int mMinimumConsecutiveImages = Integer.MAX_VALUE;

    /**
     * Sets the minimum number of consecutive images to wait for before popping in.
     */
    public void setMinimumConsecutiveImages(int minimumConsecutiveImages) {
        mMinimumConsecutiveImages = minimumConsecutiveImages;
    }

    private final class SpillRunnable implements Runnable {
        /**
         * Value to set mLeftToRightLoadIndex to when the spill-next-slide timer
         * fires.
         */
        int mIndex;

        /**
         * True if we are currently waiting for the spill-next-slide timer to
         * fire.
         */
        boolean mIsPending = false;

        /**
         * Only removes the callback when posted, but always clears the flag.
         */
        public final void cancel() {
            if (mIsPending) {
                mHandler.removeCallbacks(this);
            }
            mIsPending = false;
        }

        @Override
        public final void run() {
            // Goes through increase, so an index already raised past mIndex is kept.
            increaseLeftToRightLoadIndex(mIndex);
            mIsPending = false;
        }
    };

    private final class WaitForPopInRunnable implements Runnable {

        PopInRunnableStatus mStatus = PopInRunnableStatus.INACTIVE;

        public final void cancel() {
            if (mStatus == PopInRunnableStatus.PENDING) {
                mHandler.removeCallbacks(this);
            }
            mStatus = PopInRunnableStatus.INACTIVE;
        }

        @Override
        public final void run() {
            // Forces a redraw of the region. onDraw then sees FINISHED and stops waiting.
            invalidateAll();
            mStatus = PopInRunnableStatus.FINISHED;
        }
    };

    public PagingCarouselView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PagingCarouselView(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);
        mLoadLeftToRight = LauncherLibrarySettings.getInstance().getLoadLeftToRight();
        // Starts at 1, so only position 0 may show its image until the index is raised.
        mLeftToRightLoadIndex = 1;
        mPopIn = PopIn.NONE;
        addRegionOfInterestListener(this);
    }

    public void setSicsEnabled(boolean enabled) {
        // Repeating the current value returns at once. Enabling refreshes child images before the
        // policy updates.
        if (mEnableSics == enabled) {
            return;
        }
        mEnableSics = enabled;
        if (mSics != null) {
            if (mEnableSics) {
                mSics.mEnabled = true;
                mSics.mPagingView.refreshImages();
                mSics.update();
            } else {
                mSics.mEnabled = false;
            }
        }
    }

    @Override
    public final void onRegionOfInterestChanged(int start, int end) {
        increaseLeftToRightLoadIndex(start);
    }

    private void invalidateAll() {
        RegionOfInterest regionOfInterest = getRegionOfInterest();
        invalidateChildrenInRange(regionOfInterest.first, regionOfInterest.second);
    }

    /**
     * Request that the views in the given range be invalidated.
     *
     * @param first  The position to invalidate, inclusive.
     * @param last   The position to stop invalidating at, exclusive.
     */
    private void invalidateChildrenInRange(int first, int last) {
        // Always request invalidation of this view itself.
        invalidate();

        // Clamp to the ROI.
        RegionOfInterest regionOfInterest = getRegionOfInterest();
        // A range outside the region of interest gives an empty loop, so only this view is
        // invalidated.
        for (int i = Math.max(regionOfInterest.first, first);
                i < Math.min(regionOfInterest.second, last); ++i) {
            View child = getChildView(i);
            if (child != null) {
                child.invalidate();
            }
        }
    }

    /**
     * Sets whether this carousel should load images to screen in left-to-right order.
     * Causes a call to invalidateAll.
     */
    public void setLoadLeftToRight(boolean loadLtr) {
        mLoadLeftToRight = loadLtr;
        invalidateAll();
    }

    @Override
    public boolean getLoadLeftToRight() {
        return mLoadLeftToRight;
    }

    @Override
    public final boolean canShowImage(int index) {
        // With left-to-right loading off, every index may show its image. With it on, only indices
        // strictly below the load index may.
        return !mLoadLeftToRight || (index < getLeftToRightLoadIndex());
    }

    /**
     * Setting the index to 0 invalidates children from 0 to the old index. Both timers are
     * cancelled so a spill or pop-in queued for earlier content cannot apply.
     */
    private void resetLeftToRightState(PopIn popIn) {
        setLeftToRightLoadIndex(0);
        mPopIn = popIn;
        mSpillRunnable.cancel();
        mWaitForPopInRunnable.cancel();
    }

    private int getLeftToRightLoadIndex() {
        return mLeftToRightLoadIndex;
    }

    private void setLeftToRightLoadIndex(int leftToRightLoadIndex) {
        // Equal values return early so no redraw is requested.
        if (mLeftToRightLoadIndex == leftToRightLoadIndex) {
            return;
        }
        int previousLeftToRightLoadIndex = mLeftToRightLoadIndex;
        mLeftToRightLoadIndex = leftToRightLoadIndex;

        // Children whose ability to show their image changed should be invalidated.
        getRegionOfInterest();
        // Invalidates the children whose canShowImage result flipped, in either direction. For
        // example, going from 2 to 5 invalidates children 2, 3 and 4, clamped to the region of
        // interest.
        if (leftToRightLoadIndex > previousLeftToRightLoadIndex) {
            invalidateChildrenInRange(previousLeftToRightLoadIndex, leftToRightLoadIndex);
        } else {
            invalidateChildrenInRange(leftToRightLoadIndex, previousLeftToRightLoadIndex);
        }
    }

    private void increaseLeftToRightLoadIndex(int newLeftToRightLoadIndex) {
        // Only raises the index. Only setLeftToRightLoadIndex through resetLeftToRightState lowers
        // it, to 0.
        setLeftToRightLoadIndex(Math.max(newLeftToRightLoadIndex, getLeftToRightLoadIndex()));
    }

    private int getConsecutiveImagesLoaded(RegionOfInterest regionOfInterest) {
        for (int i = regionOfInterest.first; i < regionOfInterest.second; ++i) {
            View child = getChildView(i);
            if ((child instanceof DecoratedCoverView)
                    && !((DecoratedCoverView) child).isImageLoaded()) {
                // Counts leading loaded children, and children that are not DecoratedCoverView
                // count as loaded. For example, region (4,9) with child 6 not loaded returns 2.
                return i - regionOfInterest.first;
            }
        }
        return regionOfInterest.second - regionOfInterest.first;
    }

    /**
     * Returns whether all images in the carousel were loaded.
     * This state is cleared when the adapter is set or changed.
     */
    public boolean getAllImagesLoaded() {
        return mAllImagesLoaded;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        boolean isImmediatePopIn = false;
        boolean popInAllViewsNow = false;
        RegionOfInterest regionOfInterest = getRegionOfInterest();

        // Without all visible images loaded or the minimum consecutive run, the first draw posts
        // WaitForPopInRunnable for POP_IN_DELAY and returns early. Draws return early while it is
        // PENDING. Once it is FINISHED, control falls through and the views pop in with their
        // fade, because isImmediatePopIn stays false.
        if (mPopIn == PopIn.HIDE_UNTIL_ALL_VISIBLE_OR_TIMEOUT) {
            int consecutiveImagesLoaded = getConsecutiveImagesLoaded(regionOfInterest);
            int totalViews = regionOfInterest.second - regionOfInterest.first;
            // An empty region gives 0 == 0, so it counts as fully loaded and pops in at once.
            boolean allImagesLoaded = consecutiveImagesLoaded == totalViews;
            // With the default Integer.MAX_VALUE this is never true, so only a fully loaded region
            // pops in before the timeout.
            boolean hasMinimumConsecutiveImagesLoaded =
                    consecutiveImagesLoaded >= mMinimumConsecutiveImages;

            popInAllViewsNow = allImagesLoaded || hasMinimumConsecutiveImagesLoaded;

            if (popInAllViewsNow) {
                isImmediatePopIn = true;
            } else if (mWaitForPopInRunnable.mStatus == PopInRunnableStatus.INACTIVE) {
                mWaitForPopInRunnable.cancel();
                mHandler.postDelayed(mWaitForPopInRunnable, POP_IN_DELAY);
                mWaitForPopInRunnable.mStatus = PopInRunnableStatus.PENDING;

                // Either drawing has already completed before, or may have not
                // drawn yet.  Either way, quit the onDraw method.
                return;
            } else if (mWaitForPopInRunnable.mStatus == PopInRunnableStatus.PENDING) {

                // Drawing may have already completed before, but it doesn't
                // matter.  We are waiting for the delay to request a
                // re-draw, so quit the onDraw method in the meantime.
                return;
            }
        } else if (mPopIn == PopIn.IMMEDIATE) {
            isImmediatePopIn = true;
        }

        // The pop-in decision is made. Clearing it lets later draws skip the wait, and cancel
        // returns the timer status to INACTIVE for the next reset.
        mPopIn = PopIn.NONE;
        mWaitForPopInRunnable.cancel();
        int scrollPosition = regionOfInterest.first;

        // The first item can be assumed to be fully loaded.
        increaseLeftToRightLoadIndex(scrollPosition + 1);

        // Find the leading consecutive sequence of loaded images.  Anything before it can
        // definitely be spilled to the left.
        int endOfLongestSequence = regionOfInterest.first;
        // Delayed spilling applies only when not long-scrolling and not popping in immediately.
        // The scan then stops at the current load index, so the index grows by at most one per 100
        // ms timer and images appear one after another from left to right. Otherwise the whole
        // region is scanned and the index jumps at once.
        boolean spillToNextForNextDraw = !mScroller.mLongScrolling && !isImmediatePopIn;
        int maxLeftToRightImagesToSpill = spillToNextForNextDraw
                ? Math.min(getLeftToRightLoadIndex(), regionOfInterest.second)
                : regionOfInterest.second;
        for (int i = endOfLongestSequence; i < maxLeftToRightImagesToSpill; ++i) {
            View child = getChildView(i);
            if (child instanceof DecoratedCoverView
                    && !((DecoratedCoverView) child).isImageLoaded()) break;
            endOfLongestSequence++;
        }

        // Never below the current index. The +1 lets the first child after the loaded run show as
        // well. For example, with region (0,6), load index 2 and children 0 and 1 loaded, the run
        // ends at 2 and nextIndex is 3.
        int nextIndex = Math.max(getLeftToRightLoadIndex(), endOfLongestSequence + 1);
        int currentLeftToRightLoadIndex = getLeftToRightLoadIndex();
        if (currentLeftToRightLoadIndex != nextIndex) {
            if (spillToNextForNextDraw) {
                // If we're not already waiting to spill on the timer, then start a new timer.
                if (!mSpillRunnable.mIsPending) {
                    mSpillRunnable.cancel();
                    mHandler.postDelayed(mSpillRunnable, 100);
                    mSpillRunnable.mIndex = nextIndex;
                    mSpillRunnable.mIsPending = true;
                }
            } else {
                increaseLeftToRightLoadIndex(nextIndex);
            }
        }

        // Immediate pop-in clears pending fades so visible covers appear without animating.
        if (isImmediatePopIn) {
            for (int i = regionOfInterest.first; i < regionOfInterest.second; ++i) {
                View child = getChildView(i);
                if (child instanceof DecoratedCoverView) {
                    ((DecoratedCoverView) child).mFadeInAnimPending = false;
                }
            }
        }

        // We only want to report when a 1D carousel has loaded all images.  If it's embedded in
        // a 2D, we check to see if a parent is 2D.
        boolean hasCarouselParent = false;

        // A carousel parent is not immediate, so use getParent().
        ViewParent parent = this.getParent();
        while (parent != null) {
            if (parent instanceof CarouselView2D) {
                hasCarouselParent = true;
                break;
            }
            parent = parent.getParent();
        }
        if (!hasCarouselParent) {
            // Every draw reposts the check, so it runs only after CHECK_IMAGES_LOADED_DELAY passes
            // with no draw. It only logs.
            if (mCheckImagesLoadedRunnable.mIsPending) {
                mHandler.removeCallbacks(mCheckImagesLoadedRunnable);
            }
            mCheckImagesLoadedRunnable.mIsPending = false;
            mHandler.postDelayed(mCheckImagesLoadedRunnable, CHECK_IMAGES_LOADED_DELAY);
            mCheckImagesLoadedRunnable.mIsPending = true;
        }
    }

    /**
     * Overrides CarouselView1D.setAdapter() to reset the images loaded state.
     */
    @Override
    public void setAdapter(CarouselAdapter adapter) {
        // Reset runs before the new adapter is installed, so the first draw of new content waits
        // for its images or the timeout.
        resetLeftToRightState(PopIn.HIDE_UNTIL_ALL_VISIBLE_OR_TIMEOUT);
        mAllImagesLoaded = false;
        super.setAdapter(adapter);
    }

    /**
     * Resets the images loaded state and lets images pop in immediately.
     */
    @Override
    protected final void onAdapterChanged() {
        // A data change on the current adapter shows images right away, and onDraw rebuilds the
        // load index from 0.
        resetLeftToRightState(PopIn.IMMEDIATE);
        mAllImagesLoaded = false;
        super.onAdapterChanged();
    }

    @Override
    public void setImageManager(ImageManager imageManager) {
        // Rebuilds only for a different instance, releasing the old policy first so two policies
        // never page the same view.
        if (imageManager != mImageManager) {
            super.setImageManager(imageManager);
            if (mSics != null) {
                mSics.release();
            }
            getAdapter();
            ImageManager.UrlParams params = CarouselAdapter1D.getImageUrlParams();
            mSics = new SICSCachingPolicy(mImageManager, this, params);
            // -1 means no buffer count was set, and the policy keeps its own default.
            if (mBufferImages >= 0) {
                mSics.setNumBufferImages(mBufferImages);
            }
            // Passing the current value returns early, so the new policy's mEnabled is left as
            // constructed.
            setSicsEnabled(mEnableSics);
        }
    }

    @Override
    public void setOnCategoryChangeListener(OnCategoryChangeListener listener) {
        mCategoryChangeListener = listener;
    }

    @Override
    public OnCategoryChangeListener getOnCategoryChangeListener() {
        return mCategoryChangeListener;
    }

    @Override
    public final void refreshImages() {
        // Force DecoratedCoverViews to refresh their images.
        for (int i = 0; i < getChildCount(); ++i) {
            View view = getChildAt(i);
            if (view instanceof DecoratedCoverView) {
                ((DecoratedCoverView) view).refreshImages();
            }
        }
        requestUpdate();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = false;
        View view = getSelectedView();
        // The selected child handles keys first, and only while this view is enabled. The
        // superclass handles the key if the child does not.
        if (view != null && isEnabled()) {
            result = view.onKeyDown(keyCode, event);
        }
        if (!result) {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean result = false;
        View view = getSelectedView();
        if (view != null && isEnabled()) {
            result = view.onKeyUp(keyCode, event);
        }
        if (!result) {
            result = super.onKeyUp(keyCode, event);
        }
        return result;
    }

    @Override
    public final CarouselAdapter popAdapter() {
        if (mCategoryChangeListener != null) {
            // The title stack is popped only when a category listener is set.
            if (!mTitleStack.isEmpty()) {
                mTitleStack.pop();
                if (mTitleStack.size() != 0) {
                    mTitleStack.peek();
                }
            }
        }

        mAllImagesLoaded = false;
        // Going back requires the whole visible region to be loaded before popping in early.
        setMinimumConsecutiveImages(Integer.MAX_VALUE);
        resetLeftToRightState(PopIn.HIDE_UNTIL_ALL_VISIBLE_OR_TIMEOUT);

        return super.popAdapter();
    }

    public void setNumBufferImages(int numBufferImages) {
        mBufferImages = numBufferImages;
        // Negative values are stored but never forwarded to the policy.
        if (mSics != null && mBufferImages >= 0) {
           mSics.setNumBufferImages(mBufferImages);
        }
    }
}
