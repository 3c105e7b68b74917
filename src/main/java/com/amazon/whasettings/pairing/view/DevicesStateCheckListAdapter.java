/*
 * Keeps a readiness record for each device, sorted by display name, and binds each record to a
 * list row with a device icon, a name and one status: an animated check when ready, a spinning
 * software-update icon, a network or distance icon, or a slow alpha pulse on the row while it
 * waits. Readiness is worked out from the HealthStatus fields, where UNINITIALIZED counts as
 * passing. When no 2025 device type is in the list, a device whose software status is UNHEALTHY is
 * judged without its software and soft AP checks. Each animation starts after a delay posted on a
 * main-looper Handler. Maps keyed by the view instance record queued starts and running
 * animations, so a second start is skipped while one is queued or running, and stop or cancel
 * calls clear both.
 */
package com.amazon.whasettings.pairing.view;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.graphics.drawable.AnimatedVectorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amazon.whad.api.DeviceReadiness;
import com.amazon.whad.api.HealthStatus;
import com.amazon.whasettings.R;
import com.amazon.whasettings.pairing.constants.AlexaEnabledDeviceTypes;
import com.amazon.whasettings.pairing.util.LogUtil;
import com.amazon.whasettings.pairing.view.common.CustomListAdapter;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;

public final class DevicesStateCheckListAdapter extends CustomListAdapter {

    public static final String TAG = LogUtil.getTag(DevicesStateCheckListAdapter.class);
    /**
     * Gives display names to the comparator and to binding. Binding falls back to an empty name
     * when this is null, but the comparator dereferences it, so it must be set before any
     * readiness update.
     */
    public DevicesStateCheckFragment devicesStateCheckCallback;
    /**
     * Iteration order is display order. onBindViewHolder indexes the values in this order by
     * adapter position.
     */
    public LinkedHashMap<String, DeviceReadiness> deviceReadiness = new LinkedHashMap<>();
    /**
     * A container is in this map only while its pulse is running, and in pendingAnimations only
     * while its delayed start is queued. A start call checks both maps, and a stop call empties
     * both.
     */
    public final HashMap<LinearLayout, ObjectAnimator> containerAnimators = new HashMap<>();
    public final HashMap<LinearLayout, Handler> pendingAnimations = new HashMap<>();
    /**
     * Only queued starts are tracked for the ready check. No map holds the drawable animation once
     * it runs, so a replay is prevented by the icon's visibility in onBindViewHolder instead.
     */
    public final HashMap<ImageView, Handler> pendingDeviceReadyAnimations = new HashMap<>();
    public final HashMap<ImageView, RotateAnimation> softwareUpdateImageAnimators =
            new HashMap<>();
    public final HashMap<ImageView, Handler> pendingDeviceSoftwareUpdateAnimations =
            new HashMap<>();

    /**
     * Orders devices by display name, ignoring case. The adapter's callback must be set and both
     * names must be non-null, or compare throws.
     */
    public final Comparator<DeviceReadiness> deviceNameComparator = new Comparator<DeviceReadiness>() {
        @Override
        public int compare(DeviceReadiness first, DeviceReadiness second) {
            DevicesStateCheckFragment fragment = devicesStateCheckCallback;
            String deviceName = fragment.getDeviceName(first.deviceId, first.deviceType);
            return deviceName.compareToIgnoreCase(fragment.getDeviceName(second.deviceId, second.deviceType));
        }
    };

    public DevicesStateCheckListAdapter() {
        Log.i(TAG, "Creating empty DevicesStateCheckListAdapter");
    }

    /**
     * Takes in the readiness of the given devices, keeping the others, and shows the list again
     * in device name order. The map is rebuilt and then swapped in, since updates may come from a
     * listener thread.
     */
    public final void updateProvisionalDeviceReadiness(Map<String, DeviceReadiness> newDeviceReadiness) {
        // A key already present keeps its old position after putAll, but takes the new value. When
        // both maps hold the same key, the incoming readiness wins.
        LinkedHashMap<String, DeviceReadiness> merged = new LinkedHashMap<>(deviceReadiness);
        merged.putAll(newDeviceReadiness);
        ArrayList<Map.Entry<String, DeviceReadiness>> entries = new ArrayList<>(merged.entrySet());
        // List.sort is stable, so devices with names that are equal ignoring case keep their
        // merged order.
        entries.sort((first, second) -> deviceNameComparator.compare(first.getValue(), second.getValue()));
        LinkedHashMap<String, DeviceReadiness> sorted = new LinkedHashMap<>();
        for (Map.Entry<String, DeviceReadiness> entry : entries) {
            sorted.put(entry.getKey(), entry.getValue());
        }
        // The view reads the new map only after it has been fully built and sorted.
        deviceReadiness = sorted;
        updateUI();
    }

