package com.hw.photomovie.opengl;

/**
 * Stand-in for PhotoMovie's GLESCanvas (com.hw.photomovie), which no registry serves here. It has
 * only the members the copied transitions in com.renratro.android.obfuscated call: saving and
 * restoring the drawing state and the alpha that later drawing uses.
 */
public interface GLESCanvas {

    void save();

    void restore();

    void setAlpha(float alpha);
}
