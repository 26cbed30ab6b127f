/*
 * Draws a straight line between two points as a rotated element. Its width is the line's length,
 * its height is the stroke thickness, and its rotation is the points' angle plus 180 degrees.
 * updateLayout must run with the endpoints before the element has a useful size for drawing or hit
 * testing. Hit testing accepts touches along the line's length and returns how far a touch lies
 * outside the thickness band.
 */
package ly.img.android.pesdk.ui.layer

import android.graphics.Canvas
import android.graphics.Paint

import androidx.annotation.MainThread
import androidx.core.content.res.ResourcesCompat

import com.renratro.android.obfuscated.BaseUIElement
import com.renratro.android.obfuscated.AppContextHolder
import com.renratro.android.obfuscated.MathUtils2
import com.renratro.android.obfuscated.R
import com.renratro.android.obfuscated.SnapMath

import ly.img.android.pesdk.backend.layer.TransformUILayer
import ly.img.android.pesdk.utils.TransformedVector

@MainThread
class LineUIElement(
        @JvmField var color: Int = ResourcesCompat.getColor(
                AppContextHolder.getAppResource(),
                R.color.imgly_sprite_handle_line_color,
                AppContextHolder.getAppContext().theme
        ),
        thickness: Float = TransformUILayer.CORNER_STROKE_WIDTH
) : BaseUIElement() {

    enum class ThicknessDirection {
        TOP,
        CENTER,
        BOTTOM
    }

    /**
     * Captured at construction and returned by getColor, while drawing uses the current color.
     */
    @JvmField
    val initialColor = color

    init {
        // The x anchor stays 0, and updateLayout changes only the y anchor.
        getAnchor().also {
            it[0] = 0f // x
            it[1] = 0f // y
        }

        setHeight(thickness * getUiDensity())

        getPaint().also { paint ->
            paint.color = color
            paint.style = Paint.Style.STROKE
            paint.strokeWidth = thickness * getUiDensity()
        }
    }


    override fun getWidth(): Float {
        return super.getWidth()
    }

    override fun setWidth(width: Float) {
        super.setWidth(width)
    }

    fun updateLayout(
            x1: Float,
            y1: Float,
            x2: Float,
            y2: Float,
            type: ThicknessDirection
    ) {
        setPositionX(x1)

        // The y offset and the y anchor follow the direction together: for height 4, CENTER adds 2
        // and sets the anchor to 0.5, and BOTTOM adds 4 and sets it to 1.
        setPositionY(
                y1 + when (type) {
                    ThicknessDirection.TOP -> 0f
                    ThicknessDirection.CENTER -> getHeight() / 2f
                    ThicknessDirection.BOTTOM -> getHeight()
                }
        )

        getAnchor()[1] = when (type) {
            ThicknessDirection.TOP -> .0f
            ThicknessDirection.CENTER -> .5f
            ThicknessDirection.BOTTOM -> 1.0f
        }

        // Get the angle and width of the line
        setWidth(SnapMath.distance(x1, y1, x2, y2))
        setRotation(SnapMath.angle(x1, y1, x2, y2) + 180f)
    }

    override fun distanceTo(vectorPos: TransformedVector): Float {
        var dist = Float.MAX_VALUE
        TransformedVector.obtain().also { distVector ->
            distVector.setTransformation(getTransformation(), 1, 1)
            distVector.setPosition(vectorPos.getX(), vectorPos.getY())
            val ls: Float = BaseUIElement.touchPadding * getUiDensity() - getWidth()
            val lineStartX = MathUtils2.atLeast(ls, 0f)
            val lineEndX = lineStartX + getWidth()

            if (distVector.getSourcePositionX() >= -lineStartX && distVector.getSourcePositionX() <= lineEndX) {
                // This is zero inside the band from 0 to height; for height 4 and y 7 it is 3.
                // Touches outside the x range keep Float.MAX_VALUE.
                dist = MathUtils2.atLeast(Math.abs(getHeight() / 2f - distVector.getSourcePositionY()) - getHeight() / 2f, 0f)
            }

            distVector.recycle()
        }

        return dist
    }

    override fun getColor(): Int = initialColor

    override fun drawElement(canvas: Canvas) {
        getPaint().also { paint ->
            paint.color = color
            canvas.drawLine(0f, 0f, getWidth(), 0f, paint)
        }
    }
}