    /**
     * A device is ready when every required status is HEALTHY or UNINITIALIZED. For example, with
     * online HEALTHY, visible UNINITIALIZED, time and proximity HEALTHY, software UNHEALTHY and no
     * 2025 type in the list, the software and soft AP checks are skipped and the result is true.
     * Add one 2025 device to the list and the same record gives false.
     */
    public final boolean isDeviceReady(DeviceReadiness device) {
        if (device == null) {
            Log.d(TAG, "isDeviceReady: null device");
            return false;
        }

        final boolean networkReady = isHealthyOrUninitialized(device.isOnline)
                && isHealthyOrUninitialized(device.isVisible);

        final boolean timeReady = isHealthyOrUninitialized(device.isTimeSynced);

        final boolean proximityReady = isHealthyOrUninitialized(device.isInProximity);

        final boolean baseReadiness = networkReady && timeReady && proximityReady;

        if (shouldIgnoreSWUpdateAndSAP(device)) {
            Log.i(TAG, "Ignoring software update and softap requirements");
            return baseReadiness;
        }

        final boolean softAPReady = isHealthyOrUninitialized(device.isSoftAPConnected);

        final boolean softwareUpdateReady = isHealthyOrUninitialized(device.hasAdHTSoftware);

        return baseReadiness && softAPReady && softwareUpdateReady;
    }

    /**
     * A null status matches neither value, so it counts as not ready, the same as UNHEALTHY.
     */
    public static boolean isHealthyOrUninitialized(HealthStatus healthStatus) {
        return healthStatus == HealthStatus.HEALTHY
                || healthStatus == HealthStatus.UNINITIALIZED;
    }

    /**
     * The result depends on the whole list, not on one device, so adding a 2025 type changes
     * readiness for every other row. Entries with a null or empty type are skipped.
     */
    public final boolean is2025DevicePresent() {
        for (DeviceReadiness deviceReadiness : deviceReadiness.values()) {
            String deviceType = deviceReadiness.deviceType;
            if (!TextUtils.isEmpty(deviceType)
                    && AlexaEnabledDeviceTypes.EFD_DEVICES_2025.contains(deviceType)) {
                Log.d(TAG, "Found at least one 2025 EFD, returning true");
                return true;
            }
        }
        Log.d(TAG, "No 2025 EFD found, returning false");
        return false;
    }

    /**
     * device must be non-null, because its software status is read directly. isDeviceReady filters
     * null before calling this. The whole map is scanned on every call.
     */
    public final boolean shouldIgnoreSWUpdateAndSAP(DeviceReadiness device) {
        if (is2025DevicePresent()) {
            Log.d(TAG, "This is bundle, shouldIgnoreSWUpdateAndSAP = false");
            return false;
        }
        final boolean shouldIgnoreSWUpdateAndSAP =
                device.hasAdHTSoftware == HealthStatus.UNHEALTHY;
        Log.d(TAG, "shouldIgnoreSWUpdateAndSAP = " + shouldIgnoreSWUpdateAndSAP);
        return shouldIgnoreSWUpdateAndSAP;
    }

    @Override
    public final long getItemId(int position) {
        // The id is the current position, so a device's id changes whenever a re-sort moves it.
        return position;
    }

    @Override
    public final int getItemCount() {
        return deviceReadiness == null || deviceReadiness.isEmpty()
                ? 0
                : deviceReadiness.size();
    }

