/*
 * Reports a group creation result to the owning view model's successState. On success it also
 * records a creation counter metric with the metadata passed to createOrUpdateGroup.
 */
package com.amazon.whasettings.pairing.viewmodel;

import android.util.Log;

import com.amazon.whasettings.metrics.MetricsUtil;
import com.amazon.whasettings.pairing.model.GroupResponse;
import com.amazon.whasettings.pairing.repository.WhafesRepositoryCallback;

public final class CreateGroupResponseCallback implements WhafesRepositoryCallback<GroupResponse> {
    public final GroupCallback group;

    public CreateGroupResponseCallback(final GroupCallback group) {
        this.group = group;
    }

    public void onSuccess(final GroupResponse responseBody) {
        Log.i(group.viewModel.TAG, "GroupResponse received from createGroup().");
        // Uses postValue rather than setValue, because the callback can run on the repository's
        // executor thread instead of the main thread.
        this.group.viewModel.successState.postValue(Boolean.TRUE);
        MetricsUtil.recordCounterMetric(
                group.context,
                "ffp_on_ftv",
                "7ed2/2/02330403",
                "HttCreationSuccessful",
                group.metadata);
    }

    public void onFailure() {
        this.group.viewModel.successState.postValue(Boolean.FALSE);
    }
}
