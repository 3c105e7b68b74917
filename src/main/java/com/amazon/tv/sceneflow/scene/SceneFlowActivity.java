/*
 * Runs a scene flow from its launch intent: the intent's scene key finds a root node in the shared
 * registry, which becomes the root of a new Scene, and a LocalResource is started to read the
 * scene presenter from a raw resource. That resource's callback posts attachPresenter to mHandler,
 * and attachPresenter replaces any earlier SceneNavigator with one built for the loaded scene.
 * Between onPause or onSaveInstanceState and the next onResume, fragment work is deferred:
 * loadScene and attachPresenter save themselves as pending runnables, which onResume runs in that
 * order. Activity lifecycle callbacks are forwarded to mLifeCycleObservable.
 */
package com.amazon.tv.sceneflow.scene;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;

import com.amazon.whasettings.R;

import org.apache.commons.lang3.StringUtils;

/**
 * A wrapper activity to host the scene flow.
 */
public class SceneFlowActivity
        extends Activity {

    private static final String SCENE_KEY = "scene_key";
    private static final String MARKETPLACE_KEY = "marketplace_key";
    private static final String MARKETPLACE_TAG = "marketplace_tag";
    private static final String PRESENTER_LOCAL_RESOURCE_KEY = "presentation_resource_key";
    private static final String PRESENTER_REMOTE_UPDATE_KEY = "presentation_uri_key";
    private static final String BACK_TRANSITION_KEY = "back_transition_key";
    private static final String INITIALIZE_SURFACEVIEW_KEY = "initialize_surfaceview_key";

    public String mSceneKey;
    public String mMarketplace;

    public int mBackTransitionExitId = 0;
    public boolean mInitializeSurfaceView = false;

    public final SceneFlowPresenterResourceCallback mPresenterResourceCallback
            = new SceneFlowPresenterResourceCallback(this);

    public final Handler mHandler = new Handler();
    public final SceneNodeLifecycleObservable mLifeCycleObservable = new SceneNodeLifecycleObservable();
    public Runnable mPendingLoad;
    public Runnable mPendingAttach;
    public boolean mShouldDeferFragmentTransaction = false;

    public LocalResource mRemotePresenterResource;
    public boolean mTrackingBackKey;

    public Scene mScene;
    public SceneNodeFrameLayout mContainerView;
    public SceneNavigator mNavigator;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // The framework's saved fragments are dropped before super.onCreate sees the bundle, so
        // none are restored; the presenters are bound again from the intent instead.
        if (savedInstanceState != null) {
            savedInstanceState.remove("android:fragments");
        }
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // The saved marketplace lasts only when the intent loads no scene, because loadScene
            // overwrites mMarketplace with the intent's value.
            mMarketplace = savedInstanceState.getString(MARKETPLACE_TAG);
        }
        setContentView(R.layout.activity_scene);
        loadFromIntent(getIntent());
        // Observers hear ON_CREATE only after the intent has been loaded.
        mLifeCycleObservable.onLifeCycleEvent(SceneNodeLifecycleObservable.Events.ON_CREATE);
    }

    public final void loadFromIntent(Intent intent) {
        final String sceneKey = intent.getStringExtra(SCENE_KEY);
        final String marketplace = intent.getStringExtra(MARKETPLACE_KEY);
        // With a missing or empty key nothing is loaded and the activity stays up. A non-empty key
        // that lacks the "SceneRegistry:" prefix makes getSceneNode throw.
        if (StringUtils.isNotEmpty(sceneKey)) {
            final SceneNode sceneNode = SceneRegistry.getInstance().getSceneNode(sceneKey);
            if (sceneNode == null) {
                Log.e(SceneFlowActivity.class.getSimpleName(),
                        "The specified scene node could not be found in the scene registry for key: " + sceneKey);
                finish();
            } else {
                // 0 is the fallback when the intent carries no resource id, and it is passed on to
                // LocalResource unchanged.
                final int localResourceId = intent.getIntExtra(PRESENTER_LOCAL_RESOURCE_KEY, 0);
                final Uri uri = intent.getParcelableExtra(PRESENTER_REMOTE_UPDATE_KEY);
                // A fresh Scene is built on every load; setRoot also sets the parent, level and
                // index of every node below the root.
                Scene scene = new Scene(getApplicationContext(), SceneRegistry.getInstance());
                scene.setRoot(sceneNode);
                loadScene(scene,
                        localResourceId, uri,
                        findViewById(R.id.container),
                        marketplace);
                // A missing extra keeps the current exit animation, which is 0 (none) on a first
                // load.
                mBackTransitionExitId = intent.getIntExtra(BACK_TRANSITION_KEY, mBackTransitionExitId);
                mSceneKey = sceneKey;
            }
        }
        // Read even when no scene is loaded, so the flag follows the latest intent.
        mInitializeSurfaceView = intent.getBooleanExtra(INITIALIZE_SURFACEVIEW_KEY, mInitializeSurfaceView);
    }

    public final void loadScene(
            final Scene scene,
            final int presenterLocalResourceId,
            final Uri presenterRemoteUpdateUri,
            final SceneNodeFrameLayout containerView,
            final String marketplace) {
        // A new load drops any attach still waiting for the old scene's presenter; the new
        // LocalResource reads and posts its own.
        mPendingAttach = null;
        if (mShouldDeferFragmentTransaction) {
            // Only the most recent deferred load is kept, since each deferred call overwrites
            // mPendingLoad.
            mPendingLoad = new Runnable() {
                @Override public void run() {
                    loadScene(
                            scene,
                            presenterLocalResourceId,
                            presenterRemoteUpdateUri,
                            containerView,
                            marketplace);
                }
            };
            Log.i(SceneFlowActivity.class.getSimpleName(), "Got a loadScene request while paused. "
                    + "Deferring load until the activity is resumed");
            return;
        }
        // Presenter attaches posted by the old resource's callback are removed here, so a
        // presenter read for the previous scene cannot attach to the new one.
        mHandler.removeCallbacksAndMessages(null);
        detachNavigator(true);
        mMarketplace = marketplace;
        mScene = scene;
        mContainerView = containerView;
        // Releasing stops the old resource's periodic checks and clears the work queued on its
        // handler before it is replaced.
        if (mRemotePresenterResource != null) {
            mRemotePresenterResource.release();
            mRemotePresenterResource = null;
        }
        // Its constructor only posts the first read, so the presenter arrives later via onReady,
        // loadFromStream and a post to mHandler that ends in attachPresenter.
        mRemotePresenterResource = new LocalResource(
                this,
                presenterLocalResourceId,
                presenterRemoteUpdateUri,
                mPresenterResourceCallback);
    }

    /**
     * Presents the loaded scene with the presenter read from its presentation resource, in place of
     * the navigator of an earlier presenter. While loads are deferred, the attach waits for onResume.
     */
    public final void attachPresenter(final ScenePresenter presenter) {
        if (mShouldDeferFragmentTransaction) {
            mPendingAttach = new Runnable() {
                @Override public void run() {
                    attachPresenter(presenter);
                }
            };
            return;
        }
        // The old navigator goes first, and the presenter gets its scene and marketplace style
        // selector before attach, because attach binds nodes through the presenter's criteria.
        detachNavigator(true);
        presenter.setScene(mScene);
        presenter.setStyleSelector(new SceneNodePresenterStyles.StyleSelector(mMarketplace));
        mNavigator = new SceneNavigator(this, mScene, presenter, mContainerView);
        mNavigator.attach();
    }

    /**
     * Drops the navigator; while the activity lives on (keepLifeCycle), its presenters are removed
     * from the activity too.
     */
    public final void detachNavigator(boolean keepLifeCycle) {
        if (mNavigator != null) {
            mNavigator.detach(keepLifeCycle);
            mNavigator = null;
        }
    }

    @Override
    public final void onPause() {
        super.onPause();
        // Set after super.onPause, so any loadScene or attachPresenter call from here until
        // onResume is saved for later.
        mShouldDeferFragmentTransaction = true;
        if (mRemotePresenterResource != null) {
            mRemotePresenterResource.stop();
        }
        mLifeCycleObservable.onLifeCycleEvent(SceneNodeLifecycleObservable.Events.ON_PAUSE);
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Observers hear ON_RESUME before deferring ends and before the pending load or attach
        // runs.
        mLifeCycleObservable.onLifeCycleEvent(SceneNodeLifecycleObservable.Events.ON_RESUME);
        mShouldDeferFragmentTransaction = false;
        if (mRemotePresenterResource != null) {
            mRemotePresenterResource.start();
        }
        // The load runs before the attach check, and loadScene clears mPendingAttach, so an attach
        // saved for the previous scene is dropped whenever a load was also pending.
        if (mPendingLoad != null) {
            Log.i(SceneFlowActivity.class.getSimpleName(), "Had a pending load request on resume. "
                    + "Performing deferred load.");
            mPendingLoad.run();
            mPendingLoad = null;
        }
        if (mPendingAttach != null) {
            mPendingAttach.run();
            mPendingAttach = null;
        }
    }

    @Override
    public final void onStop() {
        super.onStop();
        mLifeCycleObservable.onLifeCycleEvent(SceneNodeLifecycleObservable.Events.ON_STOP);
    }

    @Override
    public final void onStart() {
        super.onStart();
        mLifeCycleObservable.onLifeCycleEvent(SceneNodeLifecycleObservable.Events.ON_START);
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Unregistering only when finishing keeps the key valid for an activity recreated after a
        // configuration change, which looks the node up again by the same key.
        if (isFinishing() && !StringUtils.isEmpty(mSceneKey)) {
            SceneRegistry.getInstance().unregisterSceneNode(mSceneKey);
        }
        // False here, so no fragment transaction is committed while the activity is being
        // destroyed.
        detachNavigator(false);
        mLifeCycleObservable.notifyOnDestroy();
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Fragment commits after the state is saved would throw, so later loads and attaches wait
        // for onResume.
        mShouldDeferFragmentTransaction = true;
        if (outState != null) {
            outState.remove("android:fragments");
        }
        outState.putString(MARKETPLACE_TAG, mMarketplace);
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            // The flag is true only while the back key is held down; onKeyUp clears it.
            mTrackingBackKey = true;
            return super.onKeyDown(keyCode, event);
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public final boolean onKeyUp(int keyCode, KeyEvent event) {
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            mTrackingBackKey = false;
            return super.onKeyUp(keyCode, event);
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public final void onBackPressed() {
        // The navigator goes back through its navigation stack first.
        if (mNavigator != null && mNavigator.handleBackPressed()) {
            return;
        }
        super.onBackPressed();
        // 0 keeps the default animation; otherwise the current screen exits with the given
        // animation and the incoming one has none.
        if (0 != mBackTransitionExitId) {
            overridePendingTransition(0, mBackTransitionExitId);
        }
    }
}
