/*
 * Chooses which scene node should take focus when focus moves in a given direction. findTargetNode
 * first consults per-direction overrides that map action identifiers to comma-separated node tags,
 * taking the first tag whose presenter is focusable. Failing that, it uses the orientation's step
 * for the direction to climb to a focusable ancestor or descend to a focusable descendant. Both
 * searches read focusability from the caller's node-to-presenter map.
 */
package com.amazon.tv.sceneflow.scene;

import android.util.Log;
import android.view.View;

import com.amazon.tv.sceneflow.scene.SceneNavigator.NavigationDirection;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.base.Splitter;
import com.google.common.collect.ImmutableMap;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class NavigationMap {
	private static final String TAG = NavigationMap.class.getSimpleName();

	/**
	 * Each orientation maps a View focus direction to a Step. In TOP_DOWN, up climbs to a parent
	 * (hierarchy -1) and down enters children (hierarchy 1), while in LEFT_RIGHT the same holds
	 * for left and right.
	 */
	public enum Orientation {
		@JsonProperty("top_down")
		TOP_DOWN(
				ImmutableMap.of(
						View.FOCUS_UP, new Step(-1, 0),
						View.FOCUS_DOWN, new Step(1, 0),
						View.FOCUS_LEFT, new Step(0, -1),
						View.FOCUS_RIGHT, new Step(0, 1)
				)),
		@JsonProperty("bottom_up")
		BOTTOM_UP(
				ImmutableMap.of(
						View.FOCUS_UP, new Step(1, 0),
						View.FOCUS_DOWN, new Step(-1, 0),
						View.FOCUS_LEFT, new Step(0, -1),
						View.FOCUS_RIGHT, new Step(0, 1)
				)),
		@JsonProperty("left_right")
		LEFT_RIGHT(
				ImmutableMap.of(
						View.FOCUS_UP, new Step(0, -1),
						View.FOCUS_DOWN, new Step(0, 1),
						View.FOCUS_LEFT, new Step(-1, 0),
						View.FOCUS_RIGHT, new Step(1, 0)
				)),
		@JsonProperty("right_left")
		RIGHT_LEFT(
				ImmutableMap.of(
						View.FOCUS_UP, new Step(0, -1),
						View.FOCUS_DOWN, new Step(0, 1),
						View.FOCUS_LEFT, new Step(1, 0),
						View.FOCUS_RIGHT, new Step(-1, 0)
				));

		public final Map<Integer,Step> directionMap;

		Orientation(Map<Integer, Step> map) {
			directionMap = map;
		}
	}

	static final class Step {
		// hierarchy controls whether you move from parent to child or from child to parent
		// positive number means move through child hierarchy
		// negative number means move up the parent hierarchy to find a focusable node
		public final int hierarchy;
		public final int peer;

		Step(int hierarchy, int peer) {
			this.hierarchy = hierarchy;
			this.peer = peer;
		}
	}

  // directional transition overrides
  static final Map<Integer, NavigationDirection> sDirectionMap =
		  ImmutableMap.of(View.FOCUS_UP, NavigationDirection.UP,
		  View.FOCUS_DOWN, NavigationDirection.DOWN,
		  View.FOCUS_LEFT, NavigationDirection.LEFT,
		  View.FOCUS_RIGHT, NavigationDirection.RIGHT);

	// sub-elements
	private HashMap<String, HashMap<String, String>> mOverrides;

	/**
	 * While this is null, only overrides can produce a target.
	 */
	private Orientation mOrientation = null;

	public final SceneNode findTargetNode(SceneNode source, int direction, String actionIdentifier, Map<SceneNode, SceneNodePresenter> presenters) {
		// first check overrides
		String targetNodeTags = null;
		// Override keys are NavigationDirection names, and their values map action identifiers to
		// tag lists, with "*" as the fallback entry.
		if(mOverrides != null) {
			NavigationDirection dir = sDirectionMap.get(direction);
			if(dir != null) {
				String key = dir.name;
				if(mOverrides != null) {
					HashMap<String,String> map = mOverrides.get(key);
					if(map != null) {
						targetNodeTags = map.get("*");	// * = default if no identifier is specified
						if(!StringUtils.isEmpty(actionIdentifier)) {
							for(String overrideActionIdentifier : map.keySet()) {
								if(!StringUtils.isEmpty(overrideActionIdentifier) && !"*".equals(overrideActionIdentifier)) {
									// A key ending in "*" matches by prefix, so "play*" matches
									// "play_movie". Because the map is a HashMap, when several
									// keys match, which one wins depends on iteration order.
									if(overrideActionIdentifier.endsWith("*")) {
										String prefix = overrideActionIdentifier.split("\\*")[0];
										if(actionIdentifier.startsWith(prefix)) {
											targetNodeTags = map.get(overrideActionIdentifier);
											break;
										}
									} else if(overrideActionIdentifier.equals(actionIdentifier)) {
										targetNodeTags = map.get(overrideActionIdentifier);
										break;
									}
								}
							}
						}
					}
				}
			}
		}

		SceneNode targetNode = null;

		// if we found the override...
		if(!StringUtils.isEmpty(targetNodeTags)) {
			// search through the tags looking for first available tag in precedence order
			for(String tag : Splitter.on(",").trimResults().split(targetNodeTags)) {
				for(SceneNodePresenter presenter : presenters.values()) {
					if(StringUtils.equals(presenter.getNode().mTag, tag) && presenter.isFocusable()) {
						targetNode = presenter.getNode();
						break;
					}
				}
				if(targetNode != null)
					break;
			}
		}

		// if we didn't find override targetNode
		// use navigation map orientation to find a valid node (if it exists)
		if(targetNode == null && mOrientation != null) {
			Step step = mOrientation.directionMap.get(direction);
			// Only the four arrow directions are mapped, so a direction such as FOCUS_FORWARD is
			// logged and yields null.
			if (step == null) {
				Log.wtf(TAG, "unhandled focus search direction: " + direction);
			} else {
				// handle hierarchical movement
				if (step.hierarchy != 0) {
					SceneNode node = source;
					if (step.hierarchy < 0) {
						// search up the hierarchy for the first visible focusable parent
						do {
							node = node.mParent;
							SceneNodePresenter presenter = presenters.get(node);
							if (presenter != null && presenter.isFocusable())
								break;
						} while (node != null);
					} else {
						// look for first Child that is focusable
						node = findFocusableChildNode(node, presenters);
					}

					if (node != null)
						targetNode = node;
				}
			}
		}

		return targetNode;
	}

	/**
	 * Searches depth-first in child order: a child that is not focusable has its own subtree
	 * searched before the next sibling. The start node itself is never checked, and null means
	 * nothing was found.
	 */
	private SceneNode findFocusableChildNode(SceneNode startNode, Map<SceneNode, SceneNodePresenter> presenters) {
		SceneNode candidateNode = null;
		List<SceneNode> children = startNode.mChildren;
		if(children != null && children.size() > 0) {
			for(SceneNode child : children) {
				SceneNodePresenter childPresenter = presenters.get(child);
				if(childPresenter != null && childPresenter.isFocusable()) {
					candidateNode = child;
					break;
				}
				else {
					candidateNode = findFocusableChildNode(child, presenters);
					if(candidateNode != null)
						break;
				}
			}
		}
		return candidateNode;
	}

}
