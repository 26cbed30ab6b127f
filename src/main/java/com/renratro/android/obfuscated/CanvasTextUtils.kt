/*
 * Draws one line of text stretched or fitted into a rectangle on a Canvas, by measuring the text
 * and scaling the canvas to match.
 */
package com.renratro.android.obfuscated

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF

/**
 * Draws text scaled into a frame.
 */
object CanvasTextUtils {

    /**
     * Draws [text] in one line with [paint], scaled to fill [frame]'s width and height; with
     * [keepAspect] it is scaled alike in both directions, to fit the frame, and aligned in it as
     * the paint's alignment says.
     */
    @JvmStatic
    fun drawTextInFrame(canvas: Canvas, text: String, paint: Paint, frame: RectF, keepAspect: Boolean) {
        val metrics = paint.fontMetrics
        val textWidth = paint.measureText(text)
        val textHeight = metrics.descent - metrics.ascent
        // Empty text, or a font with no height, would make the scale infinite, so nothing is
        // drawn.
        if (textWidth <= 0 || textHeight <= 0) return
        var scaleX = frame.width() / textWidth
        var scaleY = frame.height() / textHeight
        if (keepAspect) {
            // Example: text 100 by 20 in a 200 by 60 frame scales by 2 and 3. Keeping the aspect
            // uses 2 for both, so the text is 40 high and sits at the frame's top.
            scaleX = Math.min(scaleX, scaleY)
            scaleY = scaleX
        }
        val left = when (paint.textAlign) {
            Paint.Align.CENTER -> frame.centerX()
            Paint.Align.RIGHT -> frame.right
            else -> frame.left
        }
        canvas.save()
        canvas.translate(left, frame.top)
        canvas.scale(scaleX, scaleY)
        canvas.drawText(text, 0f, -metrics.ascent, paint)
        canvas.restore()
    }
}
