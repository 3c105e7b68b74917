package com.amazon.tv.sceneflow.scene;

import android.content.Context;
import android.os.Bundle;

import com.google.common.collect.Iterables;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.commons.lang3.StringUtils;

/**
 * A node of a scene tree.
 */
public final class SceneNode {

    /**
     * Flags overlap: ACTIVE 6 = 2|4 and SELECTED 14 = 2|4|8 both contain VISIBLE's bit 2, as does
     * UNBOUND 18 = 16|2.
     */
    public enum State {
        HIDDEN("hidden", 1),
        VISIBLE("visible", 2),
        ACTIVE("active", 6),
        SELECTED("selected", 14),
        UNBOUND("unbound", 18);

        public final String name;
        public final int mask;

        private State(String name, int flags) {
            this.name = name;
            this.mask = flags;
        }
    }

    /**
     * The node's id and tag, which presenter criteria and navigation overrides match against.
     */
    public String mId;
    public String mTag;
    /**
     * The depth and the position among its parent's children, set by {@link #initialize}.
     */
    public int mLevel;
    public int mIndex;
    public State mState = State.HIDDEN;

    public SceneNode mParent;
    /**
     * Copy-on-write lets the children be iterated while the list changes. Each change copies the
     * whole array.
     */
    public final CopyOnWriteArrayList<SceneNode> mChildren = new CopyOnWriteArrayList<>();
    private final Map<SceneNode, String> mNextFocusDescendantMap = new HashMap<>();

    public static final HashSet DYNAMIC_NODE_TAG_LIST = new HashSet<>(Arrays.asList(
            "context_menu_hint",
            "alexa_nav_hint",
            "hero",
            "full_screen_mini_details"));

    /**
     * Walks the subtree depth-first, giving each child this node as parent, level + 1 and its
     * position index.
     */
    public final void initialize(SceneNode parent, int level, int index, Context requestingContext) {

        mParent = parent;
        mLevel = level;
        mIndex = index;
        for (int i = 0; i < mChildren.size(); ++i) {
            SceneNode child = mChildren.get(i);
            child.initialize(this, level + 1, i, requestingContext);
        }
    }

    @Override
    public final boolean equals(Object o) {
        if (!(o instanceof SceneNode)) {
            return false;
        }

        SceneNode thatNode = (SceneNode) o;
        if (!isStructurallyEqual(thatNode)) {
            return false;
        }

        // Children are compared pairwise in order, recursing through equals, so the whole subtrees
        // must match.
        List<SceneNode> thisChildren = mChildren;
        List<SceneNode> thatChildren = thatNode.mChildren;
        if (thisChildren.size() != thatChildren.size()) {
            // differing children are only tolerated when every child of either node is a dynamic node
            for (SceneNode child : Iterables.concat(thisChildren, thatChildren)) {
                String tag = child.mTag;
                if (!DYNAMIC_NODE_TAG_LIST.contains(tag)) {
                    return false;
                }
            }
        } else {
            int numberOfChildren = thisChildren.size();
            for (int i = 0; i < numberOfChildren; ++i) {
                SceneNode thisChildNode = thisChildren.get(i);
                SceneNode thatChildNode = thatChildren.get(i);
                if (!thisChildNode.equals(thatChildNode)) {
                    return false;
                }
            }
        }

        return true;
    }

    public final boolean isStructurallyEqual(SceneNode thatNode) {
        return StringUtils.equals(mId, thatNode.mId) && StringUtils.equals(mTag, thatNode.mTag);
    }

    /**
     * Finds the node whose id a presenter saved ("nodeId") among the scenes of the registry, or
     * null when the bundle names none or no registered scene holds it.
     */
    public static SceneNode findSceneNodeFromSavedState(Bundle savedInstanceState) {
        String id = savedInstanceState.getString("nodeId");
        for (SceneNode root : SceneRegistry.getInstance().mNodeRegistry.values()) {
            SceneNode node = id == null ? null : root.findNodeById(id);
            if (node != null) {
                return node;
            }
        }
        return null;
    }

    private SceneNode findNodeById(String id) {
        if (id.equals(mId)) {
            return this;
        }
        for (SceneNode child : mChildren) {
            SceneNode node = child.findNodeById(id);
            if (node != null) {
                return node;
            }
        }
        return null;
    }

    /**
     * Follows parent links upward. The root is the first node with a null parent, and the
     * recursion depth equals the node's depth.
     */
    public final SceneNode getActiveRoot() {
        return mParent == null ? this : mParent.getActiveRoot();
    }
}
