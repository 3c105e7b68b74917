/*
 * Carries the settings of one scene transition: which animator expressions to use, which layer it
 * targets, back-stack, focus and hardware-layer flags, and an optional sampled interpolator.
 * loadAnimator turns a "type:name" expression into an Animator, resolving the name through the
 * marketplace selector when one is given. applyViewAnimation loads that animator, applies the
 * sampled interpolator, ends any animator still running on the view and starts the new one,
 * keeping the running one in a view tag. Instances are copied from a configured response with the
 * copy constructor, and shared elements are then attached per use.
 */
package com.amazon.tv.sceneflow.scene;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.Interpolator;

import com.amazon.whasettings.R;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.base.Splitter;
import com.google.common.collect.Iterables;

import java.util.List;

public class SceneTransition {
    static final String TAG = SceneTransition.class.getSimpleName();

    /**
     * Each JSON layer name maps to a container view id and a z-order. The persistent background
     * (0) sits under the default layer (1), overlays take 2 to 4, and the two new-layer kinds take
     * the top values.
     */
    public enum TargetLayer {
        @JsonProperty("default_layer")
        DEFAULT(R.id.default_layer, 1),
        @JsonProperty("persistent_background")
        PERSISTENT_BACKGROUND(R.id.persistent_background, 0),
        @JsonProperty("overlay_0")
        OVERLAY_0(R.id.overlay_0, 2),
        @JsonProperty("overlay_1")
        OVERLAY_1(R.id.overlay_1, 3),
        @JsonProperty("overlay_2")
        OVERLAY_2(R.id.overlay_2, 4),
        @JsonProperty("new_layer")
        NEW_LAYER(R.id.new_layer, Integer.MAX_VALUE - 1), //A new layer, above default but below activity transitions
        @JsonProperty("new_activity")
        NEW_ACTIVITY(R.id.new_activity, Integer.MAX_VALUE); //A new "activity" entirely

        /**
         * A linear scan of the values; an id that belongs to no layer gives null.
         */
        public static TargetLayer layerFromViewId(int id) {
            for (TargetLayer v : TargetLayer.values()) {
                if (v.mResourceId == id)
                    return v;
            }

            return null;
        }

        final int mResourceId;
        final int mZOrder;
        TargetLayer(int id, int zOrder) {
            mResourceId = id;
            mZOrder = zOrder;
        }
    }

    /** The pop transition to use. */
    String mPopTransition;
    /**
     * 0 is the id value loadAnimator treats as "no id, resolve from the expression".
     */
    int mPopTransitionId = 0;

    /** The layer transition to use. */
    String mLayerTransition;

    String mContentTransition;

    String mContainerTransition;

    /**
     * Same convention as mPopTransitionId: 0 means none.
     */
    int mTransitionId = 0;

    boolean mAddToBackStack;

    private TargetLayer mTargetLayer = TargetLayer.DEFAULT;

    public final TargetLayer getTargetLayer() {
        // Never returns null: a null layer, for instance after deserialization, reads as DEFAULT.
        return mTargetLayer == null ? TargetLayer.DEFAULT : mTargetLayer;
    }

    boolean mFullScreenTransition;

    boolean mAddSharedElements;

    /** If true, this transition requests focus */
    boolean mRequestFocus;

    /** If true, this transition uses hardware layers */
    boolean mUseHardwareLayer;

    /** If true, this transition uses the layer cache */
    boolean mUseLayerCache;

    /** If true, the layer cache is kept */
    boolean mKeepLayerCache;

    /** Shared elements taken from the outgoing presenter when shared elements are added. */
    @JsonIgnore
    List<View> mSharedElements;

    String mBroadcastMessage;

    long mDelayMs;

    /**
     * Accepts "default", "inline:<values>" or "array:<resource name>", as parsed in
     * applySampledInterpolator.
     */
    private String mSampledInterpolator;

    public SceneTransition() {

    }

