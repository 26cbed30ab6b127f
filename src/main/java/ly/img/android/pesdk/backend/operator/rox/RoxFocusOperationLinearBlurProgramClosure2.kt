/*
 * Factory function that creates a new GlProgramLinearBlur on every call.
 */
package ly.img.android.pesdk.backend.operator.rox

import com.renratro.android.obfuscated.GlProgramLinearBlur

object RoxFocusOperationLinearBlurProgramClosure2 : () -> GlProgramLinearBlur {
  override fun invoke() = GlProgramLinearBlur()
}
