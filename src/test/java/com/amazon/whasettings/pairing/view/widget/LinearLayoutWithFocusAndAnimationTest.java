/*
 * Places a LinearLayoutWithFocusAndAnimation next to a Button in a real activity, moves focus to
 * it, and advances the main looper clock to see when the border animator set appears as a view
 * tag. With a lifecycle observable attached, a pause stops the countdown and a resume starts the
 * full wait again. The trace runs 2 s, then pause and 5 s with no border, then resume and 4 s with
 * no border, and the border appears 1 s later. Without an observable it never appears.
 */
package com.amazon.whasettings.pairing.view.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.widget.Button;
import android.widget.LinearLayout;

import com.amazon.tv.sceneflow.scene.SceneNodeLifecycleObservable;
import com.amazon.whasettings.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/** The focus border of the pairing screens: it starts turning 5 s after focus, while resumed. */
@RunWith(RobolectricTestRunner.class)
public class LinearLayoutWithFocusAndAnimationTest {
    private LinearLayoutWithFocusAndAnimation card;

    /**
     * Focus goes to the other button first, so card.requestFocus() is a real focus change. When
     * observed, the observable is attached before that change.
     */
    private void show(boolean observed) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LinearLayout root = new LinearLayout(activity);
        Button other = new Button(activity);
        card = new LinearLayoutWithFocusAndAnimation(activity, null);
        root.addView(other);
        root.addView(card, 200, 100);
        activity.setContentView(root);
        other.requestFocus();
        if (observed) {
            card.setLifecycleObservable(new SceneNodeLifecycleObservable());
        }
        card.requestFocus();
    }

    /**
     * idleFor advances the main looper's clock and runs every delayed post that falls due.
     */
    private static void wait(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /**
     * The tag stays null until the border animation has started.
     */
    private Object border() {
        return card.getTag(R.id.border_cyclical_animator_set);
    }

    @Test
    public void theBorderStartsFiveSecondsAfterFocusWhileResumed() {
        show(true);
        // The focused card draws its border and shadow outside its bounds
        card.draw(new Canvas(Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888)));
        // Drawing the focused card records a selection level of 1.
        assertEquals(1f, card.mLastRenderedSelectionLevel, 0f);

        wait(2);
        card.mSceneNodeLifecycleObservable.onLifeCycleEvent(SceneNodeLifecycleObservable.Events.ON_PAUSE);
        wait(5);
        assertNull(border());
        // Resuming starts the countdown over, so 4 s later there is still no border and it appears
        // 1 s after that.
        card.mSceneNodeLifecycleObservable.onLifeCycleEvent(SceneNodeLifecycleObservable.Events.ON_RESUME);
        wait(4);
        assertNull(border());
        wait(1);
        assertNotNull(border());
    }

    @Test
    public void withoutALifecycleTheBorderNeverStarts() {
        // No observable is set, so even 5 s after focus the tag stays null.
        show(false);
        wait(5);
        assertNull(border());
    }
}
