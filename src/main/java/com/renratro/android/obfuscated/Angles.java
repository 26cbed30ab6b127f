/*
 * Static float, long and int helpers the editor uses to keep values in bounds, convert between
 * ranges and bring angles into one turn.
 */
package com.renratro.android.obfuscated;

/**
 * Small number helpers of the editor: clamping, mapping between ranges and normalising angles.
 */
public final class Angles {

    private Angles() {
    }

    /**
     * @return the value, raised to min and capped at max
     */
    public static float clamp(float value, float min, float max) {
        // When min is greater than max, the result is always min.
        return Math.max(min, Math.min(max, value));
    }

    /**
     * @return the value, raised to min and capped at max
     */
    public static long clamp(long value, long min, long max) {
        return Math.max(min, Math.min(max, value));
    }

    /**
     * @return the value, raised to min and capped at max
     */
    public static int clamp(int value, int min, int max) {
        return Math.max(min, Math.min(max, value));
    }

    /**
     * Maps a value linearly from one range to another; for example 0.25 in 0..1 is -0.5 in -1..1.
     * Values outside the input range map outside the output range.
     */
    public static float mapRange(float value, float inMin, float inMax, float outMin, float outMax) {
        // An empty input range would divide by zero, so every value maps to outMin instead.
        if (inMax == inMin) {
            return outMin;
        }
        return outMin + (value - inMin) * (outMax - outMin) / (inMax - inMin);
    }

    /**
     * @param degrees an angle in degrees
     * @return the same angle within 0 (included) and 360 (excluded); for example -90 gives 270
     */
    public static float normalize(float degrees) {
        // Java's % keeps the sign of the dividend, so -90 % 360 is -90 and adding 360 gives 270. A
        // positive value such as 725 gives 5.
        float normalized = degrees % 360f;
        return normalized < 0 ? normalized + 360f : normalized;
    }
}
