/*
 * Draws one corner handle as an L-shaped stroke whose size is the dp constants times the UI
 * density, so a density of 2 gives 28 by 28 pixels. One path shape serves all four corners because
 * getRotation adds 0, 90, 180 or 270 degrees by type on top of the stored base rotation. Width and
 * height cannot be set directly. Hit testing measures a touch from the element's origin in its own
 * coordinates.
 */
package ly.img.android.pesdk.ui.layer

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path

import androidx.annotation.MainThread
import androidx.core.content.res.ResourcesCompat

import com.renratro.android.obfuscated.BaseUIElement
import com.renratro.android.obfuscated.AppContextHolder
import com.renratro.android.obfuscated.R
import com.renratro.android.obfuscated.SnapMath

import ly.img.android.pesdk.backend.layer.TransformUILayer
import ly.img.android.pesdk.utils.TransformedVector

@MainThread
class EdgeUIElement(@JvmField val type: Type) : BaseUIElement() {
    enum class Type {
        TOP_LEFT,
        TOP_RIGHT,
        BOTTOM_LEFT,
        BOTTOM_RIGHT
    }

    companion object {
        /**
         * Edge width in dp
         */
        @JvmField
        var EDGE_WIDTH_IN_DP: Float = 14f

        /**
         * Edge height in dp
         */
        @JvmField
        var EDGE_HEIGHT_IN_DP: Float = 14f

        /**
         * Read once when the class loads, from the app resources with the app theme.
         */
        @JvmField
        var edgeColor: Int = ResourcesCompat.getColor(
                AppContextHolder.getAppResource(),
                R.color.imgly_sprite_handle_thumb_color,
                AppContextHolder.getAppContext().theme
        )
    }

    @JvmField
    val edgePath = Path()

    override fun getWidth(): Float {
        return EDGE_WIDTH_IN_DP * getUiDensity()
    }

    override fun getHeight(): Float {
        return EDGE_HEIGHT_IN_DP * getUiDensity()
    }

    override fun getRotation(): Float {
        return super.getRotation() + when (type) {
            Type.TOP_LEFT -> 0
            Type.TOP_RIGHT -> 90
            Type.BOTTOM_RIGHT -> 180
            Type.BOTTOM_LEFT -> 270
        }
    }

    override fun setWidth(width: Float) {
        throw RuntimeException(
                "Set width is not supported, " +
                        "change EdgeUIElement.EDGE_WIDTH_IN_DP instead."
        )
    }

    override fun setHeight(height: Float) {
        throw RuntimeException(
                "Set height is not supported, " +
                        "change EdgeUIElement.EDGE_HEIGHT_IN_DP instead."
        )
    }

    init {
        setInteractive(true)

        getPaint().also { paint ->
            paint.color = edgeColor
            paint.style = Paint.Style.STROKE
            // The stroke width scales with density in the same way as the size does.
            paint.strokeWidth = getUiDensity() * TransformUILayer.CORNER_STROKE_WIDTH
        }

        // The path is built once from the sizes at construction. It runs from the bottom-left
        // point up to the top-left, then right to the top-right, giving the top-left corner shape
        // before any rotation is added.
        edgePath.also {
            it.moveTo(0f, getHeight())
            it.lineTo(0f, 0f)
            it.lineTo(getWidth(), 0f)
        }
    }

    /**
     * Returns the distance from the element's local origin. The pooled vector is recycled after
     * the result is computed.
     */
    override fun distanceTo(vectorPos: TransformedVector): Float {
        return TransformedVector.obtain().let { distVector ->
            distVector.setTransformation(getTransformation(), 1, 1)
            distVector.setPosition(vectorPos.getX(), vectorPos.getY())
            SnapMath.distance(0f, 0f, distVector.getSourcePositionX(), distVector.getSourcePositionY())
                    .also {
                        distVector.recycle()
                    }
        }
    }

    override fun getColor(): Int = getPaint().color
    /**
     * The base rotation is stored here; the corner angle is added in getRotation instead.
     */
    override fun setRotation(angle: Float) {
        super.setRotation(angle)
    }

    override fun drawElement(canvas: Canvas) {
        canvas.drawPath(edgePath, getPaint())
    }
}
