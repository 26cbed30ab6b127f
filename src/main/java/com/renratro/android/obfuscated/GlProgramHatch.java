/*
 * Keeps no state; each of the three setters writes one float uniform of the current program at
 * once.
 */
package com.renratro.android.obfuscated;

import android.opengl.GLES20;

/**
 * Draws the input texture as cross-hatching (see {@link HatchFilterValue}): the default vertex
 * shader with the hatch fragment shader, whose lines lie stride pixels apart. The program must be
 * in use when a setter is called.
 */
public class GlProgramHatch extends GlProgram {

    public GlProgramHatch() {
        super(ShaderIds2.vertex_shader_default, R.raw.fragment_shader_hatch);
    }

    /**
     * @param stride the distance between two hatch lines in pixels
     */
    public void setStride(float stride) {
        GLES20.glUniform1f(getUniform("u_stride"), stride);
    }

    public void setSourceWidth(int width) {
        // The int width goes through glUniform1f, which GL accepts only for a float uniform, so
        // this call and the shader's declared type must stay matched.
        GLES20.glUniform1f(getUniform("u_width"), width);
    }

    public void setSourceHeight(int height) {
        GLES20.glUniform1f(getUniform("u_height"), height);
    }
}
