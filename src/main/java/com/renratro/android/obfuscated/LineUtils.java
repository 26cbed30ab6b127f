/*
 * Interpolates along a straight line in either direction, from y to x or from x to y.
 */
package com.renratro.android.obfuscated;

import androidx.annotation.NonNull;
import androidx.annotation.Size;

/**
 * Points on the straight line through two points, given as {@code x1, y1, x2, y2}.
 */
public final class LineUtils {

    private LineUtils() {
    }

    /**
     * @return the x of the line at the given y; not finite for a horizontal line
     */
    public static float computeXAtY(@NonNull @Size(min = 4) float[] line, float y) {
        float x1 = line[0];
        float y1 = line[1];
        float x2 = line[2];
        float y2 = line[3];
        return x1 + (y - y1) * (x2 - x1) / (y2 - y1);
    }

    /**
     * @return the y of the line at the given x; not finite for a vertical line
     */
    public static float computeYAtX(@NonNull @Size(min = 4) float[] line, float x) {
        float x1 = line[0];
        float y1 = line[1];
        float x2 = line[2];
        float y2 = line[3];
        // For the same line at x 1: 0 + 1·4/2 = 2.
        return y1 + (x - x1) * (y2 - y1) / (x2 - x1);
    }
}
