/*
 * Static min, max and clamp helpers built on plain comparisons, plus a rule for combining two
 * optional limits.
 */
package com.renratro.android.obfuscated;

/**
 * Small number helpers of the editor.
 */
public final class MathUtils2 {

    private MathUtils2() {
    }

    public static int min(int a, int b) {
        return a < b ? a : b;
    }

    public static float min(float a, float b) {
        // With a NaN argument the comparison is false, so b comes back: min(NaN, 1f) gives 1f, but
        // min(1f, NaN) gives NaN.
        return a < b ? a : b;
    }

    public static int max(int a, int b) {
        return a > b ? a : b;
    }

    public static float max(float a, float b) {
        return a > b ? a : b;
    }

    /**
     * @return value, raised to minimum if it is smaller
     */
    public static int atLeast(int value, int minimum) {
        return value < minimum ? minimum : value;
    }

    public static long atLeast(long value, long minimum) {
        return value < minimum ? minimum : value;
    }

    public static float atLeast(float value, float minimum) {
        return value < minimum ? minimum : value;
    }

    /**
     * @return value, lowered to maximum if it is larger
     */
    public static int atMost(int value, int maximum) {
        // There is no lower bound here; combine this with atLeast to clamp a value to a range.
        return value > maximum ? maximum : value;
    }

    /**
     * Picks the tighter of two limits, where a limit of zero or less means "no limit".
     *
     * @return the smaller limit that is set, or limit when neither is set
     */
    public static long selectLimit(long limit, long otherLimit) {
        // Examples: (0, 50) gives 50, (30, 50) gives 30, and (-1, 0) gives 0, the second argument,
        // because limit is unset.
        if (limit <= 0) {
            return otherLimit;
        }
        if (otherLimit <= 0) {
            return limit;
        }
        return Math.min(limit, otherLimit);
    }
}
