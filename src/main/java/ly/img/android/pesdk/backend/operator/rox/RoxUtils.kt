/*
 * Holds a destination chunk and a transform matrix, with lazily created GL drawing helpers, and
 * offers linear interpolation along the line through two points. The Rect constructor turns its
 * argument into a MultiRect with MultiRect.obtain.
 */
package ly.img.android.pesdk.backend.operator.rox

import android.graphics.Rect
import com.renratro.android.obfuscated.GlProgramShapeDraw
import com.renratro.android.obfuscated.GlRect
import com.renratro.android.obfuscated.MultiRect
import com.renratro.android.obfuscated.TransformMatrix

class RoxUtils(
    private val destinationChunk: MultiRect,
    renderIndex: Int,
    private val transformMatrix: TransformMatrix
) {

    private val glRect: GlRect by lazy { GlRect() }
    private val glShapeDrawProgram: GlProgramShapeDraw by lazy { GlProgramShapeDraw() }

    public constructor(destinationChunk: Rect, renderIndex: Int, transformMatrix: TransformMatrix) :
        this(MultiRect.obtain(destinationChunk), renderIndex, transformMatrix)

    public companion object {

        public fun interpolate(x1: Float, y1: Float, x2: Float, y2: Float, newX: Float): Float {
            return lerp(x1, y1, x2, y2, newX)
        }

        // Swaps the axes to return the x at which the line reaches newY; for example, points (0,0)
        // and (2,4) with newY 2 give 1.
        public fun interpolateInverse(x1: Float, y1: Float, x2: Float, y2: Float, newY: Float): Float {
            return lerp(y1, x1, y2, x2, newY)
        }

        // Value at x on the straight line through (X1, Y1) and (X2, Y2)
        public fun lerp(X1: Float, Y1: Float, X2: Float, Y2: Float, x: Float): Float {
            // If X1 equals X2, the float division gives infinity or NaN instead of throwing.
            return Y1 + (x - X1) / (X2 - X1) * (Y2 - Y1)
        }

    }
}
