/*
 * Draws the focus overlay for the current FocusSettings mode and turns touch gestures into new
 * focus parameters. In radial mode the overlay is a circle, in mirrored mode two parallel lines,
 * and in linear mode one line, each with bitmap thumbs. On every draw, thumbVector is loaded from
 * the settings and converted to screen space. During a gesture, centerVector holds the focus as it
 * was at the start, thumbVector is rebuilt from it on each move, and the result is written back
 * with setFocusParameters. A delayed ValueAnimator fades the overlay out; touch-down holds it
 * fully visible, and touch-up or a focus change restarts the fade.
 */
package ly.img.android.pesdk.backend.layer

import android.animation.ValueAnimator
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.view.MotionEvent

import androidx.annotation.MainThread

import com.renratro.android.obfuscated.AppContextHolder
import com.renratro.android.obfuscated.Angles
import com.renratro.android.obfuscated.BitmapUtils
import com.renratro.android.obfuscated.DrawableIds4
import com.renratro.android.obfuscated.MathUtils2
import com.renratro.android.obfuscated.MultiRect
import com.renratro.android.obfuscated.SnapMath
import com.renratro.android.obfuscated.TouchTracker
import com.renratro.android.obfuscated.TransformMatrix
import com.renratro.android.obfuscated.UILayerBase

import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt

import ly.img.android.pesdk.backend.model.state.EditorShowState
import ly.img.android.pesdk.backend.model.state.FocusSettings
import ly.img.android.pesdk.backend.model.state.FocusSettings.MODE
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.utils.TransformedVector

open class FocusUILayer(stateHandler: StateHandler) : UILayerBase(stateHandler) {
    /**
     * One paint serves both the outline strokes and the thumb bitmaps, so its alpha, set from
     * fadeAlpha in onDrawUI, fades everything together.
     */
    private val strokePaint: Paint
    private val ovalRect: RectF
    /**
     * Runs from 1 (fully visible) down to 0; at 0, onDrawUI draws nothing at all.
     */
    private var fadeAlpha = 0f
    /**
     * Set by the hit test on a dirty single-pointer event and kept for the following move events,
     * where it picks which parameters the drag changes.
     */
    private var touchedThumb: FOCUS_THUMB_TYPE = FOCUS_THUMB_TYPE.NONE
    private val fadeAnimator: ValueAnimator

    private val focusSettings: FocusSettings = stateHandler.getStateModel(FocusSettings::class.java)
    private val centerThumbBitmap = BitmapUtils.decodeResource(AppContextHolder.getAppContext(), DrawableIds4.imgly_icon_focus_center_thumb)
    private val gradientThumbBitmap = BitmapUtils.decodeResource(AppContextHolder.getAppContext(), DrawableIds4.imgly_icon_focus_gradient_thumb)
    /**
     * Scratch matrix that is reset before each use to rotate the canvas or points. It hides the
     * base class field of the same name, which is reached through viewTransformation.
     */
    private val transformation: TransformMatrix = TransformMatrix.permanent()
    private val thumbRect: RectF = RectF()
    /**
     * Focus at the start of a gesture in screen space; the hit tests measure touches against it,
     * and move events restart from it.
     */
    private val centerVector = TransformedVector.obtain()
    /**
     * Focus as it is drawn and edited; rebuilt from centerVector on each move event before the new
     * diff is applied.
     */
    private val thumbVector = TransformedVector.obtain()

    init {
        // Timing is copied from the companion fields when the layer is built, so changing
        // startDelayMs or animDurationMs later only affects layers created afterwards.
        fadeAnimator = ValueAnimator.ofFloat(1.0f, 0.0f).apply {
            duration = animDurationMs
            startDelay = startDelayMs
            addUpdateListener {
                // Falls back to 0, which hides the overlay, if the animated value is not a Float.
                fadeAlpha = it.animatedValue as? Float ?: 0f
                invalidateUi()
            }
        }
        strokePaint = Paint().apply {
            style = Paint.Style.STROKE
            // White at alpha 0x60; onDrawUI replaces the alpha before anything is drawn.
            color = 0x60FFFFFF
            isAntiAlias = true
            isFilterBitmap = true
        }

        ovalRect = RectF()
    }

    /**
     * With immediate true the overlay becomes fully visible and stays that way, because the
     * animator is only cancelled. With false it becomes fully visible and then fades after
     * startDelayMs.
     */
    fun restartFade(immediate: Boolean) {
        if (immediate) {
            fadeAnimator.cancel()
            fadeAlpha = 1f
        } else {
            fadeAlpha = 1f
            fadeAnimator.cancel()
            fadeAnimator.start()
        }
        invalidateUi()
    }

