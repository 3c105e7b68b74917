/*
 * Contract for border painters: draw a border for a given selection and click level, and start or
 * stop its animation.
 */
package com.amazon.tv.jarvisuilibrary.cards;

import android.graphics.Canvas;
import android.view.View;

import com.amazon.tv.jarvisuilibrary.LinearLayoutWithFocusEffect;

public interface IBorderHelper {

    void drawBorder(float selectionLevel, float clickLevel, View currentView, Canvas canvas);

    void startBorderAnimation(LinearLayoutWithFocusEffect currentView);

    void stopBorderAnimation(IBorderedView currentView);

}
