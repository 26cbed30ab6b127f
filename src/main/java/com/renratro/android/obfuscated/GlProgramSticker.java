/*
 * Combines one flag applied at use() with setters that write uniforms at once: the
 * premultiplied-alpha flag waits in a field until the program is made current, while the colour
 * matrix, background colour, region aspect and crop rect need the program already current. The
 * colour matrix is repacked through two reused scratch arrays.
 */
package com.renratro.android.obfuscated;

import android.graphics.ColorMatrix;
import android.opengl.GLES20;

/**
 * Draws a sticker or text texture onto its layer rect: the layer vertex shader with the sticker
 * fragment shader.
 */
public class GlProgramSticker extends GlProgram {

    private final float[] matrix = new float[16];
    private final float[] offset = new float[4];
    private boolean premultipliedAlpha = false;

    public GlProgramSticker() {
        super(ShaderIds.vertex_shader_layer, ShaderIds.fragment_shader_sticker);
    }

    /**
     * Sets whether the texture's colours are premultiplied with their alpha (as a canvas draws
     * them); it takes effect each time the program is made current.
     */
    public void setPremultipliedAlpha(boolean premultipliedAlpha) {
        this.premultipliedAlpha = premultipliedAlpha;
    }

    @Override
    public void use() {
        super.use();
        // Sent on every use(), so a flag changed after use() reaches the shader only on the next
        // one.
        GLES20.glUniform1i(getUniform("u_premultiplied"), premultipliedAlpha ? 1 : 0);
    }

    /**
     * Splits the 4x5 colour matrix into a 4x4 matrix (column-major, as GL expects) and the offset
     * column; the offsets are in 0..255 and are scaled to the shader's 0..1 range.
     */
    public void setColorMatrix(ColorMatrix colorMatrix) {
        float[] m = colorMatrix.getArray();
        for (int row = 0; row < 4; row++) {
            for (int column = 0; column < 4; column++) {
                // Reading row*5+column and writing column*4+row transposes; the alpha scale at row
                // 3, column 3 (index 18) ends up at matrix index 15.
                matrix[column * 4 + row] = m[row * 5 + column];
            }
            // The alpha offset sits at index 19; 255 there becomes 1.0.
            offset[row] = m[row * 5 + 4] / 255f;
        }
        GLES20.glUniformMatrix4fv(getUniform("u_colorMatrix"), 1, false, matrix, 0);
        GLES20.glUniform4fv(getUniform("u_colorOffset"), 1, offset, 0);
    }

    /**
     * @param rgba the colour shown outside the crop, red, green, blue and alpha in 0..1
     */
    public void setBackgroundColor(float[] rgba) {
        // Four floats are read from index 0 of rgba.
        GLES20.glUniform4fv(getUniform("u_backgroundColor"), 1, rgba, 0);
    }

    /**
     * @param aspect the width to height ratio of the region drawn into
     */
    public void setRegionAspect(float aspect) {
        GLES20.glUniform1f(getUniform("u_regionAspect"), aspect);
    }

    /**
     * Sets the crop, as fractions of the region drawn into: its centre and its size.
     */
    public void setCropRect(float centerX, float centerY, float width, float height) {
        GLES20.glUniform4f(getUniform("u_cropRect"), centerX, centerY, width, height);
    }
}
