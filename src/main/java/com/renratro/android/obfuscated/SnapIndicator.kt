/*
 * Snaps a sprite's position and rotation to guide values and draws guide lines for the snaps that
 * took effect. The constructor fixes which guides exist: finite edge offsets and the centre flags
 * decide the counts that size two reusable value buffers, and the rotation points are sorted with
 * a wrap-around point added. Each snap method rebuilds its candidates from the given area and
 * sprite rect and passes them to SnapMath.snap with a threshold scaled by display density. snapY,
 * snapRotationFlagged and snapRotationWithFlag record whether a snap happened in flags that draw
 * reads, and reset clears them.
 */
package com.renratro.android.obfuscated

import android.graphics.Canvas
import android.graphics.DashPathEffect
import android.graphics.Paint
import androidx.annotation.UiThread
import java.util.Arrays
import ly.img.android.pesdk.utils.TransformedVector
import kotlin.math.abs

class SnapIndicator(
    threshold: Float = 10f,
    private val leftOffset: Float = 0.05f,
    private val topOffset: Float = 0.05f,
    private val rightOffset: Float = 0.05f,
    private val bottomOffset: Float = 0.05f,
    private val snapCenterX: Boolean = true,
    private val snapCenterY: Boolean = true,
    rotationSnapPoints: FloatArray
) {

    /**
     * Display density serves as the dp-to-pixel factor for the threshold, stroke widths and dash
     * lengths; e.g. density 2 turns the default threshold 10 into 20 px.
     */
    private val scaledThreshold: Float =
        AppContextHolder.getAppResource().displayMetrics.density
    private val snapThreshold: Float =
        threshold * scaledThreshold
    /**
     * These three flags are set by snapY, snapRotationFlagged and snapRotationWithFlag
     * respectively and read by draw; the non-flagging snap variants leave them unchanged.
     */
    private var snappedX: Boolean = false
    private var snappedY: Boolean = false
    private var rotationSnapped: Boolean = false
    /**
     * Read by hasOffset and zeroed by reset; no snap method in this class changes them.
     */
    var offsetX: Float = 0f
    var offsetY: Float = 0f

    /**
     * Sorted copy of the rotation snap points.
     * The smallest point plus 360° is added, unless it already matches the largest point.
     */
    private val rotationSnapPoints: FloatArray =
        rotationSnapPoints.let { snapPoints ->
            val min: Float = snapPoints.min() ?: 0f
            // An empty input yields min 0 and max 360, so minPlusFullTurn is 360, the gap check
            // passes and the result stays empty, which leaves hasRotationPoints false.
            val max: Float = snapPoints.max() ?: 360f
            val minPlusFullTurn: Float = min + 360f

            // When the smallest point plus a full turn lies within 0.1 of the largest, a
            // wrap-around point already exists; e.g. [0, 90, 180, 270] gives 360 − 270 = 90, so
            // 360 is appended, while [0, 90, 360] is only sorted.
            if (minPlusFullTurn - max < 0.1) {
                snapPoints.copyOf().apply {
                    Arrays.sort(this)
                }
            } else {
                // copyOf pads the new last slot with 0, which is overwritten with min + 360 before
                // sorting.
                snapPoints.copyOf(snapPoints.count() + 1).apply {
                    this[count() - 1] = minPlusFullTurn
                    Arrays.sort(this)
                }
            }
        }

    /**
     * Offsets are fractions of the shorter area side; NaN or an infinity disables that edge guide.
     */
    val hasTop: Boolean = !topOffset.isInfinite() && !topOffset.isNaN()
    val hasLeft: Boolean = !leftOffset.isInfinite() && !leftOffset.isNaN()
    val hasRight: Boolean = !rightOffset.isInfinite() && !rightOffset.isNaN()
    val hasBottom: Boolean = !bottomOffset.isInfinite() && !bottomOffset.isNaN()

    /**
     * These counts size xSnapValues and ySnapValues; the compute methods fill slots under the same
     * three conditions, so every slot is written on each call.
     */
    private val xSnapCount = arrayOf(snapCenterX, hasLeft, hasRight).count { it }
    private val ySnapCount = arrayOf(snapCenterY, hasTop, hasBottom).count { it }
    val hasRotationPoints = !this.rotationSnapPoints.isEmpty()



    val hasXSnaps = xSnapCount > 0
    val hasYSnaps = ySnapCount > 0

    /**
     * A stroke width equal to the density draws one-dp lines; this paint serves both the vertical
     * and the horizontal guide lines.
     */
    private val xSnapPaint = Paint().apply {
        isAntiAlias = true
        isFilterBitmap = true
        style = Paint.Style.STROKE
        color = SnapIndicatorColors.snapPositionColor
        strokeWidth = scaledThreshold
    }
    /**
     * Dashed with 3 dp dashes and 3 dp gaps and rounded caps, drawn in the rotation guide color.
     */
    private val rotationPaint = Paint().apply {
        isAntiAlias = true
        isFilterBitmap = true
        style = Paint.Style.STROKE
        color = SnapIndicatorColors.snapRotationColor
        strokeWidth = scaledThreshold
        strokeCap = Paint.Cap.ROUND
        pathEffect = DashPathEffect(floatArrayOf(3f * scaledThreshold, 3f * scaledThreshold), 0f)
    }

    /**
     * Same dashed style as rotationPaint but in the bounding color, used for the sprite outline.
     */
    private val boundsPaint = Paint().apply {
        isAntiAlias = true
        isFilterBitmap = true
        style = Paint.Style.STROKE
        color = SnapIndicatorColors.snapBoundingColor
        strokeWidth = scaledThreshold
        strokeCap = Paint.Cap.ROUND
        pathEffect = DashPathEffect(floatArrayOf(3f * scaledThreshold, 3f * scaledThreshold), 0f)
    }

    /**
     * One-element out-parameter that SnapMath.snap fills with whether it snapped; it is read right
     * after each call.
     */
    private val flag = booleanArrayOf(false)
    private val xSnapValues = FloatArray(xSnapCount)
    private val ySnapValues = FloatArray(ySnapCount)

    fun hasOffset(): Boolean {
        return offsetX != 0f || offsetY != 0f
    }

    fun reset() {
        snappedX = false
        snappedY = false
        rotationSnapped = false
        offsetX = 0f
        offsetY = 0f
    }

    @UiThread
    fun computeXSnapValues(
        area: MultiRect,
        spriteRect: MultiRect
    ): FloatArray {
        // Example: area at left 0 sized 1000 × 500, left and right offsets 0.05, sprite width 100;
        // the shorter side 500 gives a 25 inset, so the left value is 0 + 25 + 50 = 75 and the
        // right is 1000 − 25 − 50 = 925, both sprite centre positions.
        val minimumSpaceValue = Math.min(area.width, area.height)
        var currentIndex = 0

        if (hasLeft) {
            xSnapValues[currentIndex++] = area.left +
                leftOffset * minimumSpaceValue +
                spriteRect.width / 2f
        }
        if (snapCenterX) {
            xSnapValues[currentIndex++] = area.centerX()
        }
        if (hasRight) {
            xSnapValues[currentIndex++] = area.left +
                area.width() -
                minimumSpaceValue * rightOffset -
                spriteRect.width / 2f
        }
        // Sorting keeps the buffer ascending even when a wide sprite in a narrow area pushes the
        // edge values past the centre.
        Arrays.sort(xSnapValues)

        // Returns the shared buffer itself, which the next call overwrites.
        return xSnapValues
    }

    @UiThread
    fun computeYSnapValues(
        area: MultiRect,
        spriteRect: MultiRect
    ): FloatArray {
        // Mirrors computeXSnapValues vertically, using the same shorter-side inset and half the
        // sprite height instead of half its width.
        val minimumSpaceValue = Math.min(area.width, area.height)
        var currentIndex = 0

        if (hasTop) {
            ySnapValues[currentIndex++] = area.top +
                topOffset * minimumSpaceValue +
                spriteRect.height / 2f
        }
        if (snapCenterY) {
            ySnapValues[currentIndex++] = area.centerY()
        }
        if (hasBottom) {
            ySnapValues[currentIndex++] = area.top +
                area.height() -
                minimumSpaceValue * bottomOffset -
                spriteRect.height / 2f
        }
        Arrays.sort(ySnapValues)

        return ySnapValues
    }

    /**
     * Snaps the value against the vertical guide values and stores in snappedY whether SnapMath
     * reported a snap; without Y guides the value passes through.
     */
    fun snapRotationFlagged(
        rotation: Float,
        area: MultiRect,
        spriteRect: MultiRect
    ): Float {
        return if (hasYSnaps) {
            SnapMath.snap(
                rotation,
                computeYSnapValues(area, spriteRect),
                snapThreshold,
                true,
                flag
            ).also {
                snappedY = flag[0]
            }
        } else {
            rotation
        }
    }

    /**
     * Same vertical snapping as snapRotationFlagged but without recording snappedY.
     */
    fun snapRotation(
        value: Float,
        area: MultiRect,
        spriteRect: MultiRect
    ): Float {
        return if (hasYSnaps) {
            SnapMath.snap(
                value,
                computeYSnapValues(area, spriteRect),
                snapThreshold,
                true
            )
        } else {
            value
        }
    }

    /**
     * Snaps the normalized angle to the sorted rotation points using the zoom-scaled threshold
     * capped at 20; with no points the raw, unnormalized rotation is returned.
     */
    fun snapRotationToPoints(
        rotation: Float,
        zoom: Float) = if (hasRotationPoints) {
        SnapMath.snap(
            Angles.normalize(rotation),
            rotationSnapPoints,
            MathUtils2.min(
                SnapMath.scaleThreshold(zoom, snapThreshold),
                20f
            ),
            false
        )
    } else {
        rotation
    }

    /**
     * rotationSnapped becomes true only when enable is set and the result exactly equals one of
     * the points, the appended wrap-around point included.
     */
    fun snapRotationWithFlag(
        rotation: Float,
        zoom: Float,
        enable: Boolean
    ): Float {
        return if (hasRotationPoints) {
            SnapMath.snap(
                Angles.normalize(rotation),
                rotationSnapPoints,
                MathUtils2.min(
                    SnapMath.scaleThreshold(zoom, snapThreshold),
                    20f
                ),
                false
            ).also { newRotation ->
                rotationSnapped = enable && rotationSnapPoints.containsFloat(newRotation)
            }
        } else {
            rotation
        }
    }

    /**
     * Snaps the value against the horizontal guide values and records in snappedX whether a snap
     * happened.
     */
    fun snapY(
        x: Float,
        area: MultiRect,
        spriteRect: MultiRect
    ): Float {
        return if (hasXSnaps) {
            SnapMath.snap(
                x,
                computeXSnapValues(area, spriteRect),
                snapThreshold,
                true,
                flag
            ).also {
                snappedX = flag[0]
            }
        } else {
            x
        }
    }

    /**
     * Horizontal snapping that leaves snappedX untouched.
     */
    fun snapX(
        x: Float,
        area: MultiRect,
        spriteRect: MultiRect
    ): Float {
        return if (hasXSnaps) {
            SnapMath.snap(
                x,
                computeXSnapValues(area, spriteRect),
                snapThreshold,
                true
            )
        } else {
            x
        }
    }

    /**
     * Everything is drawn inside visibleArea; the outer save and the final restore undo the clip.
     */
    fun draw(
        canvas: Canvas,
        spriteVector: TransformedVector,
        spriteRect: MultiRect,
        spriteRectBounds: MultiRect,
        visibleArea: MultiRect
    ) {
        canvas.save()
        canvas.clipRect(visibleArea)

        // For an X snap a vertical line is drawn at the bounds' centre when it lies within 1 px of
        // the visible centre, and otherwise at the left or right edge of the bounds, which also
        // turns on the outline below.
        val active = if (snappedX) {
            val guideLineX: Float
            val guideLineCenterX = visibleArea.centerX()
            val spriteLineCenterX = spriteRectBounds.centerX()
            // rotated holds when the bounds are shorter than the visible area; e.g. with the
            // bounds centre left of the visible centre and rotated false, isTop == rotated fails,
            // but false == false on the next test picks the right edge.
            val rotated = (spriteRectBounds.height - visibleArea.height) < 0f

            val distance = abs(spriteLineCenterX - guideLineCenterX)
            val active = if (distance <= 1) {
                guideLineX = spriteRectBounds.centerX()
                false
            } else {
                val isTop = spriteLineCenterX < guideLineCenterX
                if (isTop == rotated) {
                    guideLineX = spriteRectBounds.left
                    true
                } else if (spriteLineCenterX > guideLineCenterX == rotated) {
                    guideLineX = spriteRectBounds.right
                    true
                } else {
                    guideLineX = 0f
                    false
                }
            }

            canvas.drawLine(
                guideLineX,
                visibleArea.top,
                guideLineX,
                visibleArea.bottom,
                xSnapPaint
            )
            active
        } else {
            false
        }

        // Mirrors the X case with a horizontal line at the bounds' centre, top or bottom; here
        // guideLineX holds a y coordinate, and rotated again compares heights.
        val active2 = if (snappedY) {
            val guideLineX: Float
            val guideLineCenterY = visibleArea.centerY()
            val spriteLineCenterY = spriteRectBounds.centerY()
            val rotated = (spriteRectBounds.height - visibleArea.height) < 0f

            val distance = abs(spriteLineCenterY - guideLineCenterY)
            val active = if (distance <= 1) {
                guideLineX = spriteRectBounds.centerY()
                false
            } else {
                val isTop = spriteLineCenterY < guideLineCenterY
                if (isTop == rotated) {
                    guideLineX = spriteRectBounds.top
                    true
                } else if (spriteLineCenterY > guideLineCenterY == rotated) {
                    guideLineX = spriteRectBounds.bottom
                    true
                } else {
                    guideLineX = 0f
                    false
                }
            }

            canvas.drawLine(
                visibleArea.left,
                guideLineX,
                visibleArea.right,
                guideLineX,
                xSnapPaint
            )
            active
        } else {
            false
        }

        // The inner save and restore limit the rotation about the sprite centre to the outline of
        // spriteRect.
        if (active || active2) {
            canvas.save()
            canvas.rotate(
                spriteVector.getRotation(),
                spriteRect.centerX(),
                spriteRect.centerY()
            )
            canvas.drawRect(
                spriteRect,
                boundsPaint
            )
            canvas.restore()
        }

        if (rotationSnapped) {
            // A 20000 px horizontal segment through the origin, rotated by the sprite angle and
            // moved to the sprite position, gives a line through the sprite along its rotation.
            val rotationLine = floatArrayOf(-10000f, 0f, 10000f, 0f)

            val matrix = TransformMatrix.obtain()
            matrix.postRotate(spriteVector.getRotation())
            matrix.postTranslate(spriteVector.getX(), spriteVector.getY())
            matrix.mapPoints(rotationLine)
            // Recycled once mapPoints has written the result into rotationLine.
            matrix.recycle()

            canvas.drawLine(
                rotationLine[0], rotationLine[1],
                rotationLine[2], rotationLine[3],
                rotationPaint
            )
        }
        canvas.restore()
    }

}
