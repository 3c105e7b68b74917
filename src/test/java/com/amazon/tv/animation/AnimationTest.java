/*
 * Checks that Coast animations move by one fixed frame time per update, independent of wall-clock
 * time, and that a negative duration keeps an animation running.
 */
package com.amazon.tv.animation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AnimationTest {
    /**
     * One frame's time in seconds, converted from the nanosecond constant. With speed 1 and start
     * 0, each update should add exactly this much to the position.
     */
    private static final float STEP = Animation.FRAME_UPDATE_TIME_NS / 1e9f;

    @Test
    public void frameLockedAnimationsAdvanceOneFrameStepPerUpdate() {
        // position = 1 * elapsed seconds
        Coast timed = Coast.coast(1f, 1f, 0f);
        assertEquals(STEP, timed.update(), 1e-6f);
        assertEquals(2 * STEP, timed.update(), 1e-6f);

        // a negative duration never times out, and its time still advances
        Coast endless = Coast.coast(-1f, 1f, 0f);
        endless.update();
        // The first update is discarded, so the second must return two steps, showing that time
        // advanced through both calls.
        assertEquals(2 * STEP, endless.update(), 1e-6f);
        assertFalse(endless.isComplete());
    }
}
