/*
 * A grid item whose only state is its height, stored as the ListItem value. getLayoutId names the
 * spacer layout, createViewHolder wraps the inflated view in a bare holder, and bind copies the
 * height onto that view's layout params.
 */
package com.renratro.android.obfuscated;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.renratro.android.mediabackup.vault.R;

/**
 * A blank row across the grid that keeps sections apart. It belongs to the section below it, so
 * the floating header shows that section while the space is at the top of the list. Its value is
 * its height in pixels.
 */
public class SpacerItem extends ListItem<RecyclerView.ViewHolder> {

    public SpacerItem(int height) {
        super(height);
    }

    @Override
    public int getLayoutId() {
        return R.layout.media_grid_spacer;
    }

    @Override
    public RecyclerView.ViewHolder createViewHolder(View itemView, GalleryController controller) {
        // RecyclerView.ViewHolder is abstract, so an empty anonymous subclass serves as a holder
        // with no fields.
        return new RecyclerView.ViewHolder(itemView) {
        };
    }

    @Override
    public void bind(RecyclerView.ViewHolder holder, int position, GalleryController controller) {
        ViewGroup.LayoutParams params = holder.itemView.getLayoutParams();
        // The value must be an Integer; any other type throws ClassCastException here.
        int height = (Integer) value;
        // Params are written back only when the height differs, since setLayoutParams requests a
        // new layout; a view without params keeps its current size.
        if (params != null && params.height != height) {
            params.height = height;
            holder.itemView.setLayoutParams(params);
        }
    }
}
