package com.amazon.tv.sceneflow.scene;

import android.util.Log;

/**
 * A {@link Debouncer} that only runs its Runnable while the observed {@link SceneNodeLifecycleObservable} is in
 * RESUME state.
 * <ul>
 * <li>Calls made in CREATE/START state are posted as usual, with a warning.</li>
 * <li>Calls made in PAUSE/STOP state are deferred until the Observable enters RESUME state again.</li>
 * <li>Calls made in DESTROY state are ignored.</li>
 * <li>If the delay expires while the Observable is not in RESUME state, the Runnable is deferred until it is,
 * or dropped if the Observable is in DESTROY state.</li>
 * </ul>
 * <p>
 * All calls must be made from the handler's thread. The Debouncer unregisters itself from the Observable when
 * the Observable is destroyed.
 */
public class ResumedStateDebouncer extends Debouncer implements ISceneNodeLifeCycleObserver {
  private static final String TAG = ResumedStateDebouncer.class.getSimpleName();
  /**
   * When mCallOnlyInResumeState is false, the checks in call() only log; when true, calls outside
   * RESUME throw instead.
   */
  private boolean mCallOnlyInResumeState = false;
  private enum RunnableState {
    POSTED, DEFERRED, NONE
  }
  private RunnableState mRunnableState = RunnableState.NONE;

  /**
   * Runnable to enqueue to Handler/MessageQueue
   */
  private final Runnable mProxyRunnable = new Runnable() {
    @Override public void run() {
      // The client runnable is read and the state reset before it runs, so a call() made from
      // inside the runnable can post again and leave the state POSTED.
      Runnable runnable = mClientRunnable;
      mRunnableState = RunnableState.NONE;
      // A null current event means no lifecycle event has been reported yet; it is handled as
      // CREATE.
      SceneNodeLifecycleObservable.LifecycleEvent observableState = mSceneNodeLifecycleObservable.mCurrentLifecycleEvent == null ?
          SceneNodeLifecycleObservable.LifecycleEvent.CREATE : mSceneNodeLifecycleObservable.mCurrentLifecycleEvent;
      switch (observableState) {
        case RESUME:
          runnable.run();
          break;
        case PAUSE:
        case STOP:
        case START:
        case CREATE:
          Log.w(TAG, "Timeout expired before Observable is in RESUME state; avoiding this situation is strongly" +
                  " suggested. This debouncer's Runnable will be run when Observable enters RESUME state again.");
          // The proxy has already left the queue; onResume() posts it again through super.call.
          mRunnableState = RunnableState.DEFERRED;
          break;

        case DESTROY:
          // the only case where the runnable is dropped
          Log.w(TAG, "Timeout expired when runnable is in DESTROY state. Ignoring this runnable");
          break;
      }
    }
  };

  private Runnable mClientRunnable = null;
  private SceneNodeLifecycleObservable mSceneNodeLifecycleObservable;

  /**
   * This is read in a field initializer, which runs after the superclass constructor. Every thread
   * check in this class compares against this one thread.
   */
  private Thread mHandlerThread = mHandler.getLooper().getThread();

  /**
   * Creates a new instance of a Debouncer which observes the {@code lifecycleObservable}
   *
   * @param lifecycleObservable the lifecycle this Debouncer observes
   */
  public ResumedStateDebouncer(SceneNodeLifecycleObservable lifecycleObservable) {
    super();
    mSceneNodeLifecycleObservable = lifecycleObservable;
    // Registered here and unregistered in cleanup(), which onDestroy() calls.
    mSceneNodeLifecycleObservable.registerObserver(this);
  }

  /**
   * Cleans up the internal state of the Debouncer by cancelling the last runnable and unregistering the
   * {@link ISceneNodeLifeCycleObserver} from the {@link SceneNodeLifecycleObservable}
   */
  public final void cleanup() {
    // cancel() throws off the handler thread before the observer is unregistered, so cleanup()
    // must run on that thread too.
    cancel();
    mSceneNodeLifecycleObservable.unregisterObserver(this);
  }

