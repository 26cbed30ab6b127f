/*
 * Gives the signed change in a gesture's distance from a centre point, between where it started
 * and where it is now.
 */
package com.renratro.android.obfuscated

/**
 * Measures of a touch gesture's [TouchTracker.TransformDiff].
 */
object TransformDiffMath {

    /**
     * @return how much farther from the centre the finger is now than where it started; negative
     * when it came nearer
     */
    @JvmStatic
    fun radialDelta(diff: TouchTracker.TransformDiff, centerX: Float, centerY: Float): Float {
        // E.g. centre (0,0), start (3,4), now (6,8): 10 - 5 = 5.
        return SnapMath.distance(centerX, centerY, diff.currentX, diff.currentY) -
                SnapMath.distance(centerX, centerY, diff.startX, diff.startY)
    }
}
