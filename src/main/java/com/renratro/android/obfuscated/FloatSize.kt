/*
 * Immutable width and height as Float, given directly or taken from an ImageSize by converting
 * each side with toFloat.
 */
package com.renratro.android.obfuscated

/**
 * A width and a height in fractional pixels.
 */
class FloatSize(private val width: Float, private val height: Float) {

    constructor(size: ImageSize) : this(size.width.toFloat(), size.height.toFloat())

    fun getWidth(): Float = width

    fun getHeight(): Float = height
}
