/*
 * Extends the mip-map blur with an inner radius and a feather, kept in fields for their getters as
 * well as uploaded, and two end points written straight to vec2 uniforms.
 */
package com.renratro.android.obfuscated;

import android.opengl.GLES20;

/**
 * The mirrored blur of the focus tool: the default vertex shader with the mirrored blur fragment shader,
 * which samples the levels of the source mip map.
 */
public class GlProgramMirroredBlur extends GlProgramMipMapBlur {

    public GlProgramMirroredBlur() {
        super(ShaderIds.vertex_shader_default, R.raw.fragment_shader_mirrored_blur);
    }

    private float innerRadius;
    private float feather;

    public float getInnerRadius() {
        return innerRadius;
    }

    public void setInnerRadius(float innerRadius) {
        this.innerRadius = innerRadius;
        // Each setter here writes to whichever program is current, so call it after making this
        // program current and before drawing.
        GLES20.glUniform1f(getUniform("u_innerRadius"), innerRadius);
    }

    public float getFeather() {
        return feather;
    }

    public void setFeather(float feather) {
        this.feather = feather;
        GLES20.glUniform1f(getUniform("u_feather"), feather);
    }

    public void setFirstPoint(float x, float y) {
        GLES20.glUniform2f(getUniform("u_startPosition"), x, y);
    }

    public void setSecondPoint(float x, float y) {
        GLES20.glUniform2f(getUniform("u_endPosition"), x, y);
    }
}
