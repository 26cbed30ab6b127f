/*
 * Draws one line of text scaled to fill the frame, through a shared TextInBoundsDrawer that both
 * measures and paints it. measureElement loads the text into that drawer and scales its trimmed
 * bounds to the inset frame width. computeElementFrame places the measured box by centering or by
 * alignment, and layoutElements uses that box to set the frame height. draw then fits the drawer's
 * bounds into each element frame, and it relies on the text that measureElement last loaded.
 */
package ly.img.android.pesdk.backend.text_design.model.row.masked

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.text.TextPaint
import androidx.annotation.Size
import com.renratro.android.obfuscated.MathUtils2
import com.renratro.android.obfuscated.MultiRect
import com.renratro.android.obfuscated.TextAttributes
import com.renratro.android.obfuscated.TextImageOperation
import com.renratro.android.obfuscated.TextInBoundsDrawer
import com.renratro.android.obfuscated.TextLine
import com.renratro.android.obfuscated.TextStyle
import kotlin.math.min
import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.backend.text_design.type.DrawableFont
import ly.img.android.pesdk.backend.text_design.type.Words

open class TextDesignRowMultiline(
    words: Words,
    lineHeight: Float,
    attributes: TextAttributes,
    maskedImage: ImageSource?,
    imageInsets: MultiRect,
    maskLayoutOverwrite: Rect? = null,
    maskMode: Int,
    var centerShift: Float = 0f,
    var multiline: Boolean = false,
    var widthScale: Float = 0.95f,
    var lineSpacing: Float = 0f,
    var verticallyCentered: Boolean = false

) : TextImageOperation(words, lineHeight, attributes, maskedImage, imageInsets, maskLayoutOverwrite, maskMode) {

    override fun layoutElements(): List<TextLine> {
        // Only the first word is used, and it must be a String or the cast throws.
        val word = getWords()[0] as String
        val textLine = TextLine(word, computeTextFrame(), getAttributes().getFont())

        textLine.getFrame().set(computeElementFrame(textLine, 1000f))

        // A height of 1 or less is treated as unset, so the frame takes its height from the text
        // plus the vertical insets; multiline rows always take their height this way.
        if (multiline || getFrame().getHeight() <= 1) {
            getFrame().setHeight(insets.getTop() + textLine.getFrame().height + insets.getBottom())
        }
        // The frame is never shorter than lineSpacing.
        getFrame().setHeight(MathUtils2.max(getFrame().getHeight(), lineSpacing))

        return arrayListOf(*Array<TextLine>(1) { textLine })
    }

    override fun draw(canvas: Canvas) {
        getElements().forEach { line ->
            val frame = computeElementFrame(line, 1000f)

            val textInBoundsDrawer = textInBoundsDrawer
            val bounds = MultiRect.obtain()
            textInBoundsDrawer.getBounds(bounds)

            val sX = frame.width / bounds.width
            val sY = frame.height / bounds.height
            // The smaller scale keeps the aspect ratio, so the text fits the frame in both
            // directions; e.g. a frame of 400x100 and bounds of 800x100 give a scale of 0.5.
            val scale = min(sX, sY)

            canvas.save()
            canvas.translate(frame.getLeft(), frame.getTop())
            canvas.scale(scale, scale)
            // This translate runs after the scale, so the bounds offset is applied in the drawer's
            // own units.
            canvas.translate(bounds.getLeft(), bounds.getTop())
            textInBoundsDrawer.draw(canvas)

            canvas.restore()
            bounds.recycle()
        }
    }

    /**
     * count is ignored, and the size comes from measureElement instead.
     */
    override fun computeElementFrame(element: TextLine, @Suppress("UNUSED_PARAMETER") count: Float): MultiRect {

        val rect = MultiRect.obtainCopy(getFrame())

        rect.setLeft(rect.getLeft() + insets.getLeft())
        rect.setRight(rect.getRight() - insets.getRight())

        val result = measureElement(element)

        // Vertical insets count toward the height used for placement only in multiline mode.
        val textHeight: Float = if (multiline) {
            insets.getTop() + result[1] + insets.getBottom()
        } else {
            result[1]
        }

        // Unless verticallyCentered is set, any alignment other than LEFT, CENTER or RIGHT throws.
        if (verticallyCentered) {
            rect.setTop((getFrame().height - textHeight) / 2 + insets.getTop())
        } else {
            when (getAttributes().getAlignment()) {
                Paint.Align.LEFT -> {

                    rect.setTop(getFrame().height - textHeight - insets.getTop())
                }
                Paint.Align.CENTER -> {

                    // E.g. a frame height of 500, a text height of 200 and a centerShift of 0.1
                    // give a top of 150 plus 20, so 170.
                    rect.setTop((getFrame().height - textHeight) / 2f + centerShift * textHeight)
                    rect.setLeft(rect.getLeft() + (rect.width - result[0]) / 2f)
                }
                Paint.Align.RIGHT -> {
                    rect.setTop(insets.getTop())
                    rect.setLeft(rect.getRight() - result[0])
                }
                else -> throw RuntimeException("Unsupported alignment mode")
            }
        }

        rect.setWidth(result[0])
        rect.setHeight(result[1])

        return rect
    }

    /**
     * The drawer is created on first use and reused by measureElement and draw, so each setText
     * replaces the text that draw will paint.
     */
    val textInBoundsDrawer by lazy {
        TextInBoundsDrawer().apply {
            setLineBreaking(false)
            setTrimBounds(true)
        }
    }

    /**
     * Returns the width, the height and the applied scale, in that order.
     */
    @Size(3)
    fun measureElement(layoutElement: TextLine): FloatArray {
        val rect = MultiRect.obtainCopy(getFrame())
        rect.setTop(rect.getTop() + insets.getTop())
        rect.setLeft(rect.getLeft() + insets.getLeft())
        rect.setRight(rect.getRight() - insets.getRight())
        rect.setBottom(rect.getBottom() - insets.getBottom())

        val textInBoundsDrawer = textInBoundsDrawer.apply {
            setText(layoutElement.getText(), true, createTextPaint(layoutElement.getFont()))
        }

        // Only a single-line row with a real inset height passes the box's aspect ratio to the
        // drawer.
        if (rect.height > 1 && !multiline) {
            textInBoundsDrawer.setAspectRatio(rect.getAspect().toFloat())
        }
        val bounds = MultiRect.obtain()
        textInBoundsDrawer.getBounds(bounds)

        // E.g. an inset width of 800, trimmed bounds 2000 wide and a widthScale of 0.95 give 0.38,
        // so the result width is 760.
        val scale = (rect.width / bounds.width) * widthScale

        rect.recycle()

        val result = floatArrayOf(bounds.width * scale, bounds.height * scale, scale)

        bounds.recycle()

        return result
    }

    /**
     * The paint is built at size 1000, with the typeface from the font and the alignment and color
     * from the attributes, to match the measuring size used elsewhere.
     */
    fun createTextPaint(font: TextStyle): TextPaint {
        val fontMetrics = DrawableFont(font)
        val textPaint = TextPaint()
        textPaint.isAntiAlias = true
        textPaint.isFilterBitmap = true
        textPaint.textAlign = Paint.Align.LEFT
        textPaint.typeface = fontMetrics.typeface
        textPaint.textAlign = getAttributes().getAlignment()
        textPaint.textSize = 1000f
        textPaint.color = getAttributes().getColor()
        return textPaint
    }
}
