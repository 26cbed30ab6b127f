package com.renratro.android.obfuscated

import ly.img.android.pesdk.backend.text_design.type.Words

/**
 * A text laid out by a text design: its rows, one under the other, inside [insets] (fractions of
 * the width) of the design's [width], with the background the design chose.
 */
class TextLayout(
    val text: String,
    val lines: List<Words>,
    val insets: MultiRect,
    val scale: Float,
    val rows: List<TextSprite>,
    val background: BackgroundDrawer?,
    val width: Float
) {
    /** The height of the rows and the insets above and below them. */
    val height: Float
        get() = rows.sumOf { it.getFrame().getHeight().toDouble() }.toFloat() +
                (insets.getTop() + insets.getBottom()) * width
}
