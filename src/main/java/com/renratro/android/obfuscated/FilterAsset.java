/*
 * A Parcelable tool option identified by an id string. Its CREATOR rebuilds it through the parcel
 * constructor, and its DEFAULT instance is the filter that changes nothing.
 */
package com.renratro.android.obfuscated;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

/**
 * A filter the filter tool offers, known by its id. A plain filter asset changes nothing: it is
 * the "no filter" entry ({@link #DEFAULT}); the lookup-table and duotone filters extend it.
 */
public class FilterAsset extends ToolOption {

    /**
     * Required by Parcelable. It always builds a plain FilterAsset, so a subclass needs its own
     * CREATOR to be restored as itself.
     */
    public static final Parcelable.Creator<FilterAsset> CREATOR = new Parcelable.Creator<FilterAsset>() {
        @Override
        public FilterAsset createFromParcel(Parcel in) {
            return new FilterAsset(in);
        }

        @Override
        public FilterAsset[] newArray(int size) {
            return new FilterAsset[size];
        }
    };

    /**
     * The filter that leaves the image as it is.
     */
    public static final FilterAsset DEFAULT = new FilterAsset("imgly_filter_none");

    /**
     * Marks a filter whose strength the user can set (the filter intensity).
     */
    public interface AdjustableFilter {
    }

    public FilterAsset(@NonNull String id) {
        super(id);
    }

    public FilterAsset(@NonNull Parcel in) {
        super(in);
    }

    @Override
    @NonNull
    public Class<? extends ToolOption> getOptionClass() {
        // Returns FilterAsset.class rather than getClass(), so a subclass that does not override
        // it reports FilterAsset.
        return FilterAsset.class;
    }
}
