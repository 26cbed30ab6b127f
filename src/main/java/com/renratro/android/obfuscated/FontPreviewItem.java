/*
 * A font entry of a list, holding the font id and an optional name through BaseListItem with no
 * image; this class only picks the font row layout and FontPreviewViewHolder.
 */
package com.renratro.android.obfuscated;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import ly.img.android.pesdk.ui.viewholder.FontPreviewViewHolder;

/**
 * Font entry of the font preview list: the font's id, shown by a sample text in that font.
 */
public class FontPreviewItem extends BaseListItem {

    public static final Parcelable.Creator<FontPreviewItem> CREATOR = new Parcelable.Creator<FontPreviewItem>() {
        @Override
        public FontPreviewItem createFromParcel(Parcel source) {
            return new FontPreviewItem(source);
        }

        @Override
        public FontPreviewItem[] newArray(int size) {
            return new FontPreviewItem[size];
        }
    };

    public FontPreviewItem(@NonNull String id, @Nullable String name) {
        // BaseListItem takes the name first and the id second, the opposite of this constructor's
        // parameters.
        super(name, id);
    }

    public FontPreviewItem(@NonNull Parcel in) {
        super(in);
    }

    @Override
    public int getLayoutRes() {
        return R.layout.imgly_list_item_font;
    }

    @NonNull
    @Override
    public Class<? extends ListItemBase.ListItemViewHolder> getViewHolderClass() {
        return FontPreviewViewHolder.class;
    }
}
