/*
 * A font entry in an image-editor list that can be selected and stored in a Parcel. Its text and
 * typeface go to the base class, which also owns the selected flag and the key. Two items are
 * equal when their keys are equal, and hashCode uses the same key, so hashed collections treat
 * them alike. Parceling is left entirely to the base class: writeToParcel and the Parcel
 * constructor both delegate, so the field order is whatever the base class defines.
 */
package com.renratro.android.obfuscated;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import ly.img.android.pesdk.ui.viewholder.FontViewHolder;

public class FontItem extends BaseListItem {

    /**
     * Rebuilds items through the Parcel constructor, which reads what the base class's
     * writeToParcel wrote.
     */
    public static final Parcelable.Creator<FontItem> CREATOR = new Parcelable.Creator<FontItem>() {
        @Override
        public FontItem createFromParcel(Parcel source) {
            return new FontItem(source);
        }

        @Override
        public FontItem[] newArray(int size) {
            return new FontItem[size];
        }
    };

    public FontItem(String text, String typeface) {
        super(text, typeface);
    }

    @Override
    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    @Override
    public boolean isSelected() {
        return this.selected;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.imgly_list_item_font;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        FontItem fontItem = (FontItem) o;
        // Only the key decides equality; text and selection are ignored. Two items with null keys
        // are equal.
        return this.key != null ? this.key.equals(fontItem.key) : fontItem.key == null;
    }

    @Override
    public int hashCode() {
        // A null key hashes to 0, consistent with two null-key items being equal.
        return this.key != null ? this.key.hashCode() : 0;
    }

    @Override
    @NonNull
    public Class<? extends ListItemBase.ListItemViewHolder> getViewHolderClass() {
        // The list adapter builds this item's row with the library's font view holder and the font
        // layout above.
        return FontViewHolder.class;
    }

    @Override
    public boolean isSelectable() {
        return true;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }

    public FontItem(Parcel in) {
        super(in);
    }
}
