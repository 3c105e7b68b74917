/*
 * Describes how one scene is presented and is deserialized from JSON, with the "@type" property
 * naming the concrete subclass. findMatchingCriteria picks the first presenter criteria whose id,
 * tag, level range and child position fit a node and caches that choice per node. getResponse maps
 * a response id to a registered response, or else loads the id as a class name and caches the
 * wrapper it builds. setStyleSelector copies one marketplace selector into the scene-wide styles
 * and into the styles of each criteria present when it is called.
 */
package com.amazon.tv.sceneflow.scene;

import android.util.Log;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * This class defines the layer containers that organize transitions and the presenters and presenter styles that will be
 * applied based on the state of the SceneGraph.
 */

@JsonTypeInfo(use=JsonTypeInfo.Id.NAME, include= JsonTypeInfo.As.PROPERTY, property = "@type")

public class ScenePresenter {
    private static final String TAG = ScenePresenter.class.getSimpleName();

    @JsonIgnore
    protected Scene mScene;

    SceneNodePresenterStyles.StyleSelector mStyleSelector;

    /**
     * Order matters: findMatchingCriteria returns the first entry that matches, so a catch-all
     * fallback belongs last.
     */
    private List<SceneNodePresenterCriteria> mCriteria = new ArrayList<>();
    List<SceneTransitionCriteria> mTransitions = new ArrayList<>();
    SceneNodePresenterStyles mStyles = new SceneNodePresenterStyles();
    NavigationMap mNavigation = new NavigationMap();


    /** Responses registered by the implementation or resolved from presenter class names */
    protected @JsonIgnore Map<String, SceneNodePresenterCriteria.Response> mResponseMap = new HashMap<>();
    /**
     * Filled by findMatchingCriteria. A node found here is returned without the criteria being
     * matched again.
     */
    protected @JsonIgnore Map<SceneNode, SceneNodePresenterCriteria> mCriteriaMap = new HashMap<>();
    @JsonIgnore
    private Map<String, Object> mAdditionalProperties = new HashMap<>();

    public final void setScene(Scene scene) {
        mScene = scene;
    }

    /**
     * Registered responses win. Otherwise the id is taken as a fully qualified class name, wrapped
     * in a SimpleResponse and cached. An unknown class logs a warning and returns null, which is
     * not cached, so the class lookup is retried on the next call.
     */
    public final SceneNodePresenterCriteria.Response getResponse(String id) {
        SceneNodePresenterCriteria.Response response = mResponseMap.get(id);
        if (response == null) {
            try {
                Class cls = Class.forName(id);
                response = new SceneNodePresenterCriteria.SimpleResponse(cls);
                mResponseMap.put(id, response);
            } catch (ClassNotFoundException e) {
                Log.w(TAG, "response must be a valid presenter class name or must be registered by the ScenePresenter implementation: " + id);
            }
        }

        return response;
    }

    public final SceneNodePresenterCriteria findMatchingCriteria(SceneNode node) {
         SceneNodePresenterCriteria criteria = mCriteriaMap.get(node);
         if (criteria == null) {
            for (SceneNodePresenterCriteria c : mCriteria) {
                boolean match = true;

                // A null id or tag on the criteria acts as a wildcard for that field.
                if (c.id != null && !c.id.equals(node.mId)) {
                    match = false;
                }

                if (c.tag != null && !c.tag.equals(node.mTag)) {
                    match = false;
                }

                // The level range is inclusive: minimumLevel and maximumLevel themselves match.
                if (node.mLevel < c.minimumLevel) {
                    match = false;
                }

                if (node.mLevel > c.maximumLevel) {
                    match = false;
                }

                if (c.firstChildOnly && node.mIndex != 0) {
                    match = false;
                }

                // A node without a parent counts as the only child of a one-element list, so it is
                // last only at index 0.
                if (c.lastChildOnly) {
                    int lastIndex = 1;
                    if (node.mParent != null) {
                        lastIndex = node.mParent.mChildren.size();
                    }
                    if (node.mIndex != lastIndex - 1)
                        match = false;
                }

                if (match) {
                    criteria = c;
                    break;
                }
            }

            // Only hits are cached; a node with no match is searched again on every call.
            if (criteria != null) {
                mCriteriaMap.put(node, criteria);
            } else {
                if (Log.isLoggable(TAG, Log.DEBUG)) {
                    Log.d(TAG, "Matching criteria not found. While not required, it's usually a good idea to provide a fallback criteria.");
                }
            }
         }

        return criteria;
    }

    /**
     * Criteria added to mCriteria after this call keep whatever selector they already had.
     */
    public final void setStyleSelector(SceneNodePresenterStyles.StyleSelector styleSelector) {
        mStyleSelector = styleSelector;
        if (mStyles != null)
            mStyles.mStyleSelector = styleSelector;
        for (SceneNodePresenterCriteria criteria : mCriteria) {
            if (criteria.styles != null)
                criteria.styles.mStyleSelector = styleSelector;
        }
    }
}
