/*
 * Factory function that creates a new GlProgramRadialBlur on every call.
 */
package ly.img.android.pesdk.backend.operator.rox

import com.renratro.android.obfuscated.GlProgramRadialBlur

object RoxFocusOperationRadialBlurProgramClosure2 : () -> GlProgramRadialBlur {
  override fun invoke() = GlProgramRadialBlur()
}
