/*
 * Six tone setters each write one float uniform at once, while setColorMatrix converts an Android
 * ColorMatrix into the matrix and offset uniforms the shader reads. Two scratch arrays are reused
 * across calls, so the conversion allocates nothing, and each call overwrites all 16 matrix and 4
 * offset slots.
 */
package com.renratro.android.obfuscated;

import android.graphics.ColorMatrix;
import android.opengl.GLES20;

/**
 * Applies the colour adjustments in one pass: the default vertex shader with the adjust fragment
 * shader, which takes the tone values and a colour matrix for brightness, contrast, saturation and
 * exposure.
 */
public class GlProgramAdjust extends GlProgram {

    /**
     * Column-major scratch copy of the first four columns of the colour matrix, overwritten on
     * every setColorMatrix.
     */
    private final float[] matrix = new float[16];
    private final float[] offset = new float[4];

    public GlProgramAdjust() {
        super(ShaderIds2.vertex_shader_default, ShaderIds2.fragment_shader_adjust);
    }

    public void setBlacks(float blacks) {
        GLES20.glUniform1f(getUniform("u_blacks"), blacks);
    }

    public void setWhites(float whites) {
        GLES20.glUniform1f(getUniform("u_whites"), whites);
    }

    public void setTemperature(float temperature) {
        GLES20.glUniform1f(getUniform("u_temperature"), temperature);
    }

    public void setGamma(float gamma) {
        GLES20.glUniform1f(getUniform("u_gamma"), gamma);
    }

    public void setShadow(float shadow) {
        GLES20.glUniform1f(getUniform("u_shadow"), shadow);
    }

    public void setHighlight(float highlight) {
        GLES20.glUniform1f(getUniform("u_highlight"), highlight);
    }

    /**
     * Splits the 4x5 colour matrix into a 4x4 matrix (column-major, as GL expects) and the offset
     * column; the offsets are in 0..255 and are scaled to the shader's 0..1 range.
     */
    public void setColorMatrix(ColorMatrix colorMatrix) {
        float[] m = colorMatrix.getArray();
        for (int row = 0; row < 4; row++) {
            for (int column = 0; column < 4; column++) {
                // Copying transposes: row 1, column 0 (array index 5) lands at matrix index 1, the
                // second entry of the first GL column.
                matrix[column * 4 + row] = m[row * 5 + column];
            }
            // The fifth column is the additive term; a red offset of 255 at index 4 becomes 1.0,
            // and -51 becomes -0.2.
            offset[row] = m[row * 5 + 4] / 255f;
        }
        GLES20.glUniformMatrix4fv(getUniform("u_colorMatrix"), 1, false, matrix, 0);
        GLES20.glUniform4fv(getUniform("u_colorOffset"), 1, offset, 0);
    }
}
