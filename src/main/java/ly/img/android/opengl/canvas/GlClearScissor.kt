/*
 * Turns a rect given in image coordinates into a GL scissor box on the viewport of the bound
 * render target.
 */
package ly.img.android.opengl.canvas

import android.graphics.RectF
import android.opengl.GLES20
import kotlin.math.roundToInt

/**
 * Limits drawing to a rect of the render target. set() takes the rect and the region the target
 * shows, both in image coordinates; enable() turns the scissor test on for it, disable() off.
 */
class GlClearScissor {

    /**
     * Both rects are copied by set(), so a caller may reuse or change its own RectF objects
     * afterwards.
     */
    private val rect = RectF()
    private val contextRect = RectF()
    private val viewport = IntArray(4)

    fun set(rect: RectF, contextRect: RectF) {
        this.rect.set(rect)
        this.contextRect.set(contextRect)
    }

    fun enable() {
        // An empty region would divide by zero below; in that case enable changes nothing, and any
        // scissor state set earlier stays as it was.
        if (contextRect.isEmpty) return
        // The rect is scaled from the region onto the viewport of the bound target, whose rows
        // GL counts from the bottom.
        GLES20.glGetIntegerv(GLES20.GL_VIEWPORT, viewport, 0)
        // Example: viewport (0, 0, 1000, 500) and region (0, 0, 200, 100) give scaleX = 5 and
        // scaleY = 5.
        val scaleX = viewport[2] / contextRect.width()
        val scaleY = viewport[3] / contextRect.height()
        val left = ((rect.left - contextRect.left) * scaleX).roundToInt()
        // Continuing the example, rect (20, 10, 120, 60) gives left = 100 and bottom = (100 - 60)
        // * 5 = 200, so the box is counted up from the bottom edge of the region.
        val bottom = ((contextRect.bottom - rect.bottom) * scaleY).roundToInt()
        // An inverted rect would give a negative size, which GL rejects; clamping to 0 instead
        // turns it into an empty box, so nothing is drawn. In the example the size is 500 x 250.
        val width = (rect.width() * scaleX).roundToInt().coerceAtLeast(0)
        val height = (rect.height() * scaleY).roundToInt().coerceAtLeast(0)
        GLES20.glEnable(GLES20.GL_SCISSOR_TEST)
        // The viewport origin is added, so the box stays correct when the viewport does not start
        // at 0, 0.
        GLES20.glScissor(viewport[0] + left, viewport[1] + bottom, width, height)
    }

    fun disable() {
        // Turns the test off unconditionally, even if enable returned early.
        GLES20.glDisable(GLES20.GL_SCISSOR_TEST)
    }
}