    /**
     * Base class transformation between image and screen coordinates, which the private
     * transformation field would otherwise hide.
     */
    private val viewTransformation: TransformMatrix
        get() = super.transformation

    override fun onAttached(): Boolean {
        val attached = super.onAttached()
        invalidateUi()
        return attached
    }

    override fun onDetached(): Boolean {
        val detached = super.onDetached()
        invalidateUi()
        return detached
    }

    override fun providesContent() = false

    fun isDraggable() = false

    /**
     * All FocusUILayer instances are equal, so a collection holds only one of them. Instances of
     * different classes are not equal, because the exact class is compared.
     */
    override fun equals(other: Any?): Boolean {
        return !(other == null || javaClass != other.javaClass)
    }

    fun cancelFade() {
        restartFade(true)
    }

    @MainThread
    fun refreshUi() {
        invalidateUi()
    }

    @MainThread
    fun onFocusChanged() {
        // With NO_FOCUS the fade is not restarted, but a redraw is still requested.
        if (focusSettings.focusMode != MODE.NO_FOCUS) {
            restartFade(false)
        }
        invalidateUi()
    }

    /**
     * Gives both vectors the current transformation and image size, so their screen values match
     * the settings. This must run before either vector is set or read, which both onDrawUI and
     * onMotionEvent do first.
     */
    fun updateVectors() {
        val rect = showState.imageRect
        centerVector.setTransformation(viewTransformation, rect.width(), rect.height())
        thumbVector.setTransformation(viewTransformation, rect.width(), rect.height())
    }

    fun onShowStateChanged(showState: EditorShowState) {
        handleShowState(showState)
    }

    override fun setImageRect(rect: Rect) {
        invalidateUi()
    }

    /**
     * Rotates the points at outer-radius distance above and below the center by the focus
     * rotation, which is where the gradient thumbs are drawn. Linear mode draws only the upper
     * thumb, so only that point counts. Example: center (100,100), height 50, rotation 0 gives
     * (100,50) and (100,150); a touch at (100,160) is 10 away, within 24 × density 2 = 48.
     */
    fun isOnOuterRadius(touchPos: FloatArray): Boolean {
        mapPointsByTransform(
            centerVector.x, centerVector.y, centerVector.rotation,
            floatArrayOf(
                centerVector.x, centerVector.y - centerVector.height,
                centerVector.x, centerVector.y + centerVector.height
            )
        ).let {
            val touchDist = SnapMath.distance(touchPos[0], touchPos[1], it[0], it[1])
            val dist =
                if (focusSettings.focusMode == MODE.LINEAR)
                    touchDist
                else
                    MathUtils2.min(SnapMath.distance(touchPos[0], touchPos[1], it[2], it[3]), touchDist)
            // touchThreshold is in density-independent units, so it is scaled by uiDensity to get
            // screen pixels.
            return dist <= touchThreshold * uiDensity
        }
    }

    /**
     * The rotation makes the bitmap turn with the focus. Each half-size is capped at the inner
     * radius so the thumb stays inside the circle or band; for example, a 64-pixel bitmap with
     * radius 20 is drawn 40 by 40.
     */
    fun drawCenterThumb(canvas: Canvas, x: Float, y: Float, angle: Float, radius: Float) {
        canvas.save()
        transformation.apply {
            reset()
            setRotate(angle, x, y)
        }
        canvas.concat(transformation)
        val w = min(centerThumbBitmap.width / 2f, radius)
        val h = min(centerThumbBitmap.height / 2f, radius)
        thumbRect.set(x - w, y - h, x + w, y + h)
        canvas.drawBitmap(centerThumbBitmap, null, thumbRect, strokePaint)
        canvas.restore()
    }

    /**
     * Radial: the distance from the ring, |offset − distance to center|; for example, offset 30
     * and a touch 45 away give 15. Mirrored: the touch is rotated back so the lines lie
     * horizontal, then its vertical distance to the nearer line at center y ± offset is used. Any
     * other mode has no inner thumb and returns false.
     */
    fun isOnInnerRadius(screenTouchPos: FloatArray): Boolean {
        val d = when {
            focusSettings.focusMode == MODE.RADIAL -> {
                abs(
                    centerVector.offset - SnapMath.distance(
                        screenTouchPos[0], screenTouchPos[1],
                        centerVector.x, centerVector.y
                    )
                )
            }
            focusSettings.focusMode == MODE.MIRRORED -> {
                mapPointsByTransform(
                    centerVector.x, centerVector.y, -centerVector.rotation,
                    floatArrayOf(screenTouchPos[0], screenTouchPos[1])
                ).let {
                    min(
                        abs(it[1] - centerVector.y + centerVector.offset),
                        abs(it[1] - centerVector.y - centerVector.offset)
                    )
                }
            }
            else -> return false
        }
        return touchThreshold * uiDensity >= d
    }

