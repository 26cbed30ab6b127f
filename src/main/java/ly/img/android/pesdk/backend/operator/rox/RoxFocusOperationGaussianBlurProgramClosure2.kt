/*
 * Factory function that creates a new GlProgramGaussianBlur on every call.
 */
package ly.img.android.pesdk.backend.operator.rox

import com.renratro.android.obfuscated.GlProgramGaussianBlur

object RoxFocusOperationGaussianBlurProgramClosure2 : () -> GlProgramGaussianBlur {
  override fun invoke() = GlProgramGaussianBlur()
}
