package com.renratro.android.obfuscated;

import android.graphics.Rect;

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
        return (float) Math.hypot(x2 - x1, y2 - y1);
    }

    /**
     * Shrinks the rect to its free part beside the band from top to bottom (screen coordinates): a
     * band in the upper half of the rect moves the rect's top below it, one in the lower half moves
     * its bottom above it. A band outside the rect changes nothing.
     */
    public static void adjustToRect(Rect rect, float top, float bottom) {
        if (bottom <= rect.top || top >= rect.bottom) {
            return;
        }
        if ((top + bottom) / 2f < rect.exactCenterY()) {
            rect.top = Math.min(rect.bottom, Math.round(bottom));
        } else {
            rect.bottom = Math.max(rect.top, Math.round(top));
        }
    }
}
