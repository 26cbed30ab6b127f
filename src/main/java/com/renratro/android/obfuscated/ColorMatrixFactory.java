/*
 * Builds ColorMatrix objects for saturation, contrast, brightness, exposure and opacity. Each
 * takes 0 as its neutral value, so an untouched slider yields an identity matrix.
 */
package com.renratro.android.obfuscated;

import android.graphics.ColorMatrix;

/**
 * Colour matrices of the basic adjustments. Each value is 0 for "no change"; the matrices work on
 * colour channels from 0 to 255, as {@link ColorMatrix} does.
 */
public final class ColorMatrixFactory {

    private ColorMatrixFactory() {
    }

    /**
     * @param saturation -1 for grey, 0 for unchanged, above 0 for stronger colours
     */
    public static ColorMatrix createSaturationMatrix(float saturation) {
        ColorMatrix matrix = new ColorMatrix();
        // ColorMatrix takes 1 as unchanged, so -1 maps to 0 (grey) and 0.5 maps to 1.5.
        matrix.setSaturation(1f + saturation);
        return matrix;
    }

    /**
     * Scales the channels around their middle (127.5).
     *
     * @param contrast -1 for flat grey, 0 for unchanged, 1 for twice the contrast
     */
    public static ColorMatrix createContrastMatrix(float contrast) {
        float scale = 1f + contrast;
        // The offset keeps 127.5 fixed. Contrast 0.5 gives scale 1.5 and translate -63.75, so
        // 127.5 stays 127.5, while 255 becomes 318.75, past the channel range.
        float translate = (1f - scale) * 127.5f;
        return new ColorMatrix(new float[]{
                scale, 0, 0, 0, translate,
                0, scale, 0, 0, translate,
                0, 0, scale, 0, translate,
                0, 0, 0, 1, 0
        });
    }

    /**
     * Adds the same amount to every channel.
     *
     * @param brightness -1 for black, 0 for unchanged, 1 for white
     */
    public static ColorMatrix createBrightnessMatrix(float brightness) {
        // Brightness 0.2 adds 51 to red, green and blue; the alpha row is left as it is.
        float translate = brightness * 255f;
        return new ColorMatrix(new float[]{
                1, 0, 0, 0, translate,
                0, 1, 0, 0, translate,
                0, 0, 1, 0, translate,
                0, 0, 0, 1, 0
        });
    }

    /**
     * Multiplies the channels as if the exposure changed by that many stops.
     *
     * @param exposure stops, 0 for unchanged, 1 for twice the light
     */
    public static ColorMatrix createExposureMatrix(float exposure) {
        // Stops are powers of two: exposure 1 gives 2, -1 gives 0.5, and 0 gives 1.
        float scale = (float) Math.pow(2, exposure);
        ColorMatrix matrix = new ColorMatrix();
        matrix.setScale(scale, scale, scale, 1f);
        return matrix;
    }

    /**
     * Scales the alpha channel.
     *
     * @param opacity 0 for invisible, 1 for unchanged
     */
    public static ColorMatrix createOpacityMatrix(float opacity) {
        ColorMatrix matrix = new ColorMatrix();
        // Only alpha is scaled: opacity 0.5 halves alpha and leaves the colours as they are.
        matrix.setScale(1f, 1f, 1f, opacity);
        return matrix;
    }
}
