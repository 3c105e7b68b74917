/*
 * Keeps the save button and the device rows in step with the shared SelectionState;
 * DeviceSelectionFragment registers it against its view lifecycle.
 */
package com.amazon.whasettings.pairing.view;

import android.util.Log;

import androidx.lifecycle.Observer;

import com.amazon.whasettings.pairing.model.DeviceInfo;
import com.amazon.whasettings.pairing.uistate.SelectionState;

import java.util.HashSet;

/**
 * Observer for whether or not the save button should be enabled based on the selection state. 
 */
public final class SelectionStateObserver implements Observer<SelectionState> {
    private final DeviceSelectionFragment fragment;

    public SelectionStateObserver(DeviceSelectionFragment fragment){
        this.fragment = fragment;
    }

    @Override
    public void onChanged(SelectionState selectionState) {
        Log.d(fragment.TAG, "Observed selection state change");
        HashSet<DeviceInfo> selectedDevices = selectionState.selectedDevices;
        // Saving needs a non-empty selection whose getSpeakerCount is positive; an empty set
        // short-circuits before getSpeakerCount is called.
        boolean isSaveEnabled = !selectedDevices.isEmpty() && selectionState.getSpeakerCount(selectedDevices) > 0;
        
        fragment.saveButton.setFocusable(isSaveEnabled);
        fragment.saveButton.setEnabled(isSaveEnabled);
        // Disabling also removes focusability so D-pad focus skips the button, and 0.4 alpha dims
        // it.
        fragment.saveButton.setAlpha(isSaveEnabled ? 1.0f : 0.4f);

        // Every change redraws all rows, so each row's check state follows the new selection.
        fragment.speakersAdapter.notifyDataSetChanged();
    }
}
