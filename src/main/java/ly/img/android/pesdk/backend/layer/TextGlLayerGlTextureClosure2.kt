package ly.img.android.pesdk.backend.layer

import com.renratro.android.obfuscated.GlTexture
import com.renratro.android.obfuscated.setFilter

/**
 * Each invocation creates a separate texture, with linear filtering set before it is returned.
 */
object TextGlLayerGlTextureClosure2 : () -> GlTexture {
    override fun invoke(): GlTexture {
        val texture = GlTexture()
        // 9729 is GL_LINEAR
        texture.setFilter(9729)
        return texture
    }
}
