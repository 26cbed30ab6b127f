package com.renratro.android.obfuscated;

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
     * @return true if the size has no pixels
     */
    public boolean isEmpty() {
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
        return 31 * width + height;
    }

    @Override
    public String toString() {
        return "ImageSize(" + width + "x" + height + ")";
    }
}
