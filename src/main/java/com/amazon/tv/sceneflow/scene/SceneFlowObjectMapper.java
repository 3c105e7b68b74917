package com.amazon.tv.sceneflow.scene;

import com.google.common.base.Preconditions;

/**
 * Class to hold the instance of the SceneflowObject mapper. SceneFlowLibrary.init() must be called before using it.
 */
public final class SceneFlowObjectMapper {
    /**
     * Always fails the initialization check, since no object mapper is set up.
     */
    public static void getSceneFlowObjectMapper() {
        // checkState(false, ...) throws IllegalStateException with this message on every call.
        Preconditions.checkState(false, "SceneFlowObjectMapper not initialized. Did you call SceneFlowLibrary.init()?");
    }

}
