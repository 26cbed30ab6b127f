/*
 * Describes one crop aspect as an id plus width, height, custom and mask flags, all fixed at
 * construction. Callers ask isFreeCrop and getRatio whether the crop is constrained and by what
 * ratio. The Parcel constructor and writeToParcel carry the same four values after the fields
 * ToolOption writes, so instances can pass between Android components through CREATOR.
 */
package com.renratro.android.obfuscated;

import android.os.Parcel;

import androidx.annotation.NonNull;

/**
 * An aspect the crop tool offers, for example 16:9. A custom aspect also fixes the size of the
 * result: its width and height are the output size in pixels. {@link #NONE} is the free crop.
 */
public class CropAspect extends ToolOption {

    /**
     * The free crop: any aspect, the size of the crop.
     */
    public static final CropAspect NONE = new CropAspect("imgly_crop_free", 0, 0, false);

    /**
     * Any value of zero or below in width or height makes this the free crop; see isFreeCrop.
     */
    public final int width;
    public final int height;
    public final boolean custom;
    /**
     * Whether the crop is shown and masked as the circle fitted into the crop rect.
     */
    public final boolean maskCrop;

    /**
     * @param id     the asset id
     * @param width  the width part of the aspect, or the output width of a custom aspect
     * @param height the height part of the aspect, or the output height of a custom aspect
     * @param custom whether width and height are the output size in pixels
     */
    public CropAspect(@NonNull String id, int width, int height, boolean custom) {
        // Leaves maskCrop false, so only the five-argument constructor makes a mask crop.
        this(id, width, height, custom, false);
    }

    /**
     * @param maskCrop whether the crop is masked to the circle fitted into the crop rect
     */
    public CropAspect(@NonNull String id, int width, int height, boolean custom, boolean maskCrop) {
        super(id);
        this.width = width;
        this.height = height;
        this.custom = custom;
        this.maskCrop = maskCrop;
    }

    public CropAspect(@NonNull Parcel in) {
        // ToolOption reads its own fields first; the reads below must follow the exact order
        // writeToParcel uses: width, height, custom, maskCrop.
        super(in);
        this.width = in.readInt();
        this.height = in.readInt();
        this.custom = in.readByte() != 0;
        this.maskCrop = in.readByte() != 0;
    }

    public boolean isFreeCrop() {
        // NONE, with 0 and 0, is free, and so is an aspect with only one side set, such as 4 by 0.
        return width <= 0 || height <= 0;
    }

    /**
     * @return width / height; NaN for the free crop
     */
    @NonNull
    public Double getRatio() {
        // The cast makes this a floating-point division: 16 by 9 gives about 1.778, where int
        // division would give 1.
        return isFreeCrop() ? Double.NaN : (double) width / height;
    }

    public boolean isCustom() {
        return custom;
    }

    public boolean isMaskCrop() {
        return maskCrop;
    }

    /**
     * @return whether the mask also cuts the exported image, not only the preview; a mask crop
     * always does
     */
    public boolean isMaskFinal() {
        return maskCrop;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    @NonNull
    @Override
    public Class<? extends ToolOption> getOptionClass() {
        return CropAspect.class;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(width);
        dest.writeInt(height);
        dest.writeByte((byte) (custom ? 1 : 0));
        dest.writeByte((byte) (maskCrop ? 1 : 0));
    }

    public static final Creator<CropAspect> CREATOR = new Creator<CropAspect>() {
        @Override
        public CropAspect createFromParcel(Parcel source) {
            return new CropAspect(source);
        }

        @Override
        public CropAspect[] newArray(int size) {
            return new CropAspect[size];
        }
    };
}
