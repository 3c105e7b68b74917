/*
 * Starts SceneFlowActivity from a scene key and a raw presenter resource. A registered node gets a
 * presenter whose view is shown, focused and active, while a key that was never registered ends
 * the activity.
 */
package com.amazon.tv.sceneflow.scene;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.amazon.whasettings.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SceneFlowActivityTest {

    /**
     * Package-visible so that SceneNavigationTest can start the activity the same way. setup()
     * leaves the activity resumed before it returns.
     */
    static SceneFlowActivity start(String sceneKey) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SceneFlowActivity.class)
                .putExtra("scene_key", sceneKey)
                .putExtra("presentation_resource_key", R.raw.scene_presenter);
        return Robolectric.buildActivity(SceneFlowActivity.class, intent).setup().get();
    }

    @Test
    public void registeredSceneIsPresentedAndAnUnknownKeyFinishes() {
        SceneNode node = new SceneNode();
        node.mTag = "hello";
        // registerSceneNode returns the key under which the activity finds the node.
        SceneFlowActivity activity = start(SceneRegistry.getInstance().registerSceneNode(node));

        View view = activity.mNavigator.mPresenters.get(node).getView();
        assertEquals("Scene node", ((TextView) view).getText().toString());
        assertTrue(view.isShown());
        assertTrue(view.hasFocus());
        // The node's own state becomes ACTIVE in step with its view gaining focus.
        assertEquals(SceneNode.State.ACTIVE, node.mState);
        assertFalse(activity.isFinishing());

        // A key in the registry's format that was never registered makes the activity finish
        // immediately.
        assertTrue(start("SceneRegistry:unknown").isFinishing());
    }
}
