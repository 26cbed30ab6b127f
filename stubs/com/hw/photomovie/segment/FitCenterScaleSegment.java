package com.hw.photomovie.segment;

import com.hw.photomovie.opengl.GLESCanvas;

/**
 * Stand-in for PhotoMovie's FitCenterScaleSegment (com.hw.photomovie), which no registry serves
 * here. It has only the members the copied transitions in com.renratro.android.obfuscated call; the
 * drawing itself belongs to the library, so both are left to a subclass.
 */
public abstract class FitCenterScaleSegment {

    /**
     * Draws the photo fitted into the segment's bounds and scaled by scale around its center.
     */
    public abstract void drawContent(GLESCanvas canvas, float scale);

    /**
     * Draws what lies behind the photo.
     */
    public abstract void drawBackground(GLESCanvas canvas);
}
