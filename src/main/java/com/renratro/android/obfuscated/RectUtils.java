/*
 * Static helpers only; the private constructor keeps the class from being instantiated.
 */
package com.renratro.android.obfuscated;

import androidx.annotation.NonNull;

/**
 * Rect helpers of the editor.
 */
public final class RectUtils {

    private RectUtils() {
    }

    /**
     * Turns a rect inside an area of width x height clockwise by a multiple of 90 degrees, in
     * place, into the coordinates of the turned area (height x width for 90 and 270).
     */
    public static void rotate(@NonNull MultiRect rect, int width, int height, int degrees) {
        float left = rect.left;
        float top = rect.top;
        float right = rect.right;
        float bottom = rect.bottom;
        // The angle is first brought into 0 to 359, so -90 turns like 270 and 450 like 90. An
        // angle that is not a multiple of 90 leaves the rect as it was.
        switch (((degrees % 360) + 360) % 360) {
            case 90:
                // Example: in a 100 x 50 area, the rect (10, 5, 30, 15) turned by 90 becomes (35,
                // 10, 45, 30) in the 50 x 100 area.
                rect.set(height - bottom, left, height - top, right);
                break;
            case 180:
                rect.set(width - right, height - bottom, width - left, height - top);
                break;
            case 270:
                rect.set(top, width - right, bottom, width - left);
                break;
            default:
                break;
        }
    }
}
