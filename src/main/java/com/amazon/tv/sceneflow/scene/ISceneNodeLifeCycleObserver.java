/*
 * Declares six lifecycle hooks named after the create, start, resume, pause, stop and destroy
 * sequence. The interface itself enforces no order among the calls.
 */
package com.amazon.tv.sceneflow.scene;

/**
 * Observes the lifecycle of a scene node, as SceneNodeLifecycleObservable dispatches it. Each
 * callback does nothing unless overridden, so an observer implements only the ones it needs.
 */
public interface ISceneNodeLifeCycleObserver {
    default void onCreate() {
    }

    default void onStart() {
    }

    default void onResume() {
    }

    default void onPause() {
    }

    default void onStop() {
    }

    default void onDestroy() {
    }
}
