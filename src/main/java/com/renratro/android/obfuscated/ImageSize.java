/*
 * Value type for pixel sizes, built from raw numbers or from the two-element arrays the header
 * readers return, optionally turned into display orientation. Two sizes are equal when width and
 * height match, so it can serve as a map key.
 */
package com.renratro.android.obfuscated;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * The pixel size of an image or video frame. Immutable.
 */
public class ImageSize {

    /**
     * The size of a source that could not be read: 0 by 0.
     */
    public static final ImageSize EMPTY = new ImageSize(0, 0);

    public final int width;
    public final int height;

    /**
     * An empty size, 0 by 0.
     */
    public ImageSize() {
        this(0, 0);
    }

    public ImageSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /**
     * @param size width and height, as the image header readers return them
     */
    public ImageSize(@NonNull int[] size) {
        // The array must hold at least two entries; index 0 is the width and index 1 the height.
        this(size[0], size[1]);
    }

    /**
     * A size as it is shown: a stored size turned by 90 or 270 degrees swaps width and height.
     *
     * @param size     width and height as stored
     * @param rotation the clockwise rotation in degrees
     */
    public ImageSize(@NonNull int[] size, int rotation) {
        this(size[0], size[1], rotation);
    }

    /**
     * A size as it is shown: a stored size turned by 90 or 270 degrees swaps width and height.
     *
     * @param width    the width as stored
     * @param height   the height as stored
     * @param rotation the clockwise rotation in degrees
     */
    public ImageSize(int width, int height, int rotation) {
        // A 4000 by 3000 photo with rotation 90 becomes 3000 by 4000; with 180 it stays 4000 by
        // 3000.
        this(isSideways(rotation) ? height : width, isSideways(rotation) ? width : height);
    }

    private static boolean isSideways(int rotation) {
        // Negative and large angles are normalised first: -90 becomes 270, whose remainder by 180
        // is 90, so it is sideways; 450 also gives 90; 45 gives 45 and is not sideways.
        return ((rotation % 360) + 360) % 180 == 90;
    }

    /**
     * @return width / height, 0 for an empty size
     */
    public float aspect() {
        // 1920 by 1080 gives about 1.78.
        return height == 0 ? 0f : (float) width / height;
    }

    /**
     * @return true if the size has no pixels
     */
    public boolean isEmpty() {
        // Negative sides also count as empty.
        return width <= 0 || height <= 0;
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof ImageSize)) {
            return false;
        }
        ImageSize that = (ImageSize) o;
        return width == that.width && height == that.height;
    }

    @Override
    public int hashCode() {
        // 3 by 4 gives 31 * 3 + 4 = 97.
        return 31 * width + height;
    }

    @Override
    public String toString() {
        return "ImageSize(" + width + "x" + height + ")";
    }
}
