/*
 * Turns the list of discovered DeviceInfo entries into focusable, clickable card rows for a
 * RecyclerView. Each row's look comes from the view model's current selection state.
 * onBindViewHolder reads selectionState to choose the dimming and which checkmark shows, and a
 * click hands the tapped DeviceInfo to selectDevice on the same view model. The adapter reads the
 * caller's list by position at bind and click time, so the list and the rows match only while they
 * are rebound after the list changes. Focus changes restyle only the name text and the highlight
 * views and never touch selection.
 */
package com.amazon.whasettings.pairing.view;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.amazon.whasettings.R;
import com.amazon.whasettings.pairing.constants.AlexaEnabledDeviceTypes;
import com.amazon.whasettings.pairing.constants.FireTVDeviceTypes;
import com.amazon.whasettings.pairing.model.DeviceInfo;
import com.amazon.whasettings.pairing.uistate.SelectionStateEnum;
import com.amazon.whasettings.pairing.util.LogUtil;
import com.amazon.whasettings.pairing.viewmodel.DeviceSelectionViewModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Class responsible for handling the list of devices gathered during discovery step.
 */
public final class DeviceListAdapter extends RecyclerView.Adapter {
    public final String TAG = LogUtil.getTag(DeviceListAdapter.class);

    public final Context context;
    /**
     * Same list object the constructor received, not a copy. The item count and the click lookup
     * both index into it, so changes the caller makes to it reach the rows only after a rebind.
     */
    public final List<DeviceInfo> devices;
    /**
     * Used for two things: binding reads its selection state, and clicks call its selectDevice.
     */
    public final DeviceSelectionViewModel deviceSelectionViewModel;

    public DeviceListAdapter(final Context context, DeviceSelectionViewModel deviceSelectionViewModel, ArrayList<DeviceInfo> devices) {
        this.context = context;
        this.deviceSelectionViewModel = deviceSelectionViewModel;
        this.devices = devices;
    }

    /**
     * Caches only the card's root layout. Binding looks up the icon, name and checkmarks on it
     * each time.
     */
    public final class DeviceViewHolder extends RecyclerView.ViewHolder {
        public final LinearLayout view;

