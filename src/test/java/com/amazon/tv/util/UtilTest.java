package com.amazon.tv.util;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class UtilTest {

    @Test
    public void placeholdersWithAReplacementAreReplaced() {
        TextDelimiter.PRODUCT_NAME.setReplacement("the soundbar");
        assertEquals("Pair the soundbar within ${pairingTimeout}",
                TextDelimiter.performReplacements("Pair ${productName} within ${pairingTimeout}").toString());
    }

    @Test
    public void withNoKnownMarketplaceTextTakesTheUsersLocale() {
        TextView text = new TextView(RuntimeEnvironment.getApplication());
        text.setTextLocale(Locale.JAPAN);
        FontUtils.setTextViewLocaleBasedOnPfm(text);
        assertEquals(Locale.getDefault(), text.getTextLocale());
    }
}
