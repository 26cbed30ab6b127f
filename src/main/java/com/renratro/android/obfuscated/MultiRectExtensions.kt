/*
 * Extension helpers that change a MultiRect in place through its set method, growing it by a
 * margin or scaling it about its centre, and copy its four corners into a float array.
 */
package com.renratro.android.obfuscated

/**
 * Grows the rect by the margin on every side.
 */
fun MultiRect.addMargin(margin: Float) {
    set(left - margin, top - margin, right + margin, bottom + margin)
}

/**
 * Scales the rect's size by the factor about its centre.
 */
fun MultiRect.scaleSize(factor: Float) {
    val centerX = centerX()
    val centerY = centerY()
    // Width 10 and factor 2 give halfWidth 10, so the new rect spans the centre ± 10.
    val halfWidth = width() * factor / 2f
    val halfHeight = height() * factor / 2f
    set(centerX - halfWidth, centerY - halfHeight, centerX + halfWidth, centerY + halfHeight)
}

/**
 * Writes the rect's corners into the array as four x, y pairs: left top, left bottom, right top,
 * right bottom.
 */
fun MultiRect.writePolygon(polygon: FloatArray) {
    polygon[0] = left
    polygon[1] = top
    polygon[2] = left
    polygon[3] = bottom
    polygon[4] = right
    polygon[5] = top
    polygon[6] = right
    polygon[7] = bottom
}
