/*
 * Extension helpers: one hands rectangle mapping to SnapMath, the other rotates both points about
 * the start and returns their x difference.
 */
package com.renratro.android.obfuscated

import com.renratro.android.obfuscated.MotionTransform.TransformDiff

fun MultiRect.mapToRotatedSource(r: Float, angle: Float, rotation: Int) {
    SnapMath.mapRectToRotatedSource(this, r, angle, rotation)
}

fun TransformDiff.orthogonalDistanceTo(x: Float, y: Float): Float {
    val angle = 180 - SnapMath.angleBetween(startX, startY, x, y)
    var point = floatArrayOf(x, y, prevX, prevY)
    SnapMath.rotatePoints(startX, startY, angle, point)
    return point[2] - point[0]
}
