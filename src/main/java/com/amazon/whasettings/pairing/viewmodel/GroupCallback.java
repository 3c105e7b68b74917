/*
 * Carries the context of one createOrUpdateGroup call to the response callbacks. This is the view
 * model whose successState gets the result, the groupId that chose create or update, and the
 * context and metadata used for metrics.
 */
package com.amazon.whasettings.pairing.viewmodel;

import android.content.Context;

import java.util.HashMap;

public final class GroupCallback implements GroupRequestCallback {
    public final DevicePlacementViewModel viewModel;
    public final String groupId;
    public final Context context;
    public final HashMap<String, String> metadata;

    public GroupCallback(final DevicePlacementViewModel viewModel, final String groupId,
                  final Context context, final HashMap<String, String> metadata) {
        this.viewModel = viewModel;
        this.groupId = groupId;
        this.context = context;
        this.metadata = metadata;
    }
}
