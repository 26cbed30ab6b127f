/*
 * Each setter looks up a uniform by name and sets it as a float on the current program, so the int
 * radius and size arrive in the shader as floats.
 */
package com.renratro.android.obfuscated;

import android.opengl.GLES20;

/**
 * Blurs the input texture by a radius in pixels: the default vertex shader with the blur fragment
 * shader. The program must be in use when a setter is called.
 */
public class BlurProgram extends GlProgram {

    public BlurProgram() {
        super(ShaderIds.vertex_shader_default, R.raw.fragment_shader_blur);
    }

    public void setRadius(int radius) {
        GLES20.glUniform1f(getUniform("u_radius"), radius);
    }

    public void setWidth(int width) {
        GLES20.glUniform1f(getUniform("u_width"), width);
    }

    public void setHeight(int height) {
        GLES20.glUniform1f(getUniform("u_height"), height);
    }
}
