/*
 * Adds the radial blur's angle, feather and centre to the inherited mip-map blur setup; angle and
 * feather are stored for their getters and uploaded at once, while the centre is only uploaded.
 */
package com.renratro.android.obfuscated;

import android.opengl.GLES20;

/**
 * The radial blur of the focus tool: the default vertex shader with the radial blur fragment shader,
 * which samples the levels of the source mip map.
 */
public class GlProgramRadialBlur extends GlProgramMipMapBlur {

    public GlProgramRadialBlur() {
        super(ShaderIds.vertex_shader_default, R.raw.fragment_shader_radial_blur);
    }

    private float angle;
    private float feather;

    public float getAngle() {
        return angle;
    }

    public void setAngle(float angle) {
        this.angle = angle;
        // Goes to the program current at the time of the call, so make this program current first.
        GLES20.glUniform1f(getUniform("u_angle"), angle);
    }

    public float getFeather() {
        return feather;
    }

    public void setFeather(float feather) {
        this.feather = feather;
        GLES20.glUniform1f(getUniform("u_feather"), feather);
    }

    public void setCenter(float x, float y) {
        GLES20.glUniform2f(getUniform("u_center"), x, y);
    }
}
