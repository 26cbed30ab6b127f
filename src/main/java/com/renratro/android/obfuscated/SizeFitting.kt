/*
 * Computes the sizes of two boxes that must fit a given width from each box's aspect ratio,
 * returning four floats per call.
 */
package com.renratro.android.obfuscated

/**
 * Scales boxes of text to fill a width, keeping each box's width to height ratio.
 */
object SizeFitting {

    /**
     * Two boxes one under the other, each scaled to [width].
     *
     * @return width and height of the first box, then of the second
     */
    @JvmStatic
    fun fitStacked(width: Number, width1: Number, height1: Number, width2: Number, height2: Number): FloatArray {
        val w = width.toFloat()
        // Each height is the box's own height times width over its own width; for example, a 200
        // by 100 box at width 400 becomes 400 by 200.
        return floatArrayOf(w, height1.toFloat() * w / width1.toFloat(), w, height2.toFloat() * w / width2.toFloat())
    }

    /**
     * Two boxes side by side, scaled to one height so that together they are [width] wide.
     *
     * @return width and height of the first box, then of the second
     */
    @JvmStatic
    fun fitSideBySide(width: Number, width1: Number, height1: Number, width2: Number, height2: Number): FloatArray {
        val ratio1 = width1.toFloat() / height1.toFloat()
        val ratio2 = width2.toFloat() / height2.toFloat()
        // At a shared height h the total width is h times the sum of the ratios, so h is width
        // divided by that sum; for example, width 300 with ratios 2 and 1 gives h 100 and boxes
        // 200 and 100 wide.
        val height = width.toFloat() / (ratio1 + ratio2)
        return floatArrayOf(ratio1 * height, height, ratio2 * height, height)
    }
}
