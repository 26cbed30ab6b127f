/*
 * Describes one overlay choice in a list, adding to BaseOverlayOption the list layout, the view
 * holder type and Parcel support.
 */
package com.renratro.android.obfuscated;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;

import ly.img.android.pesdk.backend.decoder.ImageSource;
import ly.img.android.pesdk.ui.viewholder.OverlayViewHolder;

public class OverlayOption extends BaseOverlayOption {
    /**
     * Rebuilds an option through the Parcel constructor. That constructor and writeToParcel both
     * hand off to the base class, so the read and write orders are kept there.
     */
    public static final Parcelable.Creator<OverlayOption> CREATOR = new Parcelable.Creator<OverlayOption>() {
        @Override
        public OverlayOption createFromParcel(Parcel source) {
            return new OverlayOption(source);
        }

        @Override
        public OverlayOption[] newArray(int size) {
            return new OverlayOption[size];
        }
    };

    public OverlayOption(String identifier, @StringRes int titleResId, ImageSource previewSource) {
        super(identifier, titleResId, previewSource);
    }

    public OverlayOption(String identifier, String title, ImageSource previewSource) {
        super(identifier, title, previewSource);
    }

    public OverlayOption(Parcel in) {
        super(in);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }

    @Override
    public int getLayoutRes() {
        // Only the identifier "imgly_overlay_none" with SHOW_PREVIEW_IMAGE_ON_NONE_OVERLAY_ITEM
        // true gets the thumbnail layout. Any other identifier, or a false flag, gets the plain
        // overlay layout.
        return (!identifier.equals("imgly_overlay_none") || !OverlayViewHolder.SHOW_PREVIEW_IMAGE_ON_NONE_OVERLAY_ITEM)
                ? LayoutIds.imgly_list_item_overlay
                : LayoutIds.imgly_list_item_overlay_thumbnail;
    }

    @Override
    @NonNull
    public Class<? extends ListItemBase.ListItemViewHolder> getViewHolderClass() {
        return OverlayViewHolder.class;
    }

    @Override
    public boolean isEnabled() {
        // Every overlay option can be selected.
        return true;
    }
}
