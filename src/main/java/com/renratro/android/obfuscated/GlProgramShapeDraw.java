/*
 * The only state is the mirrored flag, held in a field and uploaded inside use(), so a change
 * applies from the next time the program is made current.
 */
package com.renratro.android.obfuscated;

import android.opengl.GLES20;

/**
 * Draws a texture onto a shape as it is: the default vertex and fragment shaders, with the
 * texture in the "u_image" sampler.
 */
public class GlProgramShapeDraw extends GlProgram {

    /**
     * Off by default, so textures draw unmirrored unless set.
     */
    private boolean mirrored = false;

    public GlProgramShapeDraw() {
        super(ShaderIds.vertex_shader_default, ShaderIds.fragment_shader_default);
    }

    /**
     * Sets whether the texture is drawn mirrored ("u_mirrored"), as a camera's frames are.
     */
    public void setMirrored(boolean mirrored) {
        this.mirrored = mirrored;
    }

    @Override
    public void use() {
        super.use();
        GLES20.glUniform1i(getUniform("u_mirrored"), mirrored ? 1 : 0);
    }
}
