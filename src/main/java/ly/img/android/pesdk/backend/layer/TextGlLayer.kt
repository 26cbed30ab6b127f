/*
 * Keeps a text sprite's position, text size, box width and rotation in its TextLayerSettings,
 * turns touch gestures into changes of those values with snapping, and draws the text into a GL
 * canvas texture that a sticker program puts on screen. On the main thread, onMotionEvent records
 * the sprite's state when a gesture starts and, on each later move, either widens the text box
 * (when an arrow thumb was grabbed) or translates, scales and rotates the sprite, then writes the
 * result back to the settings. A texture refresh sets textureDirty, updates the TextRenderer and
 * reaches textureUpdateTask through loadBitmapCache and updateTextureSize. onDrawLayer runs on a
 * worker thread, paints the text into glTexture and draws it through glProgramSticker. Pooled
 * rectangles, matrices and vectors are chained to a RecyclerMark and released together.
 */
package ly.img.android.pesdk.backend.layer

import android.annotation.SuppressLint
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.Rect
import androidx.annotation.AnyThread
import androidx.annotation.MainThread
import androidx.annotation.WorkerThread
import com.renratro.android.obfuscated.Angles
import com.renratro.android.obfuscated.BoundsUIElement
import com.renratro.android.obfuscated.ColorMatrixFactory
import com.renratro.android.obfuscated.GlCanvasTexture
import com.renratro.android.obfuscated.ImageSize
import com.renratro.android.obfuscated.GlLayerRect
import com.renratro.android.obfuscated.GlProgramSticker
import com.renratro.android.obfuscated.MathUtils2
import com.renratro.android.obfuscated.MultiRect
import com.renratro.android.obfuscated.OperationRequest
import com.renratro.android.obfuscated.SettingsEventListener
import com.renratro.android.obfuscated.SnapIndicator
import com.renratro.android.obfuscated.TextConfig
import com.renratro.android.obfuscated.TextRenderer
import com.renratro.android.obfuscated.TransformDiffMath
import com.renratro.android.obfuscated.TouchTracker
import com.renratro.android.obfuscated.TransformMatrix
import com.renratro.android.obfuscated.TransformableGlLayer
import com.renratro.android.obfuscated.addMargin
import com.renratro.android.obfuscated.scaleSize
import com.renratro.android.obfuscated.writePolygon
import java.util.concurrent.locks.ReentrantLock
import kotlin.math.abs
import kotlin.math.roundToInt
import ly.img.android.pesdk.backend.layer.base.GlLayerBase
import ly.img.android.pesdk.backend.model.chunk.RecyclerMark
import ly.img.android.pesdk.backend.model.state.EditorShowState
import ly.img.android.pesdk.backend.model.state.LoadState
import ly.img.android.pesdk.backend.model.state.TransformSettings
import ly.img.android.pesdk.backend.model.state.layer.TextLayerSettings
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.ui.layer.ArrowThumbUIElement
import ly.img.android.pesdk.ui.layer.EdgeUIElement
import ly.img.android.pesdk.utils.ThreadUtils
import ly.img.android.pesdk.utils.TransformedVector

/**
 * Layer that draws a text sprite and handles its touch transformations.
 *
 * @see TextLayerSettings
 * @see SnapController
 */
