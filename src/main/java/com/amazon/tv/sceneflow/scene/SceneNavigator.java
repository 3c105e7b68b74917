package com.amazon.tv.sceneflow.scene;

import android.app.Activity;
import android.app.FragmentTransaction;

import java.util.LinkedHashMap;
import java.util.Map;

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

        public final String name;
        public final int mask;

        private NavigationDirection(String name, int flags) {
            this.name = name;
            this.mask = flags;
        }
    }

    /**
     * One change of a node's state as transition criteria match it: the state the node leaves and
     * the one it takes, the direction of the move and the outgoing presenter, whose transition
     * elements a transition may share.
     */
    public static final class NavigationContext {
        public SceneNode.State sourceState;
        public SceneNode.State targetState;
        public String customSourceState;
        public String customTargetState;
        public NavigationDirection direction = NavigationDirection.UNKNOWN;
        public SceneNodePresenter presenter;
    }

    public boolean mFrozen;

    final Activity mActivity;
    final Scene mScene;
    final ScenePresenter mPresenter;
    final SceneNodeFrameLayout mContainerView;
    final LayerManager mLayerManager;
    /**
     * The presenters of the bound nodes, in the order of the scene tree.
     */
    final Map<SceneNode, SceneNodePresenter> mPresenters = new LinkedHashMap<>();
    final NavigationStack mNavigationStack = new NavigationStack();
    SceneNode mActiveNode;

    public SceneNavigator(Activity activity, Scene scene, ScenePresenter presenter, SceneNodeFrameLayout containerView) {
        mActivity = activity;
        mScene = scene;
        mPresenter = presenter;
        mContainerView = containerView;
        mLayerManager = new LayerManager(containerView);
    }

    /**
     * Binds a presenter to each node of the scene that a criteria of the scene presenter matches
     * and adds it to the container of the layer its transition names. Once they are added, the
     * first focusable one becomes the active node.
     */
    public final void attach() {
        FragmentTransaction transaction = mActivity.getFragmentManager().beginTransaction();
        bindNode(mScene.mRoot, transaction);
        transaction.runOnCommit(new Runnable() {
            @Override public void run() {
                for (Map.Entry<SceneNode, SceneNodePresenter> entry : mPresenters.entrySet()) {
                    if (entry.getValue().isFocusable()) {
                        navigate(entry.getKey(), NavigationDirection.UNKNOWN, false);
                        break;
                    }
                }
            }
        });
        transaction.commit();
        mContainerView.setFocusSearchHandler(new SceneFocusResolver(this));
    }

    private void bindNode(SceneNode node, FragmentTransaction transaction) {
        SceneNodePresenterCriteria criteria = mPresenter.findMatchingCriteria(node);
        SceneNodePresenterCriteria.Response response = criteria == null ? null : mPresenter.getResponse(criteria.response);
        SceneNodePresenter presenter = response == null ? null : response.create(node, criteria.styles);
        if (presenter != null) {
            presenter.setNavigator(this);
            presenter.specifyLayout(criteria.styles.getLayout("layout", mActivity));
            mPresenters.put(node, presenter);
            SceneTransition transition = changeState(node, SceneNode.State.VISIBLE, NavigationDirection.UNKNOWN, null);
            SceneTransition.TargetLayer layer = transition == null ? SceneTransition.TargetLayer.DEFAULT : transition.getTargetLayer();
            transaction.add(mLayerManager.getLayerContainer(layer).getId(), presenter);
        }
        for (SceneNode child : node.mChildren) {
            bindNode(child, transaction);
        }
    }

    /**
     * Makes a bound node the active one and gives it the focus; the node active before becomes
     * visible again. Unless going back, the outgoing presenter is pushed on the navigation stack
     * when the incoming node's transition adds to the back stack.
     */
    final void navigate(SceneNode target, NavigationDirection direction, boolean back) {
        SceneNodePresenter outgoing = mPresenters.get(mActiveNode);
        if (mActiveNode != null && mActiveNode != target) {
            changeState(mActiveNode, SceneNode.State.VISIBLE, direction, outgoing);
        }
        SceneTransition transition = changeState(target, SceneNode.State.ACTIVE, direction, outgoing);
        if (!back && outgoing != null && transition != null && transition.mAddToBackStack) {
            mNavigationStack.mStack.push(outgoing);
        }
        mActiveNode = target;
        mPresenters.get(target).requestFocus();
    }

    /**
     * Moves a bound node to the given state and plays the transition that the first matching
     * criterion of its presenter criteria, else of the scene presenter, gives for the change.
     * Returns that transition, or null.
     */
    private SceneTransition changeState(SceneNode node, SceneNode.State state, NavigationDirection direction,
                                        SceneNodePresenter outgoing) {
        NavigationContext context = new NavigationContext();
        context.sourceState = node.mState;
        context.targetState = state;
        context.direction = direction;
        context.presenter = outgoing;
        SceneNodePresenterCriteria criteria = mPresenter.findMatchingCriteria(node);
        SceneNodePresenterCriteria.Response response = mPresenter.getResponse(criteria.response);
        SceneTransition transition = response.specifyTransition(context, criteria.transitions);
        if (transition == null) {
            transition = response.specifyTransition(context, mPresenter.mTransitions);
        }
        node.mState = state;
        SceneNodePresenter presenter = mPresenters.get(node);
        if (transition != null) {
            presenter.setTransitionOverride(transition);
            if (presenter.getView() != null) {
                transition.applyViewAnimation(mActivity, transition.mContainerTransition, presenter.getView(),
                        transition.mUseLayerCache, transition.mKeepLayerCache, true, mPresenter.mStyleSelector);
            }
        }
        return transition;
    }

    /**
     * Goes back to the presenter on top of the navigation stack. Returns false when the stack is
     * empty, leaving the back press to the activity.
     */
    public final boolean handleBackPressed() {
        if (mNavigationStack.mStack.isEmpty()) {
            return false;
        }
        navigate(mNavigationStack.mStack.pop().getNode(), NavigationDirection.UNKNOWN, true);
        return true;
    }

    /**
     * Stops resolving focus and drops the presenters, removing them from the activity when
     * removePresenters is set (a destroyed activity takes its fragments down itself).
     */
    final void detach(boolean removePresenters) {
        mContainerView.setFocusSearchHandler(null);
        if (removePresenters && !mPresenters.isEmpty()) {
            FragmentTransaction transaction = mActivity.getFragmentManager().beginTransaction();
            for (SceneNodePresenter presenter : mPresenters.values()) {
                transaction.remove(presenter);
            }
            transaction.commit();
        }
        mPresenters.clear();
        mNavigationStack.mStack.clear();
    }
}