    /**
     * The canvas is rotated about the center, so the thumb sits radius above the center in the
     * rotated frame. BOTTOM puts the bitmap's bottom edge on that point, and CENTER centers the
     * bitmap on it. Callers pass angle + 180 to place the opposite thumb.
     */
    fun drawGradientThumb(canvas: Canvas, x: Float, y: Float, angle: Float, radius: Float, alignment: THUMB_ALIGNMENT) {
        canvas.save()
        transformation.apply {
            reset()
            setRotate(angle, x, y)
        }
        canvas.concat(transformation)
        when (alignment) {
            THUMB_ALIGNMENT.BOTTOM -> thumbRect.set(
                x - gradientThumbBitmap.width / 2f,
                y - gradientThumbBitmap.height - radius,
                x + gradientThumbBitmap.width / 2f,
                y - radius
            )
            THUMB_ALIGNMENT.CENTER -> thumbRect.set(
                x - gradientThumbBitmap.width / 2f,
                y - gradientThumbBitmap.height / 2f - radius,
                x + gradientThumbBitmap.width / 2f,
                y + gradientThumbBitmap.height / 2f - radius
            )
        }
        canvas.drawBitmap(gradientThumbBitmap, null, thumbRect, strokePaint)
        canvas.restore()
    }

    override fun onDrawUI(canvas: Canvas) {
        // A disabled layer, or a mode missing from supportedModes, draws nothing.
        if (!isEnabled || !supportedModes.contains(focusSettings.focusMode)) return
        updateVectors()
        // Loads the settings, whose values are in source space, so that x, y, offset (inner
        // radius), height (outer radius) and rotation can be read in screen space.
        thumbVector.setFocus(
            focusSettings.focusX, focusSettings.focusY,
            focusSettings.clampedInnerRadius,
            focusSettings.clampedOuterRadius,
            focusSettings.focusAngle
        )
        val centerX = thumbVector.x
        val centerY = thumbVector.y
        val angle = thumbVector.rotation
        val innerRadius = thumbVector.offset
        val outerRadius = thumbVector.height
        if (fadeAlpha > 0) {
            strokePaint.strokeWidth = 2 * uiDensity
            // Maximum stroke alpha is 0x80; for example, fadeAlpha 0.5 gives 64.
            strokePaint.alpha = (0x80 * fadeAlpha).roundToInt()
            when {
                focusSettings.focusMode == MODE.RADIAL -> {
                    ovalRect.set(
                        centerX - innerRadius, centerY - innerRadius,
                        centerX + innerRadius, centerY + innerRadius
                    )
                    canvas.drawOval(ovalRect, strokePaint)
                    drawCenterThumb(canvas, centerX, centerY, angle, innerRadius)
                    drawGradientThumb(canvas, centerX, centerY, angle, outerRadius, THUMB_ALIGNMENT.BOTTOM)
                    drawGradientThumb(canvas, centerX, centerY, angle + 180, outerRadius, THUMB_ALIGNMENT.BOTTOM)
                }
                focusSettings.focusMode == MODE.MIRRORED -> {
                    // Five times the larger stage side, so the lines reach past the visible area
                    // at any rotation.
                    val lineLength = max(stage.width(), stage.height()) * 5F
                    // Two horizontal lines at ±innerRadius from the center, rotated about it to
                    // the focus angle.
                    mapPointsByTransform(
                        centerX, centerY, angle, floatArrayOf(
                            centerX - lineLength,
                            centerY - innerRadius,
                            centerX + lineLength,
                            centerY - innerRadius,
                            centerX - lineLength,
                            centerY + innerRadius,
                            centerX + lineLength,
                            centerY + innerRadius
                        )
                    ).let {
                        canvas.drawLine(it[0], it[1], it[2], it[3], strokePaint)
                        canvas.drawLine(it[4], it[5], it[6], it[7], strokePaint)
                    }
                    drawCenterThumb(canvas, centerX, centerY, angle, innerRadius)
                    drawGradientThumb(canvas, centerX, centerY, angle, outerRadius, THUMB_ALIGNMENT.BOTTOM)
                    drawGradientThumb(canvas, centerX, centerY, angle + 180, outerRadius, THUMB_ALIGNMENT.BOTTOM)
                }
                focusSettings.focusMode == MODE.LINEAR -> {
                    val lineLength = max(stage.width(), stage.height()) * 5F
                    mapPointsByTransform(centerX, centerY, angle, floatArrayOf(
                        centerX - lineLength,
                        centerY,
                        centerX + lineLength,
                        centerY
                    )).let {
                        drawCenterThumb(canvas, centerX, centerY, angle, innerRadius)
                        canvas.drawLine(it[0], it[1], it[2], it[3], strokePaint)
                        drawGradientThumb(canvas, centerX, centerY, angle, outerRadius, THUMB_ALIGNMENT.CENTER)
                    }
                }
            }
        }
    }

