/*
 * Static geometry helpers with no shared state: point distance and direction, clipping a rect
 * around a horizontal band, and snapping a value to the nearest point within a threshold that
 * scales with zoom. Every method depends only on its arguments, except adjustToRect, which edits
 * the Rect it is given in place.
 */
package com.renratro.android.obfuscated;

import android.graphics.Rect;

import androidx.annotation.Nullable;

/**
 * Geometry helpers of the editor's layers.
 */
public final class SnapMath {

    private SnapMath() {
    }

    /**
     * @return the distance between the points (x1, y1) and (x2, y2)
     */
    public static float distance(float x1, float y1, float x2, float y2) {
        // Math.hypot takes the root of the summed squares without overflowing on the squared
        // terms; for example, (0, 0) to (3, 4) gives 5.
        return (float) Math.hypot(x2 - x1, y2 - y1);
    }

    /**
     * Shrinks the rect to its free part beside the band from top to bottom (screen coordinates): a
     * band in the upper half of the rect moves the rect's top below it, one in the lower half moves
     * its bottom above it. A band outside the rect changes nothing.
     */
    public static void adjustToRect(Rect rect, float top, float bottom) {
        // A band that only touches an edge, such as one ending exactly at rect.top, also returns
        // here.
        if (bottom <= rect.top || top >= rect.bottom) {
            return;
        }
        // The band's midpoint picks the side. For a rect from 0 to 100 (centre 50), a band from 10
        // to 30 has midpoint 20, so top becomes 30; a band from 80 to 120 has midpoint 100, so
        // bottom becomes 80.
        if ((top + bottom) / 2f < rect.exactCenterY()) {
            // The min here and the max below keep top no greater than bottom, so a band covering
            // the whole rect leaves it empty rather than inverted.
            rect.top = Math.min(rect.bottom, Math.round(bottom));
        } else {
            rect.bottom = Math.max(rect.top, Math.round(top));
        }
    }

    /**
     * @return the angle in degrees (clockwise on the screen, 0 pointing right) of the direction from
     * (x2, y2) to (x1, y1); for example (0, 0) and (10, 0) give 180
     */
    public static float angle(float x1, float y1, float x2, float y2) {
        // atan2 returns -180 to 180 degrees; because screen y grows downward, angle(0, 10, 0, 0)
        // gives 90, straight down.
        return (float) Math.toDegrees(Math.atan2(y1 - y2, x1 - x2));
    }

    /**
     * Snaps a value to the nearest of the points when it lies within the threshold of it.
     *
     * @param value     the value to snap
     * @param points    the snap points, sorted ascending
     * @param threshold the largest distance that snaps
     * @param inclusive whether a value exactly the threshold away snaps too
     * @return the nearest point within the threshold, else the value unchanged
     */
    public static float snap(float value, float[] points, float threshold, boolean inclusive) {
        return snap(value, points, threshold, inclusive, null);
    }

    /**
     * As {@link #snap(float, float[], float, boolean)}, and tells in snapped[0] (when not null)
     * whether the value snapped.
     */
    public static float snap(float value, float[] points, float threshold, boolean inclusive, @Nullable boolean[] snapped) {
        float result = value;
        float nearest = Float.POSITIVE_INFINITY;
        for (float point : points) {
            float distance = Math.abs(point - value);
            // Every point is checked whatever its order, and only a strictly nearer point replaces
            // the best, so the earlier of two equally near points wins. With value 12, points {0,
            // 10, 20} and threshold 2, only 10 is in reach, and only when inclusive is true. An
            // empty array or a NaN value never snaps.
            if (distance < nearest && (distance < threshold || inclusive && distance == threshold)) {
                nearest = distance;
                result = point;
            }
        }
        if (snapped != null) {
            snapped[0] = nearest != Float.POSITIVE_INFINITY;
        }
        return result;
    }

    /**
     * @return the snap threshold for this zoom: the threshold grows with the zoom factor
     */
    public static float scaleThreshold(float zoom, float threshold) {
        // For example, threshold 10 at zoom 2 gives 20; a zoom of 0 lets only an exact hit snap,
        // and only when inclusive is true.
        return threshold * zoom;
    }
}
