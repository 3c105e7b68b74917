package com.amazon.tv.sceneflow.scene;

import android.view.View;

/**
 * Resolves a focus search from the navigation maps: the one of the focused node's presenter
 * criteria first, then the scene presenter's.
 */
public final class SceneFocusResolver
        implements SceneNodeFrameLayout.FocusSearchHandler {
    private final SceneNavigator mNavigator;
    private final SceneViewNodeResolver mNodeResolver;

    public SceneFocusResolver(SceneNavigator navigator) {
        mNavigator = navigator;
        mNodeResolver = new SceneViewNodeResolver(navigator.mPresenters);
    }

    /**
     * Navigates to the node the maps give and returns its presenter's view, or returns null when
     * the focused view is in no bound node or the maps give no other node.
     */
    @Override
    public View onFocusSearch(View focused, int direction) {
        SceneNode source = mNodeResolver.getNodeForView(focused);
        if (source == null) {
            return null;
        }
        ScenePresenter presenter = mNavigator.mPresenter;
        SceneNode target = presenter.findMatchingCriteria(source).navigation
                .findTargetNode(source, direction, null, mNavigator.mPresenters);
        if (target == null) {
            target = presenter.mNavigation.findTargetNode(source, direction, null, mNavigator.mPresenters);
        }
        if (target == null || target == source) {
            return null;
        }
        mNavigator.navigate(target, NavigationMap.sDirectionMap.getOrDefault(direction,
                SceneNavigator.NavigationDirection.UNKNOWN), false);
        return mNavigator.mPresenters.get(target).getView();
    }
}
