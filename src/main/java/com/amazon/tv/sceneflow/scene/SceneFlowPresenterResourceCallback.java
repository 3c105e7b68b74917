package com.amazon.tv.sceneflow.scene;

import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public final class SceneFlowPresenterResourceCallback
        implements RemoteResource.ResourceStatusCallback {

    public SceneFlowPresenterResourceCallback(final SceneFlowActivity activity) {
    }

    @Override
    public void onResourceUpdated(final InputStream inputStream) {
        loadFromStream(inputStream);
    }

    public static void loadFromStream(final InputStream inputStream) {
        // The stream is always closed, even when the mapper check throws. The exception still
        // reaches the caller.
        try {
            // fails while the object mapper has not been initialized
            SceneFlowObjectMapper.getSceneFlowObjectMapper();
        } finally {
            IOUtils.closeQuietly(inputStream);
        }
    }
}
