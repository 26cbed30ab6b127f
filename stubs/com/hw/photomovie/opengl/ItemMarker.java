package com.hw.photomovie.opengl;

/**
 * Stand-in for a part of PhotoMovie (com.hw.photomovie), which no registry serves here: the GL
 * canvas a copied renderer in com.renratro.android.obfuscated draws its frames with. The drawing
 * belongs to the library, so it has only the members the renderer calls.
 */
public interface ItemMarker {

    /**
     * Makes the canvas's GL state current before a filter draws with it.
     */
    void bind();

    void unbind();

    /**
     * Draws the framebuffer's texture into the rectangle at x, y of the given size.
     */
    void draw(GlFrameBuffer frameBuffer, int x, int y, int width, int height);

    /**
     * Drops what the canvas keeps between frames.
     */
    void reset();
}
