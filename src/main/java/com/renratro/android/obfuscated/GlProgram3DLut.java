/*
 * Keeps no state on the Java side: each setter writes one uniform at once, so the values stay in
 * the linked program until set again and need not be repeated for every draw.
 */
package com.renratro.android.obfuscated;

import android.opengl.GLES20;

/**
 * Maps the colours of the input texture through a lookup table image (see {@link LutFilterBase}):
 * the default vertex shader with the LUT fragment shader. The program must be in use when a setter
 * is called.
 */
public class GlProgram3DLut extends GlProgram {

    public GlProgram3DLut() {
        super(ShaderIds2.vertex_shader_default, R.raw.fragment_shader_lut);
    }

    /**
     * Binds the lookup table to unit 1 and points the "u_lutTexture" sampler at it.
     */
    public void setLutTexture(GlTexture texture) {
        // The unit number that bindTexture returns is what the sampler receives, so the sampler
        // follows wherever the texture was bound.
        GLES20.glUniform1i(getUniform("u_lutTexture"), texture.bindTexture(1));
    }

    public void setHorizontalTileCount(int count) {
        GLES20.glUniform1i(getUniform("u_horizontalTileCount"), count);
    }

    public void setVerticalTileCount(int count) {
        GLES20.glUniform1i(getUniform("u_verticalTileCount"), count);
    }

    public void setIntensity(float intensity) {
        GLES20.glUniform1f(getUniform("u_intensity"), intensity);
    }

    public void setTextureSize(int size) {
        GLES20.glUniform1i(getUniform("u_textureSize"), size);
    }
}
