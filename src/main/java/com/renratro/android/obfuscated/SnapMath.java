package com.renratro.android.obfuscated;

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
}
