package com.amazon.tv.sceneflow.scene;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;

import com.amazon.tv.sceneflow.repository.SceneFlowRepository;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.StringUtils;

/**
 * Local resources are resources that are 'pre-bundled' with the apk (inside the res directory). The repository is
 * checked regularly for a new active version, and the bundled resource is loaded again when it changes.
 */
public final class LocalResource {
    /**
     * the context instance through which views/resources are loaded
     */
    public final Context mContext;
    /**
     * the callback to fire when the (local) resource has been updated
     */
    public final RemoteResource.ResourceStatusCallback mCallback;

    /**
     * the raw res id of the bundled resource
     */
    public final int mLocalResourceId;

    /**
     * handler based queue to process our requests
     */
    public final Handler mHandler = new Handler();

    /**
     * The uri to the remote resource
     */
    public final Uri mRemoteResource;

    /**
     * the future returned by the scheduleExecutorService so we can stop it when our activity is paused.
     */
    public ScheduledFuture mScheduledUpdate;

    /**
     * shared executor to schedule updates. Shared across all local resources
     */
    public static final ScheduledExecutorService sScheduledExecutorService = Executors.newScheduledThreadPool(2);

    /**
     * The version of the resource that is active and used by the client.
     */
    public String mCurrentVersion;

    /**
     * Scheduled periodically to check whether the active version in the repository changed and, if so, fire the
     * callback
     */
    public final Runnable mCheckRemoteUpdate = new Runnable() {
        // The shared executor posts it to mHandler, so it runs on mHandler's thread after the
        // initial load, and the callback fires there too.
        @Override public void run() {
            final SceneFlowRepository repo = SceneFlowRepository.getInstance(mContext.getApplicationContext());
            final String activeFile = repo.getActiveFile();
            // StringUtils.equals treats two nulls as equal, so nothing fires while no version has
            // been stored. A change from a version back to null does fire.
            if (!StringUtils.equals(mCurrentVersion, activeFile)) {
                Log.i(LocalResource.class.getSimpleName(),
                        "Got update to " + mRemoteResource + ". Notifying");
                // The bundled raw resource is reopened each time, not a repository file. If the
                // callback throws, mCurrentVersion is left unchanged.
                mCallback.onUpdate(repo.openRawResource(mLocalResourceId));
                mCurrentVersion = activeFile;
            }
        }
    };

    /**
     * @param context          the application/activity context
     * @param localResourceId  the resource id within our 'raw' folder
     * @param remoteResource   the uri of the remote resource
     * @param resourceCallback the callback to fire when the resource is updated
     */
    public LocalResource(
            final Context context,
            final int localResourceId,
            final Uri remoteResource,
            final SceneFlowPresenterResourceCallback resourceCallback) {
        // The initial load is posted, so it runs after the constructor returns, on the looper
        // thread that created mHandler. The shared executor posts the first periodic check there
        // 5 seconds later.
        mContext = context;
        mLocalResourceId = localResourceId;
        mRemoteResource = remoteResource;
        mCallback = resourceCallback;
        // load the file initially
        mHandler.post(new Runnable() {
            @Override public void run() {
                final SceneFlowRepository repo = SceneFlowRepository.getInstance(mContext.getApplicationContext());
                mCurrentVersion = repo.getActiveFile();
                mCallback.onReady(repo.openRawResource(mLocalResourceId));
            }
        });
        if (mScheduledUpdate != null) {
            mScheduledUpdate.cancel(false);
            mScheduledUpdate = null;
        }
        // every 5 seconds we check if the repository has been updated.
        mScheduledUpdate = sScheduledExecutorService.scheduleAtFixedRate(() -> mHandler.post(mCheckRemoteUpdate), 5, 5, TimeUnit.SECONDS);
    }

    /**
     * Stops the periodic update checks.
     */
    public void stop() {
        // cancel(false) leaves a check already posted to mHandler queued, so the callback can
        // still fire once after stop returns.
        if (mScheduledUpdate != null) {
            mScheduledUpdate.cancel(false);
            mScheduledUpdate = null;
        }
    }

    /**
     * Restarts the periodic update checks.
     */
    public void start() {
        // Stopping first means repeated start calls never leave two schedules running. The first
        // check after a restart comes 5 seconds later.
        stop();
        mScheduledUpdate = sScheduledExecutorService.scheduleAtFixedRate(() -> mHandler.post(mCheckRemoteUpdate), 5, 5, TimeUnit.SECONDS);
    }

    /**
     * Stops the update checks and drops any pending work on the handler.
     */
    public void release() {
        // Also drops the initial load if it has not run yet.
        stop();
        mHandler.removeCallbacksAndMessages(null);
    }
}
