/*
 * Holds one piece of text with its frame, its style and two layout flags, all fixed at
 * construction; getFrame returns the frame object itself, so changing that object changes this
 * line.
 */
package com.renratro.android.obfuscated

/**
 * One piece of text of a text design row and the frame it fills in the row.
 *
 * @param dropLeadingEmptySpace whether the space above the letters is left out of the frame
 * @param fixedFrame whether the frame is kept as laid out instead of being fitted to the text
 */
class TextLine(
    private val text: String,
    private val frame: MultiRect,
    private val font: TextStyle,
    val dropLeadingEmptySpace: Boolean = false,
    val fixedFrame: Boolean = false
) {
    fun getText(): String = text

    fun getFrame(): MultiRect = frame

    fun getFont(): TextStyle = font
}
