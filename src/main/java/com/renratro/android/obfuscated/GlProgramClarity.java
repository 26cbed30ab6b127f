/*
 * Three uniform setters feed the clarity shader: the texel size sets how far its neighbourhood
 * reaches in texture space, the strength scales the effect, and setColorMatrix repacks an Android
 * ColorMatrix into a GL 4x4 matrix plus an offset vector. The two scratch arrays are reused on
 * every call.
 */
package com.renratro.android.obfuscated;

import android.graphics.ColorMatrix;
import android.opengl.GLES20;

/**
 * Local contrast ("clarity"): the default vertex shader with the clarity fragment shader, which
 * compares each pixel with its neighbourhood and then applies a colour matrix.
 */
public class GlProgramClarity extends GlProgram {

    private final float[] matrix = new float[16];
    private final float[] offset = new float[4];

    public GlProgramClarity() {
        super(ShaderIds2.vertex_shader_default, ShaderIds2.fragment_shader_clarity);
    }

    /**
     * @param x one pixel in texture coordinates across (1 / width)
     * @param y one pixel in texture coordinates down (1 / height)
     */
    public void setTexelSize(float x, float y) {
        // For a 2000x1000 source pass 0.0005 and 0.001; a value of 1 would be a whole texture
        // width.
        GLES20.glUniform2f(getUniform("u_texelSize"), x, y);
    }

    /**
     * @param clarity the strength, 0 for none
     */
    public void setClarity(float clarity) {
        GLES20.glUniform1f(getUniform("u_clarity"), clarity);
    }

    /**
     * Passes the 4x5 colour matrix as a 4x4 matrix (column major, for GLSL) and an offset, with
     * the offset scaled from 0..255 to 0..1.
     */
    public void setColorMatrix(ColorMatrix colorMatrix) {
        float[] values = colorMatrix.getArray();
        for (int row = 0; row < 4; row++) {
            for (int column = 0; column < 4; column++) {
                // Reading row*5+column walks Android's row-major 4x5 layout and writing
                // column*4+row stores the transpose, which is why the upload passes false for
                // transpose.
                matrix[column * 4 + row] = values[row * 5 + column];
            }
            // An offset of 128 in the fifth column becomes about 0.502.
            offset[row] = values[row * 5 + 4] / 255f;
        }
        GLES20.glUniformMatrix4fv(getUniform("u_colorMatrix"), 1, false, matrix, 0);
        GLES20.glUniform4fv(getUniform("u_colorOffset"), 1, offset, 0);
    }
}
