/*
 * Backs the unpairing screen. deleteGroup queues a GroupDeleter on the repository's executor with
 * a callback that turns the outcome into TRUE or FALSE in deleteState, and the screen observes
 * that value through getDeleteState.
 */
package com.amazon.whasettings.pairing.viewmodel;

import android.util.Log;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.amazon.whasettings.pairing.model.DeleteRequest;
import com.amazon.whasettings.pairing.repository.GroupDeleter;
import com.amazon.whasettings.pairing.repository.WhafesRepository;
import com.amazon.whasettings.pairing.repository.WhafesRepositoryCallback;
import com.amazon.whasettings.pairing.util.LogUtil;

/**
 * Deletes the home theater group. deleteState starts null (no result yet) and gets TRUE or FALSE
 * once the backend answers.
 */
public class UnpairingViewModel extends ViewModel {
    public final String TAG = LogUtil.getTag(UnpairingViewModel.class);
    public final WhafesRepository whafesRepository;
    /**
     * Null is kept distinct from FALSE. The value is never cleared, so a second delete shows the
     * earlier result until the new one arrives.
     */
    public final MutableLiveData<Boolean> deleteState = new MutableLiveData<>(null);

    public UnpairingViewModel(WhafesRepository whafesRepository) {
        this.whafesRepository = whafesRepository;
    }

    /**
     * Returned as read-only LiveData so that observers cannot write the state themselves.
     */
    public final LiveData<Boolean> getDeleteState() {
        return deleteState;
    }

    /**
     * Runs on the repository executor; the result is posted, so it reaches observers on the main
     * thread.
     */
    public final void deleteGroup(String clusterId) {
        Log.i(TAG, "Deleting speaker group " + clusterId);
        // The request carries the group id and fixed values, and the same clusterId is also handed
        // to the deleter on its own.
        DeleteRequest deleteRequest = new DeleteRequest(clusterId, "AP1F6KUH00XPV", null);
        WhafesRepositoryCallback<Void> callback = new WhafesRepositoryCallback<Void>() {
            @Override
            public void onSuccess(Void response) {
                // postValue is used instead of setValue because this callback may run off the main
                // thread. Posts made in quick succession can merge, so only the last one is
                // delivered.
                deleteState.postValue(Boolean.TRUE);
            }

            @Override
            public void onFailure() {
                deleteState.postValue(Boolean.FALSE);
            }
        };
        whafesRepository.executor.execute(new GroupDeleter(whafesRepository, callback, deleteRequest, clusterId));
    }
}
