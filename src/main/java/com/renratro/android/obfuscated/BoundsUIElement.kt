/*
 * Keeps the box in image space and rebuilds the screen layout of its nine elements before every
 * draw and every hit test, so the setters only store values and can be called in any order. layout
 * maps the corners to the screen through rotation, position and the image transformation. It then
 * places the lines between neighbouring corners, a mark on each corner and the thumb between the
 * right-hand corners, all turned by one screen angle.
 */
package com.renratro.android.obfuscated

import android.graphics.Canvas
import android.graphics.Matrix
import androidx.annotation.MainThread
import ly.img.android.pesdk.ui.layer.ArrowThumbUIElement
import ly.img.android.pesdk.ui.layer.EdgeUIElement
import ly.img.android.pesdk.ui.layer.LineUIElement
import ly.img.android.pesdk.utils.TransformedVector

/**
 * The frame a selected sprite shows on the screen: the lines of its box, a mark at each corner and
 * a thumb in the middle of its right side that changes the width of the box. The box is given by
 * its centre, size and rotation in image space, and the transformation maps image space onto the
 * screen.
 */
@MainThread
class BoundsUIElement {

    private val transformation = Matrix()
    private var positionX = 0f
    private var positionY = 0f
    private var width = 0f
    private var height = 0f
    private var rotation = 0f

    private val lines = Array(4) { LineUIElement() }
    private val edges = arrayOf(
        EdgeUIElement(EdgeUIElement.Type.TOP_LEFT),
        EdgeUIElement(EdgeUIElement.Type.TOP_RIGHT),
        EdgeUIElement(EdgeUIElement.Type.BOTTOM_RIGHT),
        EdgeUIElement(EdgeUIElement.Type.BOTTOM_LEFT)
    )
    private val widthThumb = ArrowThumbUIElement(ArrowThumbUIElement.THUMB_ALIGNMENT.CENTER, R.drawable.imgly_icon_option_align_resize)

    /**
     * The order decides ties: findElementAt keeps the later element at an equal distance, so a
     * line wins over a corner mark and a mark wins over the thumb.
     */
    private val elements: List<BaseUIElement> = listOf(widthThumb) + edges + lines

    fun setTransformation(transformation: Matrix?) {
        if (transformation != null) {
            this.transformation.set(transformation)
        } else {
            // Null resets the matrix to the identity, so the box is then drawn in image
            // coordinates.
            this.transformation.reset()
        }
    }

    fun setPosition(x: Float, y: Float) {
        positionX = x
        positionY = y
    }

    fun setRotation(rotation: Float) {
        this.rotation = rotation
    }

    fun setSize(width: Float, height: Float) {
        this.width = width
        this.height = height
    }

    /**
     * @return a vector that maps between image space and the screen as the frame does; recycle it
     * after use
     */
    fun obtainTransformedVector(): TransformedVector = TransformedVector.obtain().also {
        it.setTransformation(transformation, 1, 1)
    }

    /**
     * @return the four corners of the box on the screen, clockwise from the top left
     */
    private fun screenCorners(): FloatArray {
        // The corners lie around the centre, clockwise from the top left, before rotation; for a
        // 200 x 100 box the first is (-100, -50).
        val corners = floatArrayOf(
            -width / 2f, -height / 2f,
            width / 2f, -height / 2f,
            width / 2f, height / 2f,
            -width / 2f, height / 2f
        )
        val matrix = Matrix()
        matrix.setRotate(rotation)
        matrix.postTranslate(positionX, positionY)
        matrix.postConcat(transformation)
        matrix.mapPoints(corners)
        return corners
    }

    private fun layout() {
        val corners = screenCorners()
        // The angle comes from the first two corners, the top edge on the screen; adding 180 turns
        // every corner mark and the thumb by the same amount.
        val angle = SnapMath.angle(corners[0], corners[1], corners[2], corners[3]) + 180f
        for (i in 0 until 4) {
            val next = (i + 1) % 4
            lines[i].updateLayout(corners[i * 2], corners[i * 2 + 1], corners[next * 2], corners[next * 2 + 1], LineUIElement.ThicknessDirection.CENTER)
            edges[i].setPositionX(corners[i * 2])
            edges[i].setPositionY(corners[i * 2 + 1])
            edges[i].setRotation(angle)
        }
        // Indices 2 to 5 hold the top-right and bottom-right corners, so the thumb sits halfway
        // down the right side.
        widthThumb.setPositionX((corners[2] + corners[4]) / 2f)
        widthThumb.setPositionY((corners[3] + corners[5]) / 2f)
        widthThumb.setRotation(angle)
    }

    /**
     * @param point a screen point
     * @return the interactive element of the frame nearest to the point within the touch padding,
     * or null
     */
    fun findElementAt(point: FloatArray): BaseUIElement? {
        layout()
        val vector = TransformedVector.obtain()
        vector.setPosition(point[0], point[1])
        var nearest: BaseUIElement? = null
        // The search starts at the touch padding in pixels, so an element farther away than that
        // is never returned, while one exactly that far away still is.
        var nearestDistance = BaseUIElement.touchPadding * widthThumb.getUiDensity()
        for (element in elements) {
            // Corner marks are tested even when they are not interactive; every other element must
            // be interactive to be found.
            if (!element.isInteractive() && element !is EdgeUIElement) {
                continue
            }
            val distance = element.distanceTo(vector)
            if (distance <= nearestDistance) {
                nearest = element
                nearestDistance = distance
            }
        }
        vector.recycle()
        return nearest
    }

    fun draw(canvas: Canvas) {
        layout()
        for (line in lines) {
            line.draw(canvas)
        }
        for (edge in edges) {
            edge.draw(canvas)
        }
        widthThumb.draw(canvas)
    }
}
