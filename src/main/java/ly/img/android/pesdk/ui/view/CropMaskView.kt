/*
 * Draws a filled circle with a thin outline, centered in the view, as the preview for a circular
 * crop mask. The stroke and fill colors are read from the CropAspectView attribute set and
 * resolved again on each drawable state change. The radius depends on the width and padding but
 * not on the height.
 */
package ly.img.android.pesdk.ui.view

import android.content.Context
import android.content.res.ColorStateList
import android.content.res.TypedArray
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import com.renratro.android.obfuscated.TransformStyleable

class CropMaskView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {
    private var strokeColor = 0
    private var fillColor = 0
    private val density = resources.displayMetrics.density

    private val paint by lazy {
        Paint().apply {
            isAntiAlias = true
            isFilterBitmap = true
        }
    }

    internal var strokeColorStateList: ColorStateList? = null
    internal var fillColorStateList: ColorStateList? = null

    /**
     * Init the view and all of his values
     */
    init {
        setWillNotDraw(false)
        var a: TypedArray? = null
        if (attrs != null) {
            a = context.theme.obtainStyledAttributes(
                attrs, TransformStyleable.CropAspectView, defStyleAttr, 0
            )
        }
        strokeColorStateList = a?.getColorStateList(TransformStyleable.CropAspectView_strokeColor)
        fillColorStateList = a?.getColorStateList(TransformStyleable.CropAspectView_fillColor)
        // Seeds strokeColor and fillColor from the current state so the first draw has colors.
        drawableStateChanged()
    }

    /**
     * Updates the stroke and fill colors to match the current drawable state of the view.
     */
    override fun drawableStateChanged() {
        super.drawableStateChanged()
        val drawableState = drawableState
        // Keeps the previous color when the state list does not match the current state.
        strokeColorStateList?.apply { strokeColor = getColorForState(drawableState, strokeColor) }
        fillColorStateList?.apply { fillColor = getColorForState(drawableState, fillColor) }
    }

    public override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        paint.color = fillColor

        paint.style = Paint.Style.FILL
        paint.strokeWidth = 0f
        val strokeSize = 0.5f * density

        val xxx = width * 0.5f
        val yyy = height * 0.5f
        // The largest of the left, top and bottom padding.
        val pading = Math.max(paddingLeft, Math.max(paddingTop, paddingBottom))
        // Used as the circle radius: width 100 with padding 10 gives (50 - 10) * 0.65 = 26.
        val xxxDiameter = (xxx - pading) * 0.65f

        // The fill radius is one stroke width smaller, so the fill stays inside the outline drawn
        // next.
        canvas?.drawCircle(xxx, yyy, xxxDiameter - strokeSize, paint)

        paint.color = strokeColor
        paint.style = Paint.Style.STROKE
        paint.strokeWidth = strokeSize

        canvas?.drawCircle(xxx, yyy, xxxDiameter, paint)
    }

}
