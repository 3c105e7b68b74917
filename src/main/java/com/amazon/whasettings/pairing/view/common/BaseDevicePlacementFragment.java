/*
 * Builds the shared screen for device placement steps: a title, a subtitle and a device list
 * backed by DevicePlacementViewModel. onCreateView gets the selection and placement view models
 * from the host activity's scope, and may seed grouping state from the current selection. It then
 * inflates the layout and calls the subclass hooks in a fixed order. updateTitleView runs once the
 * title views exist, and setupButtons runs last, after the list adapter is attached.
 */
package com.amazon.whasettings.pairing.view.common;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.amazon.whasettings.R;
import com.amazon.whasettings.pairing.HomeTheaterPairingActivity;
import com.amazon.whasettings.pairing.constants.Action;
import com.amazon.whasettings.pairing.uistate.SelectionState;
import com.amazon.whasettings.pairing.util.LogUtil;
import com.amazon.whasettings.pairing.view.DevicesPlacementListAdapter;
import com.amazon.whasettings.pairing.viewmodel.DevicePlacementViewModel;
import com.amazon.whasettings.pairing.viewmodel.DeviceSelectionViewModel;
import com.amazon.whasettings.pairing.viewmodel.ViewModelFactory;

public abstract class BaseDevicePlacementFragment extends Fragment {

    private static final String TAG = LogUtil.getTag(BaseDevicePlacementFragment.class);

    public HomeTheaterPairingActivity mActivity;
    public View mRootView;
    public TextView mWelcomeTitle;
    public TextView mWelcomeSubtitle;
    public DevicesPlacementListAdapter mDevicesPlacementListAdapter = new DevicesPlacementListAdapter();
    public DevicePlacementViewModel mDevicePlacementViewModel;
    /**
     * Subclasses set this before onCreateView runs to copy the current selection into the
     * placement view model. While it stays false, initializeGroupingState is not called.
     */
    public boolean mShouldInitializeGroupState = false;

    public abstract void setupButtons();

    public abstract void updateTitleView();

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        mActivity = (HomeTheaterPairingActivity) requireActivity();
        // The intent's action chooses the Action value given to the factory. The host must be a
        // HomeTheaterPairingActivity or the cast above throws.
        ViewModelFactory viewModelFactory = new ViewModelFactory(Action.getByValue(mActivity.getIntent().getAction()),
                mActivity.appContainer.whafesRepository,
                mActivity);
        // Both view models are scoped to the activity, so every placement fragment in that
        // activity gets the same instances, and their state survives fragment replacement.
        DeviceSelectionViewModel deviceSelectionViewModel =
                new ViewModelProvider(mActivity, viewModelFactory)
                        .get(DeviceSelectionViewModel.class);
        mDevicePlacementViewModel =
                new ViewModelProvider(mActivity, viewModelFactory).get(DevicePlacementViewModel.class);
        if (mShouldInitializeGroupState) {
            final SelectionState selectionState = deviceSelectionViewModel.selectionState.getValue();
            mDevicePlacementViewModel.initializeGroupingState(selectionState);
        }

        mRootView = inflater.inflate(R.layout.fragment_aht3_base_layout, container, false);
        mWelcomeTitle = mRootView.findViewById(R.id.welcome_title);
        mWelcomeSubtitle = mRootView.findViewById(R.id.welcome_subtitle);
        // Runs after both title views are found, so subclasses can set their text here.
        updateTitleView();
        ViewStub devicesRecyclerViewStub = mRootView.findViewById(R.id.aht3_devices_recyclerview_stub);
        devicesRecyclerViewStub.setLayoutResource(R.layout.aht3_recyclerview_layout);
        // A ViewStub can be inflated only once; that holds here because each call inflates a fresh
        // root view.
        View inflated = devicesRecyclerViewStub.inflate();
        RecyclerView devicesRecyclerView = inflated.findViewById(R.id.devices_recycler_view);
        devicesRecyclerView.setLayoutManager(new LinearLayoutManager(mActivity));
        // Replaces the adapter created at field initialization with one bound to the placement
        // view model.
        mDevicesPlacementListAdapter = new DevicesPlacementListAdapter(mDevicePlacementViewModel, mActivity);
        devicesRecyclerView.setAdapter(mDevicesPlacementListAdapter);
        // Called last, so subclass buttons can rely on the root view and the list adapter being
        // ready.
        setupButtons();
        return mRootView;
    }
}
