/*
 * Wraps a text style's typeface in one anti-aliased Paint and uses it to measure single-line text
 * boxes at any requested size.
 */
package ly.img.android.pesdk.backend.text_design.type

import android.graphics.Paint
import android.graphics.Typeface
import com.renratro.android.obfuscated.MultiRect
import com.renratro.android.obfuscated.TextStyle

/**
 * Measures text in a font of the text designs.
 */
class DrawableFont(font: TextStyle) {

    val typeface: Typeface = font.typeface

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).also { it.typeface = typeface }

    /**
     * @return the box of the text set in one line at [size]: as wide as the text advances and as
     * high as the font's line; the caller recycles it
     */
    fun measure(text: String, size: Float): MultiRect {
        // The shared paint's size changes on every call; ascent is negative, so descent minus
        // ascent gives the full line height.
        paint.textSize = size
        val metrics = paint.fontMetrics
        return MultiRect.obtain(0f, 0f, paint.measureText(text), metrics.descent - metrics.ascent)
    }
}
