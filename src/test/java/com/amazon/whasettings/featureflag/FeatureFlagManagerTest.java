package com.amazon.whasettings.featureflag;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.amazon.whasettings.backend.SpeakerGroupBackend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FeatureFlagManagerTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private static FeatureFlagManager fetch(Application app) throws InterruptedException {
        FeatureFlagManager ffm = FeatureFlagManager.getInstance();
        ffm.initFFM(app);
        for (int i = 0; i < 100 && ffm.isInitializing; i++) {
            Thread.sleep(100);
        }
        assertFalse(ffm.isInitializing);
        return ffm;
    }

    @Test
    public void calibrationSoundFollowsTheFetchedTreatment() throws Exception {
        SpeakerGroupBackend backend = SpeakerGroupBackend.start(app);
        assertFalse(FeatureFlagManager.checkCalibrationSoundStatus());

        assertTrue(fetch(app).isInitialized);
        assertTrue(FeatureFlagManager.checkCalibrationSoundStatus());

        backend.treatments.put(FeatureFlagManager.CALIBRATION_SOUND_FEATURE, "C");
        fetch(app);
        assertFalse(FeatureFlagManager.checkCalibrationSoundStatus());

        // An unreachable service keeps what was stored
        backend.treatments.put(FeatureFlagManager.CALIBRATION_SOUND_FEATURE, "T1");
        backend.stop();
        fetch(app);
        assertFalse(FeatureFlagManager.checkCalibrationSoundStatus());
    }
}
