/*
 * Holds the geometry and paint that the sprite-layer marks share, and turns it into one matrix so
 * each subclass draws only in its own unturned space. The setters only store values.
 * getTransformation combines size, anchor, pivot, rotation and position on every call, and draw
 * applies that matrix around drawElement inside a saved canvas state. getAnchor and getPivot
 * return the live arrays, so callers change them in place and the next transformation picks the
 * change up.
 */
package com.renratro.android.obfuscated

import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import androidx.annotation.MainThread
import ly.img.android.pesdk.utils.TransformedVector

/**
 * Base of the small elements the sprite layers draw over the image on the screen: corner marks,
 * lines and thumbs. An element has a size, a position and a rotation in screen pixels and a paint.
 * Subclasses draw in their own space, from (0, 0) to (width, height), and tell how far a screen
 * point lies from them.
 *
 * The anchor is the point of the element, as fractions of its size, that sits on the position; the
 * pivot is the point, also as fractions of its size, that the element turns about. Both start at
 * (0, 0), the element's top-left corner.
 */
@MainThread
abstract class BaseUIElement {

    /**
     * Shared by every element and changeable at run time; callers multiply it by getUiDensity, so
     * 20 dp at a density of 3 is 60 screen pixels.
     */
    companion object {
        /**
         * Touches within this many dp of an element count as touching it.
         */
        @JvmField
        var touchPadding: Float = 20f
    }

    /**
     * Handed out by getPaint, so changes made through it last for every later draw of this
     * element.
     */
    private val paint = Paint().apply {
        isAntiAlias = true
    }
    private val anchor = floatArrayOf(0f, 0f)
    private val pivot = floatArrayOf(0f, 0f)
    private val transformation = Matrix()
    private var width = 0f
    private var height = 0f
    private var rotation = 0f
    private var positionX = 0f
    private var positionY = 0f
    private var interactive = false

    /**
     * @return the distance in screen pixels from the point of the vector's destination position to
     * the element, 0 on it
     */
    abstract fun distanceTo(vectorPos: TransformedVector): Float

    /**
     * @return the color the element shows
     */
    abstract fun getColor(): Int

    /**
     * Draws the element in its own space; the canvas is already turned and moved to its place.
     */
    protected abstract fun drawElement(canvas: Canvas)

    open fun getWidth(): Float = width

    open fun setWidth(width: Float) {
        this.width = width
    }

    open fun getHeight(): Float = height

    open fun setHeight(height: Float) {
        this.height = height
    }

    /**
     * @return the rotation in degrees, clockwise
     */
    open fun getRotation(): Float = rotation

    open fun setRotation(angle: Float) {
        rotation = angle
    }

    fun getPositionX(): Float = positionX

    fun setPositionX(x: Float) {
        positionX = x
    }

    fun getPositionY(): Float = positionY

    fun setPositionY(y: Float) {
        positionY = y
    }

    fun getAnchor(): FloatArray = anchor

    fun getPivot(): FloatArray = pivot

    fun getPaint(): Paint = paint

    /**
     * Whether touches can grab the element; only interactive elements are found by touch.
     */
    fun isInteractive(): Boolean = interactive

    fun setInteractive(interactive: Boolean) {
        this.interactive = interactive
    }

    /**
     * @return the screen density the dp sizes are multiplied by
     */
    fun getUiDensity(): Float = AppContextHolder.getAppResource().displayMetrics.density

    /**
     * @return the matrix from the element's own space to the screen: the anchor is moved onto the
     * position and the element is turned about its pivot (the anchor too, when they differ). The
     * matrix is reused by the next call.
     */
    fun getTransformation(): Matrix {
        // Example: width 100, height 40, anchor and pivot (0.5, 0.5), rotation 90, position (300,
        // 200). The first translate moves the centre (50, 20) to (0, 0). The rotation turns about
        // (0, 0), since pivot minus anchor is zero. The last step puts that centre at (300, 200).
        val elementWidth = getWidth()
        val elementHeight = getHeight()
        val anchorX = anchor[0] * elementWidth
        val anchorY = anchor[1] * elementHeight
        transformation.setTranslate(-anchorX, -anchorY)
        // The pivot is measured from the anchor because the first translate has already moved the
        // anchor to the origin; the post-calls keep the order move, turn, place.
        transformation.postRotate(getRotation(), pivot[0] * elementWidth - anchorX, pivot[1] * elementHeight - anchorY)
        transformation.postTranslate(positionX, positionY)
        return transformation
    }

    /**
     * Draws the element at its position, turned by its rotation.
     */
    fun draw(canvas: Canvas) {
        // Restoring to the saved count also undoes any saves that drawElement leaves unmatched.
        val saveCount = canvas.save()
        canvas.concat(getTransformation())
        drawElement(canvas)
        canvas.restoreToCount(saveCount)
    }
}
