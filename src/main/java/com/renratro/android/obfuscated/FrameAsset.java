/*
 * Describes a frame by its id, a group number, the crop ratio it suits and an optional fixed
 * scale, and round-trips through a Parcel after ToolOption's own fields. isMatching compares its
 * ratio with a CropAspect, hasFixedScale tells whether the scale is preset, and isNone compares
 * the frame with the shared NONE entry.
 */
package com.renratro.android.obfuscated;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

/**
 * A frame the frame tool offers, known by its id. Frames of one family share a group id and
 * differ in the crop aspect they are made for, so that a frame can be swapped for the member of
 * its group that fits a new crop.
 */
public class FrameAsset extends ToolOption {

    public static final Parcelable.Creator<FrameAsset> CREATOR = new Parcelable.Creator<FrameAsset>() {
        @Override
        public FrameAsset createFromParcel(Parcel in) {
            return new FrameAsset(in);
        }

        @Override
        public FrameAsset[] newArray(int size) {
            return new FrameAsset[size];
        }
    };

    /**
     * Marks a frame that is made for every aspect, or a scale the user may change.
     */
    public static final float ANY = -1f;

    /**
     * The entry for "no frame".
     */
    public static final FrameAsset NONE = new FrameAsset("imgly_frame_none", -1, ANY, ANY);

    private final int groupId;
    private final float aspect;
    private final float scale;

    /**
     * @param groupId the family of the frame, -1 for none
     * @param aspect  width / height of the crop the frame is made for, or {@link #ANY}
     * @param scale   the fixed frame scale, or {@link #ANY} when the user sets it
     */
    public FrameAsset(@NonNull String id, int groupId, float aspect, float scale) {
        super(id);
        this.groupId = groupId;
        this.aspect = aspect;
        this.scale = scale;
    }

    public FrameAsset(@NonNull Parcel in) {
        super(in);
        // These fields follow ToolOption's, in the order writeToParcel writes them: groupId,
        // aspect, scale.
        this.groupId = in.readInt();
        this.aspect = in.readFloat();
        this.scale = in.readFloat();
    }

    public int getGroupId() {
        return groupId;
    }

    public float getScale() {
        return scale;
    }

    public boolean hasFixedScale() {
        // Any scale of 0 or below counts as not fixed, so ANY gives false.
        return scale > 0;
    }

    public boolean isNone() {
        // Compares with equals as ToolOption defines it, not by reference.
        return NONE.equals(this);
    }

    /**
     * @return true if the frame fits the crop aspect: frames made for every aspect fit all of
     * them, others only a crop of the same ratio (a free crop has none)
     */
    public boolean isMatching(@NonNull CropAspect cropAspect) {
        // Any aspect of 0 or below, ANY included, is treated as fitting every crop.
        if (aspect <= 0) {
            return true;
        }
        // Ratios within 0.01 match: a 1.5 frame fits a crop of ratio 1.505, but not one of 1.333,
        // which is 0.167 away.
        return !cropAspect.isFreeCrop() && Math.abs(cropAspect.getRatio() - aspect) < 0.01;
    }

    @Override
    @NonNull
    public Class<? extends ToolOption> getOptionClass() {
        return FrameAsset.class;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(groupId);
        dest.writeFloat(aspect);
        dest.writeFloat(scale);
    }
}
