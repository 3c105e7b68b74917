package com.amazon.tv.sceneflow.scene;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.base.Preconditions;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A SceneNodePresenter is the Fragment that presents a {@link SceneNode} using the styles it is bound with.
 * <p>
 * It inflates the view from its layout resource, applies the styled flags, reports its lifecycle through a
 * {@link SceneNodeLifecycleObservable} and, if SERIALIZATION_ENABLED is set, saves and restores its styles and node
 * in the instance state.
 *
 * @see SceneNodePresenterStyles
 * @see SceneNode
 */
public class SceneNodePresenter extends Fragment {
    private static final String TAG = SceneNodePresenter.class.getSimpleName();

    /**
     * Static and mutable, so it switches saving and restoring for every presenter. When it is
     * false, onSaveInstanceState writes nothing, not even the superclass state, and
     * restoreSavedState returns at once.
     */
    static boolean SERIALIZATION_ENABLED = false;
    private static final String KEY_PRESENTER_STYLE_KEY = "presenterStyle";
    private static final String KEY_SCENE_NODE_CLASS_KEY = "sceneNodeClass";
    private static final String KEY_NODE_ID = "nodeId";

    /**
     * A message held for this presenter until its view has been created.
     */
    final class Message {
        private String message;
        private Object sender;
        private Object data;

        public Message(String msg, Object sender) {
            this.message = msg;
            this.sender = sender;
            this.data = null;
        }

    }

    /**
     * Shared by all presenters and keyed by class name. Only classes already checked to be
     * SceneNode subclasses are stored.
     */
    private final static Map<String, Class<?>> sClassCache = new ConcurrentHashMap<>();

    /**
     * Node for which this presenter is currently bound.
     */
    protected SceneNode mNode;

    /**
     * Styles as they would have been set by calling {@link #bind(SceneNode, SceneNodePresenterStyles)}.
     */
    protected SceneNodePresenterStyles mStyles;

    /**
     * Whether the view of this presenter may take focus; read from the "focusable" style.
     */
    protected boolean mFocusable = true;

    /**
     * The layout resource inflated in {@link #onCreateView(LayoutInflater, ViewGroup, Bundle)}.
     */
    protected int mLayoutId;

    /**
     * If specified, the layout parameters applied to the view of this presenter.
     */
    protected FrameLayout.LayoutParams mLayout;

    /**
     * The navigator set through {@link #setNavigator(SceneNavigator)}.
     */
    protected SceneNavigator mNavigator;

    /**
     * The transition used instead of the default animator, if set.
     */
    protected SceneTransition mTransitionOverride;

    /**
     * The views in this presenter that need to be animated out during a navigation.
     */
    protected List<View> mOutgoingTransitionElements;

    /**
     * Each presenter owns its own observable; the public constructor creates a new one per
     * instance.
     */
    protected final SceneNodeLifecycleObservable mLifecycleObservable;

    /**
     * Creates a presenter that reports its lifecycle to the given observable.
     */
    @SuppressLint("ValidFragment")
    private SceneNodePresenter(SceneNodeLifecycleObservable lifeCycleObservable) {
      mLifecycleObservable = lifeCycleObservable;
    }


    final public void specifyLayout(FrameLayout.LayoutParams layout) {
        this.mLayout = layout;
    }

    /**
     * The framework re-creates fragments through this public no-argument constructor, so a
     * re-created presenter gets a fresh observable with no observers.
     */
    public SceneNodePresenter() {
      this(new SceneNodeLifecycleObservable());
    }

    /**
     * Binds the presenter to the given node and set of styles, and reads the presenter flags from the styles.
     *
     * @param node the node to bind to this presenter
     * @param styles the style to apply
     * @throws IllegalArgumentException if the styles request a single instance presenter
     */
    public final void bind(SceneNode node, SceneNodePresenterStyles styles) {
        // Each flag uses its current value as the default, so a style that omits a key keeps the
        // earlier setting.
        mNode = node;
        mStyles = styles;
        mIsNavigationMarker = mStyles.getBoolean("navigationMarker", mIsNavigationMarker);
        mResetOnBackNavigation = mStyles.getBoolean("resetOnBackNavigation", mResetOnBackNavigation);
        mResetConsumesBackNavigation = mStyles.getBoolean("resetConsumesBackNavigation", mResetConsumesBackNavigation);
        mUsesSurfaceViews = mStyles.getBoolean("usesSurfaceViews", mUsesSurfaceViews);
        mSingleInstance = mStyles.getBoolean("singleInstance", mSingleInstance);
        // The node, styles and flags are already assigned when this throws.
        if (mSingleInstance) {
            throw new IllegalArgumentException("A single instance SceneNodePresenter must support rebinding");
        }
    }

