/*
 * Two fixed arrays that describe a full-target quad and the texture coordinates paired with it,
 * index by index.
 */
package com.renratro.android.obfuscated;

/**
 * The shape that fills the whole render target: a quad from (-1, -1) to (1, 1) in GL
 * coordinates, as four x, y pairs in triangle-strip order.
 */
public final class GlShapeDefaults {

    /**
     * The vertices run bottom-left, bottom-right, top-left, top-right. Drawn as GL_TRIANGLE_STRIP
     * with 4 vertices, this order gives two triangles that share the diagonal.
     */
    public static final float[] VERTICES = {
            -1f, -1f,
            1f, -1f,
            -1f, 1f,
            1f, 1f
    };

    /**
     * The texture coordinates that map the whole texture onto {@link #VERTICES}.
     */
    public static final float[] TEXTURE_COORDINATES = {
            0f, 0f,
            1f, 0f,
            0f, 1f,
            1f, 1f
    };

    private GlShapeDefaults() {
    }
}
