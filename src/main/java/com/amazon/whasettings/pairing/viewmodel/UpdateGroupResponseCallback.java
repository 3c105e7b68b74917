/*
 * Reports a group update result to the view model's successState. On success it also records an
 * edit counter metric.
 */
package com.amazon.whasettings.pairing.viewmodel;

import android.util.Log;

import com.amazon.whasettings.metrics.MetricsUtil;
import com.amazon.whasettings.pairing.model.GroupResponse;
import com.amazon.whasettings.pairing.repository.WhafesRepositoryCallback;

public final class UpdateGroupResponseCallback implements WhafesRepositoryCallback<GroupResponse> {
    public final GroupCallback group;

    public UpdateGroupResponseCallback(final GroupCallback group) {
        this.group = group;
    }

    public void onSuccess(final GroupResponse responseBody) {
        Log.i(group.viewModel.TAG, "GroupResponse received from updateGroup().");
        this.group.viewModel.successState.postValue(Boolean.TRUE);
        // This metric is recorded with null metadata, while the create path passes group.metadata.
        MetricsUtil.recordCounterMetric(
                group.context,
                "ffp_on_ftv",
                "ifgo/2/03330403",
                "HttEditSuccessful",
                null);
    }

    public void onFailure() {
        // Posted rather than set, because the response can arrive off the main thread.
        this.group.viewModel.successState.postValue(Boolean.FALSE);
    }
}
