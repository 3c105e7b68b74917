/*
 * Keeps one full-size FrameLayout per target layer inside the root, stacked by the layer's z
 * order. getLayerContainer reuses a container found by the layer's view id, or creates one and
 * inserts it at the position getLayerIndex computes.
 */
package com.amazon.tv.sceneflow.scene;

import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.amazon.tv.sceneflow.scene.SceneTransition.TargetLayer;

public final class LayerManager {
	private final FrameLayout mRootLayout;

	public LayerManager(FrameLayout rootLayout) {
		mRootLayout = rootLayout;
	}

	/**
	 * Finds (or creates) the ViewGroup associated with the passed in layer.
	 */
	public final ViewGroup getLayerContainer(TargetLayer layer) {
		ViewGroup container = mRootLayout.findViewById(layer.mResourceId);
		if (container == null) {
			container = new FrameLayout(mRootLayout.getContext());
			container.setId(layer.mResourceId);
			container.setClipChildren(false);
			container.setClipToPadding(false);
			FrameLayout.LayoutParams layout = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
			mRootLayout.addView(container, getLayerIndex(mRootLayout, layer), layout);
		}
		return container;
	}

	/**
	 * Returns the index of the first child whose layer has a higher z order, else the child count;
	 * with z orders 0 and 2 present, layer 1 goes at index 1.
	 */
	private static int getLayerIndex(ViewGroup rootLayout, TargetLayer layer) {
		int count = rootLayout.getChildCount();
		int index = 0;
		for (int i = 0; i < count; i++) {
			TargetLayer viewLayer = TargetLayer.layerFromViewId(rootLayout.getChildAt(i).getId());
			if (viewLayer != null && viewLayer.mZOrder > layer.mZOrder) {
				index = i;
				break;
			} else {
				index = count;
			}
		}
		return index;
	}
}
