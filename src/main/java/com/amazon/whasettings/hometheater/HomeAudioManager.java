/*
 * Keeps one binding to the WHAD service and relays its state to local code. bindService starts the
 * bind. onServiceConnected then stores the binder proxy, sets the connected flag and persists the
 * home theater flag to SharedPreferences. It pushes the initial mode and hardware configuration to
 * local listeners, registers five binder stubs with the service and finally notifies
 * ServiceConnectionListeners. Each stub fans incoming callbacks out to its own listener list,
 * locking on that list. Query methods fall back to null, false or an empty map when unbound or on
 * RemoteException, while setGamingMode and setQuality pass RemoteException on. After unbindService
 * the connection field is null, so the instance cannot bind again.
 */
package com.amazon.whasettings.hometheater;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.os.RemoteException;
import android.provider.Settings;
import android.util.Log;

import com.amazon.whad.api.ClusterData;
import com.amazon.whad.api.ClusterReadiness;
import com.amazon.whad.api.HomeTheaterVersion;
import com.amazon.whad.api.ICandidateClusterReadinessChangeListener;
import com.amazon.whad.api.IHealthFactorObserver;
import com.amazon.whad.api.IHomeTheaterSoftApSetupChangeListener;
import com.amazon.whad.api.IWholeHomeAudioServiceAPI;
import com.amazon.whad.api.WholeHomeAudioServiceClient;
import com.amazon.whasettings.pairing.util.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

public final class HomeAudioManager {
    public static final String TAG = LogUtil.getTag(HomeAudioManager.class);
    /**
     * Explicit component intent, so bindService targets that single service rather than resolving
     * an action.
     */
    public static final Intent WHA_SERVICE_INTENT = new Intent().setComponent(
            ComponentName.unflattenFromString("com.amazon.whad/.WhadService"));

    public final Context mContext;
    
    /**
     * Told of connect after every stub is registered, and of disconnect in onServiceDisconnected
     * before the stubs are unregistered; adding and notifying both lock on this list.
     */
    public final ArrayList<WholeHomeAudioServiceClient.ServiceConnectionListener> mServiceConnectionListeners = new ArrayList<>();
    
    /**
     * Binder proxy, null until onServiceConnected and again after unbindService, but left set
     * after onServiceDisconnected. Most methods check it for null first; setGamingMode and
     * setQuality do not, so they need a live binding.
     */
    public IWholeHomeAudioServiceAPI mWholeHomeAudioServiceAPI;
    
    /**
     * Each notify loop holds the list's own monitor, so code that changes a list must lock it too.
     * A listener that changes its list from inside its callback on the same thread can get a
     * ConcurrentModificationException.
     */
    public final ArrayList<IHomeTheaterModeChangeListener> mHTTModeChangeListeners = new ArrayList<>();
    public final ArrayList<IHomeTheaterAudioConfigChangeListener> mConfigChangeListeners = new ArrayList<>();
    public final ArrayList<IHealthFactorObserver> mHealthFactorObservers = new ArrayList<>();
    public final ArrayList<ICandidateClusterReadinessChangeListener> mCandidateClusterReadinessChangeListeners = new ArrayList<>();
    public final ArrayList<IHomeTheaterSoftApSetupChangeListener> mSoftApSetupListeners = new ArrayList<>();

    /**
     * Values cached by the last successful set call, or NO_STATE when none; getGamingMode reads
     * lastSetGamingModeState and setQuality writes lastSetQualityState.
     */
    public int lastSetGamingModeState = NO_STATE;
    public int lastSetQualityState = NO_STATE;
    public int lastSetArcState = NO_STATE;

    /**
     * State codes; _100_PERCENT shares the value 2 with ENABLED, and the two never meet because
     * gaming and quality states live in separate fields.
     */
    static final int NO_STATE = 1;
    static final int ENABLED = 2;
    static final int DISABLED = 3;
    private static final int _100_PERCENT = 2;
    static final int _75_PERCENT = 3;
    static final int _50_PERCENT = 4;
    static final int _25_PERCENT = 5;

    /**
     * Number of reads that getGamingMode answers from the cache after a set before it asks the
     * service again.
     */
    public final int MAXIMUM_REFRESH_COUNTER = 3;
    public int lastSetGamingModeCounter = 0;
    public int lastSetQualityCounter = 0;
    public int lastSetArcCounter = 0;

