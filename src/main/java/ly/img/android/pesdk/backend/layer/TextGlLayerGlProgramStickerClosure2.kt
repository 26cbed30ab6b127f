/*
 * Factory function object returning a newly constructed GlProgramSticker each time it is invoked.
 */
package ly.img.android.pesdk.backend.layer

import com.renratro.android.obfuscated.GlProgramSticker

object TextGlLayerGlProgramStickerClosure2 : () -> GlProgramSticker {
    override fun invoke(): GlProgramSticker = GlProgramSticker()
}
