package com.amazon.tv.jarvisuilibrary;

public final class LinearLayoutWithFocusEffect$1 implements Runnable {
    public final LinearLayoutWithFocusEffect owner;

    public LinearLayoutWithFocusEffect$1(LinearLayoutWithFocusEffect layout) {
        this.owner = layout;
    }

    @Override
    public final void run() {
        LinearLayoutWithFocusEffect layout = this.owner;
        // Starts the animation only while a helper is set and the layout still has focus.
        if (layout.mBorderHelper != null && layout.hasFocus()) {
            layout.mBorderHelper.startBorderAnimation(layout);
        }
    }
}
