/*
 * A text tool option that carries a Paint.Align, survives a Parcel and draws the icon that matches
 * it.
 */
package com.renratro.android.obfuscated;

import android.graphics.Bitmap;
import android.graphics.Paint;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import ly.img.android.pesdk.backend.decoder.ImageSource;

/**
 * Text tool option that shows the text alignment; its icon follows the alignment.
 */
public class AlignOption extends TextToolOption {

    public static final Parcelable.Creator<AlignOption> CREATOR = new Parcelable.Creator<AlignOption>() {
        @Override
        public AlignOption createFromParcel(Parcel source) {
            return new AlignOption(source);
        }

        @Override
        public AlignOption[] newArray(int size) {
            return new AlignOption[size];
        }
    };

    /**
     * Never null: the constructors and the setter only take non-null values, and getIcon switches
     * on it.
     */
    @NonNull
    private Paint.Align alignment;

    public AlignOption(int id, @NonNull Paint.Align alignment) {
        super(id);
        this.alignment = alignment;
    }

    public AlignOption(Parcel in) {
        super(in);
        // Read after the fields of TextToolOption, in the order writeToParcel writes them. The
        // ordinal maps back through values(), so both ends must use the same enum order.
        this.alignment = Paint.Align.values()[in.readInt()];
    }

    @NonNull
    public Paint.Align getAlignment() {
        return alignment;
    }

    public void setAlignment(@NonNull Paint.Align alignment) {
        this.alignment = alignment;
    }

    @Override
    public Bitmap getIcon(int size) {
        // LEFT and RIGHT have icons of their own; CENTER, and any other value, falls to the centre
        // icon.
        switch (alignment) {
            case LEFT:
                return ImageSource.create(R.drawable.imgly_icon_option_align_left).getBitmap();
            case RIGHT:
                return ImageSource.create(R.drawable.imgly_icon_option_align_right).getBitmap();
            default:
                return ImageSource.create(R.drawable.imgly_icon_option_align_center).getBitmap();
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // Written last, so the Parcel constructor reads it after the superclass fields.
        dest.writeInt(alignment.ordinal());
    }
}
