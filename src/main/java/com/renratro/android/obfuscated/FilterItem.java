/*
 * Describes one filter in a selectable list and can be rebuilt from a Parcel. It carries only an
 * id and a string resource: the title is resolved on each getName call, and the asset is found by
 * looking the id up in an AssetList passed in, so nothing here holds the asset itself.
 */
package com.renratro.android.obfuscated;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import ly.img.android.pesdk.ui.viewholder.ImageFilterViewHolder;

/**
 * An entry of the filter tool's list: it applies the filter asset of the same id and shows a
 * preview of it.
 */
public class FilterItem implements IdItem, Parcelable {

    public static final Parcelable.Creator<FilterItem> CREATOR = new Parcelable.Creator<FilterItem>() {
        @Override
        public FilterItem createFromParcel(Parcel source) {
            return new FilterItem(source);
        }

        @Override
        public FilterItem[] newArray(int size) {
            return new FilterItem[size];
        }
    };

    @NonNull
    public final String id;
    @StringRes
    public final int titleRes;

    public FilterItem(@NonNull String id, @StringRes int titleRes) {
        this.id = id;
        this.titleRes = titleRes;
    }

    /**
     * Reads the fields in the order writeToParcel writes them: the id string, then the title
     * resource.
     */
    public FilterItem(Parcel in) {
        this.id = in.readString();
        this.titleRes = in.readInt();
    }

    @Override
    public String getId() {
        return id;
    }

    @Nullable
    public String getName() {
        // A titleRes of 0 means no title and gives null; any other id is looked up in the app
        // resources at call time, so the name follows the current locale.
        return titleRes != 0 ? AppContextHolder.getAppResource().getString(titleRes) : null;
    }

    /**
     * The filter asset of this entry's id in the given list, if there is one.
     */
    @Nullable
    public FilterAsset getData(@NonNull AssetList<FilterAsset> filters) {
        return filters.get(id);
    }

    @Override
    public int getLayoutRes() {
        return LayoutIds.imgly_list_item_filter;
    }

    @NonNull
    @Override
    public Class<? extends ListItemBase.ListItemViewHolder> getViewHolderClass() {
        return ImageFilterViewHolder.class;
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
        dest.writeString(id);
        dest.writeInt(titleRes);
    }
}
