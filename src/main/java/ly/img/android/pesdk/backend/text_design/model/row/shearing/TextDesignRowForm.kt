/*
 * A text row that holds no text and only paints bars: layoutElements fixes the frame's height and
 * returns no lines, and draw paints one full bar or two thin bars, solid or dashed, inside that
 * frame. The skew given to the constructor is stored on the sprite and applied as a horizontal
 * shear while drawing.
 */
package ly.img.android.pesdk.backend.text_design.model.row.shearing

import android.graphics.Canvas
import android.graphics.Paint
import com.renratro.android.obfuscated.TextLine
import com.renratro.android.obfuscated.TextSprite

/**
 * A decorative row of a text design without text: one or two bars across the row's width, sheared
 * like the text rows around it.
 *
 * @param height the height of the row
 */
class TextDesignRowForm(width: Float, private val height: Float, skew: Float, val type: FormType) :
    TextSprite(null, width, null) {

    enum class FormType {
        rect, doubleRect, doubleRectFirstPunctuated, doubleRectSecondPunctuated
    }

    /** The colour of the bars. */
    var color = 0xFFFFFFFF.toInt()

    init {
        setSkew(skew)
    }

    override fun layoutElements(): List<TextLine> {
        // With no text to size the frame, the height from the constructor is the only thing that
        // sets it.
        getFrame().setHeight(height)
        return ArrayList()
    }

    override fun draw(canvas: Canvas) {
        val frame = getFrame()
        val paint = Paint(Paint.ANTI_ALIAS_FLAG).also { it.color = color }
        // save and restore keep the shear from reaching whatever is drawn on the canvas
        // afterwards.
        canvas.save()
        canvas.skew(getSkew(), 0f)
        if (type == FormType.rect) {
            canvas.drawRect(frame.getLeft(), frame.getTop(), frame.getRight(), frame.getBottom(), paint)
        } else {
            // Two bars with a gap between them, a third of the height each; a punctuated bar is
            // drawn as dashes.
            val barHeight = frame.getHeight() / 3f
            drawBar(canvas, frame.getTop(), barHeight, type == FormType.doubleRectFirstPunctuated, paint)
            drawBar(canvas, frame.getBottom() - barHeight, barHeight, type == FormType.doubleRectSecondPunctuated, paint)
        }
        canvas.restore()
    }

    private fun drawBar(canvas: Canvas, top: Float, barHeight: Float, punctuated: Boolean, paint: Paint) {
        val frame = getFrame()
        if (!punctuated) {
            canvas.drawRect(frame.getLeft(), top, frame.getRight(), top + barHeight, paint)
            return
        }
        // Dashes are barHeight long with gaps of the same length; from a left of 0, with a width
        // of 100 and barHeight 10, they run 0-10, 20-30 up to 80-90, and min cuts a last dash that
        // would pass the right edge.
        var left = frame.getLeft()
        while (left < frame.getRight()) {
            canvas.drawRect(left, top, Math.min(left + barHeight, frame.getRight()), top + barHeight, paint)
            left += barHeight * 2
        }
    }
}
