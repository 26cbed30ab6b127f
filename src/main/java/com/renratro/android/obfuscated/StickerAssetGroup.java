/*
 * Keeps a list of ImageStickerAsset variants behind one asset id. The constructor takes the
 * group's image and option mode from the first variant, and the two getters expose the list. The
 * parcel methods put the variants after the fields the superclass parcels, so reading must follow
 * the same order.
 */
package com.renratro.android.obfuscated;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ly.img.android.pesdk.backend.model.config.ImageStickerAsset;

/**
 * A sticker family: one entry in the sticker list whose variants the user can cycle through. The
 * group shows like its first variant; each variant names the group's id as its group id.
 */
public class StickerAssetGroup extends ImageStickerAsset {

    public static final Parcelable.Creator<StickerAssetGroup> CREATOR = new Parcelable.Creator<StickerAssetGroup>() {
        @Override
        public StickerAssetGroup createFromParcel(Parcel in) {
            return new StickerAssetGroup(in);
        }

        @Override
        public StickerAssetGroup[] newArray(int size) {
            return new StickerAssetGroup[size];
        }
    };

    @NonNull
    private final List<ImageStickerAsset> variants;

    /**
     * @param variants the variants, at least one
     */
    public StickerAssetGroup(@NonNull String id, @NonNull ImageStickerAsset... variants) {
        // variants[0] is read first, so calling with no variants throws
        // ArrayIndexOutOfBoundsException before anything is stored.
        super(id, variants[0].getStickerSource(), variants[0].getOptionMode());
        // The list is copied, so later writes to the caller's array do not change the group.
        this.variants = new ArrayList<>(Arrays.asList(variants));
    }

    public StickerAssetGroup(@NonNull Parcel in) {
        // The superclass fields are read first, then the variants, in the order writeToParcel
        // writes them.
        super(in);
        this.variants = new ArrayList<>();
        in.readTypedList(this.variants, ImageStickerAsset.CREATOR);
    }

    @Override
    public int getVariantCount() {
        return variants.size();
    }

    /**
     * @return the variant at the index, or null if there is none
     */
    public ImageStickerAsset getVariantAsset(int index) {
        // Out-of-range indices give null instead of throwing; with 3 variants, indices 0 to 2
        // return a variant, while 3 or -1 return null.
        return index >= 0 && index < variants.size() ? variants.get(index) : null;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeTypedList(variants);
    }
}
