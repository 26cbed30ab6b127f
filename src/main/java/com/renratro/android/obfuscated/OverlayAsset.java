/*
 * Pairs an overlay id, which ToolOption keeps, with an optional image source, and carries both
 * through a Parcel. The Parcel constructor lets the superclass read its part first and then reads
 * the image. writeToParcel writes the superclass part before the image in the same way, so
 * changing one order without the other would misread the stream.
 */
package com.renratro.android.obfuscated;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import ly.img.android.pesdk.backend.decoder.ImageSource;

/**
 * An overlay the overlay tool offers: an image mixed over the photo, known by its id. The
 * overlay layer fits the image source to the photo and draws it with the chosen blend mode.
 */
public class OverlayAsset extends ToolOption {

    public static final Parcelable.Creator<OverlayAsset> CREATOR = new Parcelable.Creator<OverlayAsset>() {
        @Override
        public OverlayAsset createFromParcel(Parcel in) {
            return new OverlayAsset(in);
        }

        @Override
        public OverlayAsset[] newArray(int size) {
            return new OverlayAsset[size];
        }
    };

    /**
     * The entry for "no overlay"; it has no image, so callers check for it before loading one.
     */
    public static final OverlayAsset NONE = new OverlayAsset("imgly_overlay_none", null);

    private final ImageSource overlaySource;

    /**
     * overlaySource may be null, as it is for NONE; a null source is written to the Parcel as null
     * and read back as null.
     */
    public OverlayAsset(@NonNull String id, @Nullable ImageSource overlaySource) {
        super(id);
        this.overlaySource = overlaySource;
    }

    public OverlayAsset(@NonNull Parcel in) {
        super(in);
        this.overlaySource = in.readParcelable(ImageSource.class.getClassLoader());
    }

    /**
     * @return the image of the overlay; null only for {@link #NONE}
     */
    public ImageSource getOverlaySource() {
        return overlaySource;
    }

    @Override
    @NonNull
    public Class<? extends ToolOption> getOptionClass() {
        // Reports OverlayAsset itself for every instance, so a subclass that does not override
        // this reports the same class.
        return OverlayAsset.class;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeParcelable(overlaySource, flags);
    }
}
