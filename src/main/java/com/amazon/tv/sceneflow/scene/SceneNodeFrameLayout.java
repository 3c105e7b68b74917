package com.amazon.tv.sceneflow.scene;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

/**
 * The scene node frame layout is used as the container for a scene node.
 */
public class SceneNodeFrameLayout
        extends FrameLayout {

    public interface FocusSearchHandler {
        /**
         * Returns the view that focus moves to from the focused view in the given direction, or null
         * to leave the search to the framework.
         */
        View onFocusSearch(View focused, int direction);
    }

    public FocusSearchHandler mFocusSearchHandler;
    public ViewTreeObserver.OnGlobalFocusChangeListener mFocusChangeListener;

    public SceneNodeFrameLayout(final Context context, final AttributeSet attrs) {
        // 0 for both defStyleAttr and defStyleRes applies no default style. This four-argument
        // constructor needs API 21 or later.
        super(context, attrs, 0, 0);
    }

    @Override
    public final View focusSearch(View focused, int direction) {
        View target = mFocusSearchHandler == null ? null : mFocusSearchHandler.onFocusSearch(focused, direction);
        return target != null ? target : super.focusSearch(focused, direction);
    }

    /**
     * A non-null handler adds one global focus listener, and repeated non-null calls add no more.
     * Null removes it. Focus searches go to the handler first.
     */
    public void setFocusSearchHandler(final FocusSearchHandler focusSearchHandler) {
        mFocusSearchHandler = focusSearchHandler;
        if (focusSearchHandler != null) {
            if (mFocusChangeListener == null) {
                mFocusChangeListener = new ViewTreeObserver.OnGlobalFocusChangeListener() {
                    @Override
                    public void onGlobalFocusChanged(final View oldFocus, final View newFocus) {
                    }
                };
                getViewTreeObserver().addOnGlobalFocusChangeListener(mFocusChangeListener);
            }
        } else {
            if (mFocusChangeListener != null) {
                getViewTreeObserver().removeOnGlobalFocusChangeListener(mFocusChangeListener);
                mFocusChangeListener = null;
            }
        }
    }
}
