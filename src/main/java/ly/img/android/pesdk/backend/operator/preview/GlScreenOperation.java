/*
 * Base for screen steps that either draw straight to the bound target or into an offscreen
 * framebuffer kept at the operation's size. renderDirect stores which path to take and then passes
 * the texture to the inherited process. Subclasses implement renderScreen and get a target texture
 * only on the offscreen path.
 */
package ly.img.android.pesdk.backend.operator.preview;

import android.opengl.GLES20;

import androidx.annotation.Nullable;

import com.renratro.android.obfuscated.GlOperation;
import com.renratro.android.obfuscated.GlTexture;

import ly.img.android.opengl.textures.GlFrameBufferTexture;

public abstract class GlScreenOperation extends GlOperation {

    public GlFrameBufferTexture screenTexture;
    /**
     * Read by render on every call; within this class it is set only through renderDirect.
     */
    public boolean directRender;

    @Override
    public final @Nullable GlTexture render(GlTexture texture) {
        if (directRender) return renderScreen(texture, false, null);
        else {
            // The framebuffer texture is created on the first non-direct render and reused afterwards,
            // at the operation's current size.
            if (screenTexture == null) {
                screenTexture = new GlFrameBufferTexture(width, height);
                screenTexture.setFilterAndWrap(GLES20.GL_NEAREST, GLES20.GL_LINEAR, GLES20.GL_CLAMP_TO_EDGE);
            } else {
                // Resized on every offscreen call, so a size change takes effect before the
                // subclass draws.
                screenTexture.changeSize(width, height);
            }
        }


        return renderScreen(texture, true, screenTexture);
    }

    public GlTexture renderDirect(GlTexture texture, boolean directRender) {
        this.directRender = directRender;
        return super.process(texture);
    }


    /**
     * With render false, screenTexture is null and the subclass draws into the bound framebuffer.
     */
    public abstract @Nullable GlTexture renderScreen(
            GlTexture texture,
            boolean render,
            GlFrameBufferTexture screenTexture
    );
}
