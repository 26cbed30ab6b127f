package com.renratro.android.obfuscated

import android.graphics.Canvas

/**
 * The size a text design's content is drawn at.
 */
class ContentSize(val width: Float, val height: Float) {
    /** The height per width. */
    val aspect: Float
        get() = height / width
}

/**
 * Draws the background of a text design behind its text.
 */
interface BackgroundDrawer {
    /**
     * @param relativeInsets the space around the text, in fractions of the width
     * @param pseudoRandom the design's random source, so one seed draws the same background
     */
    fun draw(canvas: Canvas, textContentSize: ContentSize, relativeInsets: MultiRect, color: Int, pseudoRandom: SeededRandom)
}
