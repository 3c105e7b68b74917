/*
 * Holds a presenter's style values as a string-keyed map filled from JSON and turns each one into
 * a typed Android value: layout params, boolean, color, dimension or resource id. Every getter
 * first lets the optional StyleSelector swap the key for a marketplace-suffixed variant when that
 * variant exists, then reads the raw value. It casts or parses that value and logs and falls back
 * to a default on a wrong type or a parse failure. The selector is not read from JSON;
 * ScenePresenter.setStyleSelector assigns it to these objects after loading, so until then lookups
 * use the plain keys.
 */
package com.amazon.tv.sceneflow.scene;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.widget.FrameLayout;

import com.fasterxml.jackson.annotation.JsonAnyGetter;
import com.fasterxml.jackson.annotation.JsonAnySetter;
import com.fasterxml.jackson.annotation.JsonIgnore;

import java.text.ParseException;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * Defines style properties for a NodePresenter. This class defines the default styles for all
 * resources associated with a view.
 */
public class SceneNodePresenterStyles {
    private static final String TAG = SceneNodePresenterStyles.class.getSimpleName();

    /**
     * The style selectors enable the presenter to choose the applicable style from a collection or set of styles.
     */
    @JsonIgnore
    StyleSelector mStyleSelector;

    @JsonIgnore
    private Map<String, Object> mStyles = new HashMap<>();

    /**
     * Every property of a styles object is a style.
     */
    @JsonAnySetter
    final void setStyle(String key, Object value) {
        // A key that appears again replaces the earlier value, so the last one read wins.
        mStyles.put(key, value);
    }

    /**
     * Writes the entries back out as top-level properties, mirroring setStyle.
     */
    @JsonAnyGetter
    final Map<String, Object> getStyles() {
        return mStyles;
    }

    /** Selects marketplace specific style keys and resources, falling back to the default ones */
    public static final class StyleSelector {
        /**
         * May be null or empty, in which case resolveKeyName always returns the plain key.
         */
        private String mMarketplace;

        StyleSelector(String marketplace) {
            mMarketplace = marketplace;
        }

        /**
         * Only the map is consulted, and the suffix is used as given. For example, with
         * marketplace "US" and key "color", this returns "color-US" if the map holds that key and
         * "color" otherwise.
         */
        public final String resolveKeyName(Map<String, Object> map, String key) {
            //check if keyname + marketplace exists... if it does use it, otherwise use the default
            String marketplaceKey = key + "-" + mMarketplace;
            // Falls back to the plain key when there is no marketplace or the suffixed key is
            // absent.
            if (!StringUtils.isNotEmpty(mMarketplace) || !map.containsKey(marketplaceKey)) {
                marketplaceKey = key;
            }

            return marketplaceKey;
        }

        /**
         * Resource names join with '_' and a lowercased marketplace, so "logo" with "US" is looked
         * up first as "logo_us". A null marketplace is concatenated as the text "null".
         */
        public final int resolveResourceId(Context context, String resourceName, String resourceType) {
            String marketplaceResource = resourceName + '_' + (mMarketplace == null ? null :
                    mMarketplace.toLowerCase());
            int resId = context.getResources().getIdentifier(marketplaceResource, resourceType,
                    context.getPackageName());

            // getIdentifier returns 0 when nothing matches, so the unsuffixed name is tried next;
            // the result stays 0 if neither exists.
            if (resId <= 0)
                resId = context.getResources().getIdentifier(resourceName, resourceType, context.getPackageName());

            return resId;
        }
    }

    /**
     * Expects the value to be a String layout description for LayoutParser. It returns null when
     * the key is missing, the value is not a String, or parsing fails.
     */
    public final FrameLayout.LayoutParams getLayout(String key, Context context) {
        FrameLayout.LayoutParams layoutParams = null;
        if (mStyleSelector != null)
            key = mStyleSelector.resolveKeyName(mStyles, key);
        Object value = mStyles.get(key);
        if (value != null) {
            try {
                layoutParams = LayoutParser.parse(context, (String)value);
            } catch (ClassCastException e) {
                Log.w(TAG, "unexpected type while parsing layout", e);
            } catch (ParseException e) {
                Log.w(TAG, "failed to parse layout description", e);
            }
        }

        return layoutParams;
    }

    /**
     * The cast unboxes a Boolean, so a value stored as the text "true" throws ClassCastException
     * and the default is returned.
     */
    public final boolean getBoolean(String key, boolean defaultValue) {
        if (mStyleSelector != null)
            key = mStyleSelector.resolveKeyName(mStyles, key);

        Object value = mStyles.get(key);
        if (value != null) {
            try {
                defaultValue = (boolean)value;
            } catch (ClassCastException e) {
                Log.w(TAG, "unexpected type while parsing boolean", e);
            }
        }

        return defaultValue;
    }

    /**
     * Returns null both for a missing key and for a non-String value; the latter is logged.
     */
    private String getString(String key) {
        if (mStyleSelector != null)
            key = mStyleSelector.resolveKeyName(mStyles, key);

        String stringValue = null;

        Object value = mStyles.get(key);
        if (value != null) {
            try {
                stringValue = (String)value;
            } catch (ClassCastException e) {
                Log.w(TAG, "unexpected type while parsing string", e);
            }
        }
        return stringValue;
    }

    /**
     * Returns the id of the resource of the given type that the string under key names, preferring
     * the marketplace's one when there is a selector, or 0.
     */
    public final int getResourceId(String key, String resourceType, Context context) {
        // A missing or non-String name yields 0, the same id getIdentifier gives for an unknown
        // resource.
        String name = getString(key);
        if (name == null) {
            return 0;
        }
        return mStyleSelector != null ? mStyleSelector.resolveResourceId(context, name, resourceType)
                : context.getResources().getIdentifier(name, resourceType, context.getPackageName());
    }

    /**
     * The key is resolved here and again inside getString. For "color" with "US" the first pass
     * gives "color-US"; the second checks "color-US-US", which is normally absent, and so keeps
     * "color-US".
     */
    public final int getColor(String key, int defaultValue) {
        String colorExpression = getString(mStyleSelector != null ? mStyleSelector.resolveKeyName(mStyles, key) : key);

        if (colorExpression != null) {
            try {
                // Color.parseColor accepts forms such as "#RRGGBB" and "#AARRGGBB": "#FF0000"
                // gives opaque red, 0xFFFF0000. Anything else throws IllegalArgumentException and
                // the default is kept.
                defaultValue = Color.parseColor(colorExpression);
            } catch (IllegalArgumentException e) {
                Log.w(TAG, "Invalid color expression");
            }
        }

        return defaultValue;
    }

    /**
     * Unlike getLayout, failure yields 0 rather than null, so a caller cannot tell a missing
     * dimension from an explicit zero.
     */
    public final int getDimension(String key, Context context) {
        if (mStyleSelector != null)
            key = mStyleSelector.resolveKeyName(mStyles, key);

        Object value = mStyles.get(key);
        Integer dimension = null;
        if (value != null) {
            try {
                dimension = LayoutParser.parseDimension(context, (String)value);
            } catch (ClassCastException e) {
                Log.w(TAG, "unexpected type while parsing dimension", e);
            } catch (ParseException e) {
                Log.w(TAG, "failed to parse layout description", e);
            }
        }

        return dimension != null ? dimension : 0;
    }
}
