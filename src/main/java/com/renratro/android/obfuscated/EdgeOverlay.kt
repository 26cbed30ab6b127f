/*
 * The setters only store values. draw and findElementAt both call updateLayout first, which maps
 * the four corners onto the screen and places the corner marks and lines on them. So the setters
 * may be called in any order, and a change shows at the next draw or hit test. The class is marked
 * for the main thread and does no locking.
 */
package com.renratro.android.obfuscated

import android.graphics.Canvas
import android.graphics.Matrix
import androidx.annotation.MainThread
import ly.img.android.pesdk.ui.layer.EdgeUIElement
import ly.img.android.pesdk.ui.layer.LineUIElement
import ly.img.android.pesdk.utils.TransformedVector

/**
 * The frame a sprite layer draws around its sprite while it is edited: a line along each side and
 * a corner mark at each corner, which touches can grab. The sprite's rect is given in image
 * pixels (its centre, size and rotation); the transformation maps the image onto the screen,
 * where the elements are drawn at their own size.
 */
@MainThread
class EdgeOverlay {

    /**
     * The order matches the corners that screenCorners returns, so edges[i] sits on corner i.
     */
    private val edges = arrayOf(
        EdgeUIElement(EdgeUIElement.Type.TOP_LEFT),
        EdgeUIElement(EdgeUIElement.Type.TOP_RIGHT),
        EdgeUIElement(EdgeUIElement.Type.BOTTOM_RIGHT),
        EdgeUIElement(EdgeUIElement.Type.BOTTOM_LEFT)
    )
    /**
     * lines[i] joins corner i to corner i + 1, so lines[0] is the top side and lines[3] closes the
     * left side.
     */
    private val lines = Array(4) { LineUIElement() }
    private val transformation = Matrix()
    private var centerX = 0f
    private var centerY = 0f
    private var rotation = 0f
    private var width = 0f
    private var height = 0f

    fun setTransformation(transformation: Matrix?) {
        if (transformation != null) {
            // The matrix is copied, so later changes to the caller's matrix do not move the
            // overlay. Null means image pixels are treated as screen pixels.
            this.transformation.set(transformation)
        } else {
            this.transformation.reset()
        }
    }

    /**
     * @param x the centre of the sprite, in image pixels
     * @param y the centre of the sprite, in image pixels
     */
    fun setPosition(x: Float, y: Float) {
        centerX = x
        centerY = y
    }

    /**
     * @param rotation the rotation of the sprite about its centre, in degrees
     */
    fun setRotation(rotation: Float) {
        this.rotation = rotation
    }

    fun setSize(width: Float, height: Float) {
        this.width = width
        this.height = height
    }

    /**
     * @return the screen positions of the corners, clockwise from the top-left one
     */
    private fun screenCorners(): FloatArray {
        // For example, centre (100, 50) and size 40 by 20 give (80, 40), (120, 40), (120, 60) and
        // (80, 60), stored as x, y pairs for mapPoints.
        val corners = floatArrayOf(
            centerX - width / 2f, centerY - height / 2f,
            centerX + width / 2f, centerY - height / 2f,
            centerX + width / 2f, centerY + height / 2f,
            centerX - width / 2f, centerY + height / 2f
        )
        val matrix = Matrix()
        matrix.setRotate(rotation, centerX, centerY)
        // The rotation about the centre happens in image pixels, and only then does the whole
        // result go to the screen. preConcat would instead rotate on screen around a point given
        // in image pixels.
        matrix.postConcat(transformation)
        matrix.mapPoints(corners)
        return corners
    }

    private fun updateLayout() {
        val corners = screenCorners()
        for (i in 0 until 4) {
            // This wraps i = 3 back to 0, closing the frame.
            val next = (i + 1) % 4
            edges[i].setPositionX(corners[i * 2])
            edges[i].setPositionY(corners[i * 2 + 1])
            lines[i].updateLayout(
                corners[i * 2], corners[i * 2 + 1],
                corners[next * 2], corners[next * 2 + 1],
                LineUIElement.ThicknessDirection.CENTER
            )
        }
    }

    /**
     * @param screenPoint the x and y of a touch, in screen pixels
     * @return the nearest element that touches can grab within the touch padding of the point, or
     * null
     */
    fun findElementAt(screenPoint: FloatArray): BaseUIElement? {
        updateLayout()
        val point = TransformedVector.obtain()
        point.setTransformation(null, 1, 1)
        point.setPosition(screenPoint[0], screenPoint[1])
        var found: BaseUIElement? = null
        var nearest = Float.MAX_VALUE
        // Corner marks come first in the list, and the strict < keeps the earlier of two equal
        // distances, so a corner wins over a line at the same distance.
        for (element in listOf<BaseUIElement>(*edges, *lines)) {
            if (element.isInteractive()) {
                val distance = element.distanceTo(point)
                // The reach grows with the element's density: a padding of 10 at density 3 accepts
                // distances up to 30.
                if (distance <= BaseUIElement.touchPadding * element.getUiDensity() && distance < nearest) {
                    nearest = distance
                    found = element
                }
            }
        }
        point.recycle()
        return found
    }

    fun draw(canvas: Canvas) {
        updateLayout()
        // Lines are drawn first, so the corner marks sit over the line ends.
        for (line in lines) {
            line.draw(canvas)
        }
        for (edge in edges) {
            edge.draw(canvas)
        }
    }
}
