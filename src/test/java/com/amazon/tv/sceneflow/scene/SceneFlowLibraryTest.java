/*
 * Covers two scene-flow pieces: SceneNode equality when the children differ, and
 * ResumedStateDebouncer dropping a call that was cancelled while paused, even after the lifecycle
 * resumes.
 */
package com.amazon.tv.sceneflow.scene;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class SceneFlowLibraryTest {

    /**
     * Builds a node whose children are leaves with the given tags.
     */
    private static SceneNode node(String tag, String... childTags) {
        SceneNode node = new SceneNode();
        node.mTag = tag;
        for (String childTag : childTags) {
            node.mChildren.add(node(childTag));
        }
        return node;
    }

    @Test
    public void nodesWithDifferentChildrenAreEqualEitherWayOnlyWhenAllAreDynamic() {
        // Each pair is compared in both directions so that equality stays symmetric. Only the
        // child's tag differs between the false and the true cases, so that tag alone decides the
        // outcome.
        assertFalse(node("row").equals(node("row", "poster")));
        assertFalse(node("row", "poster").equals(node("row")));
        assertTrue(node("row").equals(node("row", "hero")));
        assertTrue(node("row", "hero").equals(node("row")));
    }

    @Test
    public void aCallCancelledWhilePausedDoesNotRunAfterResume() {
        SceneNodeLifecycleObservable lifecycle = new SceneNodeLifecycleObservable();
        ResumedStateDebouncer debouncer = new ResumedStateDebouncer(lifecycle);
        AtomicInteger runs = new AtomicInteger();
        lifecycle.notifyOnResume();
        // The call is queued while resumed, so without the cancel it could run.
        debouncer.call(runs::incrementAndGet);
        lifecycle.notifyOnPause();
        // The cancel happens while paused, and the resume that follows must not bring the call
        // back.
        debouncer.cancel();
        lifecycle.notifyOnResume();
        // Advancing the fake main looper by a second gives any delayed run time to happen before
        // the count is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(0, runs.get());
    }
}
