/*
 * Renders into a GL texture through a frame buffer that has the texture as its colour attachment.
 * The frame buffer and the texture storage are both created lazily in bind(). Storage is allocated
 * again whenever the texture size differs from the allocated size. bind() saves the viewport in
 * effect before and unbind() restores it, so every drawing or reading method runs between these
 * two calls. copyFrom, readBitmap and readPixels each wrap their work in that pair, and onRelease
 * resets the state so the next bind starts from scratch.
 */
package ly.img.android.opengl.textures

import android.graphics.Bitmap
import android.graphics.Matrix
import android.opengl.GLES20
import com.renratro.android.obfuscated.GlProgramShapeDraw
import com.renratro.android.obfuscated.GlRect
import com.renratro.android.obfuscated.GlTexture
import com.renratro.android.obfuscated.PixelBuffer
import java.nio.ByteBuffer
import java.nio.ByteOrder
import ly.img.android.opengl.canvas.GlViewport

/**
 * A texture that can be drawn into: it is the colour attachment of its own frame buffer. Between
 * bind(clear) and unbind() all drawing goes into the texture.
 */
open class GlFrameBufferTexture @JvmOverloads constructor(
    width: Int = 1,
    height: Int = 1
) : GlTexture(width, height) {

    /**
     * 0 means that no frame buffer exists yet; GL never hands out 0 as a name for a generated
     * frame buffer.
     */
    private var frameBufferHandle = 0
    /**
     * This is the size the texture storage was last allocated with. It is compared with width and
     * height in bind(), so a size change takes effect on the next bind.
     */
    private var allocatedWidth = 0
    private var allocatedHeight = 0
    private val viewport = GlViewport()

    /**
     * Makes this texture the render target, with a viewport of its size.
     *
     * @param clear whether to clear it to transparent first (it is by default)
     */
    @JvmOverloads
    fun bind(clear: Boolean = true) {
        val texture = textureId
        if (allocatedWidth != width || allocatedHeight != height) {
            GLES20.glBindTexture(textureType, texture)
            // Passing null allocates storage without any pixel data. Any reallocation therefore
            // drops the earlier contents of the texture.
            GLES20.glTexImage2D(textureType, 0, GLES20.GL_RGBA, width, height, 0, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null)
            allocatedWidth = width
            allocatedHeight = height
        }
        // The texture is attached only when the frame buffer is created. Later binds just make
        // that frame buffer current again.
        if (frameBufferHandle == 0) {
            val handles = IntArray(1)
            GLES20.glGenFramebuffers(1, handles, 0)
            frameBufferHandle = handles[0]
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBufferHandle)
            GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, textureType, texture, 0)
        } else {
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBufferHandle)
        }
        // Saves the previous viewport for unbind() and sets the viewport to the full texture size.
        viewport.set(width, height)
        if (clear) {
            GLES20.glClearColor(0f, 0f, 0f, 0f)
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT)
        }
    }

    /**
     * Draws to the screen again, with the viewport that was set before bind.
     */
    fun unbind() {
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0)
        viewport.restore()
    }

    /**
     * Takes the size of the texture and draws it into this one.
     */
    fun copyFrom(texture: GlTexture) {
        changeSize(texture.width, texture.height)
        // A new shape and program are made on every call and released in the finally block, so no
        // GL objects outlive the copy.
        val shape = GlRect()
        val program = GlProgramShapeDraw()
        bind(true)
        try {
            shape.enable(program)
            program.setInputTexture(texture)
            shape.draw()
            shape.disable()
        } finally {
            unbind()
            shape.releaseGlContext()
            program.releaseGlContext()
        }
    }

    /**
     * Reads the pixels back into a new bitmap, top row first.
     */
    fun readBitmap(): Bitmap {
        // Four bytes per pixel for RGBA. The buffer is sized before bind so it matches the width
        // and height that are read.
        val pixels = ByteBuffer.allocateDirect(width * height * 4).order(ByteOrder.nativeOrder())
        // clear is false here so that the contents being read are not wiped first.
        bind(false)
        try {
            GLES20.glReadPixels(0, 0, width, height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, pixels)
        } finally {
            unbind()
        }
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        bitmap.copyPixelsFromBuffer(pixels)
        // GL rows start at the bottom.
        val flip = Matrix().apply { setScale(1f, -1f) }
        // Scaling y by -1 turns the bottom-up GL rows into the top-down rows of a bitmap.
        val result = Bitmap.createBitmap(bitmap, 0, 0, width, height, flip, false)
        // The intermediate bitmap is recycled only when createBitmap returned a new object, so the
        // returned bitmap is never recycled here.
        if (result !== bitmap) bitmap.recycle()
        return result
    }

    /**
     * Reads a region of the pixels into the buffer; x and y count from the bottom left, as in GL.
     */
    fun readPixels(buffer: PixelBuffer, x: Int, y: Int, width: Int, height: Int) {
        bind(false)
        try {
            // The buffer is rewound so that the read fills it from position 0. The buffer must
            // hold at least width * height * 4 bytes.
            buffer.buffer.rewind()
            GLES20.glReadPixels(x, y, width, height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, buffer.buffer)
        } finally {
            unbind()
        }
    }

    override fun onRelease() {
        // Deleting the frame buffer and zeroing the sizes means that the next bind() generates a
        // new frame buffer and allocates new storage.
        if (frameBufferHandle != 0) {
            GLES20.glDeleteFramebuffers(1, intArrayOf(frameBufferHandle), 0)
            frameBufferHandle = 0
        }
        allocatedWidth = 0
        allocatedHeight = 0
        super.onRelease()
    }
}
