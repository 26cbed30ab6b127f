/*
 * A GlProgram bound to a fixed pair of shaders. Each setter looks up a uniform by name through
 * getUniform and writes it with glUniform, which goes to whichever program is in use.
 */
package com.renratro.android.obfuscated;

import android.opengl.GLES20;

/**
 * Lays a gradient from a start to an end colour over the input texture, turned by an angle value
 * of -1 to 1: the default vertex shader with the gradient fragment shader. The program must be in
 * use when a setter is called.
 */
public class GradientProgram extends GlProgram {

    public GradientProgram() {
        super(ShaderIds.vertex_shader_default, R.raw.fragment_shader_gradient);
    }

    public void setAngle(float angle) {
        // The value goes to u_angle as given; nothing here clamps it to -1 to 1.
        GLES20.glUniform1f(getUniform("u_angle"), angle);
    }

    public void setStartColor(float red, float green, float blue, float alpha) {
        // The names passed to getUniform have to match the uniforms declared in the gradient
        // fragment shader.
        GLES20.glUniform4f(getUniform("u_startColor"), red, green, blue, alpha);
    }

    public void setEndColor(float red, float green, float blue, float alpha) {
        GLES20.glUniform4f(getUniform("u_endColor"), red, green, blue, alpha);
    }
}