        public DeviceViewHolder(@NonNull View view) {
            super(view);
            this.view = view.findViewById(R.id.gathered_device_card_view);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself and rejects a view
        // that already has a parent.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.aht3_gathered_device_card, parent, false);
        // Listeners are set once per created view and stay with it through recycling. They must
        // therefore find the row's state when the event fires and must not capture a position or
        // device.
        view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                final TextView deviceName = v.findViewById(R.id.device_name);
                final LinearLayout highlightView = v.findViewById(R.id.device_highlight);
                final LinearLayout divView = v.findViewById(R.id.device_container_padding);
                // Focus shows the highlight and padding views and uses the focused text colour.
                // Losing focus sets them GONE, so unfocused cards take no space for them.
                if (hasFocus) {
                    deviceName.setTextColor(context.getColor(R.color.focused_text_color));
                    deviceName.setSelected(true);
                    highlightView.setVisibility(View.VISIBLE);
                    divView.setVisibility(View.VISIBLE);
                } else {
                    deviceName.setTextColor(context.getColor(R.color.text_color));
                    deviceName.setSelected(false);
                    highlightView.setVisibility(View.GONE);
                    divView.setVisibility(View.GONE);
                }
            }
        });
        view.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // The clicked view is the row itself, so its parent is the RecyclerView. The
                // position is read at click time because a recycled row may now show a different
                // device.
                RecyclerView recyclerView = (RecyclerView) view.getParent();
                final RecyclerView.ViewHolder vh = recyclerView.getChildViewHolder(view);

                int position = RecyclerView.NO_POSITION;
                if (vh != null) {
                    // Layout position is the row's index as currently drawn; for example, a tap on
                    // the third card gives 2, which then indexes devices.
                    position = vh.getLayoutPosition();
                }
                DeviceInfo deviceInfo = devices.get(position);
                Log.d(TAG, "Clicking Device: " + deviceInfo);

                // No visual change happens here. The checkmark and dimming are derived from the
                // view model's selection state the next time this row is bound.
                deviceSelectionViewModel.selectDevice(deviceInfo);
            }
        });
        return new DeviceViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        DeviceInfo device = devices.get(position);
        // Returning early leaves a recycled holder showing whatever it last bound.
        if (device == null) {
            Log.e(TAG, "Device is null at position: " + position);
            return;
        }
        DeviceViewHolder deviceViewHolder = (DeviceViewHolder) holder;
        ImageView deviceImage = deviceViewHolder.view.findViewById(R.id.gathered_device_icon);
        TextView deviceName = deviceViewHolder.view.findViewById(R.id.device_name);

        // The icon is chosen only from the device type string, not from the device name.
        deviceImage.setImageResource(AlexaEnabledDeviceTypes.getDeviceIconResourceId(device.getDeviceType()));
        deviceName.setText(device.getName());
        // Clears a selected flag that a recycled row may still carry from focus.
        deviceName.setSelected(false);

        // Devices that isFireTV reports true for, and devices in mTentativeAdhtCapableDevices,
        // are dimmed to 0.35 with no checkmark. INVISIBLE keeps the unselected checkmark's space
        // so these rows line up with the others.
        if (FireTVDeviceTypes.isFireTV(device.getDeviceType()) ||
                deviceSelectionViewModel.selectionState.getValue().mTentativeAdhtCapableDevices.contains(device)) {
            deviceViewHolder.view.findViewById(R.id.device_name).setAlpha(0.35f);
            deviceViewHolder.view.findViewById(R.id.gathered_device_icon).setAlpha(0.35f);
            deviceViewHolder.view.findViewById(R.id.checkmark_selected).setVisibility(View.GONE);
            deviceViewHolder.view.findViewById(R.id.checkmark_unselected).setVisibility(View.INVISIBLE);
            return;
        }
        // Looked up per device in the selectionStates map. A device missing from the map yields
        // null and falls to the final else branch, which draws a normal unselected row.
        SelectionStateEnum selectionState = this.deviceSelectionViewModel.selectionState.getValue()
                .selectionStates.get(device);
        if (SelectionStateEnum.SELECTED.equals(selectionState)) {
            // This holder may last have shown a dimmed row
            deviceViewHolder.view.findViewById(R.id.device_name).setAlpha(1.0f);
            deviceViewHolder.view.findViewById(R.id.gathered_device_icon).setAlpha(1.0f);
            deviceImage.clearColorFilter();
            deviceViewHolder.view.findViewById(R.id.checkmark_selected).setVisibility(View.VISIBLE);
            deviceViewHolder.view.findViewById(R.id.checkmark_unselected).setVisibility(View.GONE);
        } else if (SelectionStateEnum.UNSELECTABLE.equals(selectionState)) {
            // UNSELECTABLE rows get the same 0.35 dimming as the excluded rows above, but keep the
            // empty checkmark visible instead of only reserving its space.
            deviceViewHolder.view.findViewById(R.id.device_name).setAlpha(0.35f);
            deviceViewHolder.view.findViewById(R.id.gathered_device_icon).setAlpha(0.35f);
            deviceViewHolder.view.findViewById(R.id.checkmark_selected).setVisibility(View.GONE);
            deviceViewHolder.view.findViewById(R.id.checkmark_unselected).setVisibility(View.VISIBLE);
        } else {
            // Any other state, including null, gives full opacity and the empty checkmark, undoing
            // dimming left from an earlier bind.
            deviceViewHolder.view.findViewById(R.id.device_name).setAlpha(1.0f);
            deviceViewHolder.view.findViewById(R.id.gathered_device_icon).setAlpha(1.0f);
            deviceViewHolder.view.findViewById(R.id.checkmark_selected).setVisibility(View.GONE);
            deviceViewHolder.view.findViewById(R.id.checkmark_unselected).setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        return this.devices.size();
    }

    @Override
    public long getItemId(int position) {
        // The id equals the position; for example, the row at index 3 has id 3. An id therefore
        // names a slot in the list, not a particular device.
        return position;
    }
}
