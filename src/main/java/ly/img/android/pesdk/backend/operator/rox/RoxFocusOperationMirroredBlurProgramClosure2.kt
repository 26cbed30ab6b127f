/*
 * Factory function that creates a new GlProgramMirroredBlur on every call.
 */
package ly.img.android.pesdk.backend.operator.rox

import com.renratro.android.obfuscated.GlProgramMirroredBlur

object RoxFocusOperationMirroredBlurProgramClosure2 : () -> GlProgramMirroredBlur {
  override fun invoke() = GlProgramMirroredBlur()
}
