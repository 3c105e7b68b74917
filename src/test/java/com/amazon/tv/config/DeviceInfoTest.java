/*
 * Checks that DeviceInfo, once constructed, answers through its static instance and judges
 * performance from the ActivityManager's total memory.
 */
package com.amazon.tv.config;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DeviceInfoTest {

    @Test
    public void theInstanceAnswersFromTheDevicesMemory() {
        Application app = RuntimeEnvironment.getApplication();
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        memory.totalMem = 1L << 30;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
        new DeviceInfo(app);
        assertTrue(DeviceInfo.getInstance().isLowPerformance());
        // The same MemoryInfo object is changed after construction. The verdict flipping from low
        // at 1 GiB to not low at 2 GiB shows that memory is read on each query rather than cached.
        memory.totalMem = 2L << 30;
        assertFalse(DeviceInfo.getInstance().isLowPerformance());
    }
}
