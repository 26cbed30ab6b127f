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

    /**
     * @return the angle in degrees (clockwise on the screen, 0 pointing right) of the direction from
     * (x2, y2) to (x1, y1); for example (0, 0) and (10, 0) give 180
     */
    public static float angle(float x1, float y1, float x2, float y2) {
        return (float) Math.toDegrees(Math.atan2(y1 - y2, x1 - x2));
    }
}
