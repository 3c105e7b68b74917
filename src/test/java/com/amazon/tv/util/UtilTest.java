/*
 * Holds three independent Robolectric checks on text utilities: placeholder replacement through
 * TextDelimiter, text locale selection in FontUtils, and the completion step of
 * ResourceImageLoader's copy task, which moves an image to READY and calls back every request
 * waiting on its path.
 */
package com.amazon.tv.util;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class UtilTest {

    @Test
    public void placeholdersWithAReplacementAreReplaced() {
        // Only PRODUCT_NAME gets a replacement, so ${productName} is rewritten while
        // ${pairingTimeout} stays in the output as written. The replacement is held on an enum
        // constant, so it persists after this test.
        TextDelimiter.PRODUCT_NAME.setReplacement("the soundbar");
        assertEquals("Pair the soundbar within ${pairingTimeout}",
                TextDelimiter.performReplacements("Pair ${productName} within ${pairingTimeout}").toString());
    }

    @Test
    public void withNoKnownMarketplaceTextTakesTheUsersLocale() {
        TextView text = new TextView(RuntimeEnvironment.getApplication());
        // The view starts as Japanese, so the assertion shows that the locale was overwritten with
        // the default rather than kept.
        text.setTextLocale(Locale.JAPAN);
        FontUtils.setTextViewLocaleBasedOnPfm(text);
        assertEquals(Locale.getDefault(), text.getTextLocale());
    }

    @Test
    public void aCopiedResourceImageIsReadyAndItsRequestsAreTold() throws Exception {
        File image = File.createTempFile("poster", ".png");
        ResourceImageLoader loader = new ResourceImageLoader();
        // The loader's maps are set directly, so the task finds the image registered and one
        // waiting request without any earlier load call. That request is a listener that appends
        // the path to loaded.
        loader.mRegisteredImages = new HashMap<>();
        loader.mRegisteredImages.put(image.getPath(), new ResourceImageLoader.ResourceImageData());
        List<String> loaded = new ArrayList<>();
        loader.mRequests = new HashMap<>();
        loader.mRequests.put(image.getPath(), new HashSet<>(Collections.singleton(loaded::add)));
        // Calling onPostExecute directly runs just the completion step on the test thread. The
        // temp file gives a real path to key the maps on.
        loader.new CopyResourceImageTask(image.getPath(), 0).onPostExecute(null);
        assertEquals(ResourceImageLoader.State.READY, loader.getImageState(image.getPath()));
        // The listener must have been called exactly once, with the image's path.
        assertEquals(Collections.singletonList(image.getPath()), loaded);
    }
}
