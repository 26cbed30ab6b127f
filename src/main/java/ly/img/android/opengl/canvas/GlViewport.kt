/*
 * Sets a viewport of the given size at 0, 0 and keeps the viewport that was active before, so that
 * restore() can put it back.
 */
package ly.img.android.opengl.canvas

import android.opengl.GLES20

/**
 * The GL viewport of a render target. set() keeps the viewport that was there before, so that
 * restore() can put it back when the target is left.
 */
class GlViewport {

    private val previous = IntArray(4)

    var width = 0
        private set
    var height = 0
        private set

    fun set(width: Int, height: Int) {
        this.width = width
        this.height = height
        // The viewport in effect before is read before it is replaced. A second set() without a
        // restore() in between overwrites the saved one, so nested targets lose the outer
        // viewport. Calling restore() before any set() applies 0, 0, 0, 0.
        GLES20.glGetIntegerv(GLES20.GL_VIEWPORT, previous, 0)
        GLES20.glViewport(0, 0, width, height)
    }

    fun restore() {
        GLES20.glViewport(previous[0], previous[1], previous[2], previous[3])
    }
}
