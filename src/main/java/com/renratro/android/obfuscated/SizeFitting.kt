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
    fun fitStacked(width: Float, width1: Float, height1: Float, width2: Float, height2: Float): FloatArray =
        floatArrayOf(width, height1 * width / width1, width, height2 * width / width2)

    /**
     * Two boxes side by side, scaled to one height so that together they are [width] wide.
     *
     * @return width and height of the first box, then of the second
     */
    @JvmStatic
    fun fitSideBySide(width: Float, width1: Float, height1: Float, width2: Float, height2: Float): FloatArray {
        val height = width / (width1 / height1 + width2 / height2)
        return floatArrayOf(width1 * height / height1, height, width2 * height / height2, height)
    }
}