    @Override
    public final void onBindViewHolder(DeviceViewHolder holder, int position) {
        Log.d(TAG, "onBindViewHolder");
        if (deviceReadiness == null || deviceReadiness.isEmpty()) {
            Log.w(TAG, "deviceReadiness is null");
            return;
        }
        // Copies all values on every bind so the position can be used as a list index. The
        // position must be below the map size, or get throws.
        ArrayList<DeviceReadiness> deviceList = new ArrayList<>(deviceReadiness.values());
        DeviceReadiness device = deviceList.get(position);
        Log.i(TAG, String.format("onBindViewHolder: device = %s", device));
        if (device != null && device.deviceId != null) {
            TextView deviceNameTextView = holder.deviceName;
            deviceNameTextView.setMaxLines(3);
            final String deviceId = device.deviceId;
            String deviceType = device.deviceType;

            int deviceImageId = AlexaEnabledDeviceTypes.getDeviceIconResourceId(deviceType);
            holder.deviceImage.setImageResource(deviceImageId);

            DevicesStateCheckFragment callback = devicesStateCheckCallback;
            if (callback != null) {
                String deviceName = callback.getDeviceName(deviceId, deviceType);
                deviceNameTextView.setText(deviceName);
            } else {
                Log.w(TAG, "The devicesStateCheckCallback is not set, the device names will be empty");
                deviceNameTextView.setText("");
            }

            final boolean isDeviceReady = isDeviceReady(device);
            final String updatingSoftware = ", Updating Software";
            // These defaults keep the pulse running and the row dimmed to 0.25. Only the final
            // fallback branch below leaves them as they are.
            boolean shouldStopAnimation = false;
            float deviceContainerAlpha = 0.25f;

            final ImageView deviceReadyCheck = holder.deviceReadyIcon;
            final ImageView deviceInfoIcon = holder.deviceInfoIcon;
            final ImageView deviceSoftwareUpdateIcon = holder.deviceSoftwareUpdateIcon;

            final LinearLayout deviceContainer = holder.deviceContainer;
            if (isDeviceReady) {
                Log.d(TAG, "deviceReadyCheckVisible: visibility = "
                        + deviceReadyCheck.getVisibility());
                // The check icon's visibility stands for the last known state. When it is already
                // VISIBLE, a rebind of a device that is still ready does not replay the animation.
                boolean deviceWasntReady = deviceReadyCheck.getVisibility()
                        != View.VISIBLE;
                if (deviceWasntReady) {
                    Log.i(TAG, "Device wasn't ready before - animating");

                    // The spinner is stopped and both other icons are hidden before the check is
                    // shown, so only one status icon is visible at a time.
                    stopDeviceSoftwareUpdateAnimation(deviceSoftwareUpdateIcon);

                    deviceInfoIcon.setVisibility(View.GONE);
                    deviceSoftwareUpdateIcon.setVisibility(View.GONE);
                    startDeviceReadyAnimation(deviceReadyCheck);
                }

                shouldStopAnimation = true;
                deviceContainerAlpha = 1f;
            } else {
                HealthStatus adHTSoftwareHealth = device.hasAdHTSoftware;
                HealthStatus networkVisibilityHealth = device.isVisible;
                HealthStatus powerEnabledHealth = device.isOnline;
                HealthStatus timeSynchronizedHealth = device.isTimeSynced;
                HealthStatus inProximityHealth = device.isInProximity;
                HealthStatus softAPConnectivityHealth = device.isSoftAPConnected;
                // The software update is only shown while the device is otherwise reachable
                boolean shouldShowSoftwareUpdateIcon = adHTSoftwareHealth == HealthStatus.UNHEALTHY
                        && !shouldIgnoreSWUpdateAndSAP(device)
                        && powerEnabledHealth != HealthStatus.UNHEALTHY
                        && networkVisibilityHealth != HealthStatus.UNHEALTHY
                        && timeSynchronizedHealth != HealthStatus.UNHEALTHY;

                // Branch order sets the precedence: software update, then power, then network
                // visibility, then soft AP or proximity. For example, a device with isOnline and
                // isVisible both UNHEALTHY takes the power branch, which shows no icon and a
                // static row at 0.25 alpha.
                if (shouldShowSoftwareUpdateIcon) {
                    cancelDeviceReadyAnimation(deviceReadyCheck);
                    deviceReadyCheck.setVisibility(View.GONE);
                    deviceInfoIcon.setVisibility(View.GONE);
                    startDeviceSoftwareUpdateAnimation(deviceSoftwareUpdateIcon);
                    deviceContainerAlpha = 0.5f;
                    shouldStopAnimation = true;

                    // The name was set earlier in this same bind, so the suffix is added once per
                    // bind and does not pile up.
                    deviceNameTextView.setText(deviceNameTextView.getText()
                            .toString() + updatingSoftware);
                } else if (powerEnabledHealth == HealthStatus.UNHEALTHY) {
                    shouldStopAnimation = true;
                    deviceContainerAlpha = 0.25f;
                    deviceInfoIcon.setVisibility(View.GONE);
                } else if (networkVisibilityHealth == HealthStatus.UNHEALTHY) {
                    shouldStopAnimation = true;
                    deviceContainerAlpha = 1f;
                    deviceInfoIcon.setImageResource(R.drawable.ic_network);
                    deviceInfoIcon.setVisibility(View.VISIBLE);
                } else if (softAPConnectivityHealth == HealthStatus.UNHEALTHY
                        || inProximityHealth == HealthStatus.UNHEALTHY) {
                    shouldStopAnimation = true;
                    deviceContainerAlpha = 1f;
                    deviceInfoIcon.setImageResource(R.drawable.ic_device_too_far);
                    deviceInfoIcon.setVisibility(View.VISIBLE);
                } else {
                    // Reached when the device is not ready but no branch above applies. For
                    // example, isTimeSynced UNHEALTHY with the other statuses healthy, or a null
                    // status. The row keeps its 0.25 default and pulses.
                    deviceInfoIcon.setVisibility(View.GONE);
                }

                // Every branch except the software-update branch clears any queued check, stops
                // the spinner and hides both of those icons.
                if (!shouldShowSoftwareUpdateIcon) {
                    cancelDeviceReadyAnimation(deviceReadyCheck);
                    stopDeviceSoftwareUpdateAnimation(deviceSoftwareUpdateIcon);
                    deviceReadyCheck.setVisibility(View.GONE);
                    deviceSoftwareUpdateIcon.setVisibility(View.GONE);
                }
            }

            Log.d(TAG, "shouldStopAnimation = " + shouldStopAnimation
                    + ", deviceContainerAlpha = " + deviceContainerAlpha);

            // Applied before the container animation is started or stopped. A running pulse drives
            // the same alpha property.
            deviceContainer.setAlpha(deviceContainerAlpha);

            if (shouldStopAnimation) {
                stopDeviceContainerAnimation(deviceContainer);
            } else {
                startDeviceContainerAnimation(deviceContainer);
            }
        } else {
            Log.w(TAG, "Couldn't find device by given position");
        }
    }

