/*
 * Repacks an interleaved shape of 16 floats into the separate position and texture-coordinate
 * arrays GlRect keeps, using part() with offset 0 or 2. useShape and end only forward to
 * GlRect.enable and disable.
 */
package com.renratro.android.obfuscated;

/**
 * A quad given as one shape: x, y, u, v for each of its four vertices in triangle-strip order,
 * the vertex position and the texture coordinate drawn there.
 * <p>
 * Use: useShape(program), set the program's inputs, draw the triangle strip, end().
 */
public class GlProgramQuad extends GlRect {

    /**
     * The whole render target showing the whole texture.
     */
    public static final float[] DEFAULT_QUAD_SHAPE = {
            -1f, -1f, 0f, 0f,
            1f, -1f, 1f, 0f,
            -1f, 1f, 0f, 1f,
            1f, 1f, 1f, 1f
    };

    /**
     * The vertex positions of {@link #DEFAULT_QUAD_SHAPE}.
     */
    public static final float[] DEFAULT_VERTEX_COORDS = GlShapeDefaults.VERTICES;

    public GlProgramQuad(float[] shape, boolean isStatic) {
        // The superclass gets the positions with its default texture coordinates, which the next
        // line replaces at once.
        super(part(shape, 0), isStatic);
        setTextureCoordinates(part(shape, 2));
    }

    /**
     * Sets a new shape of x, y, u, v per vertex.
     */
    public void setVertexCoords(float[] shape) {
        setCoords(part(shape, 0), part(shape, 2));
    }

    /**
     * Sets the vertex positions and the texture coordinates, as four pairs each.
     */
    public void setCoords(float[] vertexCoords, float[] textureCoords) {
        setVertices(vertexCoords);
        setTextureCoordinates(textureCoords);
    }

    /**
     * Makes the program current and feeds it this quad.
     */
    public void useShape(GlProgram program) {
        enable(program);
    }

    /**
     * Ends the draw that useShape started.
     */
    public void end() {
        disable();
    }

    /**
     * @return the pair at offset of each vertex's four values (0 for x, y; 2 for u, v)
     */
    private static float[] part(float[] shape, int offset) {
        // The shape must hold at least 16 floats or the loop throws
        // ArrayIndexOutOfBoundsException; extra values are ignored, and the result is a new array.
        float[] pairs = new float[8];
        for (int vertex = 0; vertex < 4; vertex++) {
            // Vertex 1 of the default shape, {1, -1, 1, 0}, gives x, y 1, -1 at pairs 2 and 3 with
            // offset 0, and u, v 1, 0 with offset 2.
            pairs[vertex * 2] = shape[vertex * 4 + offset];
            pairs[vertex * 2 + 1] = shape[vertex * 4 + offset + 1];
        }
        return pairs;
    }
}
