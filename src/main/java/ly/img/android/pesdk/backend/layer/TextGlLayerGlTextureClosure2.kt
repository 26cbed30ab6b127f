/*
 * Factory function object that creates a fresh one-by-one canvas texture with linear filtering on
 * each call.
 */
package ly.img.android.pesdk.backend.layer

import com.renratro.android.obfuscated.GlCanvasTexture

object TextGlLayerGlTextureClosure2 : () -> GlCanvasTexture {
    override fun invoke(): GlCanvasTexture {
        val texture = GlCanvasTexture(1, 1)
        // 9729 is GL_LINEAR
        texture.setFilter(9729)
        return texture
    }
}
