/*
 * A base RecyclerView adapter that supplies device card view holders to subclasses.
 * onCreateViewHolder is final, so every subclass inflates the same card layout. DeviceViewHolder
 * looks up the icons, role and name once per card for onBindViewHolder to fill. Unless those
 * methods are overridden, the list has zero items and binding does nothing. updateUI refreshes the
 * whole list from any thread by posting to the main looper.
 */
package com.amazon.whasettings.pairing.view.common;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.amazon.whasettings.R;
import com.amazon.whasettings.pairing.util.LogUtil;

public class CustomListAdapter extends RecyclerView.Adapter<CustomListAdapter.DeviceViewHolder> {

    public final static String TAG = LogUtil.getTag(CustomListAdapter.class);

    /**
     * An inner rather than static class, so each holder keeps a reference to its adapter. A view
     * id missing from the card layout leaves that field null.
     */
    public final class DeviceViewHolder extends RecyclerView.ViewHolder {
        public final ImageView deviceReadyIcon;
        public final ImageView deviceSoftwareUpdateIcon;
        public final ImageView deviceInfoIcon;
        public final LinearLayout deviceContainer;
        public final ImageView deviceImage;
        public final TextView speakerRole;
        public final TextView deviceName;

        public DeviceViewHolder(View view) {
            super(view);
            Log.i(TAG, "Creating DeviceViewHolder");
            deviceReadyIcon = view.findViewById(R.id.device_ready_check);
            deviceSoftwareUpdateIcon = view.findViewById(R.id.device_software_update);
            deviceInfoIcon = view.findViewById(R.id.device_info_icon);
            deviceContainer = view.findViewById(R.id.device_container);

            deviceImage = view.findViewById(R.id.device_icon);
            speakerRole = view.findViewById(R.id.device_speaker_role);

            deviceName = view.findViewById(R.id.device_name);
        }
    }

    public CustomListAdapter() {
        super();
        Log.d(TAG, "Creating CustomListAdapter");
    }

    @Override
    public int getItemCount() {
        Log.e(TAG, "getItemCount, should not be called from abstract class");
        // Zero items means RecyclerView never creates or binds a holder for a subclass that does
        // not override this.
        return 0;
    }

    @Override
    public void onBindViewHolder(DeviceViewHolder deviceViewHolder, int position) {
        Log.e(TAG, "onBindViewHolder, should not be called from abstract class");
    }

    @Override
    public final DeviceViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        Log.i(TAG, "onCreateViewHolder");
        View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.aht3_state_check_device_card, viewGroup, false);
        return new DeviceViewHolder(view);
    }

    public final void updateUI() {
        // RecyclerView updates must run on the main thread, so posting there lets background
        // callers ask for a refresh. Because no positions are given, notifyDataSetChanged rebinds
        // every visible card.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                notifyDataSetChanged();
            }
        });
    }

}
