/*
 * Exercises scene navigation at three levels: NavigationMap choosing the next focus target,
 * SceneTransitionCriteria matching source state, target state and direction, and a full
 * SceneNavigator run inside SceneFlowActivity with focus moves and the back stack. Maps, criteria
 * and presenters are read from JSON through the scene flow object mapper, so these tests also fix
 * the JSON field names and the lower-case enum spellings.
 */
package com.amazon.tv.sceneflow.scene;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.amazon.tv.sceneflow.scene.SceneNavigator.NavigationContext;
import com.amazon.tv.sceneflow.scene.SceneNavigator.NavigationDirection;
import com.amazon.tv.sceneflow.scene.SceneNode.State;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class SceneNavigationTest {

    private static <T> T read(String json, Class<T> type) throws Exception {
        // Single quotes keep the inline JSON readable and are swapped for double quotes before
        // parsing, so no value can contain a literal quote.
        return SceneFlowObjectMapper.getSceneFlowObjectMapper().readValue(json.replace('\'', '"'), type);
    }

    private static SceneNode node(String tag, SceneNode... children) {
        SceneNode node = new SceneNode();
        node.mTag = tag;
        Collections.addAll(node.mChildren, children);
        return node;
    }

    /**
     * Only the states and the direction are filled in; presenter stays unset unless a test assigns
     * it.
     */
    private static NavigationContext context(State source, State target, NavigationDirection direction) {
        NavigationContext context = new NavigationContext();
        context.sourceState = source;
        context.targetState = target;
        context.direction = direction;
        return context;
    }

    @Test
    public void navigationMapTriesOverridesInOrderThenFollowsTheOrientation() throws Exception {
        // root > x (not focusable) > y, and root > z
        SceneNode y = node("y");
        SceneNode x = node("x", y);
        SceneNode z = node("z");
        SceneNode root = node("root", x, z);
        new Scene(null, new SceneRegistry()).setRoot(root);
        Map<SceneNode, SceneNodePresenter> presenters = new LinkedHashMap<>();
        // One presenter per node. Only x is unfocusable, so searches must step past it to reach
        // its child y.
        for (SceneNode node : new SceneNode[] {root, x, y, z}) {
            SceneNodePresenter presenter = new SceneNodePresenter();
            presenter.bind(node, new SceneNodePresenterStyles());
            presenter.mFocusable = node != x;
            presenters.put(node, presenter);
        }

        NavigationMap topDown = read("{'orientation': 'top_down'}", NavigationMap.class);
        // down enters the first focusable node depth first, up climbs to the first focusable parent
        assertSame(y, topDown.findTargetNode(root, View.FOCUS_DOWN, null, presenters));
        assertSame(root, topDown.findTargetNode(y, View.FOCUS_UP, null, presenters));
        // The root has no parent, so up finds nothing.
        assertNull(topDown.findTargetNode(root, View.FOCUS_UP, null, presenters));
        // a peer step finds nothing without an override
        assertNull(topDown.findTargetNode(y, View.FOCUS_RIGHT, null, presenters));
        // With left_right, the same depth-first entry moves to FOCUS_RIGHT.
        assertSame(y, read("{'orientation': 'left_right'}", NavigationMap.class)
                .findTargetNode(root, View.FOCUS_RIGHT, null, presenters));

        // '*' matches any tag and 'play*' matches tags starting with "play". Each value lists
        // candidate node tags, tried in order.
        NavigationMap overrides = read("{'orientation': 'top_down',"
                + " 'overrides': {'down': {'*': 'z', 'play*': 'missing, x, y'}, 'left': {'*': 'x'}}}", NavigationMap.class);
        assertSame(z, overrides.findTargetNode(root, View.FOCUS_DOWN, null, presenters));
        // "stop" matches only '*', just as a null tag does, so both go to z.
        assertSame(z, overrides.findTargetNode(root, View.FOCUS_DOWN, "stop", presenters));
        // the first tag with a focusable node wins
        assertSame(y, overrides.findTargetNode(root, View.FOCUS_DOWN, "playTrailer", presenters));
        // an override without a focusable node falls back to the orientation
        assertSame(root, overrides.findTargetNode(y, View.FOCUS_UP, null, presenters));
        // The left override names only x, which cannot take focus, and left is a peer step for
        // top_down, so nothing is found.
        assertNull(overrides.findTargetNode(y, View.FOCUS_LEFT, null, presenters));
    }

    @Test
    public void transitionCriteriaMatchStateMasksAndDirections() throws Exception {
        // '|' separates alternative directions. The response sets the transition's target layer
        // and asks for shared elements.
        SceneTransitionCriteria criteria = read("{'expression': 'source=visible, target=active, direction=left|right',"
                + " 'response': {'targetLayer': 'overlay_0', 'addSharedElements': true}}", SceneTransitionCriteria.class);
        // the source state may hold more bits than the criterion's: active includes visible
        assertTrue(criteria.matches(context(State.ACTIVE, State.ACTIVE, NavigationDirection.LEFT)));
        // SELECTED passes as target 'active', so its state bits include those of ACTIVE.
        assertTrue(criteria.matches(context(State.VISIBLE, State.SELECTED, NavigationDirection.RIGHT)));
        // HIDDEN lacks the visible bit that the source clause requires.
        assertFalse(criteria.matches(context(State.HIDDEN, State.ACTIVE, NavigationDirection.LEFT)));
        // VISIBLE as the target lacks the active bit.
        assertFalse(criteria.matches(context(State.VISIBLE, State.VISIBLE, NavigationDirection.LEFT)));
        // UP is not in left|right.
        assertFalse(criteria.matches(context(State.VISIBLE, State.ACTIVE, NavigationDirection.UP)));
        // Once a direction clause is present, UNKNOWN fails it.
        assertFalse(criteria.matches(context(State.VISIBLE, State.ACTIVE, NavigationDirection.UNKNOWN)));

        // without a direction any passes, UNKNOWN too; unbound holds the visible bit; an unknown
        // name matches nothing
        SceneTransitionCriteria any = read("{'expression': 'source=hidden, target=visible'}", SceneTransitionCriteria.class);
        assertTrue(any.matches(context(State.HIDDEN, State.VISIBLE, NavigationDirection.UNKNOWN)));
        // UNBOUND passes as target 'visible'.
        assertTrue(any.matches(context(State.HIDDEN, State.UNBOUND, NavigationDirection.DOWN)));
        assertFalse(read("{'expression': 'source=shown, target=visible'}", SceneTransitionCriteria.class)
                .matches(context(State.HIDDEN, State.VISIBLE, NavigationDirection.UNKNOWN)));
        // up is listed, yet the match still fails because 'sideways' is not a known direction.
        assertFalse(read("{'expression': 'source=hidden, target=visible, direction=up|sideways'}",
                SceneTransitionCriteria.class).matches(context(State.HIDDEN, State.VISIBLE, NavigationDirection.UP)));

        // each transition is a copy that takes the outgoing presenter's shared elements
        NavigationContext context = context(State.VISIBLE, State.ACTIVE, NavigationDirection.LEFT);
        context.presenter = new SceneNodePresenter();
        context.presenter.mOutgoingTransitionElements = Collections.singletonList(new View(RuntimeEnvironment.getApplication()));
        // create reads context.presenter, so the presenter must be set before calling it.
        SceneTransition transition = criteria.create(context);
        assertEquals(SceneTransition.TargetLayer.OVERLAY_0, transition.getTargetLayer());
        assertSame(context.presenter.mOutgoingTransitionElements, transition.mSharedElements);
        // Each create returns a new transition rather than a shared one.
        assertNotSame(transition, criteria.create(context));
        try {
            // The catch accepts any RuntimeException, so only the failure is checked, not its
            // kind.
            any.create(context);
            throw new AssertionError("a criterion without a response creates no transition");
        } catch (RuntimeException expected) {
        }
    }

    @Test
    public void navigatorMovesFocusByTheMapsAndGoesBackThroughTheStack() throws Exception {
        SceneNode a = node("a");
        SceneNode b = node("b");
        SceneNode root = node("menu", a, b);
        SceneFlowActivity activity = SceneFlowActivityTest.start(SceneRegistry.getInstance().registerSceneNode(root));
        String presenter = "com.amazon.tv.sceneflow.scene.SceneNodePresenter";
        // The first criterion matches the 'menu' tag and makes it unfocusable. The second has no
        // tag, so it applies to a and b, adding left and right overrides and a right-move
        // transition that pushes onto the back stack.
        activity.attachPresenter(read("{'@type': 'ScenePresenter', 'navigation': {'orientation': 'top_down'},"
                + " 'criteria': [{'tag': 'menu', 'response': '" + presenter + "',"
                + "   'styles': {'layoutResource': 'scene_node', 'focusable': false}},"
                + "  {'response': '" + presenter + "', 'styles': {'layoutResource': 'scene_node'},"
                + "   'navigation': {'overrides': {'right': {'*': 'b'}, 'left': {'*': 'a'}}},"
                + "   'transitions': [{'expression': 'source=visible, target=active, direction=right',"
                + "     'response': {'addToBackStack': true}}]}]}", ScenePresenter.class));
        // Idling the main looper runs work queued by the attach before any presenter or state is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        SceneNavigator navigator = activity.mNavigator;
        View aView = navigator.mPresenters.get(a).getView();
        View bView = navigator.mPresenters.get(b).getView();
        // the menu is not focusable, so its first child is the active node
        assertEquals(State.VISIBLE, root.mState);
        assertEquals(State.ACTIVE, a.mState);
        assertTrue(aView.hasFocus());

        // right: the override of a's criteria, whose transition adds a to the stack
        assertSame(bView, aView.focusSearch(View.FOCUS_RIGHT));
        assertEquals(State.VISIBLE, a.mState);
        assertEquals(State.ACTIVE, b.mState);
        assertTrue(bView.hasFocus());
        // The transition matched (source a visible, target b active, direction right), so one
        // entry was pushed.
        assertEquals(1, navigator.mNavigationStack.mStack.size());
        // up: the scene presenter's map climbs to the menu, which cannot take focus
        assertNotSame(aView, bView.focusSearch(View.FOCUS_UP));
        assertEquals(State.ACTIVE, b.mState);

        // back returns to a and empties the stack; the next back is the activity's
        activity.onBackPressed();
        assertEquals(State.ACTIVE, a.mState);
        assertEquals(State.VISIBLE, b.mState);
        assertTrue(navigator.mNavigationStack.mStack.isEmpty());
        assertFalse(activity.isFinishing());
        // left has no transition that adds to the stack
        aView.focusSearch(View.FOCUS_RIGHT);
        assertSame(aView, bView.focusSearch(View.FOCUS_LEFT));
        assertEquals(1, navigator.mNavigationStack.mStack.size());
        // The first back pops that entry; the second finds the stack empty and leaves it to the
        // activity, which finishes.
        activity.onBackPressed();
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
