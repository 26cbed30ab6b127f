/*
 * Lays out a text row with an image beside it, or with an image on each side, and draws both.
 * computeImageSize fits the image beside the measured last word within the frame width, doubling
 * the width when two images are used. computeTextFrame narrows the text area by that width, and
 * layoutElements appends image entries after the text lines from the parent layout. draw reads
 * element 0 as text, element 1 as the left image and element 2, when present, as the right image,
 * so it depends on that order.
 */
package ly.img.android.pesdk.backend.text_design.model.row.image

import android.graphics.Canvas
import android.graphics.Paint
import android.text.TextPaint
import com.renratro.android.obfuscated.CanvasTextUtils
import com.renratro.android.obfuscated.applyColor
import com.renratro.android.obfuscated.drawImage
import com.renratro.android.obfuscated.FloatSize
import com.renratro.android.obfuscated.ImageSize
import com.renratro.android.obfuscated.MultiRect
import com.renratro.android.obfuscated.SizeFitting
import com.renratro.android.obfuscated.StringUtils
import com.renratro.android.obfuscated.TextAttributes
import com.renratro.android.obfuscated.TextLine
import com.renratro.android.obfuscated.TextLineLayout
import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.backend.text_design.type.DrawableFont
import ly.img.android.pesdk.backend.text_design.type.Words
import ly.img.android.pesdk.kotlin_extension.ImageDrawMode

open class TextDesignRowImage(
    words: Words,
    lineHeight: Float,
    attributes: TextAttributes,
    var leftImage: ImageSource? = null,
    var rightImage: ImageSource? = null,
    var imagePosition: ImagePosition = ImagePosition.left
) : TextLineLayout(words, lineHeight, attributes) {

    enum class ImagePosition {
        left, right
    }

    override fun layoutElements(): List<TextLine> {
        // The parent's list must support add, because the image entries are appended to it.
        val list = super.layoutElements() as MutableList<TextLine>

        val imageFrame = MultiRect.obtain()
        imageFrame.setTop(getFrame().getTop())
        imageFrame.setLeft(getFrame().getLeft())

        val imageSize = computeImageSize()
        imageFrame.setRight(imageFrame.getLeft() + imageSize.getWidth())
        imageFrame.setBottom(imageFrame.getTop() + imageSize.getHeight())

        // A single image on the right is moved past the text width; e.g. a text width of 600 moves
        // an image starting at x 0 to x 600.
        if (rightImage == null && imagePosition == ImagePosition.right) {
            val textWidth = computeTextFrame().width
            imageFrame.setLeft(imageFrame.getLeft() + textWidth)
            imageFrame.setRight(imageFrame.getRight() + textWidth)
        }
        // Image entries carry a fixed text, and draw uses only their frames.
        list.add(TextLine("stickerClock", imageFrame, getAttributes().getFont()))

        // The second image entry is built only when a right image is set, so draw sees a third
        // element only in that case.
        if (rightImage != null) {
            val lastLine = StringUtils.lastOrNull(list)
            lastLine?.let {
                val rightFrame = MultiRect.obtainCopy(imageFrame)
                rightFrame.offset(lastLine.getFrame().width - rightFrame.width, rightFrame.getTop())
                list.add(TextLine("stickerClock", rightFrame, getAttributes().getFont()))
            }
        }

        return list
    }

    override fun draw(canvas: Canvas) {
        // At least two elements are assumed here, as layoutElements produces them.
        val textLine = getElements()[0]
        val imageLine = getElements()[1]

        canvas.save()
        val text = textLine.getText()
        val font = DrawableFont(textLine.getFont())

        val textPaint = TextPaint()
        textPaint.isAntiAlias = true
        textPaint.isFilterBitmap = true
        textPaint.textAlign = Paint.Align.LEFT
        textPaint.typeface = font.typeface
        textPaint.textAlign = getAttributes().getAlignment()
        textPaint.textSize = 1000f
        textPaint.color = getAttributes().getColor()

        // The text is drawn at size 1000 into a frame computed for that same size; save and
        // restore keep canvas changes made here away from the images.
        CanvasTextUtils.drawTextInFrame(canvas, text, textPaint, computeElementFrame(textLine, 1000f), true)
        canvas.restore()

        val paint = Paint()
        paint.isAntiAlias = true
        paint.isFilterBitmap = true
        // One paint, tinted with the text color, is shared by both images.
        paint.applyColor(getAttributes().getColor())

        leftImage?.let { leftImage ->
            val frame = MultiRect.obtainCopy(imageLine.getFrame())
            canvas.drawImage(leftImage, frame, paint, ImageDrawMode.FIT)
            frame.recycle()
        }

        if (getElements().size > 2) {
            val rightLine = getElements()[2].getFrame()
            // This moves the stored frame of the third element itself, not a copy; offsetTo is
            // absolute, so every draw puts it at the text frame's right edge.
            rightLine.offsetTo(getElements()[0].getFrame().getRight(), rightLine.getTop())
            rightImage?.let { rightImage ->
                val rightFrame = MultiRect.obtainCopy(rightLine)
                canvas.drawImage(rightImage, rightFrame, paint, ImageDrawMode.FIT)
                rightFrame.recycle()
            }
        }
    }

    override fun computeTextFrame(): MultiRect {
        val frame = MultiRect.obtainCopy(super.computeTextFrame())

        val imageSize = computeImageSize()

        // E.g. a parent frame 1000 wide and an image 200 wide leave 800 for one image, or 600 when
        // images sit on both sides.
        if (rightImage == null) {
            if (imagePosition == ImagePosition.left) {
                frame.setLeft(frame.getLeft() + imageSize.getWidth())
            } else {
                frame.setRight(frame.getRight() - imageSize.getWidth())
            }
        } else {
            frame.setLeft(frame.getLeft() + imageSize.getWidth())
            frame.setRight(frame.getRight() - imageSize.getWidth())
        }

        return frame
    }

    /**
     * Both image slots use the left image's size, which falls back to ImageSize.EMPTY when there
     * is no left image; with no last word the raw size is returned without fitting.
     */
    fun computeImageSize(): FloatSize {
        val imageSize = leftImage?.size ?: ImageSize.EMPTY

        val lastWord = StringUtils.lastOrNull(getWords().joined(1))

        lastWord?.let { word ->
            val font = DrawableFont(getAttributes().getFont())
            val rect = font.measure(word, 1000f)

            val rows = if (rightImage != null) {
                2
            } else {
                1
            }

            // Two images are fitted as one box of double width and the result is halved; e.g. a
            // fitted box 300 wide gives each image 150.
            val boundingBox = SizeFitting.fitSideBySide(
                getFrame().width,
                imageSize.width * rows,
                imageSize.height,
                rect.width,
                rect.height
            )

            return FloatSize(
                boundingBox[0] / rows,
                boundingBox[1]
            )
        }
        return FloatSize(imageSize)
    }
}
