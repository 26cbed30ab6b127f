package com.hw.photomovie.opengl;

import android.graphics.Rect;
import android.graphics.RectF;

/**
 * Stand-in for PhotoMovie's GLESCanvas (com.hw.photomovie), which no registry serves here. It has
 * only the members the copied transitions and segments in com.renratro.android.obfuscated call:
 * saving and restoring the drawing state, the alpha that later drawing uses, the canvas's size and
 * drawing part of a photo into a rectangle.
 */
public interface GLESCanvas {

    void save();

    void restore();

    void setAlpha(float alpha);

    int getWidth();

    int getHeight();

    /**
     * Draws the part source of the photo into destination.
     */
    void draw(BitmapHolder bitmap, Rect source, RectF destination);
}
