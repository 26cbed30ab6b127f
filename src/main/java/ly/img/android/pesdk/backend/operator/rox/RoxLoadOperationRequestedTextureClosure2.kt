/*
 * Every invocation builds a new framebuffer texture with linear filtering, and the singleton
 * itself keeps no state.
 */
package ly.img.android.pesdk.backend.operator.rox

import android.opengl.GLES20

import ly.img.android.opengl.textures.GlFrameBufferTexture

object RoxLoadOperationRequestedTextureClosure2 : () -> GlFrameBufferTexture {
  override fun invoke(): GlFrameBufferTexture {
    return GlFrameBufferTexture().apply {
      setFilter(GLES20.GL_LINEAR)
    }
  }
}
