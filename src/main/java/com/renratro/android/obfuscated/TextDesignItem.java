/*
 * A list item for one text design. The title is resolved from a string resource once, when the
 * item is built, and passed with the id and icon to BaseListItem. The layout and view holder class
 * tell the list how to draw the item.
 */
package com.renratro.android.obfuscated;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import ly.img.android.pesdk.backend.decoder.ImageSource;
import ly.img.android.pesdk.ui.viewholder.TextDesignViewHolder;

/**
 * An entry of the text design list: it stands for the text design asset with its id, shown by its
 * icon and name.
 */
public class TextDesignItem extends BaseListItem {

    public static final Parcelable.Creator<TextDesignItem> CREATOR = new Parcelable.Creator<TextDesignItem>() {
        @Override
        public TextDesignItem createFromParcel(Parcel source) {
            return new TextDesignItem(source);
        }

        @Override
        public TextDesignItem[] newArray(int size) {
            return new TextDesignItem[size];
        }
    };

    public TextDesignItem(@NonNull String id, @StringRes int titleRes, @Nullable ImageSource imageSource) {
        // The title is stored as a resolved String, so it keeps the wording it had when the item
        // was built.
        super(AppContextHolder.getAppResource().getString(titleRes), id, imageSource);
    }

    public TextDesignItem(@NonNull Parcel in) {
        super(in);
    }

    /**
     * The id of the text design asset this entry stands for.
     */
    @NonNull
    public String getIdentifier() {
        // The id is the second argument passed to BaseListItem.
        return getId();
    }

    @Override
    public int getLayoutRes() {
        return R.layout.imgly_list_item_text_design;
    }

    @NonNull
    @Override
    public Class<? extends ListItemBase.ListItemViewHolder> getViewHolderClass() {
        return TextDesignViewHolder.class;
    }
}
