package com.amazon.tv.sceneflow.scene;

import android.util.Log;

import java.util.HashMap;
import java.util.UUID;

/**
 * The scene registry.
 */
public final class SceneRegistry {

    public static SceneRegistry sSceneRegistry;

    /**
     * The internal map that describes the registry.
     */
    public final HashMap<String, SceneNode> mNodeRegistry = new HashMap<>();

    /**
     * Created lazily on first call, and shared by every caller afterwards.
     */
    public static SceneRegistry getInstance() {
        if (sSceneRegistry == null) {
            sSceneRegistry = new SceneRegistry();
        }
        return sSceneRegistry;
    }

    /**
     * Registers a {@link SceneNode} and returns the key to get it by, which starts with
     * "SceneRegistry:".
     */
    public final String registerSceneNode(SceneNode sceneNode) {
        String key = "SceneRegistry:" + UUID.randomUUID();
        mNodeRegistry.put(key, sceneNode);
        return key;
    }

    /**
     * Gets the {@link SceneNode} registered under {@code sceneNodeKey}, which must start with "SceneRegistry:".
     */
    public final SceneNode getSceneNode(String sceneNodeKey) {
        // Null or an unprefixed key throws. A well-formed key that is not registered returns null.
        if (sceneNodeKey == null || !sceneNodeKey.startsWith("SceneRegistry:")) {
            throw new IllegalArgumentException("the key argument to getSceneNode should be the value "
                    + "returned by registerSceneNode. key: " + sceneNodeKey);
        }
        return mNodeRegistry.get(sceneNodeKey);
    }

    /**
     * Unregisters a {@link SceneNode}.
     */
    public final void unregisterSceneNode(String sceneNodeKey) {
        // Null is accepted along with prefixed keys, since HashMap allows a null key. A key with
        // no entry only logs a warning.
        if (sceneNodeKey == null || sceneNodeKey.startsWith("SceneRegistry:")) {

            if (mNodeRegistry.remove(sceneNodeKey) == null) {
                Log.w("SceneRegistry", "failed to unregister the SceneNode for: " + sceneNodeKey);
            }
        } else {
            throw new IllegalArgumentException("the key argument to unregisterSceneNode should be the value returned "
                    + "by registerSceneNode. key: " + sceneNodeKey);
        }
    }

}
