package com.rd.animation.data.type;

import com.rd.animation.data.Value;

/**
 * Stand-in for PageIndicatorView's SlideAnimationValue (com.rd), which no registry serves here: the
 * coordinate the selected dot has slid to.
 */
public class SlideAnimationValue implements Value {

    public int coordinate;

    public int getCoordinate() {
        return coordinate;
    }
}