    /**
     * Copies every configuration field but not mSharedElements, which
     * SceneTransitionCriteria.create fills for each new transition.
     */
    public SceneTransition(SceneTransition other) {
        mContainerTransition = other.mContainerTransition;
        mContentTransition = other.mContentTransition;
        mLayerTransition = other.mLayerTransition;
        mPopTransition = other.mPopTransition;
        mTransitionId = other.mTransitionId;
        mPopTransitionId = other.mPopTransitionId;
        mAddToBackStack = other.mAddToBackStack;
        mTargetLayer = other.mTargetLayer;
        mFullScreenTransition = other.mFullScreenTransition;
        mAddSharedElements = other.mAddSharedElements;
        mRequestFocus = other.mRequestFocus;
        mUseHardwareLayer = other.mUseHardwareLayer;
        mUseLayerCache = other.mUseLayerCache;
        mKeepLayerCache = other.mKeepLayerCache;
        mBroadcastMessage = other.mBroadcastMessage;
        mDelayMs = other.mDelayMs;
        mSampledInterpolator = other.mSampledInterpolator;
    }

    /**
     * Gives the incoming view's transition element the "hero" transition name from the presenter's arguments.
     * @param incomingPresenter The incoming fragment.
     * @param incomingView The entire rootView.
     */
    public static void applyTransitionMappings(SceneNodePresenter incomingPresenter,
                                               View incomingView) {
        final View sharedElement = incomingView.findViewById(SceneNodePresenter.getTransitionElement());
        if (sharedElement != null) {
            final Bundle arguments = incomingPresenter.getArguments();
            if (arguments != null) {
                // Bundle.getString returns null when there is no "hero" entry, which clears the
                // transition name.
                sharedElement.setTransitionName(arguments.getString("hero"));
            }
        }
    }

