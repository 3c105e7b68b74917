/*
 * Shows a loading screen: inflates the dots layout, sets the loading title and starts the dots'
 * frame animation.
 */
package com.amazon.whasettings.common.view;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.amazon.whasettings.R;

public final class LoadingFragment extends Fragment {
	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager attaches the returned view.
		View view = inflater.inflate(R.layout.fragment_htt_dots, container, false);
		TextView text = view.findViewById(R.id.text);
		text.setText(R.string.loading_title);
		// Its background must be an AnimationDrawable for the cast below; start() makes it
		// animate.
		ImageView dotsView = view.findViewById(R.id.loading_dots);
		((AnimationDrawable)dotsView.getBackground()).start();
		return view;
	}
}
