/*
 * Owns the vertex data of one quad in two direct float buffers and, when static, one GL array
 * buffer created on the first enable. enable() makes a program current and points its position and
 * texture-coordinate attributes at this data, draw() issues a four-vertex triangle strip, and
 * disable() turns those attributes off for the program enable() remembered. The two draw overloads
 * that take rects only rewrite the buffers, mapping pixel coordinates into clip space, and issue
 * no draw call. bind() and unbind() run the same cycle with the program from setProgram.
 */
package com.renratro.android.obfuscated;

import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * A quad to draw with a program: four x, y vertex positions in triangle-strip order and the
 * texture coordinates that go with them. A static rect keeps its positions in a GL buffer,
 * uploaded once; the others pass them from memory on each draw.
 * <p>
 * Use: enable(program), set the program's inputs, draw(), disable().
 */
public class GlRect extends GlObject {

    private static final int COORDINATES_PER_VERTEX = 2;
    private static final int VERTEX_COUNT = 4;

    private final boolean isStatic;
    private final FloatBuffer vertices;
    private final FloatBuffer textureCoordinates;

    /**
     * 0 means no GL buffer yet; enable creates one and onRelease returns it to 0.
     */
    private int vertexBufferHandle = 0;
    /**
     * The program of the active enable, so disable can turn off its attributes; null outside an
     * enable.
     */
    private GlProgram program;
    private GlProgram drawProgram;

    public GlRect() {
        this(GlShapeDefaults.VERTICES, false);
    }

    public GlRect(float[] vertices, boolean isStatic) {
        this(vertices, GlShapeDefaults.TEXTURE_COORDINATES, isStatic);
    }

    /**
     * @param textureCoordinates the texture coordinates of the four vertices; values past 1 repeat
     *                           a texture that wraps with GL_REPEAT
     */
    public GlRect(float[] vertices, float[] textureCoordinates, boolean isStatic) {
        this.isStatic = isStatic;
        this.vertices = createBuffer(vertices);
        this.textureCoordinates = createBuffer(textureCoordinates);
    }

