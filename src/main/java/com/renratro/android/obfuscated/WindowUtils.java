/*
 * Static helpers for keeping panels above the soft keyboard: the visible window area as a pooled
 * Rect, a view's screen top without its translation, and a vertical clamp of a rect. The caller
 * gets the rect from getVisibleRect, may clamp it, and must give it back to RectRecycler.
 */
package com.renratro.android.obfuscated;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;

import ly.img.android.pesdk.backend.model.chunk.RectRecycler;

/**
 * Positions of views in their window, for panels that keep their views above the soft keyboard.
 */
public final class WindowUtils {

    private WindowUtils() {
    }

    /**
     * @return the part of the window that is visible (not covered by the keyboard), in screen
     * coordinates; give it back with {@link RectRecycler#recycleRect(Rect)}
     */
    @NonNull
    public static Rect getVisibleRect(@NonNull View rootView) {
        // Taken from RectRecycler's pool rather than allocated, which is why the caller returns
        // it.
        Rect rect = RectRecycler.obtainEmpty();
        rootView.getWindowVisibleDisplayFrame(rect);
        return rect;
    }

    /**
     * @return the top of the view on the screen, in pixels, without its translation
     */
    public static float getOffset(@NonNull View view) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        // Subtracting translationY gives the position without the current shift: at screen y 500
        // with translationY 120, the result is 380.
        return location[1] - view.getTranslationY();
    }

    /**
     * Cuts the rect to the part between top and bottom.
     */
    public static void clampVertical(@NonNull Rect rect, float top, float bottom) {
        // Math.round rounds halves up, so a top of 10.5 becomes 11. If the band misses the rect,
        // top ends up greater than bottom, and Rect.isEmpty reports it empty.
        rect.top = Math.max(rect.top, Math.round(top));
        rect.bottom = Math.min(rect.bottom, Math.round(bottom));
    }
}
