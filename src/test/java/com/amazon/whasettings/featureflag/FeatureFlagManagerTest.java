/*
 * Checks FeatureFlagManager's treatment fetch: calibration sound status follows the treatment that
 * a SpeakerGroupBackend serves, a failed fetch keeps the stored result, and a reply whose body
 * read fails still clears isInitializing. The fetch helper starts initFFM on the shared singleton
 * and polls isInitializing, so each fetch ends before the next one starts.
 */
package com.amazon.whasettings.featureflag;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.amazon.whasettings.backend.SpeakerGroupBackend;

import java.io.IOException;

import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.Buffer;
import okio.Okio;
import okio.Source;
import okio.Timeout;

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
        // initFFM returns while the fetch is still running, so the loop polls up to 100 times at
        // 100 ms, about ten seconds. The assertion turns a fetch that never finishes into a direct
        // failure.
        for (int i = 0; i < 100 && ffm.isInitializing; i++) {
            Thread.sleep(100);
        }
        assertFalse(ffm.isInitializing);
        return ffm;
    }

    @Test
    public void calibrationSoundFollowsTheFetchedTreatment() throws Exception {
        SpeakerGroupBackend backend = SpeakerGroupBackend.start(app);
        // Before any fetch the status is false; after the first fetch from the new backend it must
        // be true.
        assertFalse(FeatureFlagManager.checkCalibrationSoundStatus());

        assertTrue(fetch(app).isInitialized);
        assertTrue(FeatureFlagManager.checkCalibrationSoundStatus());

        // With the treatment changed to C, a second fetch turns the status off.
        backend.treatments.put(FeatureFlagManager.CALIBRATION_SOUND_FEATURE, "C");
        fetch(app);
        assertFalse(FeatureFlagManager.checkCalibrationSoundStatus());

        // An unreachable service keeps what was stored
        backend.treatments.put(FeatureFlagManager.CALIBRATION_SOUND_FEATURE, "T1");
        backend.stop();
        fetch(app);
        assertFalse(FeatureFlagManager.checkCalibrationSoundStatus());
    }

    @Test
    public void aReplyCutOffWhileItsBodyIsReadEndsTheRequest() throws Exception {
        FeatureFlagManager ffm = FeatureFlagManager.getInstance();
        // Marks a fetch as in progress, so the final assertion shows that onResponse itself clears
        // the flag.
        ffm.isInitializing = true;
        // Every read throws, so the failure happens only once the callback reads the body. The
        // declared length of 100 makes the body look non-empty.
        Source cutOff = new Source() {
            @Override
            public long read(Buffer sink, long byteCount) throws IOException {
                throw new IOException("connection reset");
            }

            @Override
            public Timeout timeout() {
                return Timeout.NONE;
            }

            @Override
            public void close() {
            }
        };
        // The response is a 200 with a JSON media type, so nothing but the body read can make the
        // callback fail.
        Response response = new Response.Builder()
                .request(new Request.Builder().url("http://127.0.0.1/api/v2/treatments").build())
                .protocol(Protocol.HTTP_1_1).code(200).message("OK")
                .body(ResponseBody.create(Okio.buffer(cutOff), FeatureFlagManager.JSON, 100))
                .build();

        // The call argument is null, so onResponse must not need it. It has to handle the read
        // error and still end initialization.
        new AwfsResponseCallback(ffm).onResponse(null, response);
        assertFalse(ffm.isInitializing);
    }
}