    /**
     * Does nothing when the icon already has a queued or running spin. Otherwise, after 200 ms it
     * moves the icon from the pending map to the running map and starts the spin.
     */
    private void startDeviceSoftwareUpdateAnimation(ImageView deviceSoftwareUpdateIcon) {
        Log.d(TAG, "startDeviceSoftwareUpdateAnimation");
        if (softwareUpdateImageAnimators.containsKey(deviceSoftwareUpdateIcon)
                || pendingDeviceSoftwareUpdateAnimations.containsKey(deviceSoftwareUpdateIcon)) {
            Log.d(TAG, "startDeviceSoftwareUpdateAnimation: already animating, returning");
            return;
        }

        final long animationStartDelay = 200;

        Handler animationHandler = new Handler(Looper.getMainLooper());
        pendingDeviceSoftwareUpdateAnimations.put(deviceSoftwareUpdateIcon, animationHandler);

        animationHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                pendingDeviceSoftwareUpdateAnimations.remove(deviceSoftwareUpdateIcon);

                // One full turn around the icon's centre every 2000 ms, at constant speed,
                // repeating until cancelled.
                RotateAnimation rotateAnim = new RotateAnimation(0, 360,
                        Animation.RELATIVE_TO_SELF, 0.5f,
                        Animation.RELATIVE_TO_SELF, 0.5f);
                rotateAnim.setDuration(2000);
                rotateAnim.setRepeatCount(Animation.INFINITE);
                rotateAnim.setInterpolator(new LinearInterpolator());
                deviceSoftwareUpdateIcon.setVisibility(View.VISIBLE);
                deviceSoftwareUpdateIcon.setAlpha(0.5f);
                deviceSoftwareUpdateIcon.startAnimation(rotateAnim);

                softwareUpdateImageAnimators.put(deviceSoftwareUpdateIcon, rotateAnim);
            }
        }, animationStartDelay);
    }

    /**
     * Cancels a queued start and a running spin, whichever exist. When neither map holds the icon,
     * nothing happens.
     */
    public final void stopDeviceSoftwareUpdateAnimation(ImageView deviceSoftwareUpdateIcon) {
        Log.d(TAG, "stopDeviceSoftwareUpdateAnimation");

        Handler pendingSoftwareUpdateHandler = pendingDeviceSoftwareUpdateAnimations
                .remove(deviceSoftwareUpdateIcon);

        if (pendingSoftwareUpdateHandler != null) {
            // Each start creates its own Handler, so clearing all of its callbacks removes only
            // that icon's queued runnable.
            pendingSoftwareUpdateHandler.removeCallbacksAndMessages(null);
            Log.d(TAG, "stopDeviceSoftwareUpdateAnimation: cancelled pending animation");
        }

        RotateAnimation softwareUpdateAnimator = softwareUpdateImageAnimators
                .remove(deviceSoftwareUpdateIcon);

        if (softwareUpdateAnimator != null) {
            Log.d(TAG, "stopDeviceSoftwareUpdateAnimation: cancelling active animation");
            softwareUpdateAnimator.cancel();
        }
    }

    /**
     * Only a queued start blocks a second call. Once the runnable has run, repeat calls are held
     * back by the visibility check in onBindViewHolder.
     */
    private void startDeviceReadyAnimation(ImageView deviceReadyCheck) {
        Log.d(TAG, "startDeviceReadyAnimation");
        if (pendingDeviceReadyAnimations.containsKey(deviceReadyCheck)) {
            Log.d(TAG, "startDeviceReadyAnimation: already animating, returning");
            return;
        }

        final long animationStartDelay = 200;

        Handler animationHandler = new Handler(Looper.getMainLooper());
        pendingDeviceReadyAnimations.put(deviceReadyCheck, animationHandler);

        animationHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                pendingDeviceReadyAnimations.remove(deviceReadyCheck);

                Drawable drawable = deviceReadyCheck.getDrawable();

                if (drawable instanceof AnimatedVectorDrawable) {
                    Log.d(TAG, "Starting device ready animation");
                    AnimatedVectorDrawable animDrawable = (AnimatedVectorDrawable)
                            drawable;

                    // reset rewinds the drawable so the check plays from its first frame. The icon
                    // is made visible just before start.
                    animDrawable.reset();
                    deviceReadyCheck.setVisibility(View.VISIBLE);
                    animDrawable.start();
                } else {
                    // When the drawable is not an AnimatedVectorDrawable, the icon's visibility is
                    // left unchanged and no animation runs.
                    String drawableClassName = (drawable != null)
                            ? drawable.getClass().getSimpleName()
                            : "null";
                    Log.w(TAG, "Drawable is not AnimatedVectorDrawable: "
                            + drawableClassName);
                }
            }
        }, animationStartDelay);
    }

    /**
     * Removes only a queued start. A check that is already playing is not stopped here, so callers
     * hide the icon themselves.
     */
    public final void cancelDeviceReadyAnimation(ImageView deviceReadyCheck) {
        Log.d(TAG, "cancelDeviceReadyAnimation");

        Handler pendingAnim = pendingDeviceReadyAnimations.remove(deviceReadyCheck);

        if (pendingAnim != null) {
            pendingAnim.removeCallbacksAndMessages(null);
            Log.d(TAG, "cancelDeviceReadyAnimation: cancelled pending animation");
        }
    }

    private void startDeviceContainerAnimation(LinearLayout deviceContainer) {
        Log.d(TAG, "startDeviceContainerAnimation");
        if (containerAnimators.containsKey(deviceContainer)
                || pendingAnimations.containsKey(deviceContainer)) {
            Log.d(TAG, "startDeviceContainerAnimation: already animating, returning");
            return;
        }

        int minMillis = 400;
        int maxMillis = 600;
        int millisRange = maxMillis - minMillis + 1;
        // millisRange is 600 - 400 + 1 = 201, and nextInt(201) returns 0 to 200, so the delay
        // falls between 400 and 600 ms inclusive. Rows that start together therefore begin pulsing
        // at different moments.
        int animationStartDelay = new Random().nextInt(millisRange) + minMillis;

        Handler animationHandler = new Handler(Looper.getMainLooper());
        pendingAnimations.put(deviceContainer, animationHandler);

        animationHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                pendingAnimations.remove(deviceContainer);

                float startAlpha = 0.25f;
                float peakAlpha = 1f;
                float endAlpha = 0.25f;
                // Alpha goes from 0.25 up to 1 and back to 0.25 over each 2000 ms cycle, and
                // repeats until stopDeviceContainerAnimation cancels it.
                ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(deviceContainer, "alpha",
                        startAlpha, peakAlpha, endAlpha);
                alphaAnimator.setDuration(2000);
                alphaAnimator.setRepeatCount(ValueAnimator.INFINITE);
                alphaAnimator.start();

                containerAnimators.put(deviceContainer, alphaAnimator);
            }
        }, animationStartDelay);
    }

    /**
     * Mirrors the software-update stop: it cancels a queued start and a running pulse for this
     * container, whichever exist.
     */
    private void stopDeviceContainerAnimation(LinearLayout deviceContainer) {
        Log.d(TAG, "stopDeviceContainerAnimation");

        Handler pendingAnim = pendingAnimations.remove(deviceContainer);

        if (pendingAnim != null) {
            pendingAnim.removeCallbacksAndMessages(null);
            Log.d(TAG, "stopDeviceContainerAnimation: cancelled pending animation");
        }

        ObjectAnimator activeAnim = containerAnimators.remove(deviceContainer);

        if (activeAnim != null) {
            Log.d(TAG, "stopDeviceContainerAnimation: cancelling active animation");
            activeAnim.cancel();
        }
    }
}
