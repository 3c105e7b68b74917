package com.amazon.tv.sceneflow.scene;

public final class SceneNavigator {

    public enum NavigationDirection {
        UNKNOWN("unknown", 0),
        UP("up", 1),
        RIGHT("right", 2),
        DOWN("down", 4),
        LEFT("left", 8),
        /**
         * Each direction is one bit, so ANY combines them: 1 | 2 | 4 | 8 = 15.
         */
        ANY("any", 1 | 2 | 4 | 8);

        private NavigationDirection(String name, int flags) {
        }
    }

    public boolean mFrozen;

    public final boolean handleBackPressed() {
        throw new NullPointerException();
    }
}
