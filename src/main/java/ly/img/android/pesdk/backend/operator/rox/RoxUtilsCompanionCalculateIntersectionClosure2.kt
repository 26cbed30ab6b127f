/*
 * For one edge, works out where the line through its endpoints crosses the rect. With
 * verticalIntersection set it takes the line's y at rect.left and rect.right, and otherwise its x
 * at rect.top and rect.bottom. The updater drops crossings outside its range.
 */
package ly.img.android.pesdk.backend.operator.rox

import com.renratro.android.obfuscated.MultiRect

class RoxUtilsCompanionCalculateIntersectionClosure2(
    private val verticalIntersection: Boolean,
    private val updateLimits: IntersectionLimitUpdater,
    private val rect: MultiRect
) : Function4<Float, Float, Float, Float, Unit> {
    override fun invoke(x1: Float, y1: Float, x2: Float, y2: Float) {
        // Feeds the points where the edge meets the rect's bounds into the limits
        if (verticalIntersection) {
            updateLimits(RoxUtils.interpolate(x1, y1, x2, y2, rect.left))
            updateLimits(RoxUtils.interpolate(x1, y1, x2, y2, rect.right))

        } else {
            updateLimits(RoxUtils.interpolateInverse(x1, y1, x2, y2, rect.top))
            updateLimits(RoxUtils.interpolateInverse(x1, y1, x2, y2, rect.bottom))

        }
    }
}
