/*
 * Keeps two copies of a layout: the outer fields, which the @MainThread methods change and break
 * into lines again, and the WorkerSafe fields, which the worker thread measures and draws from. A
 * change crosses over in two synchronized steps: update copies the paint and calls publish, and
 * then WorkerSafe.update on the worker takes the published values. Until both steps have run, the
 * worker keeps the previous layout.
 */
package com.renratro.android.obfuscated

import android.graphics.Canvas
import android.graphics.Paint
import android.text.TextPaint
import androidx.annotation.AnyThread
import androidx.annotation.MainThread
import androidx.annotation.WorkerThread

/**
 * Lays a text out in a box of a given width, in text units, and draws it from 0, 0. The text is
 * laid out at [fontSize] units; the text layer scales the box to the sprite's size. Lines break at
 * the text's own line breaks and between words where a line would be wider than the box; with
 * measuring on, the box takes the width of the widest line instead.
 *
 * The layout is changed on the main thread; [update] hands it over to the [WorkerSafe] copy that
 * the worker thread draws from.
 */
class TextRenderer {

    companion object {
        /**
         * The size the text is laid out at, in text units.
         */
        const val FONT_SIZE = 1000f
    }

    val textPaint = TextPaint().apply {
        isAntiAlias = true
        textSize = FONT_SIZE
        textAlign = Paint.Align.LEFT
    }

    var text: String = ""
        private set

    private var paint: TextPaint = textPaint
    private var measureText = true
    private var width = 0
    private var lines: List<String> = emptyList()

    private val workerSafe = WorkerSafe()

    val fontSize: Float
        get() = paint.textSize

    @MainThread
    fun setMeasureText(measureText: Boolean) {
        this.measureText = measureText
    }

    /**
     * @param copyPaint whether the paint is copied, so that later changes to it do not apply
     */
    @MainThread
    fun setText(text: String, copyPaint: Boolean, paint: TextPaint) {
        this.paint = if (copyPaint) TextPaint(paint) else paint
        // Uses the stored measureText flag, so setMeasureText affects only the next setText.
        setText(text, measureText)
    }

    /**
     * @param measure whether the box takes the width of the widest line of the text
     */
    @MainThread
    fun setText(text: String, measure: Boolean) {
        this.text = text
        // Without measuring, the width from setWidth is kept; if that width is still 0, every word
        // lands on a line of its own.
        if (measure) {
            // Rounded up so that the widest line fits: a width of 412.3 units becomes 413.
            width = Math.ceil(naturalWidth().toDouble()).toInt()
        }
        layout()
    }

    /**
     * Sets the width of the box, in text units, and breaks the lines again.
     */
    @MainThread
    fun setWidth(width: Int) {
        this.width = width
        layout()
    }

    /**
     * @return the width the text takes when its box is at most maxWidth wide
     */
    @MainThread
    fun measureWidth(maxWidth: Int): Float {
        return breakLines(maxWidth.toFloat()).maxOfOrNull { paint.measureText(it) } ?: 0f
    }

    /**
     * Sets rect to the box of the laid out text, from 0, 0.
     */
    @MainThread
    fun getBounds(rect: MultiRect) {
        // The floor of one line matters only before the first setText, while lines is still empty,
        // because breakLines always returns at least one line.
        rect.set(0f, 0f, width.toFloat(), lineHeight(paint) * Math.max(lines.size, 1))
    }

    /**
     * Hands the current layout over to the copy the worker thread draws from.
     */
    @MainThread
    fun update() {
        // The paint is copied so that later main-thread changes to it stay out of the worker's
        // layout; the lines list is never changed after breakLines builds it.
        workerSafe.publish(TextPaint(paint), width.toFloat(), lines)
    }

    @AnyThread
    fun workerSafe(): WorkerSafe = workerSafe

    private fun naturalWidth(): Float = text.split('\n').maxOfOrNull { paint.measureText(it) } ?: 0f

    private fun layout() {
        lines = breakLines(width.toFloat())
    }

    private fun breakLines(maxWidth: Float): List<String> {
        val result = ArrayList<String>()
        for (paragraph in text.split('\n')) {
            var line = ""
            for (word in paragraph.split(' ')) {
                val candidate = if (line.isEmpty()) word else "$line $word"
                // A word starts a new line only if the current line already holds something, so a
                // single word wider than maxWidth stays alone on its line and overflows it. For
                // example, with maxWidth 500 and "ab cd" measuring 520, "ab" is added and "cd"
                // begins the next line.
                if (line.isNotEmpty() && paint.measureText(candidate) > maxWidth) {
                    result.add(line)
                    line = word
                } else {
                    line = candidate
                }
            }
            // Each paragraph adds its last line even when that line is empty, so a blank line
            // between paragraphs stays.
            result.add(line)
        }
        return result
    }

    private fun lineHeight(paint: Paint): Float = paint.fontMetrics.let { it.descent - it.ascent }

    /**
     * The layout as the main thread last handed it over, to measure and draw on the worker thread.
     * [update] takes the last handed over layout.
     */
    inner class WorkerSafe {
        /**
         * Before the first handover, both sets hold a copy of textPaint, width 0 and no lines, so
         * the worker draws nothing and reports a box one line high and 0 wide.
         */
        private var publishedPaint = TextPaint(textPaint)
        private var publishedWidth = 0f
        private var publishedLines: List<String> = emptyList()

        var paint: TextPaint = TextPaint(textPaint)
            private set
        private var width = 0f
        private var lines: List<String> = emptyList()

        @Synchronized
        internal fun publish(paint: TextPaint, width: Float, lines: List<String>) {
            publishedPaint = paint
            publishedWidth = width
            publishedLines = lines
        }

        @Synchronized
        @WorkerThread
        fun update() {
            paint = publishedPaint
            width = publishedWidth
            lines = publishedLines
        }

        fun getBounds(rect: MultiRect) {
            rect.set(0f, 0f, width, lineHeight(paint) * Math.max(lines.size, 1))
        }

        fun obtainBounds(): MultiRect = MultiRect.obtain().also { getBounds(it) }

        /**
         * Draws the lines from 0, 0, each placed in the box by the paint's alignment.
         */
        fun draw(canvas: Canvas) {
            val metrics = paint.fontMetrics
            val x = when (paint.textAlign) {
                // Anchored at the box width, not at the widest line, so with measuring off the
                // text aligns within the width set by setWidth.
                Paint.Align.CENTER -> width / 2f
                Paint.Align.RIGHT -> width
                else -> 0f
            }
            lines.forEachIndexed { index, line ->
                canvas.drawText(line, x, -metrics.ascent + index * (metrics.descent - metrics.ascent), paint)
            }
        }
    }
}
