/*
 * Read-only description of one render request: region and transformation say what to draw,
 * effective scale, width and height at what resolution, and isPreviewMode tells preview from
 * export.
 */
package com.renratro.android.obfuscated

/**
 * What an operation of the render pipeline is asked for: a region of the image, its
 * transformation, the scale, and whether it is for the preview or for the export.
 */
interface OperationRequest {

    /**
     * The requested region, in image coordinates.
     */
    val region: MultiRect

    val transformation: TransformMatrix

    val isPreviewMode: Boolean

    /**
     * Image pixels per output pixel, with the scale of earlier steps.
     */
    fun getEffectiveScale(): Float

    /**
     * The width of the result in pixels.
     */
    fun getWidth(): Int

    /**
     * The height of the result in pixels.
     */
    fun getHeight(): Int
}
