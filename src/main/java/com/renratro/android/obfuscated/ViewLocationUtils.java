/*
 * Computes a view's window position by adding its offset within the parent to the parent's window
 * location, plus a clamp helper.
 */
package com.renratro.android.obfuscated;

import android.view.View;

public class ViewLocationUtils {

    public static float getViewX(View view) {
        int x = (int) view.getX();
        int y = 0;
        int[] location = {x, y};

        ((View) view.getParent()).getLocationInWindow(location);

        // getLocationInWindow overwrites both slots, so location holds the parent's window
        // position here.
        x += location[0];
        return x;
    }

    public static float getViewY(View view) {
        int x = 0;
        int y = (int) view.getY();
        int[] location = {x, y};

        ((View) view.getParent()).getLocationInWindow(location);

        y += location[1];
        return y;
    }

    public static float clampFloat(float value, float maxValue, float minValue) {
        return Math.min(Math.max(value, minValue), maxValue);
    }
}
