/*
 * An immutable brush value that can travel in a parcel and be compared by value. writeToParcel and
 * the parcel constructor use the same order (size, hardness, colour), and equals and hashCode use
 * the same three fields.
 */
package com.renratro.android.obfuscated;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.ColorInt;
import androidx.annotation.Nullable;

/**
 * The brush a stroke is painted with: its radius in image pixels, how hard its edge is (0 soft
 * to 1 hard) and its colour.
 */
public class Brush implements Parcelable {

    public final double size;
    public final double hardness;
    @ColorInt
    public final int color;

    public Brush(double size, double hardness, @ColorInt int color) {
        this.size = size;
        this.hardness = hardness;
        this.color = color;
    }

    protected Brush(Parcel in) {
        size = in.readDouble();
        hardness = in.readDouble();
        color = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeDouble(size);
        dest.writeDouble(hardness);
        dest.writeInt(color);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Brush> CREATOR = new Creator<Brush>() {
        @Override
        public Brush createFromParcel(Parcel in) {
            return new Brush(in);
        }

        @Override
        public Brush[] newArray(int size) {
            return new Brush[size];
        }
    };

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Brush)) {
            return false;
        }
        Brush brush = (Brush) o;
        // Double.compare treats NaN as equal to NaN and tells 0.0 from -0.0; this matches the
        // bit-based hash, so equal brushes always hash alike.
        return Double.compare(brush.size, size) == 0
                && Double.compare(brush.hardness, hardness) == 0
                && color == brush.color;
    }

    @Override
    public int hashCode() {
        // Combines the bit patterns of both doubles and the colour with the factor 31, letting
        // overflow wrap; bits ^ (bits >>> 32) folds the high half into the int.
        long bits = Double.doubleToLongBits(size) * 31 + Double.doubleToLongBits(hardness);
        return (int) (bits ^ (bits >>> 32)) * 31 + color;
    }
}
