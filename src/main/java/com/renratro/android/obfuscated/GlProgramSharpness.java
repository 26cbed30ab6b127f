/*
 * Two setters, each writing one uniform of the current program at once; no value is kept in Java.
 */
package com.renratro.android.obfuscated;

import android.opengl.GLES20;

/**
 * Sharpens a texture: the default vertex shader with the sharpness fragment shader, which
 * compares each pixel with its direct neighbours one step away.
 */
public class GlProgramSharpness extends GlProgram {

    public GlProgramSharpness() {
        super(ShaderIds2.vertex_shader_default, ShaderIds2.fragment_shader_sharpness);
    }

    /**
     * @param x one pixel in texture coordinates across (1 / width)
     * @param y one pixel in texture coordinates down (1 / height)
     */
    public void setStep(float x, float y) {
        // For a 1920x1080 texture pass about 0.00052 and 0.00093.
        GLES20.glUniform2f(getUniform("u_step"), x, y);
    }

    /**
     * @param sharpness the strength, 0 for none
     */
    public void setSharpness(float sharpness) {
        GLES20.glUniform1f(getUniform("u_sharpness"), sharpness);
    }
}
