/*
 * Keeps a text, a paint and the layout flags, and recomputes the lines whenever the text, paint,
 * line breaking or aspect ratio change; getBounds and draw only read those lines. setTrimBounds
 * does not lay out again because it only affects getBounds.
 */
package com.renratro.android.obfuscated

import android.graphics.Canvas
import android.graphics.Rect
import android.text.TextPaint

/**
 * Lays a text out in lines with a paint and draws it from 0, 0. With line breaking the words are
 * broken into lines so that the text's box comes near the aspect ratio asked for; without it the
 * text keeps its own line breaks. With trimmed bounds the box holds only the drawn letters, without
 * the font's space above and below them.
 */
class TextInBoundsDrawer {

    private var lineBreaking = true
    private var trimBounds = false
    private var aspectRatio = 0f
    private var text = ""
    private var paint = TextPaint()
    private var lines: List<String> = emptyList()

    fun setLineBreaking(lineBreaking: Boolean) {
        this.lineBreaking = lineBreaking
        layout()
    }

    fun setTrimBounds(trimBounds: Boolean) {
        this.trimBounds = trimBounds
    }

    /**
     * @param copyPaint whether the paint is copied, so that later changes to it do not apply
     */
    fun setText(text: String, copyPaint: Boolean, paint: TextPaint) {
        this.text = text
        this.paint = if (copyPaint) TextPaint(paint) else paint
        layout()
    }

    /** @param aspectRatio the width per height the text's box should come near; 0 for any */
    fun setAspectRatio(aspectRatio: Float) {
        this.aspectRatio = aspectRatio
        layout()
    }

    private fun layout() {
        val given = text.split('\n')
        // The given lines are kept as they are when breaking is off, when no ratio is set, or when
        // the text already holds a newline, so a text with any line break is never rewrapped.
        if (!lineBreaking || aspectRatio <= 0f || given.size > 1) {
            lines = given
            return
        }
        // Breaks the words into the number of lines whose box is nearest to the aspect ratio.
        val words = text.split(' ').filter { it.isNotEmpty() }
        var best = listOf(text)
        var bestDistance = Float.MAX_VALUE
        // Starting at 1 guarantees one candidate even when the text has no words.
        for (lineCount in 1..Math.max(words.size, 1)) {
            // Words are split by integer division: 5 words in 2 lines are cut at 5*0/2=0, 5*1/2=2
            // and 5*2/2=5, which gives 2 words and then 3.
            val candidate = (0 until lineCount).map { line ->
                words.subList(words.size * line / lineCount, words.size * (line + 1) / lineCount).joinToString(" ")
            }
            val width = candidate.maxOf { paint.measureText(it) }
            // For example, a widest line of 300, a line height of 50 and 2 lines give 300/100 =
            // 3.0, which for a ratio of 2.5 is a distance of 0.5; because the test below is
            // strict, ties keep the fewer lines.
            val distance = Math.abs(width / (lineHeight() * lineCount) - aspectRatio)
            if (distance < bestDistance) {
                bestDistance = distance
                best = candidate
            }
        }
        lines = best
    }

    private fun lineHeight(): Float = paint.fontMetrics.let { it.descent - it.ascent }

    /** Sets [bounds] to the box of the laid out text, from 0, 0 at the first line's top. */
    fun getBounds(bounds: MultiRect) {
        val width = lines.maxOfOrNull { paint.measureText(it) } ?: 0f
        bounds.set(0f, 0f, width, lineHeight() * lines.size)
        // Only a single line is trimmed, and the letters' box is shifted down by the ascent so
        // that it matches where draw places the baseline.
        if (trimBounds && lines.size == 1) {
            val letters = Rect()
            paint.getTextBounds(lines[0], 0, lines[0].length, letters)
            val baseline = -paint.fontMetrics.ascent
            bounds.set(letters.left.toFloat(), baseline + letters.top, letters.right.toFloat(), baseline + letters.bottom)
        }
    }

    fun draw(canvas: Canvas) {
        val metrics = paint.fontMetrics
        val x = when (paint.textAlign) {
            android.graphics.Paint.Align.CENTER -> (lines.maxOfOrNull { paint.measureText(it) } ?: 0f) / 2f
            android.graphics.Paint.Align.RIGHT -> lines.maxOfOrNull { paint.measureText(it) } ?: 0f
            else -> 0f
        }
        lines.forEachIndexed { index, line ->
            canvas.drawText(line, x, -metrics.ascent + index * (metrics.descent - metrics.ascent), paint)
        }
    }
}
