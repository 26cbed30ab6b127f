/*
 * Draws a filled, outlined rectangle with the width-to-height ratio held in aspect, centered in
 * the view's padded area, as a preview of a crop ratio. The stroke and fill colors come from
 * optional strokeColor and fillColor state lists in the layout attributes. They are resolved again
 * on every drawable state change, so a selected or pressed state can recolor the preview. Setting
 * aspect redraws the view.
 */
package ly.img.android.pesdk.ui.view

import android.content.Context
import android.content.res.ColorStateList
import android.content.res.TypedArray
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import com.renratro.android.obfuscated.MultiRect
import com.renratro.android.obfuscated.TransformStyleable
import kotlin.math.floor

class CropAspectView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {
    private var strokeColor = 0
    private var fillColor = 0
    private val density = resources.displayMetrics.density
    /**
     * Ratio passed to MultiRect.generateCenter against a height of 1.0. The setter calls
     * invalidate, so the next onDraw uses the new value.
     */
    var aspect = 0f
        set(aspect) {
            field = aspect
            invalidate()
        }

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
        // Needed so that onDraw runs for this plain View.
        setWillNotDraw(false)
        var a: TypedArray? = null
        if (attrs != null) {
            a = context.theme.obtainStyledAttributes(
                attrs, TransformStyleable.CropAspectView, defStyleAttr, 0
            )
        }
        strokeColorStateList = a?.getColorStateList(TransformStyleable.CropAspectView_strokeColor)
        fillColorStateList = a?.getColorStateList(TransformStyleable.CropAspectView_fillColor)
        // Resolves the initial colors. Without this call both colors stay 0, which is fully
        // transparent, until the first state change.
        drawableStateChanged()
    }

    /**
     * Updates the stroke and fill colors to match the current drawable state of the view.
     */
    override fun drawableStateChanged() {
        super.drawableStateChanged()
        val drawableState = drawableState
        // The current color is the fallback, so a state that the list does not match keeps the
        // previous color.
        strokeColorStateList?.apply { strokeColor = getColorForState(drawableState, strokeColor) }
        fillColorStateList?.apply { fillColor = getColorForState(drawableState, fillColor) }
    }

    public override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val paint = paint
        paint.color = fillColor
        paint.style = Paint.Style.FILL
        paint.strokeWidth = 0f
        // The stroke is half a dp wide, e.g. 1px at density 2.
        val strokeSize = 0.5f * density
        // The fill bounds are shrunk by one stroke width so the fill sits inside the outline drawn
        // afterwards.
        val rect = MultiRect.generateCenter(
            1.0 * aspect,
            1.0,
            width.toDouble() - paddingLeft - paddingRight - strokeSize,
            height.toDouble() - paddingTop - paddingBottom - strokeSize
        )
        // Shifts by the padding plus half a stroke, floored: paddingLeft 4 with a 1px stroke gives
        // floor(4.5) = 4.
        rect.offset(
            floor(paddingLeft.toDouble() + strokeSize / 2).toFloat(),
            floor(paddingTop.toDouble() + strokeSize / 2).toFloat()
        )
        canvas?.drawRect(rect, paint)
        paint.color = strokeColor
        paint.style = Paint.Style.STROKE
        paint.strokeWidth = strokeSize
        // The outline uses the full padded area and is offset by the plain padding.
        val mRect = MultiRect.generateCenter(
            1.0 * aspect, 1.0,
            width.toDouble() - paddingLeft - paddingRight,
            height.toDouble() - paddingTop - paddingBottom
        ).also { it.offset(paddingLeft.toFloat(), paddingTop.toFloat()) }
        canvas?.drawRect(mRect, paint)
        mRect.recycle()
    }

}
