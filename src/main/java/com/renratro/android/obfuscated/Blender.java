/*
 * Uses the default shader pair and decides on each use whether GL blending is on: ignoreAlpha,
 * true by default, turns blending off so texels replace the target; otherwise source-over blending
 * weighs them by their alpha.
 */
package com.renratro.android.obfuscated;

import android.opengl.GLES20;

/**
 * Draws a texture onto a shape over what the render target already holds: with the default
 * shaders, blended by the texture's alpha, or written over it when alpha is ignored.
 */
public class Blender extends GlProgram {

    private boolean ignoreAlpha = true;
    private int textureId = 0;
    private GlTexture texture;

    public Blender() {
        super(ShaderIds.vertex_shader_default, ShaderIds.fragment_shader_default);
    }

    public boolean getIgnoreAlpha() {
        return ignoreAlpha;
    }

    public void setIgnoreAlpha(boolean ignoreAlpha) {
        this.ignoreAlpha = ignoreAlpha;
    }

    /**
     * @return the GL name of the texture drawn in this pass
     */
    public int getTextureId() {
        return textureId;
    }

    public void setTextureId(int textureId) {
        this.textureId = textureId;
    }

    public GlTexture getTexture() {
        return texture;
    }

    public void setTexture(GlTexture texture) {
        this.texture = texture;
    }

    /**
     * Makes the program current with its texture as input.
     */
    @Override
    public void use() {
        super.use();
        if (ignoreAlpha) {
            // Blending is global GL state, so it is set on every use rather than left to whatever
            // the previous program set.
            GLES20.glDisable(GLES20.GL_BLEND);
        } else {
            GLES20.glEnable(GLES20.GL_BLEND);
            GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
        }
        // Without a texture, the program's current input is left as it is; use never binds
        // textureId, which is only stored here.
        if (texture != null) {
            setInputTexture(texture);
        }
    }
}
