/*
 * Builds the three pairing view models from the shared action, repository and activity given at
 * construction. create dispatches on the exact requested class and hands each constructor only the
 * dependencies it takes. Any other class is rejected with an exception, which surfaces where the
 * provider is asked for that view model.
 */
package com.amazon.whasettings.pairing.viewmodel;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.amazon.whasettings.pairing.HomeTheaterPairingActivity;
import com.amazon.whasettings.pairing.constants.Action;
import com.amazon.whasettings.pairing.repository.WhafesRepository;

/**
 * Makes the pairing flow's view models with the flow's action, the backend repository and the
 * hosting activity. A ViewModelProvider calls it only when its store has no instance yet.
 */
public final class ViewModelFactory implements ViewModelProvider.Factory {
    public final Action action;
    public final WhafesRepository whafesRepository;
    public final HomeTheaterPairingActivity activity;

    public ViewModelFactory(Action action, WhafesRepository whafesRepository,
                            HomeTheaterPairingActivity activity) {
        this.action = action;
        this.whafesRepository = whafesRepository;
        this.activity = activity;
    }

    @NonNull
    @Override
    @SuppressWarnings("unchecked")
    public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
        // The comparison is by exact class, so a subclass of one of these view models is not
        // matched and falls through to the exception.
        if (modelClass == DeviceSelectionViewModel.class) {
            return (T) new DeviceSelectionViewModel(action, whafesRepository, activity);
        } else if (modelClass == DevicePlacementViewModel.class) {
            return (T) new DevicePlacementViewModel(action, whafesRepository, activity);
        } else if (modelClass == UnpairingViewModel.class) {
            // Unpairing takes only the repository, not the action or the activity.
            return (T) new UnpairingViewModel(whafesRepository);
        }
        throw new IllegalArgumentException("Unknown view model " + modelClass.getName());
    }
}
