/*
 * Adds a delayed border animation to a focusable LinearLayoutWithFocusEffect and ties it to a
 * scene node lifecycle. On focus gain, and again on resume while focused, the view posts the
 * inherited border runnable on mHandler with a 5000 ms delay. On focus loss or pause it stops the
 * border through mBorderHelper and removes the pending runnable. Until setLifecycleObservable has
 * been called, onFocusChanged always takes the stop branch, so no animation starts. The runnable
 * is created lazily and reused, so removeCallbacks drops the posts made here.
 */
package com.amazon.whasettings.pairing.view.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;

import com.amazon.tv.jarvisuilibrary.LinearLayoutWithFocusEffect;
import com.amazon.tv.jarvisuilibrary.ViewUtil;
import com.amazon.tv.sceneflow.scene.ISceneNodeLifeCycleObserver;
import com.amazon.tv.sceneflow.scene.SceneNodeLifecycleObservable;

public class LinearLayoutWithFocusAndAnimation extends LinearLayoutWithFocusEffect {

    /**
     * Set only by setLifecycleObservable; while it is null, a focus gain is handled like a focus
     * loss.
     */
    public SceneNodeLifecycleObservable mSceneNodeLifecycleObservable;

    public LinearLayoutWithFocusAndAnimation(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public final void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
        // Scaling and elevation follow every focus change, whether or not the lifecycle observable
        // is set.
        ViewUtil.scaleViewWithElevation(this, gainFocus);

        if (!gainFocus || mSceneNodeLifecycleObservable == null) {
            /*
             * Stop the border animation and drop any pending start
             */
            if (mBorderHelper != null) {
                mBorderHelper.stopBorderAnimation(this);
            }

            if (mBorderAnimationRunnable != null) {
                mHandler.removeCallbacks(mBorderAnimationRunnable);
            }
        } else {
            /*
             * Start the border animation after a delay
             */
            if (hasFocus()) {
                if (mBorderAnimationRunnable == null) {
                    mBorderAnimationRunnable = newBorderAnimationRunnable();
                }
                // Each call adds another post. A focus loss or pause within these 5000 ms removes
                // all pending posts, so the border starts only after focus has been held that
                // long.
                mHandler.postDelayed(mBorderAnimationRunnable, 5000L);
            }
        }
    }

    /**
     * The observable must not be null, since registerObserver is called on it directly. The
     * registered observer restarts the delayed border on resume when focused, stops it on pause,
     * and unregisters itself on destroy.
     */
    public void setLifecycleObservable(final SceneNodeLifecycleObservable lifecycleObservable) {
        mSceneNodeLifecycleObservable = lifecycleObservable;
        mSceneNodeLifecycleObservable.registerObserver(new ISceneNodeLifeCycleObserver() {

            @Override
            public final void onStop() {

            }

            @Override
            public final void onStart() {

            }

            @Override
            public final void onResume() {
                if (hasFocus()) {
                    if (mBorderAnimationRunnable == null) {
                        mBorderAnimationRunnable = newBorderAnimationRunnable();
                    }
                    mHandler.postDelayed(mBorderAnimationRunnable, 5000L);
                }
            }

            @Override
            public final void onPause() {
                /*
                 * Stop the border animation and drop any pending start
                 */
                if (mBorderHelper != null) {
                    mBorderHelper.stopBorderAnimation(LinearLayoutWithFocusAndAnimation.this);
                }

                if (mBorderAnimationRunnable != null) {
                    mHandler.removeCallbacks(mBorderAnimationRunnable);
                }
            }

            @Override
            public final void onDestroy() {
                // Here this is the anonymous observer, so it removes itself, while the layout
                // keeps its reference to the observable.
                lifecycleObservable.unregisterObserver(this);
            }

            @Override
            public final void onCreate() {
                // no-op
            }
        });
    }

}
