/*
 * Forwards activity lifecycle events to registered ISceneNodeLifeCycleObserver instances. An
 * integer event code is mapped to a LifecycleEvent, which is recorded as the current state, and
 * the matching observer method is then called on each observer while the observer list is locked.
 * The notify methods are shorthands for onLifeCycleEvent with a fixed code.
 */
package com.amazon.tv.sceneflow.scene;

import android.database.Observable;

/**
 * Observable for {@link ISceneNodeLifeCycleObserver}.
 */
public final class SceneNodeLifecycleObservable
        extends Observable<ISceneNodeLifeCycleObserver> {

    /**
     * Life cycle event values accepted by {@link #onLifeCycleEvent(int)}.
     */
    public static final class Events {
        /**
         * The codes only need to be distinct; they do not follow lifecycle order (ON_STOP is 5,
         * ON_START is 6).
         */
        public static final int ON_CREATE = 1;
        public static final int ON_PAUSE = 2;
        public static final int ON_RESUME = 3;
        public static final int ON_DESTROY = 4;
        public static final int ON_STOP = 5;
        public static final int ON_START = 6;

        private Events() {
        }
    }

    /**
     * The lifecycle states an observer can find the observable in, one per event of {@link Events}.
     */
    public enum LifecycleEvent {
        CREATE(Events.ON_CREATE), START(Events.ON_START), RESUME(Events.ON_RESUME),
        PAUSE(Events.ON_PAUSE), STOP(Events.ON_STOP), DESTROY(Events.ON_DESTROY);

        final int mEventValue;

        LifecycleEvent(int eventValue) {
            mEventValue = eventValue;
        }
    }

    /**
     * The last event reported through {@link #onLifeCycleEvent(int)}, or null before the first one.
     */
    public LifecycleEvent mCurrentLifecycleEvent;

    public final void onLifeCycleEvent(final int eventValue) {
        // An unknown code matches no constant and leaves mCurrentLifecycleEvent unchanged.
        for (LifecycleEvent event : LifecycleEvent.values()) {
            if (event.mEventValue == eventValue) {
                mCurrentLifecycleEvent = event;
            }
        }
        synchronized (mObservers) {
            final int size = mObservers.size();
            // Walking from the last index down means observers registered last hear the event
            // first.
            for (int i = size - 1; i >= 0; --i) {
                final ISceneNodeLifeCycleObserver observer = mObservers.get(i);
                switch (eventValue) {
                    case Events.ON_CREATE:
                        observer.onCreate();
                        break;
                    case Events.ON_START:
                        observer.onStart();
                        break;
                    case Events.ON_RESUME:
                        observer.onResume();
                        break;
                    case Events.ON_PAUSE:
                        observer.onPause();
                        break;
                    case Events.ON_STOP:
                        observer.onStop();
                        break;
                    case Events.ON_DESTROY:
                        observer.onDestroy();
                        break;
                    default:
                        // The unknown-code check happens per observer, so it throws only when at
                        // least one observer is registered.
                        throw new RuntimeException("Unhandled life cycle event");
                }
            }
        }
    }

    public final void notifyOnCreate() {
        onLifeCycleEvent(Events.ON_CREATE);
    }

    public final void notifyOnStart() {
        onLifeCycleEvent(Events.ON_START);
    }

    public final void notifyOnResume() {
        onLifeCycleEvent(Events.ON_RESUME);
    }

    public final void notifyOnPause() {
        onLifeCycleEvent(Events.ON_PAUSE);
    }

    public final void notifyOnStop() {
        onLifeCycleEvent(Events.ON_STOP);
    }

    public final void notifyOnDestroy() {
        onLifeCycleEvent(Events.ON_DESTROY);
    }
}
