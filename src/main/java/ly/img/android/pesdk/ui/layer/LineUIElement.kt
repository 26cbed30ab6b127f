package ly.img.android.pesdk.ui.layer

import android.graphics.Canvas
import android.graphics.Paint

import androidx.annotation.MainThread
import androidx.core.content.res.ResourcesCompat

import com.renratro.android.obfuscated.BaseUIElement
import com.renratro.android.obfuscated.FloatLimits
import com.renratro.android.obfuscated.GeometryUtils
import com.renratro.android.obfuscated.PesdkApp
import com.renratro.android.obfuscated.RangeMath
import com.renratro.android.obfuscated.ResIds

import ly.img.android.pesdk.backend.layer.TransformUILayer
import ly.img.android.pesdk.utils.TransformedVector

@MainThread
class LineUIElement(
        @JvmField var color: Int = ResourcesCompat.getColor(
                PesdkApp.getAppResources(),
                ResIds.imgly_sprite_handle_line_color,
                PesdkApp.getAppContext().theme
        ),
        thickness: Float = TransformUILayer.C
) : BaseUIElement() {

    enum class ThicknessDirection {
        TOP,
        CENTER,
        BOTTOM
    }

    @JvmField
    val initialColor = color

    init {
        getAnchor().also {
            it[0] = 0f // x
            it[1] = 0f // y
        }

        // The height is the stroke thickness in pixels, so positioning and hit testing both use
        // the drawn thickness.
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

        // The Y offset and the anchor use the same direction, so the stroke sits above, across or
        // below the line from (x1, y1).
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
        setWidth(GeometryUtils.distance(x1, y1, x2, y2))
        // The 180 degree turn matches the line's local +X axis to the direction from the first
        // point toward the second.
        setRotation(GeometryUtils.angle(x1, y1, x2, y2) + 180f)
    }

    override fun distanceTo(vectorPos: TransformedVector): Float {
        var dist = FloatLimits.INSTANCE.getMaxValue()
        TransformedVector.y.a().also { distVector ->
            distVector.a(getTransformation())
            distVector.a(vectorPos.B(), vectorPos.C())
            // For short lines the hit range is widened so it reaches at least touchPadding times
            // density. For example, padding 20 dp at density 1 with width 5 gives 15 px of slack
            // before the start.
            val ls: Float = BaseUIElement.touchPadding * getUiDensity() - getWidth()
            val lineStartX = RangeMath.atLeast(ls, 0f)
            val lineEndX = lineStartX + getWidth()

            if (distVector.B() >= -lineStartX && distVector.B() <= lineEndX) {
                // Along the line the distance is how far the point lies outside the stroke band,
                // and 0 inside it. Outside the range it stays at the float maximum.
                dist = RangeMath.atLeast(Math.abs(getHeight() / 2f - distVector.C()) - getHeight() / 2f, 0f)
            }

            distVector.a()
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
