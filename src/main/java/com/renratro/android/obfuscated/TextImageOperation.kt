/*
 * Lays out text over an optional image inside a frame inset by imageInsets, either drawing the
 * tinted image behind the text or cutting the text out of it. The constructor turns on textHidden
 * and autoTextColor, so isImageReplacing starts true; in that mode drawBackground draws nothing
 * and draw paints the image after the text. Otherwise the image is drawn first, and autoTextColor
 * picks black text for a pure white tint and white text for any other tint.
 */
package com.renratro.android.obfuscated

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect

import androidx.annotation.ColorInt

import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.backend.text_design.type.Words
import ly.img.android.pesdk.kotlin_extension.ImageDrawMode

open class TextImageOperation(words: Words, fontSize: Float,
                              attributes: TextAttributes,
                              private val imageSource: ImageSource?,
                              imageInsets: MultiRect,
                              private val imageBounds: Rect? = null,
                              @ColorInt var imageTint: Int) :
        TextLineLayout(words, fontSize, attributes) {
    var maskOnly = false

    var textHidden = false

    var autoTextColor = false

    init {
        insets.set(imageInsets)
        autoTextColor = true
        textHidden = true
    }

    fun isImageReplacing() = textHidden || maskOnly

    override fun computeTextFrame(): MultiRect {
        // The text frame is the frame shrunk by each inset, e.g. a frame spanning 0 to 100 with
        // left 10 and right 5 gives 10 to 95.
        val viewPort = MultiRect.obtainCopy(frame)
        viewPort.setTop(viewPort.getTop() + insets.getTop())
        viewPort.setLeft(viewPort.getLeft() + insets.getLeft())
        viewPort.setRight(viewPort.getRight() - insets.getRight())
        viewPort.setBottom(viewPort.getBottom() - insets.getBottom())

        return viewPort
    }

    override fun drawBackground(canvas: Canvas) {
        if (autoTextColor && !isImageReplacing()) {
            if (Color.red(imageTint) + Color.green(imageTint) + Color.blue(imageTint) == 255 * 3) {
                attributes.color = Color.BLACK
            } else {
                attributes.color = Color.WHITE
            }
        }

        if (!isImageReplacing() && !maskOnly && imageSource != null) {
            val viewPort = frame
            val tintPaint = Paint().apply {
                isAntiAlias = true
                isFilterBitmap = true
                applyColor(imageTint)
            }

            canvas.drawImage(imageSource, viewPort, tintPaint, ImageDrawMode.FIT, imageBounds)
        }
    }

    override fun computeElementFrame(element: TextLine, fontSize: Float): MultiRect {
        val position = super.computeElementFrame(element, fontSize)
        return MultiRect.obtainCopy(position).apply {
            if (isImageReplacing()) {
                offset(0f, -insets.getTop())
            }
        }
    }

    override fun draw(canvas: Canvas) {
        super.draw(canvas)

        if (isImageReplacing() || maskOnly) {
            if (imageSource != null) {
                val viewPort = frame
                val tintPaint = Paint().apply {
                    isAntiAlias = true
                    isFilterBitmap = true
                    applyColor(imageTint)
                    // SRC_OUT keeps image pixels only where the canvas is still transparent, so
                    // the already drawn text becomes holes in the image.
                    xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_OUT)
                }

                canvas.drawImage(imageSource, viewPort, tintPaint, ImageDrawMode.FIT, imageBounds)
            }
        }
    }
}
