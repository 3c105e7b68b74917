/*
 * Maps a view to the scene node that owns it, using the navigator's presenter map, which is shared
 * rather than copied, so nodes bound later are found too.
 */
package com.amazon.tv.sceneflow.scene;

import android.view.View;

import java.util.Map;

public final class SceneViewNodeResolver {
    private final Map<SceneNode, SceneNodePresenter> mPresenters;

    public SceneViewNodeResolver(Map<SceneNode, SceneNodePresenter> presenters) {
        mPresenters = presenters;
    }

    /**
     * Returns the node whose presenter's view is the given view or holds it, or null.
     */
    public final SceneNode getNodeForView(View view) {
        // Walks from the view up through its ancestors; the walk stops at the first parent that is
        // not a View, such as the window root.
        for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            for (Map.Entry<SceneNode, SceneNodePresenter> entry : mPresenters.entrySet()) {
                if (entry.getValue().getView() == v) {
                    return entry.getKey();
                }
            }
        }
        return null;
    }
}
