/*
 * A parcelable text tool option that carries one ARGB color beside the id its parent class holds.
 * The color is written to a Parcel after the parent's fields and read back by CREATOR through the
 * Parcel constructor. getIcon paints a new bitmap with the current color on every call.
 */
package com.renratro.android.obfuscated;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.ColorInt;

/**
 * Text tool option that shows a color: the text color or the background color of the text. Its
 * icon is a square of that color.
 */
public class ValueOption extends TextToolOption {

    public static final Parcelable.Creator<ValueOption> CREATOR = new Parcelable.Creator<ValueOption>() {
        @Override
        public ValueOption createFromParcel(Parcel source) {
            return new ValueOption(source);
        }

        @Override
        public ValueOption[] newArray(int size) {
            return new ValueOption[size];
        }
    };

    @ColorInt
    private int value;

    public ValueOption(int id, @ColorInt int value) {
        super(id);
        this.value = value;
    }

    /**
     * Reads the parent's fields first and the color last, the order writeToParcel writes them; any
     * other order would take the color from the wrong slot.
     */
    public ValueOption(Parcel in) {
        super(in);
        this.value = in.readInt();
    }

    @ColorInt
    public int getValue() {
        return value;
    }

    public void setValue(@ColorInt int value) {
        this.value = value;
    }

    @Override
    public Bitmap getIcon(int size) {
        // Bitmap.createBitmap throws on a width or height of zero or less, so a size of 0 or -3
        // still gives a 1 by 1 icon.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(size, 1), Math.max(size, 1), Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(value);
        return bitmap;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // Must stay after the parent's fields to match the Parcel constructor.
        dest.writeInt(value);
    }
}