    protected MessageHub mMessageHub;

    /**
     * Attaches the given MessageHub to this presenter.
     *
     * @param messageHub the MessageHub to attach.
     */
    final public void onAttachReceivers(MessageHub messageHub) {
        mMessageHub = messageHub;
    }

    /**
     * Detaches the current MessageHub from this presenter.
     */
    final public void onDetachReceivers() {
        mMessageHub = null;
    }

    /**
     * Called when the state of a node changes; does nothing.
     */
    public static void onNodeStateChange() {
    }



    /**
     * Indicates whether a reset is supported.
     *
     * @return {@code false}
     */
    public static boolean reset() {
        return false;
    }

    /**
     * Some SceneNodePresenters need a reference to the SceneNode which has created it.
     *
     * @return the node this presenter is bound to.
     */
    public final SceneNode getNode() {
        return mNode;
    }

    /**
     * Gets the data for the scene associated with this presenter.
     *
     * @return the data to return to navigation/call chain, or null if none
     */
    static public Object getData() {
        return null;
    }

    /**
     * Returns the id of the view whose image should be animated during transitions.
     *
     * @return the id of the View that holds the image, or -1 if there is none
     */
    static public int getTransitionElement() {
        return -1;
    }


    /**
     * Return the list of views in this presenter that need to be animated out during a navigation
     * request.
     */
    public final List<View> getOutgoingTransitionElements() {
        return mOutgoingTransitionElements;
    }

    /**
     * Whether the view of this presenter may take focus.
     */
    public final boolean isFocusable() {
        return mFocusable;
    }

    /**
     * true if we explicitly want the focus of this scene.
     */
    protected boolean mPendingFocusRequest = false;

    /**
     * Tries now and, on failure, once per animation frame while retries remain. requestFocus()
     * passes 3, which allows up to four attempts. If all of them fail, the request stays pending
     * for onCreateView.
     */
    private void processPendingFocusRequestInternal(View view, int retries) {
        if (mPendingFocusRequest) {
            if (view.requestFocus() == false) {
                if (retries > 0) {
                    view.postOnAnimation(new Runnable() {
                        @Override
                        public void run() {
                            processPendingFocusRequestInternal(view, retries - 1);
                        }
                    });
                }
            } else {
                mPendingFocusRequest = false;
            }
        }
    }

    /**
     * Call this to request focus. It will retry "asynchronously" so if you call it
     * immediately after creating the scene, we should eventually get the focus.
     */
    public final void requestFocus() {
        // A non-focusable presenter never records a pending request.
        if (mFocusable == false) return;

        mPendingFocusRequest = true;
        if (mPendingFocusRequest) {
            View view = getView();
            // Before the view exists, the request just stays pending and onCreateView tries it.
            if (view != null) {
                processPendingFocusRequestInternal(view, 3);
            }
        }
    }

    /**
     * Returns whether individual children of the scene should be filtered out.
     *
     * @return {@code true}
     */
    public static boolean shouldFilterChild() {
        return true;
    }

    /**
     * Called when the Fragment is first created.  Called before onCreateView()
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Restoring before super.onCreate binds the node and styles first. Restore runs again in
        // onCreateView, rebinding from the same bundle.
        restoreSavedState(this.getActivity(), savedInstanceState);
        super.onCreate(savedInstanceState);
        mLifecycleObservable.notifyOnCreate();
    }

    /**
     * Called once the Fragment creates the given View object. Base view inflation uses
     * {@code mLayoutId}.
     *
     * @param savedInstanceState If non-null, this fragment is being re-constructed
     * from a previous saved state as given here.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        restoreSavedState(this.getActivity(), savedInstanceState);
        if (mLayoutId == 0 && null != mStyles) {
            // a presenter that sets no layout of its own inflates the one its styles name
            mLayoutId = mStyles.getResourceId("layoutResource", "layout", getActivity());
        }
        // attachToRoot is false: the fragment manager adds the view, and the container only
        // supplies layout parameters. mLayoutId must name a layout resource by now.
        View view = inflater.inflate(mLayoutId, container, false);

        // apply the layout parameters if they were specified
        if (mLayout != null) {
            view.setLayoutParams(mLayout);
        }

        if (null != mStyles) {
            // check for elevation
            int elevation = mStyles.getDimension("elevation", getActivity());
            // Zero leaves any elevation set by the layout unchanged.
            if (elevation != 0) {
                view.setElevation(elevation);
            }

            // focusable is read here, not in bind, so until the view is created isFocusable() and
            // requestFocus() use the earlier value.
            mFocusable = mStyles.getBoolean("focusable", mFocusable);

            if (mFocusable) {
                if (mPendingFocusRequest) {
                        // This is a single attempt with no retries, and it happens only when
                        // styles are bound.
                        if (view.requestFocus()) {
                            mPendingFocusRequest = false;
                        }
                }
            }
        }

        SceneTransition.applyTransitionMappings(this, view);

        return view;
    }

    /**
     * Does this presenter uses surfaceViews ?
     */
    boolean mUsesSurfaceViews = false;