    /**
     * Does nothing unless useHardwareLayer is set. Otherwise the view gets a hardware layer when
     * the animation starts, and drops it on end or cancel unless keepHardwareLayer is set.
     */
    final void applyHardwareLayerPolicy(final View view, Animator animator, boolean useHardwareLayer, final boolean keepHardwareLayer) {
        if (useHardwareLayer) {
            animator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    view.setLayerType(View.LAYER_TYPE_HARDWARE, null);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    if (!keepHardwareLayer) {
                        view.setLayerType(View.LAYER_TYPE_NONE, null);
                    }
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    if (!keepHardwareLayer) {
                        view.setLayerType(View.LAYER_TYPE_NONE, null);
                    }
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            });
        }
    }
    /**
     * Loads the transition's animator and starts it on the given view, ending any animator still running on it.
     * @param view the view to which the transition will be applied
     */
    final void applyViewAnimation(final Context context, String transitionExpression, final View view,
                                         boolean useHardwareLayer, final boolean keepHardwareLayer,
                                         boolean animate, SceneNodePresenterStyles.StyleSelector styleSelector) {
        // A resId of 0 makes loadAnimator parse the expression; a null result means no animation
        // runs and the view is left untouched.
        Animator animator = loadAnimator(context, 0, transitionExpression, styleSelector);
        if (animator != null) {
            applySampledInterpolator(context, animator, styleSelector);

            animator.setTarget(view);
            // end() jumps the previous animator to its final values and fires its end listener,
            // which clears the tag. The new animator must therefore be tagged after this, or that
            // listener would erase the new tag.
            Animator previousAnimator = (Animator) view.getTag(R.id.container_animator_tag);
            if (previousAnimator != null) {
                previousAnimator.end();
            }
            view.setTag(R.id.container_animator_tag, animator);
            animator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    view.setTag(R.id.container_animator_tag, null);
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    view.setTag(R.id.container_animator_tag, null);
                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            // Listeners are attached before start() so that the start callback sets the hardware
            // layer.
            applyHardwareLayerPolicy(view, animator, useHardwareLayer, keepHardwareLayer);

            if (!animate) {
                // A zero duration makes the animator apply its end values at once while still
                // firing the same listeners.
                animator.setDuration(0);
            }

            animator.start();
        }
    }

    /**
     * Children are treated as running in parallel, so the longest child counts, and the node's own
     * start delay is then added. For example, a set with delay 100 whose children take 300 with
     * delay 50 and 200 gives max(350, 200) + 100 = 450.
     */
    final long getTotalAnimatorDurationMs(Animator animation) {
        long maxDuration = 0;
        if (animation instanceof AnimatorSet) {
            for (Animator child : ((AnimatorSet)animation).getChildAnimations()) {
                maxDuration = Math.max(maxDuration, getTotalAnimatorDurationMs(child));
            }
        } else {
            maxDuration = animation.getDuration();
        }

        maxDuration += animation.getStartDelay();

        return maxDuration;
    }

    /**
     * The expression is split on ':' and trimmed, so "anim : slide_in" gives type "anim" and name
     * "slide_in". Only the "anim" type resolves to an id. A non-zero resId skips parsing and is
     * inflated directly; null is returned when no id is found.
     */
    static Animator loadAnimator(Context context, int resId, String animationXml, SceneNodePresenterStyles.StyleSelector styleSelector) {
        if (resId == 0 && !TextUtils.isEmpty(animationXml)) {
            Iterable<String> split = Splitter.on(":")
                    .trimResults()
                    .split(animationXml);
            String[] parts = Iterables.toArray(split, String.class);
            if (parts.length == 2) {
                String resourceType = parts[0];
                String resourceName = parts[1];
                if (resourceType.equals("anim")) {
                    if (styleSelector != null) {
                        resId = styleSelector.resolveResourceId(context, resourceName, resourceType);
                    } else {
                        resId = context.getResources().getIdentifier(resourceName, resourceType, context.getPackageName());
                    }
                } else if (resourceType.equals("cloverleaf")) {
                    // Any type other than "anim" leaves resId at 0, so the not-found warning below
                    // is logged as well.
                    Log.w(TAG, "cloverleaf transitions are not yet implemented");
                }

                if (resId <= 0) {
                    Log.w(TAG, "animation resource not found for: " + animationXml);
                }
            } else {
                Log.w(TAG, "transition expression must be of the form 'type:value' but is set to: " + animationXml);
            }
        }

        return (resId <=0) ? null : AnimatorInflater.loadAnimator(context, resId);
    }

    final void applySampledInterpolator(Context context, Animator animator, SceneNodePresenterStyles.StyleSelector styleSelector) {
        // A null or empty value leaves the animator's own interpolators in place.
        if (!TextUtils.isEmpty(mSampledInterpolator)) {

            Interpolator interpolator = null;
            if (mSampledInterpolator.equals("default")) {
                interpolator = new SampledInterpolator();
            } else {
                Iterable<String> split = Splitter.on(":")
                        .trimResults()
                        .split(mSampledInterpolator);
                String[] parts = Iterables.toArray(split, String.class);
                if (parts.length == 2) {
                    String resourceType = parts[0];
                    String resourceName = parts[1];

                    if (resourceType.equals("inline")) {
                        // The text after "inline:" is handed as a whole to SampledInterpolator.
                        interpolator = new SampledInterpolator(resourceName);
                    } else if (resourceType.equals("array")) {
                        int resId;
                        if (styleSelector != null) {
                            resId = styleSelector.resolveResourceId(context, resourceName, resourceType);
                        } else {
                            resId = context.getResources().getIdentifier(resourceName, resourceType, context.getPackageName());
                        }

                        if (resId > 0) {
                            // Only the "array" form reads the resource, as a string array, after
                            // the same marketplace-first resolution as loadAnimator.
                            interpolator = new SampledInterpolator(context.getResources().getStringArray(resId));
                        } else {
                            Log.w(TAG, "Sampled interpolator did not find the resource for array");
                        }
                    }
                } else {
                    Log.w(TAG, "Sampled interpolator can only have default, raw:values, or array:resource_name");
                }
            }

            if (interpolator != null) {
                // The interpolator goes on each child rather than on the set itself.
                if (animator instanceof AnimatorSet) {
                    for (Animator child : ((AnimatorSet)animator).getChildAnimations()) {
                        child.setInterpolator(interpolator);
                    }
                } else {
                    animator.setInterpolator(interpolator);
                }
            }
        }
    }
}
