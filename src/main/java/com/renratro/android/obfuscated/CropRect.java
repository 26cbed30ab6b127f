/*
 * Holds an immutable crop as four edge fractions plus the image aspect, and derives size, centre
 * and the crop's own aspect from them. Equality compares all five doubles exactly. The Parcel form
 * is the same five doubles in declaration order, written by writeToParcel and read back by the
 * Parcel constructor.
 */
package com.renratro.android.obfuscated;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * A crop relative to its image: x values are fractions of the image width, y values fractions of
 * the image height, so 0, 0, 1, 1 is the whole image. The image aspect (width / height) is kept
 * to turn the fractions back into proportions.
 */
public class CropRect implements Parcelable {

    public final double left;
    public final double top;
    public final double right;
    public final double bottom;
    public final double imageAspect;

    public CropRect(double left, double top, double right, double bottom, double imageAspect) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
        this.imageAspect = imageAspect;
    }

    public CropRect(@NonNull Parcel in) {
        // Java evaluates arguments left to right, so the five reads land in left, top, right,
        // bottom, imageAspect, the order writeToParcel writes them.
        this(in.readDouble(), in.readDouble(), in.readDouble(), in.readDouble(), in.readDouble());
    }

    public double getLeft() {
        return left;
    }

    public double getTop() {
        return top;
    }

    public double getRight() {
        return right;
    }

    public double getBottom() {
        return bottom;
    }

    /**
     * @return the width as a fraction of the image width
     */
    public double getWidth() {
        return right - left;
    }

    /**
     * @return the height as a fraction of the image height
     */
    public double getHeight() {
        return bottom - top;
    }

    public double getCenterX() {
        return (left + right) / 2;
    }

    public double getCenterY() {
        return (top + bottom) / 2;
    }

    /**
     * @return the crop's own aspect, width / height in image proportions
     */
    public double getAspect() {
        // Example: a crop 0.5 wide and 0.5 high on a 4:3 image gives 0.5 * 1.333 / 0.5, about
        // 1.333; the same crop on a 2:1 image gives 2. A zero height makes the result infinite, or
        // NaN when the width is zero too.
        return getWidth() * imageAspect / getHeight();
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof CropRect)) {
            return false;
        }
        CropRect that = (CropRect) o;
        return left == that.left && top == that.top && right == that.right && bottom == that.bottom
                && imageAspect == that.imageAspect;
    }

    @Override
    public int hashCode() {
        // Mixes the bit patterns of the four edges with the multiply-by-31 scheme, then folds 64
        // bits into 32 by xoring the upper half into the lower. imageAspect is left out, so rects
        // differing only there share a hash, which equals still tells apart.
        long bits = Double.doubleToLongBits(left) * 31 + Double.doubleToLongBits(top);
        bits = bits * 31 + Double.doubleToLongBits(right);
        bits = bits * 31 + Double.doubleToLongBits(bottom);
        return (int) (bits ^ (bits >>> 32));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeDouble(left);
        dest.writeDouble(top);
        dest.writeDouble(right);
        dest.writeDouble(bottom);
        dest.writeDouble(imageAspect);
    }

    public static final Creator<CropRect> CREATOR = new Creator<CropRect>() {
        @Override
        public CropRect createFromParcel(Parcel source) {
            return new CropRect(source);
        }

        @Override
        public CropRect[] newArray(int size) {
            return new CropRect[size];
        }
    };
}
