/*
 * Widens the shared min and max references to cover each value inside minRange..maxRange and
 * ignores other values; both references must be non-null before any call.
 */
package ly.img.android.pesdk.backend.operator.rox

import java.util.concurrent.atomic.AtomicReference

class IntersectionLimitUpdater(
    private val minRange: Float,
    private val maxRange: Float,
    private val min: AtomicReference<Float?>,
    private val max: AtomicReference<Float?>
) : Function1<Float, Unit> {
    override fun invoke(element: Float) {
        if (element < minRange || element > maxRange) return
        if (min.get()!! > element) min.set(element)
        if (max.get()!! < element) max.set(element)
    }
}