@SuppressLint("ViewConstructor")
open class TextGlLayer constructor(stateHandler: StateHandler, settings: TextLayerSettings) : TransformableGlLayer(stateHandler),
    SettingsEventListener {
    /**
     * Defaults shared by all instances. The snap values are read only when an instance builds its
     * spriteEditor, so later changes reach only layers created afterwards. measureTextEnabled and
     * backgroundColor are read each time they are used.
     */
    companion object {
        /**
         * Enables measuring of the text size.
         */
        @Suppress("MemberVisibilityCanBePrivate")
        var measureTextEnabled = true
        /**
         * RGBA components in the 0..1 range, passed to program.setBackgroundColor on every GL
         * draw.
         */
        var backgroundColor = floatArrayOf(24f / 255, 24f / 255, 24f / 255, 1f)
        /**
         * This value and the six below are passed to the SnapIndicator constructor in the order
         * defaultFontSize, offsetStepY, offsetStepX, paddingX, paddingY, strokeEnabled,
         * fillEnabled.
         */
        var defaultFontSize = 10f
        var offsetStepX = 0.05f
        var offsetStepY = 0.05f
        var paddingX = 0.05f
        var paddingY = 0.05f
        var fillEnabled = true
        var strokeEnabled = true

        /**
         * Snap angles in degrees, so both 0 and 360 appear.
         */
        var rotationSnapAngles = floatArrayOf(0f, 45f, 90f, 135f, 180f, 225f, 270f, 315f, 360f)
        /**
         * Refers to the same array as rotationSnapAngles. Changing an element changes both, but
         * assigning a new array to one leaves the other unchanged.
         */
        var rotationSnapAngleList = rotationSnapAngles
    }

    /**
     * Holds the sprite's state. Touch handlers write new position, rotation, size and box width
     * back here.
     */
    internal val layerSettings: TextLayerSettings = settings

    /**
     * Read from loadState on first access. Its width and height feed every setTransformation call
     * in this class.
     */
    internal val imageSize: ImageSize by lazy { loadState.m() }

    /**
     * Both settings objects are resolved lazily from the state handler through the given closures.
     */
    internal val transformSettings: TransformSettings by lazy(TextGlLayerSpecialInlinedStateHandlerResolveClosure(this))
    internal val loadState: LoadState by lazy(TextGlLayerSpecialInlinedStateHandlerResolveClosure2(this))

    @MainThread
    override fun onMotionEvent(event: TouchTracker) {
        // Pooled rectangles, matrices and vectors obtained in this method are registered with this
        // mark and recycled together by mark.recycleChain() at the end.
        val mark: RecyclerMark = RecyclerMark.acquire()
        // Only the active text layer reacts. For an inactive layer, this method only releases the
        // mark.
        if (layerSettings.active) {
            // Refreshes the handle positions first, so findElementAt tests against the current
            // bounds.
            updateRectangles()
            // All three vectors are rebased on the current view state before the event is read.
            startTransform.setTransformation(currentState, imageSize.width, imageSize.height)
            mainTransform.setTransformation(currentState, imageSize.width, imageSize.height)
            resizeTransform.setTransformation(currentState, imageSize.width, imageSize.height)
            val spriteRect = obtainSpriteScreenBounds()
            mark.next.setNextPooled(spriteRect)
            mark.next = spriteRect
            // Crop rectangle in screen space, used as the snapping reference and as the clamp
            // range for the sprite center.
            val imageRect = MultiRect.obtainIn(mark)
            editorShowState.getCropRectForTransform(currentState, imageRect)
            // A dirty event starts a gesture: the start focus is captured from the settings and
            // the grabbed element decides the mode.
            if (event.isDirty) {
                startTransform.setFocus(layerSettings.positionX, layerSettings.positionY, layerSettings.textSize, layerSettings.boxWidth, layerSettings.rotation)
                val touchedElement = boundsRenderer.findElementAt(event.parent.getPointerPoint(0))
                // Grabbing an arrow thumb switches to width resizing, with the center kept in
                // place.
                if (touchedElement is ArrowThumbUIElement) {
                    isResizingWidth = true
                    isCenterFixed = true
                    // Moves resizeTransform to the thumb position, then resets its focus to its
                    // source position, size and rotation with the current box width. Later moves
                    // use its height as the base width and its x and y as the center of the radial
                    // delta.
                    val vector = boundsRenderer.obtainTransformedVector()
                    vector.setPosition(touchedElement.getPositionX(), touchedElement.getPositionY())
                    resizeTransform.setPosition(vector.x, vector.y)
                    vector.recycle()
                    resizeTransform.setFocus(resizeTransform.sourcePositionX.toDouble(), resizeTransform.sourcePositionY.toDouble(), resizeTransform.sourceSize.toDouble(), layerSettings.boxWidth, resizeTransform.sourceRotation)
                } else {
                    isResizingWidth = false
                    // An edge element pins the center without resizing the width.
                    isCenterFixed = touchedElement is EdgeUIElement
                }
                // Saves the sprite center in screen space and maps the touch onto it, so the
                // tracker computes its diffs about that point.
                if (isCenterFixed) {
                    positionX = startTransform.x
                    positionY = startTransform.y
                    event.parent.setMappedPoint(positionX, positionY)
                }
                val diff = event.parent.computeDiff()
                mark.next.setNextPooled(diff)
                mark.next = diff
                val distance = diff.distanceDiff
                // The start destination is snapped once at gesture start, and any snap state is
                // then cleared.
                startTransform.setDestination(
                    spriteEditor.snapX(startTransform.x, imageRect, spriteRect),
                    spriteEditor.snapRotation(startTransform.y, imageRect, spriteRect),
                    startTransform.offset,
                    startTransform.height,
                    spriteEditor.snapRotationToPoints(startTransform.rotation, distance)
                )
                spriteEditor.reset()
            } else if (event.isActionUp) {
                spriteEditor.reset()
            } else {
                // Each move maps the touch onto the pinned center again, because the tracker does
                // not keep the mapped point.
                if (isCenterFixed) {
                    event.parent.setMappedPoint(positionX, positionY)
                }
                if (isResizingWidth) {
                    val diff = event.parent.computeDiff()
                    // The width grows by twice the radial delta because the box stays centered.
                    // For example, a base width of 200 and a delta of 15 give 230.
                    val width = resizeTransform.height + TransformDiffMath.radialDelta(diff, resizeTransform.x, resizeTransform.y) * 2f
                    // The box may not become narrower than one renderer unit of text size. With
                    // fontSize 40 and offset 500 the minimum is 40 * 500 / 1000 = 20.
                    val minWidth = textRenderer.fontSize * startTransform.offset / 1000f
                    mainTransform.setOuterRadius(MathUtils2.atLeast(width, minWidth))
                    layerSettings.setBoxWidth(mainTransform.sourceOuterSize.toDouble())
                    // This diff is recycled directly and is not chained to the mark.
                    diff.recycle()
                    updateFontSize()
                } else {
                    // Each move starts again from the captured start values, so the diff is
                    // applied to the state at gesture start, not to the previous move's result.
                    mainTransform.setDestination(startTransform.x, startTransform.y, startTransform.offset, startTransform.height, startTransform.rotation)
                    val diff = event.parent.computeDiff()
                    mark.next.setNextPooled(diff)
                    mark.next = diff
                    mainTransform.translate(diff.xDiff, diff.yDiff)
                    // Outer size (box width) and inner size (text size) use the same scale factor,
                    // so the text keeps its proportions.
                    mainTransform.setOuterRadius(mainTransform.height * diff.scale)
                    mainTransform.setInnerRadius(mainTransform.offset * diff.scale)
                    // The flag is true for multi-touch gestures or a pinned center.
                    mainTransform.setRotation(
                        spriteEditor.snapRotationWithFlag(
                            mainTransform.rotation + diff.angleDiff,
                            diff.distanceDiff,
                            event.pointerCount > 1 || isCenterFixed
                        )
                    )
                    mainTransform.setPosition(
                        spriteEditor.snapY(mainTransform.x, imageRect, spriteRect),
                        spriteEditor.snapRotationFlagged(mainTransform.y, imageRect, spriteRect)
                    )
                    // After snapping, the center is clamped so it stays inside the crop rectangle.
                    mainTransform.setPosition(
                        Angles.clamp(mainTransform.x, imageRect.left, imageRect.right),
                        Angles.clamp(mainTransform.y, imageRect.top, imageRect.bottom)
                    )
                    // Writes the source-space values back so the settings, not this layer, hold
                    // the gesture result.
                    layerSettings.setPosition(mainTransform.sourcePositionX.toDouble(), mainTransform.sourcePositionY.toDouble(), mainTransform.sourceRotation, mainTransform.sourceSize.toDouble(), mainTransform.sourceOuterSize.toDouble())
                    // When snapping shifted the sprite, the start transform is shifted by the same
                    // amount, so later moves, which start from it, keep that offset.
                    if (spriteEditor.hasOffset()) {
                        startTransform.translate(spriteEditor.offsetX, spriteEditor.offsetY)
                    }
                }
            }
            scheduleRender()
        }
        mark.recycleChain()
    }

    /**
     * The touch area is the sprite bounds plus a margin of density * 10 (20 on a density-2
     * screen), hit-tested under the sprite transformation concatenated with the current view
     * state.
     */
    @MainThread
    override fun handlesTouch(event: TouchTracker): Boolean {
        val mark: RecyclerMark = RecyclerMark.acquire()
        val touchRect = obtainSpriteBounds(currentState)
        touchRect.addMargin(density * 10)
        mark.next.setNextPooled(touchRect)
        mark.next = touchRect
        val touchTransformation = obtainSpriteTransformation()
        touchTransformation.postConcat(currentState)
        mark.next.setNextPooled(touchTransformation)
        mark.next = touchTransformation
        val isInside = event.hitTest(0, touchRect, touchTransformation)
        mark.recycleChain()
        return isInside
    }

    /**
     * Returns false: the layer does not declare itself relative to the crop.
     */
    @AnyThread
    override fun isRelativeToCrop(): Boolean {
        return false
    }

    /**
     * The identity hash makes the tag unique per instance. It names textureUpdateTask.
     */
    val renderTag = "TextRenderer${System.identityHashCode(this)}"

    /**
     * Set when a gesture starts and read on every later move to pick between width resizing and
     * free transformation.
     */
    internal var isResizingWidth = false
    internal var isCenterFixed = false

    /**
     * Texture size chosen by updateTextureSize, stored here before textureUpdateTask runs.
     */
    internal var requestedSize = intArrayOf(0, 0)
    /**
     * Set when a refresh is asked for while a texture update is still running; refreshTask
     * consumes it once.
     */
    @Volatile
    internal var refreshPending = false
    /**
     * True while a texture update is in progress. refreshTexture defers instead of starting
     * another one unless forced. Volatile because it is read from both the main and worker
     * threads.
     */
    @Volatile
    internal var textureDirty = false
    /**
     * Last chosen texture size. Zero in either slot means no texture size yet, which forces a
     * resize on the next update.
     */
    private var cachedSize = intArrayOf(0, 0)

    internal val renderLock = ReentrantLock()
    internal val textRenderer = TextRenderer()
    private val backgroundPaint = Paint()
    internal val boundsRenderer = BoundsUIElement()
    /**
     * Built from the companion defaults at construction time.
     */
    internal val spriteEditor = SnapIndicator(defaultFontSize, offsetStepY, offsetStepX, paddingX, paddingY, strokeEnabled, fillEnabled, rotationSnapAngleList)

    /**
     * mainTransform holds the result of the current move, startTransform the state at gesture
     * start, and resizeTransform the reference for width dragging.
     */
    internal var mainTransform = TransformedVector()
    internal var startTransform = TransformedVector()
    internal var resizeTransform = TransformedVector()

    /**
     * GL resources are provided through DelegatedValue closures.
     */
    internal val glTexture: GlCanvasTexture by DelegatedValue(TextGlLayerGlTextureClosure2)

    internal val glLayerRect: GlLayerRect by DelegatedValue(TextGlLayerGlLayerRectClosure2)

    internal val glProgramSticker: GlProgramSticker by DelegatedValue(TextGlLayerGlProgramStickerClosure2)

    /**
     * Screen position of the pinned center, used while isCenterFixed is true.
     */
    internal var positionX = 0f
    internal var positionY = 0f

    /**
     * Runs synchronously when a refresh is forced and is enqueued otherwise.
     */
    private val textureUpdateTask: ThreadUtils.ReplaceThreadRunnable = WorkerDrawTask(renderTag, renderTag, this)
    /**
     * Schedules a redraw and runs a deferred refresh at most once, clearing the flag before
     * calling refreshTexture.
     */
    internal val refreshTask: ThreadUtils.MainThreadRunnable = object : ThreadUtils.MainThreadRunnable() {
        @MainThread
        override fun run() {
            scheduleRender()
            if (refreshPending) {
                refreshPending = false
                refreshTexture()
            }
        }
    }
    /**
     * Posted from onDrawLayer on the worker thread, so that loadBitmapCache runs on the main
     * thread.
     */
    internal val loadBitmapCacheTask: ThreadUtils.MainThreadRunnable = object : ThreadUtils.MainThreadRunnable() {
        @MainThread
        override fun run() {
            loadBitmapCache()
        }
    }

    private val fontLoadTask: ThreadUtils.SequencedThreadRunnable

    /**
     * Font loading is enqueued as soon as the layer is created, before it is attached to the UI.
     */
    init {
        val loaderTag = "FontLoader_${System.identityHashCode(this)}"
        fontLoadTask = FinishDrawTask(loaderTag, loaderTag, this)
        isVisible = true
        fontLoadTask.enqueue()
    }

    /**
     * The layer receives settings events only while it is attached.
     */
    @MainThread
    override fun onAttachedToUI(stateHandler: StateHandler) {
        super.onAttachedToUI(stateHandler)
        layerSettings.addSettingsEventListener(this)
    }

    @MainThread
    override fun onDetachedFromUI(stateHandler: StateHandler) {
        super.onDetachedFromUI(stateHandler)
        layerSettings.removeSettingsEventListener(this)
    }

    /**
     * Copies typeface and alignment into the paint and sets the text. An already placed sprite
     * only recomputes the layout width, while a new one is first placed in the center with a
     * default size.
     */
    @MainThread
    fun applyTextSettings() {
        val config = layerSettings.textConfig
        val text = config.text
        val paint = textRenderer.textPaint
        paint.typeface = config.typeface
        paint.textAlign = config.align
        textRenderer.setText(text, false, paint)

        if (layerSettings.isPositionInitialized) {
            updateFontSize()
        } else {
            updateSpriteTransform()
        }
        textRenderer.update()

        refreshTexture()
    }

    /**
     * Places the sprite in the center of the visible area with a default size.
     */
    @MainThread
    private fun updateSpriteTransform() {
        // In a 1000 x 800 viewport the text size becomes 800 * 0.05 = 40 and the box width 800 *
        // 0.75 = 600, centered with no rotation.
        val mark: RecyclerMark = RecyclerMark.acquire()
        val viewPort = editorShowState.clipCropRectToStage(MultiRect.obtain())
        mark.next.setNextPooled(viewPort)
        mark.next = viewPort
        val vector = obtainSpriteVector2(currentState)
        mark.next.setNextPooled(vector)
        mark.next = vector
        vector.setDestination(
            viewPort.centerX(),
            viewPort.centerY(),
            Math.min(viewPort.getWidth(), viewPort.getHeight()) * 0.05f,
            0.75f * Math.min(viewPort.getWidth(), viewPort.getHeight()),
            0f
        )
        layerSettings.setPosition(vector.sourcePositionX.toDouble(), vector.sourcePositionY.toDouble(), vector.sourceRotation, vector.sourceSize.toDouble(), vector.sourceOuterSize.toDouble())
        if (transformSettings.isHorizontalFlipped()) {
            layerSettings.applyVerticalFlip()
        }
        // Fits the box width to the measured text afterwards.
        updateTextScale()
        mark.recycleChain()
    }

    @MainThread
    internal fun updateFontSize() {
        // The vector's offset holds the text size and its height holds the box width, so the
        // renderer lays text out in units where the text size maps to 1000. A height of 300 with
        // offset 500 gives a layout width of 600.
        val localT = obtainSpriteVector2(currentState)
        textRenderer.setWidth((localT.height * 1000f / localT.offset).roundToInt())
        localT.recycle()
    }

    /**
     * Layout of the last Text rendering
     */
    private fun obtainTextBounds(): MultiRect {
        // On the main thread the renderer is read directly; on other threads its workerSafe
        // snapshot is used. The caller owns and recycles the returned rectangle.
        if (ThreadUtils.isMainThread()) {
            return MultiRect.obtain().also { textRenderer.getBounds(it) }
        }
        val workerSafe = textRenderer.workerSafe()
        return MultiRect.obtain().also { workerSafe.getBounds(it) }
    }

    /**
     * Drops the texture state so the next update picks a new texture size.
     */
    override fun onRebound() {
        super.onRebound()
        textureDirty = false
        cachedSize[1] = 0
        cachedSize[0] = 0
        scheduleRender()
    }

    /**
     * The vector is built without a view transformation; callers concatenate currentState or a
     * request transformation. The matrix translates to the center, mirrors about it when flipped,
     * then rotates by the source rotation. The caller recycles it.
     */
    @AnyThread
    fun obtainSpriteTransformation(): TransformMatrix {
        val localT = obtainSpriteVector2(null)
        return TransformMatrix.obtain().apply {
            postTranslate(localT.x, localT.y)
            if (layerSettings.isHorizontallyFlipped) {
                postScale(-1f, 1f, localT.x, localT.y)
            }
            postRotate(localT.sourceRotation, localT.x, localT.y)
            localT.recycle()
        }
    }


    @MainThread
    internal fun updateTextScale() {
        val localT = obtainSpriteVector2(currentState)
        mainTransform.setTransformation(currentState, imageSize.width, imageSize.height)

        val textBounds = editorShowState.clipCropRectToStage(MultiRect.obtain())
        val f = localT.offset / 1000f
        mainTransform.setOuterRadius(textRenderer.measureWidth((textBounds.getWidth() / f).roundToInt()) * f)

        textBounds.recycle()

        layerSettings.setBoxWidth(mainTransform.sourceOuterSize.toDouble())
        localT.recycle()
    }


    @MainThread
    fun textConfig(): TextConfig {
        return layerSettings.textConfig
    }

    /**
     * Margin added around the text bounds.
     */
    @get:MainThread
    val fontScaleCorrection: Float
        get() = textRenderer.fontSize / 5f

    /**
     * Centers the text bounds on the origin, adds the margin and scales them to screen size, then
     * maps them through translation, optional flip and, if requested, rotation. With withRotation
     * false the result is the unrotated rectangle.
     */
    private fun obtainSpriteScreenBounds(withRotation: Boolean = true): MultiRect {
        val localT = obtainSpriteVector2(currentState)
        val textBounds = obtainTextBounds()

        val f = localT.offset / 1000f

        textBounds.offset(-textBounds.right / 2, -textBounds.bottom / 2)
        textBounds.addMargin(fontScaleCorrection)
        textBounds.scaleSize(f)
        textBounds.offset(-textBounds.centerX(), -textBounds.centerY())
        val transformation = TransformMatrix.obtain().apply {
            postTranslate(localT.x, localT.y)
            if (layerSettings.isHorizontallyFlipped) {
                postScale(-1f, 1f, localT.x, localT.y)
            }
            if (withRotation) {
                postRotate(localT.rotation, localT.x, localT.y)
            }

            mapRect(textBounds)

            recycle()
        }
        localT.recycle()
        return textBounds
    }

    @WorkerThread
    override fun glSetup(): Boolean {
        textureDirty = false
        cachedSize[1] = 0
        cachedSize[0] = 0
        return true
    }

    @WorkerThread
    override fun afterGlSetupDone() {
        ThreadUtils.runOnMainThread { refreshTexture(true) }
    }

    @MainThread
    fun refreshTexture(force: Boolean = false) {
        // While an update is running, an unforced call only marks a pending refresh, which
        // refreshTask picks up later.
        if (textureDirty && !force) {
            refreshPending = true
            return
        }
        textureDirty = true
        mirrored = false
        cachedSize[1] = 0
        cachedSize[0] = 0

        // Compares the renderer's current typeface and text with the config to see whether the
        // layout must be rebuilt.
        val fontChanged = textRenderer.textPaint.typeface != textConfig().typeface
        val textChange = textRenderer.text != textConfig().text

        textRenderer.textPaint.textAlign = textConfig().align


        if (fontChanged || textChange) {
            textRenderer.textPaint.typeface = textConfig().typeface


            // With measuring on, the box width is fitted to the text. With it off, only the layout
            // width is recomputed from the existing box.
            textRenderer.setMeasureText(measureTextEnabled)

            textRenderer.setText(textConfig().text, measureTextEnabled)
            if (measureTextEnabled) {
                updateTextScale()
            } else {
                updateFontSize()
            }
        } else {
            // A negative box width means none has been set yet, so it is fitted to the viewport.
            if (layerSettings.boxWidth < 0) {
                updateTextScale()
            } else {
                updateFontSize()
            }
        }

        textRenderer.update()
        loadBitmapCache(force)
        scheduleRender()
    }

    @AnyThread
    fun obtainSpriteBounds(transformation: TransformMatrix): MultiRect {
        val localT = obtainSpriteVector2(transformation)
        val f = localT.offset / 1000f
        val textBounds = obtainTextBounds()

        textBounds.offset(-textBounds.right / 2, -textBounds.bottom / 2)
        textBounds.addMargin(fontScaleCorrection)
        textBounds.scaleSize(f)
        localT.recycle()
        return textBounds
    }

    /**
     * Pooled vector focused on the settings' current values. The caller must recycle it.
     */
    private fun obtainSpriteVector2(wd: TransformMatrix?): TransformedVector {
        return TransformedVector.obtain().also {
            it.setTransformation(wd, imageSize.width, imageSize.height)
            it.setFocus(layerSettings.positionX, layerSettings.positionY, layerSettings.textSize, layerSettings.boxWidth, layerSettings.rotation)
        }
    }

    @MainThread
    private fun loadBitmapCache(force: Boolean = false) {
        // Reads as (!force && !isRefreshPending) || isBitmapCacheValid(). Either case ends the
        // update by clearing textureDirty, so later refreshes are not deferred.
        if (!force && !isRefreshPending || isBitmapCacheValid()) {
            textureDirty = false
            return
        }
        val size = obtainSpriteBounds(currentState)
        updateTextureSize(size.getWidth().roundToInt(), size.getHeight().roundToInt(), force)
        size.recycle()
    }

    @MainThread
    override fun onShowStateChanged(showState: EditorShowState) {
        super.onShowStateChanged(showState)
    }

    @MainThread
    override fun onDrawUI(canvas: Canvas) {
        super.onDrawUI(canvas)
        if (layerSettings.active.not()) {
            return
        }

        val mark: RecyclerMark = RecyclerMark.acquire()
        val localSpriteEditor = spriteEditor
        val spriteRect = obtainSpriteScreenBounds(false)
        mark.next.setNextPooled(spriteRect)
        mark.next = spriteRect

        val spriteBounds = obtainSpriteScreenBounds(true)
        mark.next.setNextPooled(spriteBounds)
        mark.next = spriteBounds

        val localTransformedVector = obtainSpriteVector2(currentState)
        mark.next.setNextPooled(localTransformedVector)
        mark.next = localTransformedVector

        val viewPort = editorShowState.clipCropRectToStage(MultiRect.obtain())
        mark.next.setNextPooled(viewPort)
        mark.next = viewPort

        localSpriteEditor
            .draw(canvas, localTransformedVector, spriteRect, spriteBounds, viewPort)
        mark.recycleChain()

        updateRectangles()
        boundsRenderer.draw(canvas)
    }

    /**
     * Places the bounds handles at the sprite center, with its source rotation and its unrotated
     * size.
     */
    internal fun updateRectangles() {
        obtainSpriteBounds(currentState)
        val localT = TransformedVector.obtain()
        localT.setTransformation(currentState, imageSize.width, imageSize.height)
        localT.setFocus(layerSettings.positionX, layerSettings.positionY, layerSettings.textSize, layerSettings.boxWidth, layerSettings.rotation)
        val tempRect = MultiRect.obtain()
        boundsRenderer.setTransformation(currentState)
        boundsRenderer.setPosition(localT.x, localT.y)
        boundsRenderer.setRotation(localT.sourceRotation)
        tempRect.recycle()
        val size = obtainSpriteBounds(currentState)
        boundsRenderer.setSize(size.width(), size.height())
        size.recycle()
        localT.recycle()
    }

    @WorkerThread
    override fun onDrawLayer(requested: OperationRequest) {
        val mark: RecyclerMark = RecyclerMark.acquire()
        // True for a preview request whose bitmap cache is not valid.
        val textRotated = requested.isPreviewMode && !isBitmapCacheValid()

        val viewPort = requested.region
        val spriteBound = obtainSpriteBounds(requested.transformation)
        mark.next.setNextPooled(spriteBound)
        mark.next = spriteBound
        // In the textRotated case the sprite rectangle is drawn with the existing texture under
        // the sprite transformation, and a cache reload is posted to the main thread.
        if (rotating || !textRotated) {
            val srcTexRect = transformSettings.readCropRectForTransform(MultiRect.obtain(), requested.transformation)
            mark.next.setNextPooled(srcTexRect)
            mark.next = srcTexRect

            val txt = obtainSpriteTransformation()
            mark.next.setNextPooled(txt)
            mark.next = txt

            txt.postConcat(requested.transformation)
            if (textRotated) {
                glLayerRect.setShape(spriteBound, txt, viewPort)
                glLayerRect.setClip(spriteBound, txt, srcTexRect)
                loadBitmapCacheTask.post()
            } else {
                // Otherwise the text is redrawn into a texture the size of the viewport.
                val textBounds = textRenderer.workerSafe()
                textBounds.update()

                glLayerRect.setShape(viewPort, null, viewPort)
                glLayerRect.setClip(viewPort, null, srcTexRect)


                // Both arrays are overwritten by writePolygon; they only give the four corner
                // points their size.
                val vertices = floatArrayOf(-1f, 1f, -1f, -1f, 1f, 1f, 1f, -1f)
                val uv = floatArrayOf(-1f, 1f, -1f, -1f, 1f, 1f, 1f, -1f)

                /**
                 * From text space to viewport relative
                 */
                val localTrans = TransformMatrix.obtainIn(mark).apply {

                    // Maps the text layout rectangle, moved to the origin, onto the sprite
                    // rectangle, then applies the sprite transformation and makes the result
                    // relative to the viewport's top-left corner.
                    val bounds = textBounds.obtainBounds()
                    mark.next.setNextPooled(bounds)
                    mark.next = bounds
                    bounds.offset(-bounds.left, -bounds.top)
                    bounds.writePolygon(vertices)

                    spriteBound.writePolygon(uv)

                    setPolyToPoly(vertices, 0, uv, 0, 4)
                    postConcat(txt)

                    postTranslate(-viewPort.left, -viewPort.top)
                }

                // Requests no larger than 1 x 1 skip the redraw.
                if (viewPort.getWidth() > 1 || viewPort.getHeight() > 1) {
                    val texture = glTexture
                    texture.changeSize(viewPort.getWidth().roundToInt(), viewPort.getHeight().roundToInt())
                    val canvas = texture.lockCanvas()
                    // When no canvas can be locked, the draw is rescheduled instead of drawing
                    // stale content.
                    if (canvas == null) {
                        scheduleRender()
                        mark.recycleChain()
                        return
                    }
                    try {
                        canvas.drawColor(0, PorterDuff.Mode.CLEAR)
                        canvas.setMatrix(localTrans)
                        drawTextWithConfig(canvas, layerSettings.textConfig, textBounds)
                    } finally {
                        texture.unlockCanvas()
                    }
                }
            }
            // Crop center and size are normalized by the viewport, and width holds its aspect
            // ratio. With a 1000 x 500 viewport and an 800 x 400 crop centered at (500, 250), the
            // values are 0.5, 0.5, aspect 2 and scales 0.8, 0.8.
            val centerX = srcTexRect.centerX() / viewPort.getWidth()
            val centerY = srcTexRect.centerY() / viewPort.getHeight()
            val width = viewPort.getWidth() / viewPort.getHeight()
            val scaleX = srcTexRect.getWidth() / viewPort.getWidth()
            val scaleY = srcTexRect.getHeight() / viewPort.getHeight()
            // When the texture is not ready, another render is scheduled and rotating is cleared.
            if (!glTexture.isReady()) {
                scheduleRender()
                rotating = false
            } else {
                glProgramSticker.use()

                val shape = glLayerRect
                val program = glProgramSticker
                shape.enable(program)
                program.setInputTexture(glTexture)
                program.setColorMatrix(ColorMatrixFactory.createOpacityMatrix(layerSettings.alpha))
                program.setBackgroundColor(backgroundColor)
                program.setRegionAspect(width)
                program.setCropRect(centerX, centerY, scaleX, scaleY)
                shape.draw()
                shape.disable()
            }
        }
        mark.recycleChain()
    }

    /**
     * Lets onDrawLayer draw even when textRotated is true. Cleared when the texture was not ready.
     */
    internal var rotating = false


    /**
     * Draws the background and the text of the given config.
     */
    @WorkerThread
    @Synchronized
    internal fun drawTextWithConfig(canvas: Canvas, config: TextConfig, workerSafe: TextRenderer.WorkerSafe) {
        // Synchronized because backgroundPaint is shared. The canvas is shifted so the layout
        // bounds start at the origin, the background rectangle is filled, and the text is drawn
        // over it.
        workerSafe.paint.also { paint ->
            paint.color = config.textColor
            backgroundPaint.color = config.backgroundColor
        }
        workerSafe.obtainBounds().also {
            canvas.save()
            try {
                canvas.translate(-it.left, -it.top)
                canvas.drawRect(it, backgroundPaint)
                it.recycle()

                workerSafe.draw(canvas)
            } finally {
                canvas.restore()
            }
        }
    }

    @MainThread
    override fun onImageRectChanged(rect: Rect) {
        applyTextSettings()
    }

    override fun onStateChanged(event: String) {
        // Events are acted on only while isRefreshPending is true. Config, bounding-box and revert
        // events rebuild the texture; the others only redraw.
        if (isRefreshPending.not()) {
            return
        }
        when (event) {
            "TextLayerSettings.CONFIG" -> {
                refreshTexture()
            }
            "TextLayerSettings.BOUNDING_BOX" -> {
                refreshTexture()
            }
            "TextLayerSettings.COLOR_FILTER" -> {
                scheduleRender()
            }
            "TextLayerSettings.PLACEMENT_INVALID" -> {
                scheduleRender()
            }
            "TextLayerSettings.STATE_REVERTED" -> {
                refreshTexture()
            }
            "TextLayerSettings.EDIT_MODE" -> {
                scheduleRender()
            }
            "TextLayerSettings.POSITION" -> {
                scheduleRender()
            }
            else -> {
                return
            }
        }
    }

    @MainThread
    private fun updateTextureSize(width: Int, height: Int, force: Boolean) {
        // Texture sides are clamped to 128..2048. The texture is resized only when no size is
        // cached or when either requested side differs from the cached one by more than 128. With
        // a cached 512 x 256, a request of 600 x 300 keeps the texture and clears textureDirty,
        // while 700 x 300 resizes to 700 x 256.
        if ((force || isRefreshPending) && !isBitmapCacheValid()) {

            val minSize = 128
            val maxSize = 2048

            val nTextureWidth = width.coerceIn(minSize, maxSize)
            val nTextureHeight = height.coerceIn(minSize, maxSize)


            val isEmpty = cachedSize[0] == 0 || cachedSize[1] == 0
            val textureResize = (minSize < abs(width - cachedSize[0])
                    || minSize < abs(height - cachedSize[1]))
            if (isEmpty || textureResize) {
                cachedSize[0] = nTextureWidth
                cachedSize[1] = nTextureHeight

                requestedSize[0] = nTextureWidth
                requestedSize[1] = nTextureHeight

                if (force) {
                    textureUpdateTask.run()
                } else {
                    textureUpdateTask.enqueue()
                }
            } else {
                textureDirty = false
            }
        }
    }

}
