/*
 * Holds one scale per axis, fixed at creation, and applies it to rect corners. The larger fill
 * ratio is used, so the source covers the target on both axes.
 */
package com.renratro.android.obfuscated;

import android.graphics.Rect;

/**
 * Maps GL coordinates (-1 to 1 over the target) so that a source of one aspect fills a target of
 * another, centred and cut at the sides that stand over, as a camera preview fills its view.
 */
public final class RectTransform {

    private final float scaleX;
    private final float scaleY;

    private RectTransform(float scaleX, float scaleY) {
        this.scaleX = scaleX;
        this.scaleY = scaleY;
    }

    /**
     * @return the transform that makes a source of sourceWidth x sourceHeight fill a target of
     * targetWidth x targetHeight
     */
    public static RectTransform create(int sourceWidth, int sourceHeight, int targetWidth, int targetHeight) {
        // A size of zero or less gives the identity, so nothing is divided by zero.
        if (sourceWidth <= 0 || sourceHeight <= 0 || targetWidth <= 0 || targetHeight <= 0) {
            return new RectTransform(1f, 1f);
        }
        // Example: a 4 x 3 source in a square target takes scale max(1/4, 1/3) = 1/3, giving
        // scaleX 4/3 and scaleY 1. So x from -1 to 1 maps to -4/3 to 4/3, reaching a third past
        // each side.
        float scale = Math.max(targetWidth / (float) sourceWidth, targetHeight / (float) sourceHeight);
        return new RectTransform(sourceWidth * scale / targetWidth, sourceHeight * scale / targetHeight);
    }

    /**
     * @return the rect in the target's GL coordinates, from the pool (recycle it)
     */
    public MultiRect transform(Rect rect) {
        return MultiRect.obtain(rect.left * scaleX, rect.top * scaleY, rect.right * scaleX, rect.bottom * scaleY);
    }
}
