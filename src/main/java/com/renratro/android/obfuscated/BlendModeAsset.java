/*
 * A parcelable tool option that pairs an id with one BlendMode. CREATOR rebuilds it through the
 * parcel constructor, which reads the fields in the same order writeToParcel wrote them.
 */
package com.renratro.android.obfuscated;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import ly.img.android.pesdk.backend.model.constant.BlendMode;

/**
 * A blend mode the overlay tool offers. Its id is the serialized name of the mode, so a saved
 * overlay finds its mode again by that name.
 */
public class BlendModeAsset extends ToolOption {

    public static final Parcelable.Creator<BlendModeAsset> CREATOR = new Parcelable.Creator<BlendModeAsset>() {
        @Override
        public BlendModeAsset createFromParcel(Parcel in) {
            return new BlendModeAsset(in);
        }

        @Override
        public BlendModeAsset[] newArray(int size) {
            return new BlendModeAsset[size];
        }
    };

    @NonNull
    private final BlendMode blendMode;

    public BlendModeAsset(@NonNull String id, @NonNull BlendMode blendMode) {
        super(id);
        this.blendMode = blendMode;
    }

    public BlendModeAsset(@NonNull Parcel in) {
        super(in);
        // The mode travels as its enum ordinal, so a parcel must be read with the same BlendMode
        // order it was written with; an ordinal out of range throws
        // ArrayIndexOutOfBoundsException.
        this.blendMode = BlendMode.values()[in.readInt()];
    }

    @NonNull
    public BlendMode getBlendMode() {
        return blendMode;
    }

    @Override
    @NonNull
    public Class<? extends ToolOption> getOptionClass() {
        return BlendModeAsset.class;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // Written after the superclass fields, to match the read order in the parcel constructor.
        dest.writeInt(blendMode.ordinal());
    }
}
