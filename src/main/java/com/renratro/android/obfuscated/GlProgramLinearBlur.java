/*
 * Adds the blur's two end points to the inherited mip-map blur setup; both write vec2 uniforms at
 * once and, unlike the radius the base class holds, keep no Java-side copy.
 */
package com.renratro.android.obfuscated;

import android.opengl.GLES20;

/**
 * The linear blur of the focus tool: the default vertex shader with the linear blur fragment shader,
 * which samples the levels of the source mip map.
 */
public class GlProgramLinearBlur extends GlProgramMipMapBlur {

    public GlProgramLinearBlur() {
        super(ShaderIds.vertex_shader_default, R.raw.fragment_shader_linear_blur);
    }

    public void setFirstPoint(float x, float y) {
        GLES20.glUniform2f(getUniform("u_startPosition"), x, y);
    }

    public void setSecondPoint(float x, float y) {
        GLES20.glUniform2f(getUniform("u_endPosition"), x, y);
    }
}
