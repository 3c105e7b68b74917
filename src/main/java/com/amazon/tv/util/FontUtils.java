package com.amazon.tv.util;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.Log;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Locale;

/** Utility class that can be used to manage fonts. */
public class FontUtils {

    private static final String TAG = FontUtils.class.getSimpleName();

    /**
     * Maps preferred-marketplace identifiers to text locales. Any other value falls back to the
     * user's default locale.
     */
    private static final HashMap<String, Locale> sPfmToLocaleMap = new HashMap<String, Locale>();
    static {
        sPfmToLocaleMap.put("A1PA6795UKMFR9", Locale.GERMAN);
        sPfmToLocaleMap.put("A13V1IB3VIYZZH", Locale.FRENCH);
        sPfmToLocaleMap.put("A1VC38T7YXB528", Locale.JAPANESE);
        sPfmToLocaleMap.put("A1F83G8C2ARO7P", Locale.UK);
        sPfmToLocaleMap.put("ATVPDKIKX0DER", Locale.US);
    }

    /** Custom font types and the typefaces they represent */
    public enum FontType {
        /** A Typeface loaded from helvetica_lt_65_medium */
        HelveticaNeue(Typeface.create("helvetica_lt_65_medium", Typeface.NORMAL)),

        /** A Typeface loaded from helvetica_lt_65_medium */
        HelveticaNeueMedium(Typeface.create("helvetica_lt_65_medium", Typeface.NORMAL)),

        /** A Typeface loaded from helvetica_lt_75_bold */
        HelveticaNeueBold(Typeface.create("helvetica_lt_75_bold", Typeface.NORMAL)),

        /** A Typeface loaded from helvetica_ne_lt_45_lt */
        HelveticaNeueLight(Typeface.create("helvetica_ne_lt_45_lt", Typeface.NORMAL)),

        /** A Typeface loaded from helvetica_ne_lt_45_lt */
        HelveticaNeueUltraLight(Typeface.create("helvetica_ne_lt_45_lt", Typeface.NORMAL)),

        /** A Typeface loaded from helvetica_lt_56_italic */
        HelveticaNeueLightItalic(Typeface.create("helvetica_lt_56_italic", Typeface.ITALIC)),

        /** A Typeface loaded from helvetica_lt_76_bold_italic */
        HelveticaNeueBoldItalic(Typeface.create("helvetica_lt_76_bold_italic", Typeface.BOLD_ITALIC)),

        /** A Typeface loaded from Amazon Ember */
        AmazonEmberDisplayLight(Typeface.create("amazon-ember-display-light", Typeface.NORMAL)),

        /** A Typeface loaded from Amazon Ember */
        AmazonEmberDisplayRegular(Typeface.create("amazon-ember-display-regular", Typeface.NORMAL)),

        /** A Typeface loaded from Amazon Ember */
        AmazonEmberDisplayMedium(Typeface.create("amazon-ember-display-medium", Typeface.NORMAL)),

        /** A Typeface loaded from Amazon Ember */
        AmazonEmberDisplayBold(Typeface.create("amazon-ember-display-bold", Typeface.NORMAL));

        /**
         * Caches the result of values(), which returns a new copy on each call. Callers share this
         * array and must not modify it.
         */
        private static FontType[] sFontTypes = null;

        /** The typeface represented by this font type */
        public final Typeface mTypeface;

        private FontType(final Typeface typeface) {
            mTypeface = typeface;
        }

        /**
         * Get a reference to the FontTypes values array without having to clone it every time it's accessed
         * 
         * @return the array of font types
         */
        private static synchronized FontType[] getFontTypes() {
            if (sFontTypes == null) {
                sFontTypes = values();
            }

            return sFontTypes;
        }
    }

    /**
     * Sets the type face on the specified view to be one of the font types, falling back to HelveticaNeue for an invalid value.
     * 
     * @param orderedOrdinal the index of the font type in the FontType values
     */
    public static void setFont(TextView view, int orderedOrdinal) {
        FontType fontType = null;

        // The ordinal is the declaration position in FontType. Reordering or inserting constants
        // changes which font a stored number selects.
        if (orderedOrdinal >= 0 && orderedOrdinal < FontType.getFontTypes().length) {
            fontType = FontType.getFontTypes()[orderedOrdinal];
        }

        if (fontType == null) {
            Log.w(TAG, "Using default font. Valid font not supplied.");

            if (Log.isLoggable(TAG, Log.VERBOSE)) {
                Log.v(TAG, "Specified font " + orderedOrdinal + " not in FontUtils.FontType");
            }

            // Out-of-range values, including negatives, end up here.
            fontType = FontType.HelveticaNeue;
        }

        Typeface typeface = fontType.mTypeface;

        if (typeface != null) {
            view.setTypeface(typeface);
            // Subpixel positioning is added to the existing paint flags rather than replacing
            // them.
            view.setPaintFlags(view.getPaintFlags() | Paint.SUBPIXEL_TEXT_FLAG);
        }
    }

    /**
     * Sets TextView locale based on language PFM when forwardLayout is enabled. Otherwise set to user's default locale.
     * 
     * @param tv TextView in focus
     * @param forwardLayout true to use the locale of the preferred marketplace
     */
    public static void setTextViewLocale(TextView tv, boolean forwardLayout) {
        if (forwardLayout) {
            setTextViewLocaleBasedOnPfm(tv);
        }
        else {
            setTextViewLocaleToUserDefault(tv);
        }
    }

    /**
     * Sets TextView locale based on PFM language.
     * 
     * Expected PFM(s): A1PA6795UKMFR9: German A13V1IB3VIYZZH: French A1VC38T7YXB528: Japanese A1F83G8C2ARO7P: UK ATVPDKIKX0DER: EN-US
     * 
     * @param tv TextView in focus
     */
    public static void setTextViewLocaleBasedOnPfm(TextView tv) {
        String pfm = UserLocationManager.getPreferredMarketplace();
        // A null or unknown marketplace finds no entry, because HashMap accepts a null key and
        // returns null for it.
        Locale locale = sPfmToLocaleMap.get(pfm);
        if (locale != null) {
            tv.setTextLocale(locale);
        }
        else {
            locale = setTextViewLocaleToUserDefault(tv);
            Log.w(TAG, "setTextViewLocaleBasedOnPfm() - Unsupported PFM " + pfm + ". Falling back to user's default locale: " + locale);
        }
    }

    /**
     * Returns the applied locale so the caller can log it.
     */
    private static Locale setTextViewLocaleToUserDefault(TextView tv) {
        Locale locale = Locale.getDefault();
        tv.setTextLocale(locale);
        return locale;
    }
}
