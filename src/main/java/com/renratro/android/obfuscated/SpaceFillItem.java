package com.renratro.android.obfuscated;

import androidx.annotation.NonNull;

import ly.img.android.pesdk.ui.viewholder.SpaceFillViewHolder;

/**
 * An empty entry of an editor list, to keep space free, for example at the ends of a list.
 */
public class SpaceFillItem implements ListItemBase.ListItem {

    /**
     * The size in pixels along the list.
     */
    public final int size;

    public SpaceFillItem(int size) {
        this.size = size;
    }

    public int getSize() {
        return size;
    }

    @Override
    public int getLayoutRes() {
        return ImglyLayoutIds.imgly_list_item_space;
    }

    @NonNull
    @Override
    public Class<? extends ListItemBase.ListItemViewHolder> getViewHolderClass() {
        return SpaceFillViewHolder.class;
    }

    @Override
    public boolean isSelectable() {
        return false;
    }
}