    boolean mIsNavigationMarker = false;
    boolean mResetOnBackNavigation = false;
    private boolean mResetConsumesBackNavigation = false;
    private boolean mSingleInstance = false;
    /**
     * Support for messages when the view is not-yet-created.
     */
    boolean mViewCreated = false;
    List<SceneNodePresenter.Message> mDelayedMessages = new ArrayList<>();

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mViewCreated = true;
        // queued messages are not delivered
        if (mDelayedMessages.isEmpty() == false) {
            for (Message msg : mDelayedMessages) {
            }
        }

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mViewCreated = false;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        if (SERIALIZATION_ENABLED) {
            super.onSaveInstanceState(outState);

            if (null != mStyles) {
                ObjectMapper objectMapper = SceneFlowObjectMapper.getSceneFlowObjectMapper();
                byte[] data;
                try {
                    data = objectMapper.writeValueAsBytes(mStyles);
                } catch (JsonProcessingException e) {
                    // A styles serialization failure is rethrown unchecked and aborts the save.
                    throw new RuntimeException(e);
                }
                outState.putByteArray(KEY_PRESENTER_STYLE_KEY, data);
            }

            if (null != mNode) {
                // The class name lets loadSceneNode re-create the node by reflection when no saved
                // node is found. That class needs an accessible no-argument constructor.
                outState.putString(KEY_SCENE_NODE_CLASS_KEY, mNode.getClass().getName());
                if (null != mNode.mId) {
                    outState.putString(KEY_NODE_ID, mNode.mId);
                }
            }
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }


    @Override
    public void onResume() {
        super.onResume();
        mLifecycleObservable.notifyOnResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        mLifecycleObservable.notifyOnPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mLifecycleObservable.notifyOnDestroy();
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.i(TAG, "SceneNodePresenter onStop() is called by " + getClass());
        mLifecycleObservable.notifyOnStop();
    }

    @Override
    public void onStart() {
        super.onStart();
        mLifecycleObservable.notifyOnStart();
    }

    public final void setNavigator(SceneNavigator navigator) {
        this.mNavigator = navigator;
    }

    /**
     * Plays the content transition; does nothing.
     */
    public static void playContentTransition() {
    }


    /* ----------------------------------------------------------------------------------------------------------------
      Internal transition override
     ------------------------------------------------------------------------------------------------------------- */

    /**
     * Sets the current override for transitions. There is currently no validation of this override, as such
     * the caller is responsible for ensuring the compatibility of shared transition elements.
     *
     * @param transition the new transition object
     */
    public final void setTransitionOverride(SceneTransition transition) {
        this.mTransitionOverride = transition;
    }

    /**
     * As returned from a <pre>"res/animator/&lt;trasition-name&gt;.xml"</pre> resource.
     */
    @Override
    public Animator onCreateAnimator(int transit, boolean enter, int nextAnim) {
        // Order of precedence: the override's pop animator for exits, then the superclass
        // animator, then the nextAnim resource, otherwise null.
        Animator returnValue = null;

        // an internal override always takes precedence
        if (null != mTransitionOverride) {

            SceneNodePresenterStyles.StyleSelector selector = null;
            if (null != mStyles) {
                selector = mStyles.mStyleSelector;
            }

            SceneTransition transition = mTransitionOverride;
            Activity activity = getActivity();

            // the override only supplies the pop (exit) animator
            if (!enter) {
                // Entering animations never come from the override.
                returnValue = SceneTransition.loadAnimator(activity, transition.mPopTransitionId, transition.mPopTransition, selector);
                if (null != returnValue) {
                    transition.applySampledInterpolator(activity, returnValue, selector);
                }
            }
        }

        if (null == returnValue) {
            returnValue = super.onCreateAnimator(transit, enter, nextAnim);
        }

        // A nextAnim of 0 means no animator resource was given.
        if (null == returnValue && 0 != nextAnim) {
            // if we did not override and if there is an "animator" defined, use
            // it
            returnValue = AnimatorInflater.loadAnimator(getActivity(), nextAnim);
        }

        // The hardware layer policy is applied to whichever animator was chosen, whenever an
        // override is set.
        if (null != returnValue && null != mTransitionOverride) {
            // the user has specified a transition override it. We must apply
            // those matching the user's policy
            mTransitionOverride.applyHardwareLayerPolicy(getView(),returnValue, mTransitionOverride.mUseHardwareLayer, false);
        }

        return returnValue;
    }

