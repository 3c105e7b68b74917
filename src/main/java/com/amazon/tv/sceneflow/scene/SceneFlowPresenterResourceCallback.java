package com.amazon.tv.sceneflow.scene;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;

import org.apache.commons.io.IOUtils;

public final class SceneFlowPresenterResourceCallback
        implements RemoteResource.ResourceStatusCallback {
    private final SceneFlowActivity mActivity;

    public SceneFlowPresenterResourceCallback(final SceneFlowActivity activity) {
        mActivity = activity;
    }

    @Override
    public void onReady(final InputStream inputStream) {
        loadFromStream(inputStream);
    }

    @Override
    public void onUpdate(final InputStream inputStream) {
        loadFromStream(inputStream);
    }

    /**
     * Reads the scene presenter and posts its attach to the activity's handler, which drops it
     * when another scene loads first.
     */
    public void loadFromStream(final InputStream inputStream) {
        // The stream is always closed, even when reading fails. The exception still reaches the
        // caller.
        try {
            final ScenePresenter presenter = SceneFlowObjectMapper.getSceneFlowObjectMapper()
                    .readValue(inputStream, ScenePresenter.class);
            mActivity.mHandler.post(new Runnable() {
                @Override public void run() {
                    mActivity.attachPresenter(presenter);
                }
            });
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } finally {
            IOUtils.closeQuietly(inputStream);
        }
    }
}
