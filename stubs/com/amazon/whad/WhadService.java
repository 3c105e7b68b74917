/*
 * Stand-in for the device's home-audio system service (component com.amazon.whad/.WhadService,
 * interface com.amazon.whad.api.IWholeHomeAudioServiceAPI), a device program that drives the
 * speakers and is no part of this app. It runs in the app's process: its binder extends the
 * interface's Stub, keeps the state the app reads and writes (home-theater mode and cluster,
 * gaming, quality, ARC, hardware configuration, candidate or provisional cluster with the readiness
 * of each device, local device id, tentative devices, mono state, health report) and calls the
 * registered listeners back on the main looper when that state changes. The start and the tests
 * hand its binder to Robolectric for the component name the app binds, and set its state through
 * the public members of WhadBinder.
 */
package com.amazon.whad;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;
import android.os.RemoteException;

import com.amazon.whad.api.ClusterData;
import com.amazon.whad.api.ClusterReadiness;
import com.amazon.whad.api.DeviceReadiness;
import com.amazon.whad.api.HealthStatus;
import com.amazon.whad.api.HomeTheaterVersion;
import com.amazon.whad.api.ICandidateClusterReadinessChangeListener;
import com.amazon.whad.api.IHealthFactorObserver;
import com.amazon.whad.api.IHomeTheaterAudioConfigChangeListener;
import com.amazon.whad.api.IHomeTheaterModeChangeListener;
import com.amazon.whad.api.IHomeTheaterSoftApSetupChangeListener;
import com.amazon.whad.api.IWholeHomeAudioServiceAPI;
import com.amazon.whasettings.signin.DeviceSignIn;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public class WhadService extends Service {
    private final WhadBinder binder = new WhadBinder();

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    public static class WhadBinder extends IWholeHomeAudioServiceAPI.Stub {
        /** The health factors the service reports on, each 2 (healthy), 0 (unhealthy) or other (warning). */
        public static final String[] HEALTH_FACTORS = {"VisibilityHealth", "TimeSyncHealth",
                "NetworkConnectionHealth", "SoftAPHealth", "CloudConnectionHealth", "ClusterHealth"};

        private final Handler main = new Handler(Looper.getMainLooper());

        public boolean homeTheaterMode;
        public String clusterId = "home-theater-1";
        public String clusterName = "Living Room";
        public String clusterType = "HOME_THEATER_CLUSTER";
        public boolean gamingMode;
        public boolean deviceControlAvlsMode = true;
        public float quality = 1.0f;
        public boolean arcSetting;
        public boolean arcCapable = true;
        public boolean ftveDevice;
        public boolean monoState;
        public int hardwareConfiguration = 2;
        public boolean softApSetup;
        public String localDeviceId = DeviceSignIn.DSN;
        /** Speakers the service sees on the network, with their readiness. */
        public final Map<String, DeviceReadiness> devices = new LinkedHashMap<>();
        /** Devices that could join a home theater after a software update: id to device type. */
        public final Map<String, String> tentativeDevices = new LinkedHashMap<>();
        public final Map<String, Integer> healthReport = new LinkedHashMap<>();
        /** Devices on which the app activated the time-sync server. */
        public final Set<String> timeSyncServers = new LinkedHashSet<>();
        /** Candidate (empty id) or provisional (cluster id) home theater; null when none. */
        public ClusterReadiness candidate;
        public HomeTheaterVersion candidateVersion = HomeTheaterVersion.UNKNOWN;

        private final Set<IHomeTheaterModeChangeListener> modeListeners = new CopyOnWriteArraySet<>();
        private final Set<IHomeTheaterAudioConfigChangeListener> configListeners = new CopyOnWriteArraySet<>();
        private final Set<IHealthFactorObserver> healthObservers = new CopyOnWriteArraySet<>();
        private final Set<ICandidateClusterReadinessChangeListener> readinessListeners = new CopyOnWriteArraySet<>();
        private final Set<IHomeTheaterSoftApSetupChangeListener> softApListeners = new CopyOnWriteArraySet<>();

        /** How many listeners and observers are registered with the service. */
        public int registeredListeners() {
            return modeListeners.size() + configListeners.size() + healthObservers.size()
                    + readinessListeners.size() + softApListeners.size();
        }

        public WhadBinder() {
            for (String factor : HEALTH_FACTORS) {
                healthReport.put(factor, HealthStatus.HEALTHY.value);
            }
        }

        // ---- State changes made by the device (tests and the start), heard by the listeners ----

        public synchronized void setHomeTheaterMode(boolean enabled) {
            homeTheaterMode = enabled;
            callBack(modeListeners, l -> l.onHomeTheaterModeChange(enabled));
        }

        public synchronized void setHardwareConfig(int config) {
            hardwareConfiguration = config;
            callBack(configListeners, l -> l.onHomeTheaterAudioConfigChange(config));
        }

        public synchronized void setHealth(String factor, int status) {
            healthReport.put(factor, status);
            callBack(healthObservers, l -> l.onHTTHealthStatusChanged(status, factor));
        }

        public synchronized void setSoftApSetup(boolean active) {
            softApSetup = active;
            callBack(softApListeners, l -> l.onHomeTheaterSoftApSetupChange(active));
        }

        /** Adds or updates a speaker; a candidate that holds it reports its new readiness. */
        public synchronized void putDevice(DeviceReadiness readiness) {
            devices.put(readiness.deviceId, readiness);
            if (candidate != null && candidate.devices.containsKey(readiness.deviceId)) {
                candidate.devices.put(readiness.deviceId, readiness);
                notifyReadiness();
            }
        }

        /** A speaker that is online, synced, visible, near and up to date. */
        public DeviceReadiness readyDevice(String deviceId, String deviceType) {
            HealthStatus ok = HealthStatus.HEALTHY;
            return new DeviceReadiness(deviceId, deviceType, ok, ok, ok, ok, ok, localDeviceId, ok);
        }

        /** A provisional home theater of the given devices, as a bundle arrives set up. */
        public synchronized void setProvisionalCluster(String id, List<String> deviceIds) {
            candidate = new ClusterReadiness(id, readinessOf(deviceIds));
            notifyReadiness();
        }

        /**
         * Sets one value by name, as the start's -Dwhad=name=value,... gives them: tuple, gaming,
         * quality, arc, arcCapable, ftve, mono, config, softAp, local, cluster.id, cluster.name,
         * cluster.type, health.FACTOR, device.ID=TYPE, tentative.ID=TYPE and provisional=CLUSTER_ID
         * (a provisional cluster of every device.* speaker).
         */
        public synchronized void set(String name, String value) {
            String key = name.contains(".") ? name.substring(name.indexOf('.') + 1) : "";
            switch (name.contains(".") ? name.substring(0, name.indexOf('.')) : name) {
                case "tuple": setHomeTheaterMode(Boolean.parseBoolean(value)); break;
                case "gaming": gamingMode = Boolean.parseBoolean(value); break;
                case "quality": quality = Float.parseFloat(value); break;
                case "arc": arcSetting = Boolean.parseBoolean(value); break;
                case "arcCapable": arcCapable = Boolean.parseBoolean(value); break;
                case "ftve": ftveDevice = Boolean.parseBoolean(value); break;
                case "mono": monoState = Boolean.parseBoolean(value); break;
                case "config": setHardwareConfig(Integer.parseInt(value)); break;
                case "softAp": setSoftApSetup(Boolean.parseBoolean(value)); break;
                case "local": localDeviceId = value; break;
                case "cluster":
                    if (key.equals("id")) {
                        clusterId = value;
                    } else if (key.equals("name")) {
                        clusterName = value;
                    } else {
                        clusterType = value;
                    }
                    break;
                case "health": setHealth(key, Integer.parseInt(value)); break;
                case "device": putDevice(readyDevice(key, value)); break;
                case "tentative": tentativeDevices.put(key, value); break;
                case "provisional": setProvisionalCluster(value, new ArrayList<>(devices.keySet())); break;
                default: throw new IllegalArgumentException("Unknown home-audio setting " + name);
            }
        }

        // ---- IWholeHomeAudioServiceAPI ----

        @Override
        public synchronized void activateTimeSyncServer(String id) {
            timeSyncServers.add(id);
        }

        @Override
        public synchronized boolean getArcSetting() {
            return arcSetting;
        }

        @Override
        public synchronized void setArcSetting(boolean enabled) {
            arcSetting = enabled;
        }

        /** The home theater cluster while in home-theater mode, none otherwise. */
        @Override
        public synchronized ClusterData[] getClusterData() {
            if (!homeTheaterMode) {
                return new ClusterData[0];
            }
            // ClusterData is built only from a parcel, in its field order.
            Parcel parcel = Parcel.obtain();
            try {
                parcel.writeString(clusterId);
                parcel.writeString(clusterName);
                parcel.writeInt(1);
                parcel.writeInt(1);
                parcel.writeString(clusterType);
                parcel.setDataPosition(0);
                return new ClusterData[] {ClusterData.CREATOR.createFromParcel(parcel)};
            } finally {
                parcel.recycle();
            }
        }

        @Override
        public synchronized boolean getGamingMode() {
            return gamingMode;
        }

        @Override
        public synchronized void setGamingMode(boolean enabled) {
            gamingMode = enabled;
        }

        @Override
        public synchronized void setDeviceControlAvlsMode(boolean enabled) {
            deviceControlAvlsMode = enabled;
        }

        @Override
        public synchronized HashMap getHTTHealthReport() {
            return new HashMap<>(healthReport);
        }

        @Override
        public synchronized int getHardwareConfiguration() {
            return hardwareConfiguration;
        }

        @Override
        public synchronized ClusterReadiness getHomeTheaterCandidateCluster() {
            return candidate == null ? new ClusterReadiness() : copy(candidate);
        }

        /** An empty list clears the candidate. */
        @Override
        public synchronized void setHomeTheaterCandidateCluster(ArrayList deviceIds, HomeTheaterVersion version) {
            @SuppressWarnings("unchecked")
            List<String> ids = deviceIds;
            candidateVersion = ids.isEmpty() ? HomeTheaterVersion.UNKNOWN : version;
            candidate = ids.isEmpty() ? null : new ClusterReadiness("", readinessOf(ids));
            if (candidate != null) {
                notifyReadiness();
            }
        }

        @Override
        public synchronized boolean updateProvisionalCluster(String id, ArrayList deviceIds) {
            @SuppressWarnings("unchecked")
            List<String> ids = deviceIds;
            setProvisionalCluster(id, ids);
            return true;
        }

        @Override
        public synchronized boolean getHomeTheaterModeEnabled() {
            return homeTheaterMode;
        }

        @Override
        public synchronized boolean getHomeTheaterMonoState() {
            return monoState;
        }

        @Override
        public synchronized String getLocalDeviceId() {
            return localDeviceId;
        }

        @Override
        public synchronized float getQuality() {
            return quality;
        }

        @Override
        public synchronized void setQuality(float value) {
            quality = value;
        }

        @Override
        public synchronized HashMap getTentativeAdHTSupportedDevices() {
            return new HashMap<>(tentativeDevices);
        }

        @Override
        public synchronized boolean isDeviceArcCapable() {
            return arcCapable;
        }

        @Override
        public synchronized boolean isFtveDevice() {
            return ftveDevice;
        }

        @Override
        public void registerCandidateClusterReadinessChangeListener(ICandidateClusterReadinessChangeListener listener) {
            readinessListeners.add(listener);
        }

        @Override
        public void unregisterCandidateClusterReadinessChangeListener(ICandidateClusterReadinessChangeListener listener) {
            readinessListeners.remove(listener);
        }

        @Override
        public void registerHealthFactorObserver(IHealthFactorObserver observer) {
            healthObservers.add(observer);
        }

        @Override
        public void unregisterHealthFactorObserver(IHealthFactorObserver observer) {
            healthObservers.remove(observer);
        }

        @Override
        public void registerHomeTheaterAudioConfigChangeListener(IHomeTheaterAudioConfigChangeListener listener) {
            configListeners.add(listener);
        }

        @Override
        public void unregisterHomeTheaterAudioConfigChangeListener(IHomeTheaterAudioConfigChangeListener listener) {
            configListeners.remove(listener);
        }

        @Override
        public void registerHomeTheaterModeChangeListener(IHomeTheaterModeChangeListener listener) {
            modeListeners.add(listener);
        }

        @Override
        public void unregisterHomeTheaterModeChangeListener(IHomeTheaterModeChangeListener listener) {
            modeListeners.remove(listener);
        }

        @Override
        public void registerHomeTheaterSoftApSetupChangeListener(IHomeTheaterSoftApSetupChangeListener listener) {
            softApListeners.add(listener);
        }

        @Override
        public void unregisterHomeTheaterSoftApSetupChangeListener(IHomeTheaterSoftApSetupChangeListener listener) {
            softApListeners.remove(listener);
        }

        // ---- Helpers ----

        /**
         * Known speakers keep their readiness and this TV is ready; a device the service does not
         * see reports offline and unseen.
         */
        private LinkedHashMap<String, DeviceReadiness> readinessOf(List<String> deviceIds) {
            LinkedHashMap<String, DeviceReadiness> map = new LinkedHashMap<>();
            HealthStatus off = HealthStatus.UNHEALTHY;
            for (String id : deviceIds) {
                DeviceReadiness known = devices.get(id);
                if (known == null && id.equals(localDeviceId)) {
                    known = readyDevice(id, DeviceSignIn.DEVICE_TYPE);
                }
                map.put(id, known != null ? known
                        : new DeviceReadiness(id, null, off, off, off, off, off, null, off));
            }
            return map;
        }

        private static ClusterReadiness copy(ClusterReadiness cluster) {
            return new ClusterReadiness(cluster.clusterId, new LinkedHashMap<>(cluster.devices));
        }

        private void notifyReadiness() {
            ClusterReadiness snapshot = copy(candidate);
            callBack(readinessListeners, l -> l.onDeviceReadinessChange(snapshot));
        }

        private interface Call<T> {
            void on(T listener) throws RemoteException;
        }

        /** Callbacks arrive later, as one-way binder calls do, on the main looper. */
        private <T> void callBack(Set<T> listeners, Call<T> call) {
            main.post(() -> {
                for (T listener : listeners) {
                    try {
                        call.on(listener);
                    } catch (RemoteException e) {
                        listeners.remove(listener);
                    }
                }
            });
        }
    }
}