  /**
   * {@inheritDoc}
   * @throws IllegalStateException if the call is made from a thread different than handler's
   *         looper thread or the runnable is null
   *
   */
  @Override public final void call(Runnable runnable) {
    if (mHandlerThread != Thread.currentThread()) {
      throw new IllegalStateException("Debouncer was called from a thread different than handler's thread");
    }

    if (runnable == null) {
      throw new IllegalStateException("use call with a runnable argument or specify a runnable in the constructor");
    }
    SceneNodeLifecycleObservable.LifecycleEvent observableState = mSceneNodeLifecycleObservable.mCurrentLifecycleEvent == null ?
        SceneNodeLifecycleObservable.LifecycleEvent.CREATE : mSceneNodeLifecycleObservable.mCurrentLifecycleEvent;

    switch (observableState) {
      case CREATE:
      case START:
        if (mCallOnlyInResumeState) {
          throw new IllegalStateException("Call was made before Observable entered RESUME state.");
        } else {
          Log.w(TAG,
              "Call was made before Observable entered RESUME state; avoiding this situation is strongly suggested.");
        }
      // There is no break above, so CREATE and START reach here and post exactly as RESUME does.
      // Only the latest runnable is kept.
      case RESUME:
        mClientRunnable = runnable;
        super.call(mProxyRunnable);
        mRunnableState = RunnableState.POSTED;
        break;
      case PAUSE:
      case STOP:
        if (mCallOnlyInResumeState) {
          throw new IllegalStateException("Call was made after Observable entered " + observableState + " state.");
        } else {
          Log.w(TAG,
              "Call was made after Observable entered " + observableState + " state; " +
                  "avoiding this situation is strongly suggested. Debouncer will defer this runnable until resume state is achieved.");
          // The runnable is stored but not posted; onResume() posts it.
          mClientRunnable = runnable;
          mRunnableState = RunnableState.DEFERRED;
        }
        break;
      // The runnable is dropped, and mClientRunnable and the state are left unchanged.
      case DESTROY:
        if (mCallOnlyInResumeState) {
          throw new IllegalStateException("call was made after Observable entered DESTROY state.");
        } else {
          Log.w(TAG,
              "Call was made after Observable entered DESTROY state; " +
                  "avoiding this situation is strongly suggested. Debouncer will ignore this runnable.");
        }
    }
  }

  /**
   * {@inheritDoc}
   * @throws IllegalStateException if the call is made from a thread different than handler's
   *         looper thread
   */
  @Override public final void cancel() {
    if (mHandlerThread != Thread.currentThread()) {
      throw new IllegalStateException("Debouncer was canceled from a thread different than handler's thread");
    }
    // A POSTED proxy, or one a pause DEFERRED while still queued, is removed from the handler. The
    // state always returns to NONE, so onResume() will not post a deferred runnable.
    if (mRunnableState != RunnableState.NONE) {
      super.cancel();
    }
    mRunnableState = RunnableState.NONE;
  }

  /**
   * Callback from {@link ISceneNodeLifeCycleObserver} to notify of onPause() call
   */
  @Override public final void onPause() {
    if (mHandlerThread != Thread.currentThread()) {
      throw new IllegalStateException("onPause() was called from a thread different than handler's thread");
    }
    // The proxy stays queued. If it fires while paused it defers itself again, and onResume()
    // re-posts it.
    if (mClientRunnable != null && mRunnableState == RunnableState.POSTED) {
      Log.i(TAG,"Timeout might expire after Observer has " +
          "entered PAUSE state; It's recommended that you call cancel() before this!");
      mRunnableState = RunnableState.DEFERRED;
    }
  }

  /**
   * Callback from {@link ISceneNodeLifeCycleObserver} to notify of onResume() call
   */
  @Override public final void onResume() {
    if (mHandlerThread != Thread.currentThread()) {
      throw new IllegalStateException("onResume() was called from a thread different than handler's thread");
    }
    // Only a runnable deferred by a pause, by a late timeout or by a paused call() is posted
    // again.
    if (mClientRunnable != null && mRunnableState == RunnableState.DEFERRED) {
      mRunnableState = RunnableState.POSTED;
      super.call(mProxyRunnable);
    }
  }

  /**
   * Callback from {@link ISceneNodeLifeCycleObserver} to notify of onDestroy() call
   */
  @Override public final void onDestroy() {
    cleanup();
  }
}
