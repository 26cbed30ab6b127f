/*
 * Factory function that returns a new GlFrameBufferTexture with linear filtering on every call.
 */
package ly.img.android.pesdk.backend.operator.rox

import android.opengl.GLES20

import ly.img.android.opengl.textures.GlFrameBufferTexture

object RoxFocusOperationFrameBufferTextureClosure2 : () -> GlFrameBufferTexture {
  override fun invoke() = GlFrameBufferTexture().apply {
    setFilter(GLES20.GL_LINEAR)
  }
}