    /**
     * Set at the start of onServiceConnected's remote calls and cleared on disconnect or unbind;
     * the atomic makes writes from the binding callback visible to threads calling
     * isServiceConnected.
     */
    public final AtomicBoolean mServiceConnected = new AtomicBoolean(false);

    /**
     * ServiceConnection callbacks run on the process's main thread.
     */
    public ServiceConnection mWholeHomeAudioServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Log.i(TAG, "Connecting to Whole Home Audio service.");
            // asInterface gives null only for a null binder; in that case nothing is registered
            // and the flag stays false.
            mWholeHomeAudioServiceAPI = IWholeHomeAudioServiceAPI.Stub.asInterface(service);
            if (mWholeHomeAudioServiceAPI == null) {
                Log.e(TAG, "IWholeHomeAudioServiceAPI binder is null; unable to bind to service");
                return;
            }
            try {
                // Set before any remote call. If one of those calls throws RemoteException, the
                // flag stays true even though the later stubs stay unregistered and no
                // ServiceConnectionListener is told.
                mServiceConnected.set(true);

                final boolean isHomeTheaterEnabled = mWholeHomeAudioServiceAPI.getHomeTheaterModeEnabled();
                // Persisting before notifying lets a listener that calls isHomeTheaterTuple see
                // the new value.
                setHomeTheater(isHomeTheaterEnabled);
                notifyHomeTheaterModeChanged(isHomeTheaterEnabled);
                Log.i(TAG, String.format("Home Theater initialized: %s.",
                        isHomeTheaterEnabled ? "Home Theater Tuple" : "NOT a Home Theater Tuple"));
                mWholeHomeAudioServiceAPI.registerHomeTheaterModeChangeListener(mHomeTheaterModeChangeListener);
                // Local config listeners get the current value now; afterwards the registered stub
                // forwards each change.
                notifyHomeTheaterAudioConfigChanged(mWholeHomeAudioServiceAPI.getHardwareConfiguration());
                mWholeHomeAudioServiceAPI.registerHomeTheaterAudioConfigChangeListener(mHomeTheaterAudioConfigChangeListener);
                mWholeHomeAudioServiceAPI.registerHealthFactorObserver(mHealthFactorChangeObserver);
                mWholeHomeAudioServiceAPI.registerCandidateClusterReadinessChangeListener(mHomeTheaterReadinessChangeCallback);
                mWholeHomeAudioServiceAPI.registerHomeTheaterSoftApSetupChangeListener(mSoftApSetupListener);

                // Last step, so connection listeners run only after all five stubs are registered.
                notifyServiceConnect();
            } catch (RemoteException e) {
                Log.e(TAG, "Unable to contact WHA for tuple status", e);
            }
        }

        /**
         * No longer bound to WHA service
         * Remove our callback listeners.
         * Don't set the service connection to null, in case it hasn't been
         * unbound yet.
         *
         * @param name of service
         */
        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Runs before the null check, so the connected flag and the persisted home theater
            // flag are reset even when the connection was already cleared.
            mServiceConnected.set(false);
            setHomeTheater(false); // default to non-Home Theater state when unbound

            // unbindService() may already have cleared the connection.
            if (mWholeHomeAudioServiceConnection == null) {
                Log.w(TAG, "HomeAudioManager is already unbound.");

                return;
            }

            try {
                // Connection listeners hear the disconnect before the stubs are unregistered; a
                // RemoteException from any unregister call skips the ones after it and is only
                // logged.
                notifyServiceDisconnect();
                mWholeHomeAudioServiceAPI.unregisterHomeTheaterModeChangeListener(
                        mHomeTheaterModeChangeListener);
                mWholeHomeAudioServiceAPI.unregisterHomeTheaterAudioConfigChangeListener(
                        mHomeTheaterAudioConfigChangeListener);
                mWholeHomeAudioServiceAPI.unregisterHealthFactorObserver(
                        mHealthFactorChangeObserver);
                mWholeHomeAudioServiceAPI.unregisterCandidateClusterReadinessChangeListener(
                        mHomeTheaterReadinessChangeCallback);
                mWholeHomeAudioServiceAPI.unregisterHomeTheaterSoftApSetupChangeListener(
                        mSoftApSetupListener);
                Log.i(TAG, "Unregistering Home Theater Mode change listener.");
            } catch (RemoteException e) {
                Log.e(TAG, "Unable to unregister Home Theater change listener", e);
            }
        }
    };

    /**
     * Relays softAP setup changes from the service to each listener in mSoftApSetupListeners, on
     * the binder thread that delivers the call; a listener's RemoteException is logged and the
     * loop goes on.
     */
    public final IHomeTheaterSoftApSetupChangeListener.Stub mSoftApSetupListener =
            new IHomeTheaterSoftApSetupChangeListener.Stub() {
                @Override
                public void onHomeTheaterSoftApSetupChange(boolean isSoftApSetup) {

                    synchronized (mSoftApSetupListeners) {
                        for (IHomeTheaterSoftApSetupChangeListener listener :
                                mSoftApSetupListeners) {
                            try {
                                listener.onHomeTheaterSoftApSetupChange(
                                        isSoftApSetup);
                            } catch (RemoteException e) {
                                Log.w(TAG, "Unable to notify Home Theater softAP " +
                                        "change listener",
                                        e);
                            }
                        }
                    }
                }
    };

    /**
     * Checks the reported mode against the service with a second remote call; a mismatch is only
     * logged, and the reported value is still persisted and forwarded.
     */
    public final com.amazon.whad.api.IHomeTheaterModeChangeListener.Stub mHomeTheaterModeChangeListener =
            new com.amazon.whad.api.IHomeTheaterModeChangeListener.Stub() {
                @SuppressWarnings("ConstantConditions")
                @Override
                public void onHomeTheaterModeChange(boolean tuple) {
                    try {
                        // XOR is true when the two differ, e.g. tuple true while the service
                        // reports false. A RemoteException here skips both persisting and
                        // notifying.
                        if ((tuple ^ mWholeHomeAudioServiceAPI.getHomeTheaterModeEnabled())) {
                            Log.wtf(TAG, "Home Theater Mode does NOT match service.");
                        } else {
                            Log.i(TAG, String.format("WHAD HTT state matches mHomeTheaterEnabled: %s.", tuple));
                        }

                        Log.i(TAG, String.format("Home Theater setting is now %b", tuple));
                        setHomeTheater(tuple);
                        notifyHomeTheaterModeChanged(tuple);
                    } catch (RemoteException e) {
                        Log.e(TAG, "Unable to contact service to verify Home Theater state.", e);
                    }
                }
    };

    /**
     * Forwards each configuration id straight to the local config listeners without caching it.
     */
    public final com.amazon.whad.api.IHomeTheaterAudioConfigChangeListener.Stub mHomeTheaterAudioConfigChangeListener =
        new com.amazon.whad.api.IHomeTheaterAudioConfigChangeListener.Stub() {
              @Override
              public void onHomeTheaterAudioConfigChange(int config) {
                  Log.i(TAG, String.format("Home Theater Audio Config setting is now %d", config));

                  notifyHomeTheaterAudioConfigChanged(config);
              }
        };

    /**
     * Relays health status to each registered observer; a RemoteException from one observer is
     * ignored and the next is still called.
     */
    public final IHealthFactorObserver.Stub mHealthFactorChangeObserver =
            new IHealthFactorObserver.Stub() {
        @Override
        public void onHTTHealthStatusChanged(int status, String healthFactorId) {

            synchronized (mHealthFactorObservers) {
                for (IHealthFactorObserver listener : mHealthFactorObservers) {
                    try {
                        listener.onHTTHealthStatusChanged(status, healthFactorId);
                    } catch (RemoteException e) {
                        // No Action
                    }
                }
            }
        }
    };

    /**
     * Relays readiness to each listener; a failing listener is logged and skipped, so a listener's
     * RemoteException never leaves this loop.
     */
    public final ICandidateClusterReadinessChangeListener.Stub mHomeTheaterReadinessChangeCallback =
            new ICandidateClusterReadinessChangeListener.Stub() {
        @Override
        public void onDeviceReadinessChange(ClusterReadiness clusterReadiness)
                throws RemoteException {

            synchronized (mCandidateClusterReadinessChangeListeners) {
                for (ICandidateClusterReadinessChangeListener listener :
                        mCandidateClusterReadinessChangeListeners) {
                    try {
                        listener.onDeviceReadinessChange(clusterReadiness);
                    } catch (RemoteException e) {
                        Log.i(TAG, "Failed to get provisional cluster readiness from WHAD.");
                    }
                }
            }
        }
    };

    /**
     * Only stores the context, which later serves SharedPreferences, Settings.Global and the bind;
     * nothing connects until bindService.
     */
    public HomeAudioManager(Context context) {
        mContext = context;
    }

    /**
     * Reads only the flag, so it can return false while mWholeHomeAudioServiceAPI is still set
     * after onServiceDisconnected; every false result also logs a warning.
     */
    public boolean isServiceConnected() {
        final boolean connected = mServiceConnected.get();
        if (!connected) {
            Log.w(TAG, "Unable to contact WHAD.  Service unavailable.");
        }

        return connected;
    }

    /**
     * Calls each listener synchronously on the caller's thread while holding the list lock, so a
     * slow listener delays the rest.
     */
    public void notifyHomeTheaterModeChanged(final boolean tuple) {
        synchronized (mHTTModeChangeListeners) {
            for (final IHomeTheaterModeChangeListener listener : mHTTModeChangeListeners) {
                listener.onHomeTheaterModeChange(tuple);
            }
        }
    }

    /**
     * Same pattern as the mode notify, passing the raw configuration id.
     */
    public void notifyHomeTheaterAudioConfigChanged(final int config) {
        synchronized (mConfigChangeListeners) {
            for (final IHomeTheaterAudioConfigChangeListener listener : mConfigChangeListeners) {
                listener.onHomeTheaterAudioConfigChange(config);
            }
        }
    }

    /**
     * No duplicate check: a listener added twice is notified twice.
     */
    public void addServiceConnectionListener(WholeHomeAudioServiceClient.ServiceConnectionListener listener) {
        synchronized (mServiceConnectionListeners) {
            mServiceConnectionListeners.add(listener);
        }
    }

    /**
     * The listener hears the readiness updates that WHAD sends to mHomeTheaterReadinessChangeCallback.
     */
    public void registerForHomeTheaterReadinessChanges(ICandidateClusterReadinessChangeListener listener) {
        synchronized (mCandidateClusterReadinessChangeListeners) {
            mCandidateClusterReadinessChangeListeners.add(listener);
        }
    }

    /**
     * Removes the first equal entry and does nothing when the listener is absent.
     */
    public void unregisterForHomeCandidateClusterChanges(ICandidateClusterReadinessChangeListener listener) {
        synchronized (mCandidateClusterReadinessChangeListeners) {
            mCandidateClusterReadinessChangeListeners.remove(listener);
        }
    }

    /**
     * Private and called only at the end of onServiceConnected.
     */
    private void notifyServiceConnect() {
        Log.i(TAG, "Notify WHAD service connection listeners of CONNECT");
        synchronized (mServiceConnectionListeners) {
            for (final WholeHomeAudioServiceClient.ServiceConnectionListener listener : mServiceConnectionListeners) {
                listener.onServiceConnected();
            }
        }
    }

    /**
     * Called only from onServiceDisconnected; unbindService does not call it, so connection
     * listeners hear no disconnect on an explicit unbind.
     */
    private void notifyServiceDisconnect() {
        Log.i(TAG, "Notify WHAD service connection listeners of DISCONNECT");
        synchronized (mServiceConnectionListeners) {
            for (final WholeHomeAudioServiceClient.ServiceConnectionListener listener : mServiceConnectionListeners) {
                listener.onServiceDisconnected();
            }
        }
    }

    // These will default to status disabled if an error occurs
    public boolean getGamingMode() {
        boolean enable = false;

        // A value cached by setGamingMode is returned for MAXIMUM_REFRESH_COUNTER reads. Example
        // after setGamingMode(true) with the counter at 0: reads one and two return true, leaving
        // the counter at 1 then 2. Read three returns true, reaches 3, and resets the state to
        // NO_STATE and the counter to 0, so read four asks the service. setGamingMode does not
        // reset the counter, so a set made midway gets fewer cached reads.
        if (lastSetGamingModeState != NO_STATE) {
            enable = lastSetGamingModeState == ENABLED;

            if (++lastSetGamingModeCounter >= MAXIMUM_REFRESH_COUNTER) {
                lastSetGamingModeState = NO_STATE;
                lastSetGamingModeCounter = 0;
            }

            return enable;
        }

        // With no cache and no binding the answer is false rather than an error.
        if (mWholeHomeAudioServiceAPI == null) {
            Log.i(TAG, String.format("Connection to WHAD not yet established, defaulting Gaming " +
                    "Audio to %s", enable));

            return false;
        }

        // enable stays false if the remote call throws.
        try {
            enable = mWholeHomeAudioServiceAPI.getGamingMode();
        } catch (RemoteException e) {
            Log.e(TAG, String.format("Unable to acquire Gaming Audio mode, " +
                    "defaulting to %s", enable), e);
        }

        // Acquire the current device gaming mode setting
        Log.i(TAG, String.format("Acquiring Gaming Mode - enable:%s.",
                enable ? "ENABLED" : "DISABLED"));

        return enable;
    }

    /**
     * Needs a live binding, since the proxy is used without a null check. Any RemoteException
     * propagates, and a throw from either remote call leaves the cached gaming state unchanged.
     */
    public void setGamingMode(boolean enable) throws RemoteException {
        Log.i(TAG, String.format("Setting Gaming Mode - enable:%s.",
                enable ? "ENABLED" : "DISABLED"));
        mWholeHomeAudioServiceAPI.setGamingMode(enable);

        // Check if Volume Control is supported
        int showDcSettings = 0;
        // getInt with a default returns 0 when the setting is absent; the catch turns any other
        // failure into the same 0.
        try {
            // Check if 'show_dc_settings' is set to 1 (true) in settings global
            showDcSettings = Settings.Global.getInt(mContext.getContentResolver(), "show_dc_settings", 0);
        } catch (Exception e) {
            Log.i(TAG, "Could not read show_dc_settings system value.");
        }
        // Only the exact value 1 enables the AVLS step; values such as 2 or -1 count as
        // unsupported.
        boolean hasVolumeDcSettings = showDcSettings == 1;

        // Device Control AVLS mode is set to the inverse of Gaming Mode
        if (hasVolumeDcSettings) {
            Log.i(TAG, String.format("Setting Device Control AVLS Mode - enable:%s.", enable ? "DISABLED" : "ENABLED"));
            // Inverse of gaming mode: enabling gaming sends false, disabling it sends true.
            mWholeHomeAudioServiceAPI.setDeviceControlAvlsMode(!enable);
        } else {
            Log.i(TAG, "Does not support Volume Control; cannot set Device Control AVLS");
        }

        // Reached only when both remote calls succeeded; this restarts the cached reads in
        // getGamingMode.
        lastSetGamingModeState = enable ? ENABLED : DISABLED;
    }

    /**
     * Needs a live binding and passes RemoteException on; the value reaches the service before any
     * caching.
     */
    public void setQuality(float quality) throws RemoteException {
        Log.i(TAG, String.format("Setting quality setting - setting:%f.", quality));
        mWholeHomeAudioServiceAPI.setQuality(quality);

        // Exact comparisons: only 1.0, 0.75, 0.5 and 0.25 map to a state code. Any other value,
        // such as 0.6, is still sent but leaves lastSetQualityState as it was.
        if (Float.compare(quality, 1.0f) == 0) {
            lastSetQualityState = _100_PERCENT;
        } else if (Float.compare(quality, 0.75f) == 0) {
            lastSetQualityState = _75_PERCENT;
        } else if (Float.compare(quality, 0.5f) == 0) {
            lastSetQualityState = _50_PERCENT;
        } else if (Float.compare(quality, 0.25f) == 0) {
            lastSetQualityState = _25_PERCENT;
        }
    }

    /**
     * commit blocks until the write finishes and returns whether it succeeded; a failure is only
     * logged.
     */
    public void setHomeTheater(final boolean tuple) {
        SharedPreferences prefs = mContext.getSharedPreferences("wha_prefs", Context.MODE_PRIVATE);

        final SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("HomeTheaterModePreviousState", tuple);

        boolean success = editor.commit();
        Log.i(TAG, String.format("Persistence of previous HTT state was %s successful.",
                success ? "" : "NOT"));
    }

    /**
     * Answers from the value persisted by setHomeTheater, or false if it was never written. It
     * needs no binding, and unbindService leaves the stored value in place.
     */
    public boolean isHomeTheaterTuple() {
        final SharedPreferences prefs = mContext.getSharedPreferences("wha_prefs", Context.MODE_PRIVATE);

        return prefs.getBoolean("HomeTheaterModePreviousState", false);
    }

    /**
     * Clears by sending an empty device list with HomeTheaterVersion.UNKNOWN; a failure is only
     * logged.
     */
    public void clearHomeTheaterCandidateCluster() {
        if (mWholeHomeAudioServiceAPI == null) {
            Log.i(TAG, "Connection to WHAD not yet established.");

            return;
        }

        try {
            Log.i(TAG, "Clearing candidate home theater cluster");
            mWholeHomeAudioServiceAPI.setHomeTheaterCandidateCluster(
                    new ArrayList<>(), HomeTheaterVersion.UNKNOWN);
        } catch (RemoteException e) {
            Log.i(TAG, "Failed to clear candidate cluster from WHAD.");
        }
    }

    /**
     * The set is copied into a new ArrayList for the binder call, in the set's iteration order.
     */
    public void setHomeTheaterCandidateCluster(Set<String> deviceIds, HomeTheaterVersion version) {
        if (mWholeHomeAudioServiceAPI == null) {
            Log.i(TAG, "Connection to WHAD not yet established.");

            return;
        }

        try {
            Log.i(TAG, "Setting candidate home theater cluster: " + deviceIds + ", " + version);
            mWholeHomeAudioServiceAPI.setHomeTheaterCandidateCluster(new ArrayList<>(deviceIds), version);
        } catch (RemoteException e) {
            Log.i(TAG, "Failed to set candidate cluster in WHAD.");
        }
    }

    // Returns null when unbound or on RemoteException.
    public ClusterReadiness getHomeTheaterCandidateCluster() {
        if (mWholeHomeAudioServiceAPI == null) {
            Log.i(TAG, "Connection to WHAD not yet established.");

            return null;
        }

        try {
            return mWholeHomeAudioServiceAPI.getHomeTheaterCandidateCluster();
        } catch (RemoteException e) {
            Log.i(TAG, "Failed to get candidate cluster from WHAD.");

            return null;
        }
    }

    /**
     * False can mean unbound, a RemoteException, or the service's own false answer.
     */
    public boolean updateProvisionalCluster(String clusterId, Set<String> deviceIds) {
        if (mWholeHomeAudioServiceAPI == null) {
            Log.i(TAG, "Connection to WHAD not yet established.");

            return false;
        }

        try {
            Log.i(TAG, "Updating provisional cluster " + clusterId);
            return mWholeHomeAudioServiceAPI.updateProvisionalCluster(clusterId, new ArrayList<>(deviceIds));
        } catch (RemoteException e) {
            Log.i(TAG, "Failed to update provisional cluster in WHAD.");

            return false;
        }
    }

    // Device id to device type of the devices that need a software update for home theater; empty
    // when unbound or on RemoteException.
    @SuppressWarnings("unchecked")
    public Map<String, String> getTentativeAdHTSupportedDevices() {
        Map<String, String> devices = new HashMap<>();
        if (mWholeHomeAudioServiceAPI == null) {
            Log.i(TAG, "Connection to WHAD not yet established.");

            return devices;
        }

        try {
            // On RemoteException the empty map made above is returned.
            devices = mWholeHomeAudioServiceAPI.getTentativeAdHTSupportedDevices();
        } catch (RemoteException e) {
            Log.i(TAG, "Failed to get tentative devices from WHAD.");
        }

        return devices;
    }

    // Acquire the information about the home theater
    public ClusterData getHomeTheater() {
        // Null when unbound, and also null when the persisted flag says this is not a home
        // theater, when no cluster matches, or on RemoteException.
        if (mWholeHomeAudioServiceAPI == null) {
            Log.i(TAG, "Connection to WHAD not yet established.");
            return null;
        }

        // First check if it's a Home Theater Tuple
        ClusterData clusterData = null;

        // The persisted flag gates the remote call, so no cluster query is made for a setup that
        // is not a home theater.
        if (isHomeTheaterTuple()) {
            try {
                // Iterate through all of the Clusters to get the HTT
                ClusterData[] clusters = mWholeHomeAudioServiceAPI.getClusterData();
                for (ClusterData cluster : clusters) {
                    boolean isLegacy = "HOME_THEATER_CLUSTER".equals(cluster.clusterType);
                    String clusterType = cluster.clusterType;

                    // Either the legacy or the adaptive cluster type qualifies; the first match in
                    // array order is returned.
                    if (isLegacy || "ADAPTIVE_HOME_THEATER_CLUSTER".equals(clusterType)) {
                        Log.i(TAG, String.format("Home Theater: %s, ID: %s, Type: %s",
                                cluster.clusterName, cluster.clusterId, clusterType));
                        clusterData = cluster;
                        break;
                    }
                }
            } catch (RemoteException e) {
                Log.i(TAG, "Failed to get Cluster Data from WHAD.");
            }
        }

        return clusterData;
    }

    /**
     * A failure is only logged; callers get no result back.
     */
    public void activateTimeSyncServer(String deviceConfigType) {
        if (mWholeHomeAudioServiceAPI == null) {
            Log.i(TAG, "Connection to WHAD not yet established.");
            return;
        }

        try {
            Log.i(TAG, "Requesting activation for device = " + deviceConfigType);
            mWholeHomeAudioServiceAPI.activateTimeSyncServer(deviceConfigType);
        } catch (RemoteException e) {
            Log.i(TAG, "Failed to set activate TSS for WHAD.");
        }
    }

    /**
     * Returns early once unbindService has nulled the connection, so this instance cannot be bound
     * again. BIND_AUTO_CREATE starts the service if needed, a false result is only logged, and a
     * SecurityException is caught.
     */
    public void bindService() {
        if (mWholeHomeAudioServiceConnection == null) {
            Log.e(TAG, "Unable to bind mWholeHomeAudioServiceConnection, and the connection is" +
                    " not bound.  The service connection is null.");
            return;
        }

        Log.i(TAG, "Binding WHAD Service connection.");

        try {
            boolean success = mContext.bindService(
                    WHA_SERVICE_INTENT, mWholeHomeAudioServiceConnection, Context.BIND_AUTO_CREATE);

            Log.i(TAG, String.format("Bind to WHAD API was %s successful.",
                    success ? "" : "NOT"));
        } catch (SecurityException e) {
            Log.wtf(TAG, "Bind failed with security exception.", e);
        }
    }

    public void unbindService() {
        // Makes a repeated unbind a no-op.
        if (mWholeHomeAudioServiceConnection == null) {
            return;
        }

        Log.i(TAG, "Unbinding WHAD Service connection.");

        // An unbind brings no onServiceDisconnected, so the listeners registered with the service
        // are removed here, and the connected flag and service handle are cleared.
        if (mWholeHomeAudioServiceAPI != null) {
            try {
                mWholeHomeAudioServiceAPI.unregisterHomeTheaterModeChangeListener(
                        mHomeTheaterModeChangeListener);
                mWholeHomeAudioServiceAPI.unregisterHomeTheaterAudioConfigChangeListener(
                        mHomeTheaterAudioConfigChangeListener);
                mWholeHomeAudioServiceAPI.unregisterHealthFactorObserver(
                        mHealthFactorChangeObserver);
                mWholeHomeAudioServiceAPI.unregisterCandidateClusterReadinessChangeListener(
                        mHomeTheaterReadinessChangeCallback);
                mWholeHomeAudioServiceAPI.unregisterHomeTheaterSoftApSetupChangeListener(
                        mSoftApSetupListener);
            } catch (RemoteException e) {
                Log.e(TAG, "Unable to unregister Home Theater change listener", e);
            }
        }
        // Unlike onServiceDisconnected, this path leaves the persisted home theater flag as it is.
        mServiceConnected.set(false);
        mWholeHomeAudioServiceAPI = null;
        mContext.unbindService(mWholeHomeAudioServiceConnection);

        // Nulling the connection marks this manager as unbound for good; bindService and
        // onServiceDisconnected both check it.
        mWholeHomeAudioServiceConnection = null;
    }
}
