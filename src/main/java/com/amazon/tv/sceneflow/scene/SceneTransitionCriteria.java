/*
 * Decides whether a stored SceneTransition answers a navigation step, and builds a copy of it when
 * it does. setExpression reads a comma-separated expression into a required source state, a
 * required target state and a bit mask of allowed directions. matches checks a navigation context
 * against these: the context's state masks must contain the required bits, custom states must
 * agree when set, and the direction must fit the mask. create copies the response transition and,
 * if asked, fills in the outgoing presenter's shared elements.
 */
package com.amazon.tv.sceneflow.scene;

import android.util.Log;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.base.Splitter;
import com.google.common.collect.ImmutableMap;

import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class SceneTransitionCriteria {
    private static final String TAG = SceneTransitionCriteria.class.getSimpleName();
    private static final boolean LOCAL_LOGV = false;

    /**
     * Maps state names as written in expressions to their State values.
     */
    private static final Map<String, SceneNode.State> sNavigationStateMap = new ImmutableMap.Builder<String, SceneNode.State>()
            .put(SceneNode.State.HIDDEN.name, SceneNode.State.HIDDEN)
            .put(SceneNode.State.VISIBLE.name, SceneNode.State.VISIBLE)
            .put(SceneNode.State.ACTIVE.name, SceneNode.State.ACTIVE)
            .put(SceneNode.State.SELECTED.name, SceneNode.State.SELECTED).build();

    /**
     * Only these five names are valid in an expression; any other, including the name of UNKNOWN,
     * invalidates the criterion.
     */
    private static final Map<String, Integer> sNavigationDirectionMaskMap = new ImmutableMap.Builder<String, Integer>()
            .put(SceneNavigator.NavigationDirection.UP.name, SceneNavigator.NavigationDirection.UP.mask)
            .put(SceneNavigator.NavigationDirection.DOWN.name, SceneNavigator.NavigationDirection.DOWN.mask)
            .put(SceneNavigator.NavigationDirection.LEFT.name, SceneNavigator.NavigationDirection.LEFT.mask)
            .put(SceneNavigator.NavigationDirection.RIGHT.name, SceneNavigator.NavigationDirection.RIGHT.mask)
            .put(SceneNavigator.NavigationDirection.ANY.name, SceneNavigator.NavigationDirection.ANY.mask).build();

    final class TransitionState {
        /** State of the node (eg: HIDDEN, VISIBLE, ACTIVE, SELECTED) */
        public SceneNode.State state;

        /** The custom state of the node */
        public String customState;
    }

    private TransitionState mSourceState;
    private TransitionState mTargetState;

    /**
     * The OR of the masks of every direction listed in the expression.
     */
    private int mDirectionalMask;

    private SceneTransition mResponse;

    /**
     * Reads the criterion from an expression such as "source=visible, target=active,
     * direction=left|right"; without a direction it is ANY. An unknown state or direction name
     * leaves the criterion uninitialized, so that it matches nothing.
     */
    @JsonProperty("expression")
    final void setExpression(String expression) {
        // Guava's key-value splitter throws IllegalArgumentException for an entry without '=' or
        // for a key given twice, so such expressions fail here instead of being marked invalid.
        Map<String, String> parts = Splitter.on(',').trimResults().withKeyValueSeparator('=').split(expression);
        mSourceState = transitionState(parts.get("source"));
        mTargetState = transitionState(parts.get("target"));
        mDirectionalMask = 0;
        // No "direction" entry means ANY.
        String directions = parts.containsKey("direction") ? parts.get("direction") : SceneNavigator.NavigationDirection.ANY.name;
        for (String direction : Splitter.on('|').trimResults().split(directions)) {
            Integer mask = sNavigationDirectionMaskMap.get(direction);
            if (mask == null) {
                // Clearing only the source is enough, because matches rejects a criterion when
                // either state is null.
                mSourceState = null;
                return;
            }
            // For "left|right" the mask becomes LEFT.mask | RIGHT.mask.
            mDirectionalMask |= mask;
        }
    }

    private TransitionState transitionState(String name) {
        SceneNode.State state = sNavigationStateMap.get(name);
        if (state == null) {
            return null;
        }
        TransitionState transitionState = new TransitionState();
        transitionState.state = state;
        return transitionState;
    }

    public final boolean matches(SceneNavigator.NavigationContext context) {
        if (mSourceState == null || mTargetState == null) {
            Log.w(TAG, "SceneTransitionCriteria was not initialized or was initialized with an invalid expression");
            return false;
        }

        // A subset test: every bit of the required state must be set in the context's state.
        // Required 0b0010 against context 0b0110 passes, while against 0b0100 it fails.
        if ((context.sourceState.mask & mSourceState.state.mask) != mSourceState.state.mask) {
            return false;
        }
        if (LOCAL_LOGV)
            Log.v(TAG, "source matched: " + context.sourceState.mask);

        // A null custom state on the criterion accepts any custom state in the context.
        if (mSourceState.customState != null && !StringUtils.equals(mSourceState.customState, context.customSourceState)) {
            if (LOCAL_LOGV)
                Log.v(TAG, "custom source mismatch: " + context.customSourceState);
            return false;
        }

        if ((context.targetState.mask & mTargetState.state.mask) != mTargetState.state.mask) {
            if (LOCAL_LOGV)
                Log.v(TAG, "target mismatch: " + context.targetState.mask);
            return false;
        }

        if (mTargetState.customState != null && !StringUtils.equals(mTargetState.customState, context.customTargetState)) {
            if (LOCAL_LOGV)
                Log.v(TAG, "custom target mismatch: " + context.customTargetState);
            return false;
        }

        // At this point the states match, but consider the navigation direction

        if (context.direction == SceneNavigator.NavigationDirection.UNKNOWN && mDirectionalMask != SceneNavigator.NavigationDirection.ANY.mask) {
            if (LOCAL_LOGV)
                Log.v(TAG, "direction mismatch: " + context.direction.mask);
            return false;
        }

        // Every bit of the context's direction must be in the mask. With "left|right", LEFT passes
        // and UP fails.
        if ((context.direction.mask & mDirectionalMask) != context.direction.mask) {
            if (LOCAL_LOGV)
                Log.v(TAG, "direction mismatch: " + context.direction.mask);
            return false;
        }

        return true;
    }

    /**
     * Call only after matches succeeded; with no response configured this throws instead of
     * returning null.
     */
    public final SceneTransition create(SceneNavigator.NavigationContext context) {
        if (mResponse == null) {
            throw new RuntimeException("transition criteria match found but response is null");
        }

        // The response is copied so that shared elements set for one navigation never stay on the
        // shared response.
        SceneTransition transition = new SceneTransition(mResponse);
        if (transition.mAddSharedElements) {
            transition.mSharedElements = context.presenter.getOutgoingTransitionElements();
        }

        return transition;
    }

}
