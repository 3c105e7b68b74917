package com.amazon.tv.sceneflow.scene;

import android.view.View;

public final class SceneViewNodeResolver {
    public final SceneNode getNodeForView(View view) {
        throw new NullPointerException();
    }
}
