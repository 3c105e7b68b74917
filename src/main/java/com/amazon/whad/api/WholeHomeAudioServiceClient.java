/*
 * Prepares a bind to a fixed service component, with a ServiceConnection that handles both ends of
 * the binding. When Android reports the binding, it wraps the IBinder as the service API in
 * mWHAService and tells an optional listener. On disconnect it clears mWHAService and informs the
 * listener; while a Context is still reachable through the weak reference, it binds again with the
 * same intent and connection object. The public constructor targets WHAS_COMPONENT on the main
 * looper, and the latch inside the connection is released on each connect or disconnect.
 */
package com.amazon.whad.api;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import java.lang.ref.WeakReference;
import java.util.concurrent.CountDownLatch;

public class WholeHomeAudioServiceClient {
    static final ComponentName WHAS_COMPONENT = new ComponentName("com.amazon.whad", "com.amazon.whad.WhadService");
    static final String TAG = WholeHomeAudioServiceClient.class.getSimpleName();
    private static boolean sSupportedPlatform = false;
    private ServiceConnectionListener mServiceConnectionListener = null;
    private final Looper mMainLooper;
    /**
     * Held weakly so this client does not keep a Context alive; once that Context is collected,
     * reconnecting after a disconnect stops.
     */
    private WeakReference<Context> mContext;
    boolean mBound = false;
    private boolean mInitialized = false;
    final Intent mWHASBindIntent;
    IWholeHomeAudioServiceAPI mWHAService;
    WHASServiceConnectionListener mWHASServiceConnection;

    public interface ServiceConnectionListener {
        void onServiceConnected();

        void onServiceDisconnected();
    }

    final class WHASServiceConnectionListener implements ServiceConnection {
        /**
         * One-shot latch, counted down on connect and on disconnect, then replaced on disconnect
         * so a wait on the new latch blocks until the next connection.
         */
        private CountDownLatch mServiceConnectionLatch = new CountDownLatch(1);

        WHASServiceConnectionListener() {
        }

        @Override
        public final void onServiceConnected(ComponentName name, IBinder service) {
            Log.d(WholeHomeAudioServiceClient.TAG, "connected");
            WholeHomeAudioServiceClient.this.mWHAService = IWholeHomeAudioServiceAPI.Stub.asInterface(service);
            // Counting down only after mWHAService is assigned lets a thread released by await see
            // the new interface, through the latch's happens-before rule.
            this.mServiceConnectionLatch.countDown();
            if (WholeHomeAudioServiceClient.this.mServiceConnectionListener != null) {
                WholeHomeAudioServiceClient.this.mServiceConnectionListener.onServiceConnected();
            }
        }

        @Override
        public final void onServiceDisconnected(ComponentName name) {
            Log.d(WholeHomeAudioServiceClient.TAG, "disconnected");
            this.mServiceConnectionLatch.countDown();
            // The old latch is released first so no waiter stays blocked on it; the new one starts
            // again at a count of 1.
            this.mServiceConnectionLatch = new CountDownLatch(1);
            WholeHomeAudioServiceClient.this.mWHAService = null;
            if (WholeHomeAudioServiceClient.this.mServiceConnectionListener != null) {
                WholeHomeAudioServiceClient.this.mServiceConnectionListener.onServiceDisconnected();
            }
            if (WholeHomeAudioServiceClient.this.mContext != null) {
                Context context = WholeHomeAudioServiceClient.this.mContext.get();
                if (context != null) {
                    Log.d(WholeHomeAudioServiceClient.TAG, "Not connected to whad. Attempting to connect");
                    // This rebinds with the same intent and listener, and mBound records whether
                    // the bind request was accepted.
                    WholeHomeAudioServiceClient.this.mBound = context.bindService(WholeHomeAudioServiceClient.this.mWHASBindIntent, WholeHomeAudioServiceClient.this.mWHASServiceConnection, Context.BIND_AUTO_CREATE);
                    if (!WholeHomeAudioServiceClient.this.mBound) {
                        Log.e(WholeHomeAudioServiceClient.TAG, "Failed to bind to WHAS");
                    }
                }
            }
        }
    }

    private WholeHomeAudioServiceClient(ComponentName componentName, Looper looper) {
        // An explicit component makes bindService target exactly that service rather than
        // resolving an action.
        this.mWHASBindIntent = new Intent().setComponent(componentName);
        this.mWHASServiceConnection = new WHASServiceConnectionListener();
        this.mMainLooper = looper;
    }

    public WholeHomeAudioServiceClient() {
        this(WHAS_COMPONENT);
    }

    private WholeHomeAudioServiceClient(ComponentName componentName) {
        this(componentName, Looper.getMainLooper());
    }
}
