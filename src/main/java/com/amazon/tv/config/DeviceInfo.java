/*
 * Reports whether the device counts as low-performance from its total RAM. The constructor
 * registers the newest instance as the process-wide one, so one must be built before getInstance,
 * which throws until then.
 */
package com.amazon.tv.config;

import android.app.ActivityManager;
import android.content.Context;
import android.util.Log;

public class DeviceInfo {
	private static final String TAG = DeviceInfo.class.getSimpleName();
	private static DeviceInfo sInstance;

	private Context mContext;

	/**
	 * Becomes the instance that getInstance returns.
	 */
	public DeviceInfo(Context context) {
		mContext = context.getApplicationContext();
		sInstance = this;
	}

	public static DeviceInfo getInstance() {
		if (sInstance == null) throw new IllegalStateException("Instance is null");
		else return sInstance;
	}

	public final boolean isLowPerformance() {
		ActivityManager am = (ActivityManager)mContext.getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
		am.getMemoryInfo(mi);
		// Converts bytes to GiB: 1073741824 bytes gives 1.0, which is under 1.5, so the method
		// returns true.
		float gb = mi.totalMem / (1024f*1024f*1024f);
		Log.i(TAG, "Memory: " + gb);
		return (gb < 1.5f);
	}
}
