/*
 * Holds the device readiness shown during the state-check step. It inflates a RecyclerView from a
 * ViewStub in the given root view, attaches a DevicesStateCheckListAdapter, and keeps the
 * cluster's readiness in a MutableLiveData. updateProvisionalClusterReadiness merges incoming
 * device entries into the held ClusterReadiness and also passes those entries to the adapter. The
 * query methods count devices and ask the adapter whether each DeviceReadiness counts as ready.
 * resetProvisionalClusterReadiness empties both the LiveData value and the adapter's map.
 */
package com.amazon.whasettings.pairing.view;

import android.util.Log;
import android.view.View;
import android.view.ViewStub;

import androidx.lifecycle.MutableLiveData;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.amazon.whad.api.ClusterReadiness;
import com.amazon.whad.api.DeviceReadiness;
import com.amazon.whasettings.R;
import com.amazon.whasettings.pairing.util.LogUtil;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Custom class for device discovery state container
 */
public final class DevicesStateCheckCompositeView {
    public static final String TAG = LogUtil.getTag(DevicesStateCheckCompositeView.class);
    public final DevicesStateCheckListAdapter devicesListAdapter;
    public final MutableLiveData<ClusterReadiness> clusterReadiness;

    /**
     * Constructor of the {@link DevicesStateCheckCompositeView}.
     */
    public DevicesStateCheckCompositeView(final View rootView) {
        devicesListAdapter = new DevicesStateCheckListAdapter();
        // Starts with a non-null, empty ClusterReadiness, so getValue is not null from
        // construction on.
        clusterReadiness = new MutableLiveData<>(new ClusterReadiness());
        // Stable ids are set before the adapter is attached; RecyclerView rejects this change once
        // the adapter has observers.
        devicesListAdapter.setHasStableIds(true);
        ViewStub viewStub = rootView.findViewById(R.id.aht3_devices_recyclerview_stub);
        viewStub.setLayoutResource(R.layout.aht3_recyclerview_layout);
        // A ViewStub can be inflated only once, so this constructor can run only once per root
        // view.
        View inflatedLayout = viewStub.inflate();
        RecyclerView devicesRecyclerView = inflatedLayout.findViewById(R.id.devices_recycler_view);
        devicesRecyclerView.setLayoutManager(new LinearLayoutManager(rootView.getContext()));
        devicesRecyclerView.setAdapter(devicesListAdapter);
        devicesRecyclerView.setFocusable(false);
    }

    /**
     * Returns whether every device in the cluster is ready
     */
    public boolean areAllDevicesReady() {
        // An empty cluster counts as not ready, so zero devices give false rather than a vacuous
        // true.
        if (clusterReadiness == null || clusterReadiness.getValue() == null ||
                clusterReadiness.getValue().devices.isEmpty()) {
            Log.e(TAG, "areAllDevicesReady: clusterReadiness is null or no devices found");
            return false;
        } else {
            ClusterReadiness value = clusterReadiness.getValue();
            // Returns false at the first device the adapter does not count as ready.
            for (Map.Entry<String, DeviceReadiness> entry : value.devices.entrySet()) {
                DeviceReadiness efdValue = entry.getValue();
                if (!devicesListAdapter.isDeviceReady(efdValue)) {
                    return false;
                }
            }
            return true;
        }
    }

    /**
     * Returns whether at least two devices of the cluster are ready
     */
    public boolean areAtLeastTwoDevicesReady() {
        // Example: three devices with two ready give 2, so the answer is true. A null value leaves
        // the count at 0, so the answer is false.
        int readyDevices = 0;
        if (clusterReadiness.getValue() != null) {
            for (DeviceReadiness device : clusterReadiness.getValue().devices.values()) {
                if (devicesListAdapter.isDeviceReady(device)) {
                    readyDevices++;
                }
            }
        }
        return readyDevices >= 2;
    }

    /**
     * Starts again from an empty cluster readiness and an empty device list. Runs on the main
     * thread, before anything observes the readiness.
     */
    public void resetProvisionalClusterReadiness() {
        // setValue replaces the value at once, unlike the postValue used when merging updates.
        clusterReadiness.setValue(new ClusterReadiness());
        devicesListAdapter.deviceReadiness = new LinkedHashMap<>();
        devicesListAdapter.updateUI();
    }

    /**
     * Returns the number of devices in the cluster
     */
    public int getNumOfDevices() {
        if (clusterReadiness == null || clusterReadiness.getValue() == null ||
                clusterReadiness.getValue().devices.isEmpty()) {
            Log.e(TAG, "getNumOfDevices: clusterReadiness is null or no devices found");
            return 0;
        } else {
            return clusterReadiness.getValue().devices.size();
        }
    }

    /**
     * Merges rather than replaces. Known keys are overwritten, new keys are added, and held
     * devices absent from the new readiness stay. Example: held {a, b} plus new {b', c} gives {a,
     * b', c}, while the adapter receives only {b', c}.
     */
    public void updateProvisionalClusterReadiness(final ClusterReadiness newClusterReadiness) {
        if (clusterReadiness == null || clusterReadiness.getValue() == null) {
            Log.e(TAG, "clusterReadiness is null");
        } else {
            Map<String, DeviceReadiness> newEfdValues = new LinkedHashMap<>();
            // The held object is changed in place and then posted. getValue therefore shows the
            // merge immediately, and observers hear of it only when postValue delivers on the main
            // thread.
            ClusterReadiness updatedClusterReadiness = clusterReadiness.getValue();
            for (Map.Entry<String, DeviceReadiness> newEfdEntry : newClusterReadiness.devices.entrySet()) {
                newEfdValues.put(newEfdEntry.getKey(), newEfdEntry.getValue());
                updatedClusterReadiness.devices.put(newEfdEntry.getKey(), newEfdEntry.getValue());
            }
            // The adapter gets only the incoming entries, in their arrival order because the map
            // is a LinkedHashMap.
            devicesListAdapter.updateProvisionalDeviceReadiness(newEfdValues);
            clusterReadiness.postValue(updatedClusterReadiness);
        }
    }
}
