/*
 * Generic marker interface, bounded to RecyclerView view holders, that declares no members.
 */
package com.amazon.tv.settingslib.decoration;

import androidx.recyclerview.widget.RecyclerView;

public interface StickyHeaderAdapter<T extends RecyclerView.ViewHolder> {

}