    @MainThread
    override fun onMotionEvent(event: TouchTracker) {
        // The base class sees every event, even when this layer then ignores it.
        super.onMotionEvent(event)
        if (!isEnabled || !supportedModes.contains(focusSettings.focusMode)) return

        when (event.actionType) {
            // Down keeps the overlay fully visible during the gesture, and up starts the delayed
            // fade.
            MotionEvent.ACTION_DOWN -> restartFade(true)
            MotionEvent.ACTION_UP -> restartFade(false)
        }

        updateVectors()

        val screenEvent = event.parent
        // On a dirty event the current settings become the new starting point and the thumb is
        // hit-tested. With more than one pointer, touchedThumb keeps its earlier value.
        if (event.isDirty()) {

            centerVector.setFocus(
                focusSettings.focusX, focusSettings.focusY,
                focusSettings.clampedInnerRadius,
                focusSettings.clampedOuterRadius,
                focusSettings.focusAngle
            )
            if (event.pointerCount == 1) {
                screenEvent.getPointerPoint(0).let {
                    touchedThumb = hitTestThumb(it)
                    if (touchedThumb == FOCUS_THUMB_TYPE.INNER_RADIUS && focusSettings.focusMode == MODE.RADIAL || touchedThumb == FOCUS_THUMB_TYPE.OUTER_RADIUS)
                        // When dragging the outer thumb, or the inner thumb of a radial focus, the
                        // gesture is anchored at the focus center, so the diff computed below
                        // relates to that point.
                        screenEvent.setMappedPoint(centerVector.x, centerVector.y)
                }
            }
        } else {
            // Restarting from the snapshot each time means the diff, which runs from the gesture
            // start, is applied once and not added up over events.
            thumbVector.setDestination(
                centerVector.x, centerVector.y,
                centerVector.offset, centerVector.height, centerVector.rotation
            )

            // Set again on each move, because screenEvent is fetched fresh from the event every
            // call.
            if (touchedThumb == FOCUS_THUMB_TYPE.INNER_RADIUS && focusSettings.focusMode == MODE.RADIAL || touchedThumb == FOCUS_THUMB_TYPE.OUTER_RADIUS)
                screenEvent.setMappedPoint(centerVector.x, centerVector.y)

            val diff = screenEvent.computeDiff()

            when (touchedThumb) {
                FOCUS_THUMB_TYPE.OUTER_RADIUS -> {
                    // The outer thumb both rotates and resizes the focus; a linear focus also
                    // keeps its inner radius at half the outer, so an outer radius of 80 gives 40.
                    thumbVector.setRotation(thumbVector.rotation + diff.angleDiff)
                    thumbVector.setOuterRadius(thumbVector.height + diff.distanceDiff)
                    if (focusSettings.focusMode == MODE.LINEAR)
                        thumbVector.setInnerRadius(thumbVector.height / 2)
                }
                FOCUS_THUMB_TYPE.INNER_RADIUS -> {
                    if (focusSettings.focusMode == MODE.RADIAL)
                        thumbVector.setInnerRadius(thumbVector.offset + diff.distanceDiff)
                    else if (focusSettings.focusMode == MODE.MIRRORED) {
                        // The start and current points are rotated back into the frame where the
                        // mirrored lines lie horizontal, so the vertical change in that frame
                        // changes the inner radius.
                        val transform = viewTransformation.mapRotation(-centerVector.rotation)
                        mapPointsByTransform(
                            centerVector.x, centerVector.y, transform,
                            floatArrayOf(
                                diff.currentX, diff.currentY,
                                diff.startX, diff.startY
                            )
                        ).let {
                            // With axisIndex 1, it[i + 2] is the start y. Example, unflipped: a
                            // start below the center gives true, so dragging 10 down adds 10; a
                            // start above gives false, so dragging up adds. Either way, dragging
                            // away from the center widens the band.
                            val i = axisIndex
                            // The sign of the drag depends on the side of the center line and on a flipped transformation.
                            val withinBounds = it[i + 2] < centerVector.y == viewTransformation.isFlipped()
                            val dif = if (withinBounds) it[1] - it[3] else it[3] - it[1]
                            thumbVector.setInnerRadius(thumbVector.offset + dif)
                        }
                    }
                }
                else -> {
                    // No thumb hit: the whole focus is moved, rotated and scaled, with both radii
                    // multiplied by the same scale.
                    thumbVector.translate(diff.xDiff, diff.yDiff)
                    thumbVector.setRotation(thumbVector.rotation + diff.angleDiff)
                    thumbVector.setInnerRadius(thumbVector.offset * diff.scale)
                    thumbVector.setOuterRadius(thumbVector.height * diff.scale)
                    val state = showState
                    val bounds = MultiRect.obtain()
                    // The center is clamped into the crop rect in screen space. The same
                    // correction shifts the snapshot, so later moves start from the clamped spot;
                    // for example, x = 520 with right edge 500 moves both vectors 20 to the left.
                    state.getCropRectForTransform(viewTransformation, bounds)
                    val correctX = Angles.clamp(thumbVector.x, bounds.getLeft(), bounds.getRight())
                    val correctY = Angles.clamp(thumbVector.y, bounds.getTop(), bounds.getBottom())
                    val diffX = correctX - thumbVector.x
                    val diffY = correctY - thumbVector.y
                    if (diffX != 0f || diffY != 0f) {
                        centerVector.setPosition(centerVector.x + diffX, centerVector.y + diffY)
                    }
                    thumbVector.setPosition(correctX, correctY)
                    bounds.recycle()
                }
            }
            // Writes the edited values back, converted to source space, into the settings; only
            // these values outlast the gesture.
            focusSettings.setFocusParameters(
                thumbVector.sourcePositionX.toDouble(), thumbVector.sourcePositionY.toDouble(), thumbVector.sourceRotation,
                thumbVector.sourceSize.toDouble(), thumbVector.sourceOuterSize.toDouble()
            )
            // diff and screenEvent go back to their pools here and must not be used afterwards.
            diff.recycle()
        }
        screenEvent.recycle()
        invalidateUi()
    }

