/*
 * Keeps scene node presenters in a last-in, first-out stack.
 */
package com.amazon.tv.sceneflow.scene;

import java.util.Stack;

public final class NavigationStack {
	final Stack<SceneNodePresenter> mStack = new Stack<>();

}
