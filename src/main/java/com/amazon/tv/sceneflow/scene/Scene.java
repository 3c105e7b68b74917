package com.amazon.tv.sceneflow.scene;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The root of a scene tree.
 * <p>
 * The {@link #mRoot} node is the root of the scene tree.
 */
public final class Scene {

    /**
     * The root of the scene tree.
     */
    public SceneNode mRoot;
    /**
     * The registry that contains all the allocated scene nodes.
     */
    public final SceneRegistry mRegistry;
    /**
     * The caller's application context.
     */
    public final Context mContext;

    public Scene(Context context, SceneRegistry registry) {
        mContext = context;
        mRegistry = registry;
    }

    /**
     * Sets the root node of the scene.
     * <p>
     * If a previous root already exists, registry entries pointing to it are redirected to the new root.
     *
     * @param root The new root node of the scene tree.
     */
    public final void setRoot(SceneNode root) {
        // Only entries holding the same instance (==) as the old root are redirected. Their keys
        // stay, and equals() is not consulted.
        if (mRoot != null) {
            List<String> keysToRedirect = new ArrayList<>();
            Map<String, SceneNode> scenes = mRegistry.mNodeRegistry;
            for (Map.Entry<String, SceneNode> entry : scenes.entrySet()) {
                if (entry.getValue() == mRoot) {
                    keysToRedirect.add(entry.getKey());
                }
            }
            // Keys are collected first and rewritten after the loop, so the map never changes
            // while its entry set is iterated.
            for (String key : keysToRedirect) {
                scenes.put(key, root);
            }
        }
        mRoot = root;
        // Runs on every call, with no parent, level 0 and index 0. A null root throws
        // NullPointerException here.
        mRoot.initialize(null, 0, 0, mContext);
    }
}