    /**
     * Sets new vertex positions (four x, y pairs); a static rect uploads them again.
     */
    protected void setVertices(float[] vertices) {
        this.vertices.clear();
        // put advances the position, so it is reset to 0 for GL to read from the first float; an
        // array longer than the buffer made at construction throws BufferOverflowException.
        this.vertices.put(vertices).position(0);
        // Before the GL buffer exists there is nothing to update: the first enable uploads the
        // whole buffer, new values included.
        if (isStatic && vertexBufferHandle != 0) {
            GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, vertexBufferHandle);
            GLES20.glBufferSubData(GLES20.GL_ARRAY_BUFFER, 0, vertices.length * 4, this.vertices);
            GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
        }
    }

    /**
     * Sets new texture coordinates (four u, v pairs, one for each vertex).
     */
    protected void setTextureCoordinates(float[] coordinates) {
        textureCoordinates.clear();
        textureCoordinates.put(coordinates).position(0);
    }

    /**
     * Makes the program current and feeds it this rect's positions ("a_position") and texture
     * coordinates ("a_texCoord").
     */
    public void enable(GlProgram program) {
        this.program = program;
        program.use();

        int positionAttribute = program.getAttribute("a_position");
        GLES20.glEnableVertexAttribArray(positionAttribute);
        if (isStatic) {
            if (vertexBufferHandle == 0) {
                int[] handles = new int[1];
                GLES20.glGenBuffers(1, handles, 0);
                vertexBufferHandle = handles[0];
                GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, vertexBufferHandle);
                GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER, vertices.capacity() * 4, vertices, GLES20.GL_STATIC_DRAW);
            } else {
                GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, vertexBufferHandle);
            }
            // With a buffer bound, the last argument is a byte offset into it rather than a
            // pointer.
            GLES20.glVertexAttribPointer(positionAttribute, COORDINATES_PER_VERTEX, GLES20.GL_FLOAT, false, 0, 0);
            // Unbinding is needed before the texture coordinates below: while an array buffer is
            // bound, their pointer would be taken as an offset into it instead of read from client
            // memory.
            GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
        } else {
            GLES20.glVertexAttribPointer(positionAttribute, COORDINATES_PER_VERTEX, GLES20.GL_FLOAT, false, 0, vertices);
        }

        int textureAttribute = program.getAttribute("a_texCoord");
        GLES20.glEnableVertexAttribArray(textureAttribute);
        GLES20.glVertexAttribPointer(textureAttribute, COORDINATES_PER_VERTEX, GLES20.GL_FLOAT, false, 0, textureCoordinates);
    }

    public void draw() {
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, VERTEX_COUNT);
    }

    public void disable() {
        // Without a preceding enable, or on a second call, nothing happens.
        if (program != null) {
            GLES20.glDisableVertexAttribArray(program.getAttribute("a_position"));
            GLES20.glDisableVertexAttribArray(program.getAttribute("a_texCoord"));
            program = null;
        }
    }

    /**
     * Sets the program that bind() draws with.
     */
    public void setProgram(GlProgram program) {
        drawProgram = program;
    }

    /**
     * Draws the rect with the program set by setProgram; unbind() ends it.
     */
    public void bind() {
        // Needs setProgram first; with no program set, enable calls use() on null and throws
        // NullPointerException.
        enable(drawProgram);
        draw();
    }

    public void unbind() {
        disable();
    }

    /**
     * Places a texture of texWidth x texHeight, turned by rotation degrees, so that the render
     * target shows its region.
     */
    public void draw(MultiRect region, int texWidth, int texHeight, float rotation) {
        // Corners (0, 0), (w, 0), (0, h), (w, h) in texture pixels follow the strip order, then
        // are mapped into the region's clip space.
        setVertices(toTarget(new float[]{0, 0, texWidth, 0, 0, texHeight, texWidth, texHeight}, region));
        double angle = Math.toRadians(rotation);
        // Rounding snaps cosine and sine to -1, 0 or 1, so the rotation acts in quarter turns: 90
        // degrees gives cos 0 and sin 1.
        float cos = (float) Math.round(Math.cos(angle));
        float sin = (float) Math.round(Math.sin(angle));
        float[] coordinates = GlShapeDefaults.TEXTURE_COORDINATES.clone();
        for (int i = 0; i < coordinates.length; i += 2) {
            float u = coordinates[i] - 0.5f;
            float v = coordinates[i + 1] - 0.5f;
            // Turns each coordinate about the centre 0.5, 0.5; at 90 degrees the corner 0, 0 moves
            // to 1, 0.
            coordinates[i] = 0.5f + u * cos - v * sin;
            coordinates[i + 1] = 0.5f + u * sin + v * cos;
        }
        textureCoordinates.clear();
        textureCoordinates.put(coordinates).position(0);
    }

    /**
     * Places the rect, mapped by the transformation, so that the render target shows the region.
     */
    public void draw(MultiRect rect, TransformMatrix transformation, MultiRect region) {
        float[] corners = {rect.left, rect.top, rect.right, rect.top, rect.left, rect.bottom, rect.right, rect.bottom};
        // After mapping, the corners are in the same pixel space as region; the array is changed
        // in place.
        transformation.mapPoints(corners);
        setVertices(toTarget(corners, region));
    }

    private static float[] toTarget(float[] points, MultiRect region) {
        for (int i = 0; i < points.length; i += 2) {
            // Maps region.left..right and top..bottom to -1..1: with left 0 and width 200, x 50
            // becomes -0.5. A region of zero width or height gives infinite or NaN positions.
            points[i] = (points[i] - region.left) / region.width() * 2f - 1f;
            points[i + 1] = (points[i + 1] - region.top) / region.height() * 2f - 1f;
        }
        return points;
    }

    @Override
    protected void onRelease() {
        if (vertexBufferHandle != 0) {
            // The handle is reset, so a later static enable creates and uploads a new buffer.
            GLES20.glDeleteBuffers(1, new int[]{vertexBufferHandle}, 0);
            vertexBufferHandle = 0;
        }
    }

    private static FloatBuffer createBuffer(float[] data) {
        // glVertexAttribPointer reads a direct buffer in native byte order; four bytes per float.
        FloatBuffer buffer = ByteBuffer.allocateDirect(data.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        buffer.put(data).position(0);
        return buffer;
    }
}
