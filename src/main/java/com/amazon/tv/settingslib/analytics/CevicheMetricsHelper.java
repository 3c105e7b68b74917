/*
 * Sends settings analytics events through a CevicheMetrics instance. When a screen disappears, its
 * screen props and settings properties are built, a UI id from CevicheMetrics is attached, that
 * screen's mappers are torn down and the event is tracked; while the underlying Ceviche object is
 * still null the event is only logged and dropped. Appear events walk a header's children,
 * expanding LayoutGetter nodes recursively, and report each enabled switch or selection group as
 * an input option under the header's metric name.
 */
package com.amazon.tv.settingslib.analytics;

import android.util.Log;

import com.amazon.tv.settingslib.Layout;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class CevicheMetricsHelper {
    public CevicheMetrics mCevicheMetrics;

    public CevicheMetricsHelper(CevicheMetrics cevicheMetrics) {
        this.mCevicheMetrics = cevicheMetrics;
    }

    public final void emitScreenDisappearEvent(String screenName, Map<String, String> settingsProps) {
        SettingsEventProps.ScreenEventPropsBuilder builder = SettingsEventProps.getScreenEventPropsBuilder(replaceKeySuffix(screenName)).withSettingsProperties(settingsProps);
        if (builder == null) {
            throw new IllegalArgumentException("Builder cannot be null");
        }
        if (this.mCevicheMetrics.mCeviche == null) {
            Log.i(CevicheMetrics.TAG, "Ceviche not initialized yet.");
        } else {
            // The UI id is looked up by the builder's element name, which is the screen name with
            // any "_key" suffix already removed, and before teardownMappers runs for that same
            // name.
            builder.withId(this.mCevicheMetrics.getOrCreateUiId(builder.mUiElementName));
            this.mCevicheMetrics.teardownMappers(builder.mUiElementName);
            this.mCevicheMetrics.mCeviche.trackDisappear(builder.build());
        }
    }

    public final void emitAppearEventForChildren(Layout.Header header) {
        String metricName = header.getMetricName();
        for (Layout.LayoutTreeNode layoutTreeNode : header.mChildren) {
            // LayoutGetter children are replaced by the leaf nodes they produce, so a getter never
            // gets an event of its own.
            if (layoutTreeNode instanceof Layout.LayoutGetter) {
                List<Layout.LayoutTreeNode> flattenedChildren = getFlattenedChildren((Layout.LayoutGetter) layoutTreeNode);
                for (Layout.LayoutTreeNode flattenedChild : flattenedChildren) {
                    emitAppearEventOfChild(flattenedChild, metricName);
                }
            } else {
                emitAppearEventOfChild(layoutTreeNode, metricName);
            }
        }
    }

    /**
     * Keeps what precedes the first "_key" only when the name ends with it: "wifi_key" gives
     * "wifi", "a_key_b_key" gives "a", and "keypad" is returned unchanged.
     */
    public static String replaceKeySuffix(String optionName) {
        if (optionName.endsWith("_key")) {
            String[] parts = optionName.split("_key");
            return parts[0];
        }
        return optionName;
    }

    /**
     * For example "wifi_key" becomes "wifi_selection".
     */
    public static String getOptionNameForSelectionGroup(String optionName) {
        return replaceKeySuffix(optionName) + "_selection";
    }

    private List<Layout.LayoutTreeNode> getFlattenedChildren(Layout.LayoutGetter layout) {
        List<Layout.LayoutTreeNode> result = new ArrayList<>();
        // layout.get() is called on each visit, and nested getters are flattened depth first,
        // keeping child order.
        for (Layout.LayoutTreeNode layoutTreeNode : layout.get().mChildren) {
            if (layoutTreeNode instanceof Layout.LayoutGetter) {
                result.addAll(getFlattenedChildren((Layout.LayoutGetter) layoutTreeNode));
            } else {
                result.add(layoutTreeNode);
            }
        }
        return result;
    }

    private void emitAppearEventOfChild(Layout.LayoutTreeNode node, String parentName) {
        if (!node.isCevicheEventsEnabled()) {
            return;
        }
        // Only Switch and SelectionGroup nodes produce events; other node types are skipped
        // without a log.
        if (node instanceof Layout.Switch) {
            Layout.Switch sw = (Layout.Switch) node;
            String state = sw.getSwitchState() ? "ON" : "OFF";
            this.mCevicheMetrics.trackAppearEvent(SettingsEventProps.getInputEventPropsBuilder(replaceKeySuffix(sw.getMetricName())).withCurrentValue(state), replaceKeySuffix(parentName));
        } else if (node instanceof Layout.SelectionGroup) {
            Layout.SelectionGroup selectionGroup = (Layout.SelectionGroup) node;
            String state = selectionGroup.getTitle();
            this.mCevicheMetrics.trackAppearEvent(SettingsEventProps.getInputEventPropsBuilder(getOptionNameForSelectionGroup(parentName)).withCurrentValue(state), replaceKeySuffix(parentName));
        }
    }
}
