/*
 * Factory function object that creates a new GlLayerRect on every call.
 */
package ly.img.android.pesdk.backend.layer

import com.renratro.android.obfuscated.GlLayerRect

object TextGlLayerGlLayerRectClosure2 : () -> GlLayerRect {
    override fun invoke(): GlLayerRect = GlLayerRect()
}
