package com.hw.photomovie.filter;

import com.hw.photomovie.opengl.GlFrameBuffer;
import com.hw.photomovie.segment.LayerCollection;

/**
 * Stand-in for a part of PhotoMovie (com.hw.photomovie), which no registry serves here: a filter
 * that a copied renderer in com.renratro.android.obfuscated runs over each frame. The filtering is
 * GL drawing, which belongs to the library, so it has only the members the renderer calls.
 */
public interface ResourceHandle {

    /**
     * Draws the frame held in input, filtered, into output.
     */
    void apply(LayerCollection<?> groups, int frame, GlFrameBuffer input, GlFrameBuffer output);

    void release();
}
