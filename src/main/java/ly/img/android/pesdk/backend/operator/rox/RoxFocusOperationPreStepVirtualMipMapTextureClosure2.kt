/*
 * Factory function that returns a fresh GlVirtualMipMapTexture each time it is invoked.
 */
package ly.img.android.pesdk.backend.operator.rox

import ly.img.android.opengl.textures.GlVirtualMipMapTexture

object RoxFocusOperationPreStepVirtualMipMapTextureClosure2 : () -> GlVirtualMipMapTexture {
  override fun invoke() = GlVirtualMipMapTexture()
}