    /**
     * Clicks are never consumed, so they pass on to whatever handles them next.
     */
    override fun isClickConsumed(event: TouchTracker): Boolean {
        return false
    }

    /**
     * The outer radius is tested first, so it wins where both thumbs are within reach.
     */
    fun hitTestThumb(screenTouchPos: FloatArray) = when {
        isOnOuterRadius(screenTouchPos) -> FOCUS_THUMB_TYPE.OUTER_RADIUS
        isOnInnerRadius(screenTouchPos) -> FOCUS_THUMB_TYPE.INNER_RADIUS
        else -> FOCUS_THUMB_TYPE.NONE
    }

    // Rotates the points in place by angle degrees around (x, y).
    @Synchronized
    fun mapPointsByTransform(
        x: Float, y: Float, angle: Float, points: FloatArray
    ): FloatArray {
        transformation.apply {
            reset()
            setRotate(angle, x, y)
            mapPoints(points)
        }
        return points
    }

    /**
     * BOTTOM is used for the radial and mirrored thumbs, CENTER for the single linear thumb.
     */
    enum class THUMB_ALIGNMENT {
        CENTER, BOTTOM
    }

    /**
     * NONE means the gesture moves, rotates and scales the whole focus.
     */
    enum class FOCUS_THUMB_TYPE {
        NONE, INNER_RADIUS, OUTER_RADIUS
    }

    /**
     * These mutable fields are shared by every instance and exposed to Java as plain static
     * fields.
     */
    companion object {
        @JvmField
        var axisIndex: Int = 1
        @JvmField
        var startDelayMs: Long = 2000
        @JvmField
        var animDurationMs: Long = 500
        @JvmField
        val supportedModes = ArrayList<MODE>()
        @JvmField
        var touchThreshold: Float = 24.0f

        init {
            supportedModes.apply {
                add(MODE.LINEAR)
                add(MODE.MIRRORED)
                add(MODE.RADIAL)
            }
        }
    }
}
