package com.rd.animation.data.type;

import com.rd.animation.data.Value;

/**
 * Stand-in for PageIndicatorView's FillAnimationValue (com.rd), which no registry serves here: the
 * color, radius and stroke of the dot being selected and, as the reverse values, of the dot being
 * left.
 */
public class FillAnimationValue implements Value {

    /**
     * Public here; the real class uses setters and gets colors from ColorAnimationValue.
     */
    public int color;
    public int colorReverse;
    public int radius;
    public int radiusReverse;
    public int stroke;
    public int strokeReverse;

    public int getColor() {
        return color;
    }

    public int getColorReverse() {
        return colorReverse;
    }

    public int getRadius() {
        return radius;
    }

    public int getRadiusReverse() {
        return radiusReverse;
    }

    public int getStroke() {
        return stroke;
    }

    public int getStrokeReverse() {
        return strokeReverse;
    }
}