    /**
     * Returns the internal id of this presenter.
     *
     * @return {@code null}
     */
    public static String getInternalId() {
        return null;
    }

    /**
     * Called when an expand action occurs; does nothing.
     */
    public static void onExpand() {
    }

    /**
     * @param context the activity this node is run under (used for classloader)
     * @param savedInstanceState the saved state to restore from, if any
     */
    private void restoreSavedState(Context context, Bundle savedInstanceState) {
        // Restoring needs serialization on and a saved bundle; otherwise the current binding is
        // kept.
        if (!SERIALIZATION_ENABLED || savedInstanceState == null) {
            return;
        }

        if (context == null) {
            Log.w(TAG, "Asked to restore saved bundle state when not bound to an activity");
            return;
        }

        SceneNodePresenterStyles presenterStyle = loadPresenterStyles(savedInstanceState);
        SceneNode node = loadSceneNode(context, savedInstanceState);
        // Throws NullPointerException when the bundle holds neither a saved node nor a node class
        // name.
        Preconditions.checkNotNull(node, "If instance state exists should either be an RTE or valid scene node.");

        if (presenterStyle == null) {
            Log.w(TAG, "Unexpectedly found no styles but did find a node.");
            presenterStyle = new SceneNodePresenterStyles();
        }

        // bind throws IllegalArgumentException if the restored styles ask for singleInstance.
        bind(node, presenterStyle);
    }

    private static SceneNodePresenterStyles loadPresenterStyles(Bundle savedInstanceState) {
        byte[] data = savedInstanceState.getByteArray(KEY_PRESENTER_STYLE_KEY);
        SceneNodePresenterStyles presenterStyle;
        // Absent style bytes give empty styles rather than null, while unreadable bytes fail with
        // an unchecked exception.
        if (data == null) {
            presenterStyle = new SceneNodePresenterStyles();
        } else {
            ObjectMapper objectMapper = SceneFlowObjectMapper.getSceneFlowObjectMapper();

            try {

                presenterStyle = objectMapper.readValue(data, SceneNodePresenterStyles.class);
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        }
        return presenterStyle;
    }

    private static SceneNode loadSceneNode(Context context, Bundle savedInstanceState) {
        // A node found in the saved state wins, and reflection is only the fallback. With no class
        // name either, null is returned.
        SceneNode node = SceneNode.findSceneNodeFromSavedState(savedInstanceState);

        if (node == null) {
            String className = savedInstanceState.getString(KEY_SCENE_NODE_CLASS_KEY);
            if (className != null) {
                try {
                    // static class caching
                    Class<?> clazz = sClassCache.get(className);
                    if (clazz == null) {
                        clazz = context.getClassLoader().loadClass(className);
                        // This InstantiationException is not java.lang.InstantiationException, so
                        // the catch below does not rewrap it.
                        if (!SceneNode.class.isAssignableFrom(clazz)) {
                            throw new InstantiationException("Must instantiate derived scene class", new ClassCastException());
                        }
                        sClassCache.put(className, clazz);
                    }
                    // A new node is made on each restore. Class.newInstance also propagates any
                    // exception thrown by the constructor unchanged.
                    node = (SceneNode) clazz.newInstance();
                } catch (ClassNotFoundException | java.lang.InstantiationException | IllegalAccessException e) {
                    throw new InstantiationException("Unable to instantiate " + className, e);
                }
                if (null != savedInstanceState) {
                    // The restored node keeps the saved id, or null if none was saved, and starts
                    // UNBOUND.
                    node.mId = savedInstanceState.getString(KEY_NODE_ID);
                    node.mState = SceneNode.State.UNBOUND;
                }
            }
        }
        return node;
    }
}
