/*
 * Parcelable main-menu list entry holding a tool id, a title string resource and an optional
 * image. The list shows it with the tool layout and ToolViewHolder, and getId and getToolId both
 * return the tool id. The parcel constructor reads the fields in the same order that writeToParcel
 * writes them.
 */
package com.renratro.android.obfuscated;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import ly.img.android.pesdk.backend.decoder.ImageSource;
import ly.img.android.pesdk.ui.viewholder.ToolViewHolder;

/**
 * An entry of the main menu: the tool it opens, its title and its icon.
 */
public class ToolItem implements IdItem, Parcelable {

    /**
     * Required by Parcelable; rebuilds an item through the parcel constructor.
     */
    public static final Parcelable.Creator<ToolItem> CREATOR = new Parcelable.Creator<ToolItem>() {
        @Override
        public ToolItem createFromParcel(Parcel source) {
            return new ToolItem(source);
        }

        @Override
        public ToolItem[] newArray(int size) {
            return new ToolItem[size];
        }
    };

    @NonNull
    public final String toolId;
    @StringRes
    public final int titleRes;
    @Nullable
    public final ImageSource imageSource;

    public ToolItem(@NonNull String toolId, @StringRes int titleRes, @Nullable ImageSource imageSource) {
        this.toolId = toolId;
        this.titleRes = titleRes;
        this.imageSource = imageSource;
    }

    public ToolItem(Parcel in) {
        String readId = in.readString();
        // A null string from the parcel becomes an empty id, which keeps toolId non-null.
        this.toolId = readId != null ? readId : "";
        this.titleRes = in.readInt();
        // ImageSource's class loader lets the parcel find that class; a null image that was
        // written reads back as null.
        this.imageSource = in.readParcelable(ImageSource.class.getClassLoader());
    }

    @NonNull
    @Override
    public String getId() {
        return toolId;
    }

    /**
     * The id of the tool that the menu state opens for this entry.
     */
    @NonNull
    public String getToolId() {
        return toolId;
    }

    @Nullable
    public String getTitle() {
        // A resource id of 0 means no title, so the result is null instead of a resource lookup.
        return titleRes != 0 ? AppContextHolder.getAppResource().getString(titleRes) : null;
    }

    @Nullable
    public ImageSource getImageSource() {
        return imageSource;
    }

    @Override
    public int getLayoutRes() {
        return ImglyLayoutIds.imgly_list_item_tool;
    }

    @NonNull
    @Override
    public Class<? extends ListItemBase.ListItemViewHolder> getViewHolderClass() {
        return ToolViewHolder.class;
    }

    @Override
    public boolean isSelectable() {
        return false;
    }

    @Override
    public int describeContents() {
        // None of the fields is a file descriptor, so the flags are 0.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(toolId);
        dest.writeInt(titleRes);
        dest.writeParcelable(imageSource, flags);
    }
}
