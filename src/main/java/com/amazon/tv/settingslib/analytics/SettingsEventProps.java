/*
 * Builds the Ceviche EventProps for settings analytics: screen, action option and input option
 * events. Each builder constructor seeds "name" with a fixed event type and stores the element
 * name under "screenId" or "optionName", and the with methods add further keys. build hands back
 * the same EventProps the builder keeps writing to, so later builder calls still change an already
 * built object. The static factories reject null or empty names.
 */
package com.amazon.tv.settingslib.analytics;

import android.text.TextUtils;

import com.amazon.ceviche.EventProps;

import java.util.Map;

public final class SettingsEventProps {
    final EventProps mEventProps;

    /**
     * Only the builders create instances, and each builder owns exactly one.
     */
    private SettingsEventProps() {
        this.mEventProps = new EventProps();
    }

    public static ScreenEventPropsBuilder getScreenEventPropsBuilder(String screenName) {
        if (TextUtils.isEmpty(screenName)) {
            throw new IllegalArgumentException("ScreenId cannot be empty");
        }
        return new ScreenEventPropsBuilder(screenName);
    }

    public static InputEventPropsBuilder getInputEventPropsBuilder(String inputOptionName) {
        if (TextUtils.isEmpty(inputOptionName)) {
            throw new IllegalArgumentException("Input item name cannot be empty");
        }
        return new InputEventPropsBuilder(inputOptionName);
    }

    public static final class ScreenEventPropsBuilder extends BaseBuilder {
        private ScreenEventPropsBuilder(String screenName) {
            super(screenName);
            updateEventProps("name", "SettingScreen");
            updateEventProps("screenId", screenName);
        }

        /**
         * The concrete builders extend the raw BaseBuilder, so the inherited withId and
         * withParentId return BaseBuilder rather than this subclass type.
         */
        @Override
        protected final BaseBuilder getBuilder() {
            return this;
        }

        public final ScreenEventPropsBuilder withSettingsProperties(Map<String, String> settingsProps) {
            updateEventProps("settingsProperties", settingsProps);
            return this;
        }
    }

    /**
     * Unlike the other two builders, its constructor is public and performs no empty-name check.
     */
    public static final class ActionEventPropsBuilder extends BaseBuilder {
        public ActionEventPropsBuilder(String actionName) {
            super(actionName);
            updateEventProps("name", "ActionOption");
            updateEventProps("optionName", actionName);
        }

        @Override
        protected final BaseBuilder getBuilder() {
            return this;
        }
    }

    public static final class InputEventPropsBuilder extends BaseBuilder {
        private InputEventPropsBuilder(String inputOptionName) {
            super(inputOptionName);
            updateEventProps("name", "InputOption");
            updateEventProps("optionName", inputOptionName);
        }

        @Override
        protected final BaseBuilder getBuilder() {
            return this;
        }

        public final InputEventPropsBuilder withCurrentValue(String currentValue) {
            updateEventProps("currentSettingValue", currentValue);
            return this;
        }

        public final InputEventPropsBuilder withNewValue(String newValue) {
            updateEventProps("newSettingValue", newValue);
            return this;
        }
    }

    /**
     * mUiElementName keeps the name exactly as passed in; CevicheMetricsHelper uses it to get a UI
     * id and to tear down mappers.
     */
    public static abstract class BaseBuilder<B extends BaseBuilder> {
        protected final SettingsEventProps mProps = new SettingsEventProps();
        public final String mUiElementName;

        protected abstract B getBuilder();

        BaseBuilder(String uiElementName) {
            this.mUiElementName = uiElementName;
        }

        public final B withId(String id) {
            updateEventProps("id", id);
            return getBuilder();
        }

        public final B withParentId(String parentId) {
            updateEventProps("parent", parentId);
            return getBuilder();
        }

        /**
         * A null value or an empty key is skipped and leaves any earlier value for that key in
         * place; an empty string value is still stored.
         */
        protected final void updateEventProps(String key, String value) {
            if (!TextUtils.isEmpty(key) && value != null) {
                this.mProps.mEventProps.put(key, value);
            }
        }

        /**
         * Null maps are skipped the same way; a non-null map goes in through putStringMap.
         */
        protected final void updateEventProps(String key, Map<String, String> map) {
            if (!TextUtils.isEmpty(key) && map != null) {
                this.mProps.mEventProps.putStringMap(key, map);
            }
        }

        public final EventProps build() {
            return this.mProps.mEventProps;
        }
    }
}
