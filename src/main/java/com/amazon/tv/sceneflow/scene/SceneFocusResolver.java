package com.amazon.tv.sceneflow.scene;

/**
 * Declares no members, and the FocusSearchHandler interface it fills is empty as well.
 */
public final class SceneFocusResolver
        implements SceneNodeFrameLayout.FocusSearchHandler {
}
