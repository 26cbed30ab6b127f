/*
 * Shows one image sticker as an editor layer. It rasterizes the sticker source into a GL canvas
 * texture sized to the sticker's on-screen area, draws that texture through a sticker shader, and
 * lets the user move, rotate, scale and tap the sticker. Placement lives in stickerSettings, and
 * pooled TransformedVector objects convert between those stored values and screen space using the
 * current transform and the image bounds. Cache reloads run from refresh to loadBitmapCache to
 * requestCacheUpdate to BitmapCacheTask and then to finish, which posts layoutRunnable back to the
 * main thread. initializeResources must run before render, because it creates the texture, the
 * layer rect and the program.
 */
package com.renratro.android.obfuscated

import android.annotation.SuppressLint
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.Rect
import android.opengl.GLES20
import androidx.annotation.AnyThread
import androidx.annotation.MainThread
import java.util.concurrent.locks.ReentrantLock
import kotlin.math.abs
import kotlin.math.min
import kotlin.math.roundToLong
import kotlin.math.sqrt
import ly.img.android.pesdk.backend.model.chunk.RecyclerMark
import ly.img.android.pesdk.backend.model.config.ImageStickerAsset
import ly.img.android.pesdk.backend.model.state.EditorShowState
import ly.img.android.pesdk.backend.model.state.TransformSettings
import ly.img.android.pesdk.backend.model.state.layer.ImageStickerLayerSettings
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.ui.layer.EdgeUIElement
import ly.img.android.pesdk.utils.ThreadUtils
import ly.img.android.pesdk.utils.TransformedVector

/**
 * Built for the single ImageStickerLayerSettings it displays. It listens to that object's events
 * only between onAttachedToUI and onDetachedFromUI.
 */
@SuppressLint("ViewConstructor")
open class StickerLayer(stateHandler: StateHandler, val stickerSettings: ImageStickerLayerSettings) : BaseLayer(stateHandler), Renderable, SettingsEventListener {

    // region Fields
    private lateinit var layerRect: GlLayerRect
    /**
     * Shader that render configures again on every draw; it is created with premultiplied alpha in
     * initializeResources.
     */
    private lateinit var stickerProgram: GlProgramSticker
    /**
     * Created as a GlCanvasTexture, and loadBitmap casts it back to that type, so it must not be
     * replaced with another texture kind.
     */
    lateinit var texture: GlTexture
    /**
     * Becomes true only when loadBitmap has drawn a bitmap into the texture. While it is false,
     * render marks the layer incomplete and updateLayout returns early.
     */
    var textureReady = false
    /**
     * Set when a cache load starts and cleared by finish, refresh and initializeResources. While
     * it is set, a non-forced refresh is deferred and a non-forced requestCacheUpdate is ignored.
     */
    var cacheDirty = false
    @Volatile
    var renderRequested = false
    /**
     * Thread name for BitmapCacheTask; the identity hash gives each layer instance its own name.
     */
    open val rendererName = "StickerRenderer${System.identityHashCode(this)}"
    /**
     * Updated with position, rotation and size by updateEdges, hit-tested at gesture start and
     * drawn in onDrawUI.
     */
    val edgeOverlay = EdgeOverlay()
    /**
     * Set at gesture start when the first pointer lands on an EdgeUIElement; it stays fixed until
     * the next gesture start.
     */
    var edgeTouched = false
    /**
     * Holds spriteVector.getX() from the gesture start; while an edge is dragged it is fed back to
     * the tracker as the mapped point.
     */
    var scaleFactor = 0f
    /**
     * Holds spriteVector.getY() from the gesture start and is used in pair with scaleFactor.
     */
    var angleOffset = 0f
    /**
     * Baseline of the sticker captured at gesture start. Later move events derive screenVector
     * from it instead of from the previous event.
     */
    var spriteVector = TransformedVector()
    /**
     * Working vector rebuilt on every move event and then written back to stickerSettings.
     */
    var screenVector = TransformedVector()
    /**
     * Pixel width of the sticker source, set by setSize from loadBitmap. computeBounds uses width
     * and height as the aspect of the sticker box.
     */
    open var width = 0
    open var height = 0
    /**
     * Pixel count of the last requested cache. -1 means nothing has been requested yet, so the
     * next request is never skipped as too small a change.
     */
    private var lastRenderedPixels = -1L
    /**
     * Target pixel area handed from requestCacheUpdate to the background loadBitmap.
     */
    var requestedPixels = -1L
    /**
     * Upper clamp for cache requests: the raster source's own pixel count, or unlimited for vector
     * sources.
     */
    var pixelLimit = Long.MAX_VALUE
    /**
     * Image rect from onImageRectChanged. While its width is zero, layout is skipped and
     * loadBitmapCache requests nothing.
     */
    val bounds = Rect()
    /**
     * Snapping helper built from the companion settings. It is reset after each gesture start and
     * on pointer release.
     */
    open val transformHandler = SnapIndicator(
        snapDistance, edgeThresholdY, edgeThresholdX,
        rotateThreshold, scaleThreshold, snapToAngles,
        snapToBounds, snapAngleSteps
    )
    open val renderTask: ThreadUtils.ReplaceThreadRunnable = BitmapCacheTask()
    /**
     * Posted by finish after a load. It places the sticker now that the texture exists, then runs
     * any refresh that was deferred meanwhile.
     */
    val layoutRunnable: ThreadUtils.MainThreadRunnable = object : ThreadUtils.MainThreadRunnable() {
        override fun run() {
            updateLayout()
            if (renderRequested) {
                renderRequested = false
                refresh()
            }
        }
    }
    /**
     * Posted after every preview render. It requests a cache sized to the current on-screen area
     * and keeps scheduling renders until the texture is ready, so the preview retries until the
     * load succeeds.
     */
    private val refreshRunnable: ThreadUtils.MainThreadRunnable = object : ThreadUtils.MainThreadRunnable() {
        override fun run() {
            loadBitmapCache()
            if (!textureReady) {
                scheduleRender()
            }
        }
    }
    // endregion

    // region Lifecycle
    init {
        isVisible = true
        val paint = Paint().apply {
            alpha = 255
            isFilterBitmap = true
            isAntiAlias = true
        }
        // The first layout runs on the main thread; it returns early until bounds and the texture
        // exist, so real placement happens later through layoutRunnable.
        object : ThreadUtils.MainThreadRunnable() {
            @MainThread
            override fun run() {
                updateLayout()
            }
        }.post()
        scheduleRender()
    }
    // endregion

    // region Transform computation
    @AnyThread
    fun createTransformation(): TransformMatrix {
        // A null layout is passed, so the vector is set up with no view transform; only its source
        // coordinates are used here.
        val vec = obtainSpriteVector3(null)
        val matrix = TransformMatrix.obtain()
        // The order is translate to the sticker center, mirror about that center when flipped,
        // then rotate about it. The caller must recycle the returned matrix.
        matrix.postTranslate(vec.getSourceX(), vec.getSourceY())
        if (stickerSettings.isHorizontallyFlipped) {
            matrix.postScale(-1.0f, 1.0f, vec.getSourceX(), vec.getSourceY())
        }
        matrix.postRotate(vec.getSourceRotation(), vec.getSourceX(), vec.getSourceY())
        vec.recycle()
        return matrix
    }

    /**
     * Returns a pooled vector whose source is the stored placement; the caller must recycle it.
     */
    fun obtainSpriteVector3(layout: TransformMatrix?): TransformedVector {
        val vec = TransformedVector.obtain()
        vec.setTransformation(layout, bounds.width(), bounds.height())
        vec.setSource(
            stickerSettings.positionX, stickerSettings.positionY,
            stickerSettings.clampedStickerSize, stickerSettings.stickerRotation
        )
        return vec
    }
    // endregion

    // region Touch handling
    @MainThread
    override fun onMotionEvent(touch: TouchTracker) {
        // Every pooled object below is linked into this handle, and recycleChain releases them all
        // together at the end.
        val handle = RecyclerMark.acquire() as RecyclerMark
        // Only the current layer reacts; a render is still scheduled either way.
        if (stickerSettings.isCurrentLayer()) {
            updateEdges()

            spriteVector.setTransformation(currentState, bounds.width(), bounds.height())
            screenVector.setTransformation(currentState, bounds.width(), bounds.height())

            val screen = getScreenBounds()
            handle.next.nextPooled = screen
            handle.next = screen

            // Visible crop rect in screen space, used both to snap and to clamp the sticker
            // center.
            val crop = MultiRect.obtainIn(handle)
            editorShowState.getCropRectForTransform(currentState, crop)

            if (touch.isDirty()) {
                // Gesture start: the baseline is captured again from the stored settings before
                // the new destination is computed.
                spriteVector.setSource(
                    stickerSettings.positionX, stickerSettings.positionY,
                    stickerSettings.clampedStickerSize, stickerSettings.stickerRotation
                )
                // Only the first pointer decides whether the gesture grabs an edge handle.
                edgeTouched = edgeOverlay.findElementAt(touch.parent.getPointerPoint(0)) is EdgeUIElement
                if (edgeTouched) {
                    scaleFactor = spriteVector.getX()
                    angleOffset = spriteVector.getY()
                    touch.parent.setMappedPoint(scaleFactor, angleOffset)
                }
                val diff = touch.parent.computeDiff()
                handle.next.nextPooled = diff
                handle.next = diff

                val center = diff.centerX
                // The baseline destination is passed through the handler's snap functions, and the
                // handler is then reset so the move phase starts without snap state.
                spriteVector.setDestination(
                    transformHandler.snapX(spriteVector.getX(), crop, screen),
                    transformHandler.snapRotation(spriteVector.getY(), crop, screen),
                    spriteVector.getOffset(),
                    transformHandler.snapRotationToPoints(spriteVector.getRotation(), center)
                )
                transformHandler.reset()
            } else if (touch.isActionUp()) {
                // On release only the snap state is cleared; the placement written during moves is
                // kept.
                transformHandler.reset()
            } else {
                if (edgeTouched) {
                    // While an edge is dragged, the tracker's mapped point stays at the point
                    // stored at gesture start.
                    touch.parent.setMappedPoint(scaleFactor, angleOffset)
                }
                // screenVector starts each move from the baseline, and then the diff from
                // computeDiff is applied.
                screenVector.setDestination(
                    spriteVector.getX(), spriteVector.getY(),
                    spriteVector.getOffset(), spriteVector.getRotation()
                )
                val diff = touch.parent.computeDiff()
                handle.next.nextPooled = diff
                handle.next = diff

                screenVector.translate(diff.xDiff, diff.yDiff)
                screenVector.setRotation(screenVector.getRotation() + diff.angleDiff)
                // Size scales by diff.scale: an offset of 200 with a scale of 1.5 gives 300.
                screenVector.setInnerRadius(screenVector.getOffset() * diff.scale)

                // The flag is true for multi-touch or edge drags, the cases where the rotation can
                // change.
                screenVector.setRotation(
                    transformHandler.snapRotationWithFlag(
                        screenVector.getRotation(), diff.centerX,
                        touch.pointerCount > 1 || edgeTouched
                    )
                )
                screenVector.setPosition(
                    transformHandler.snapY(screenVector.getX(), crop, screen),
                    transformHandler.snapRotationFlagged(screenVector.getY(), crop, screen)
                )
                // Keeps the center inside the crop: with a crop from 0 to 1000 wide, x = 1030
                // becomes 1000.
                screenVector.setPosition(
                    Angles.clamp(screenVector.getX(), crop.left, crop.right),
                    Angles.clamp(screenVector.getY(), crop.top, crop.bottom)
                )
                // The screen result is converted back to source units and stored, and that stored
                // value drives rendering.
                stickerSettings.placeSticker(
                    screenVector.getSourcePositionX().toDouble(), screenVector.getSourcePositionY().toDouble(),
                    screenVector.getSourceRotation(), screenVector.getSourceSize().toDouble()
                )
                if (transformHandler.hasOffset()) {
                    spriteVector.translate(transformHandler.offsetX, transformHandler.offsetY)
                }
            }
        }
        handle.recycleChain()
        scheduleRender()
    }
    // endregion

    // region Layout and measurement
    @AnyThread
    fun updateLayout() {
        // Needs the image rect and a loaded texture; finish runs it again once both exist.
        if (bounds.width() == 0 || !textureReady) return

        // Place new stickers at the center of the visible crop region
        if (!stickerSettings.isPositionInitialized) {
            val vec = obtainSpriteVector3(currentState)
            val state = editorShowState
            val mat = currentState
            val crop = MultiRect.obtain()
            state.getCropRectForTransform(mat, crop)
            // A new sticker is centered in the crop at 75% of the crop's shorter side with no
            // rotation. For example, an 800×600 crop gives a size of 450.
            vec.setDestination(
                crop.centerX(),
                crop.centerY(),
                min(crop.width(), crop.height()) * 0.75f,
                0f
            )
            crop.recycle()
            stickerSettings.placeSticker(vec.getSourcePositionX().toDouble(), vec.getSourcePositionY().toDouble(), vec.getSourceRotation(), vec.getSourceSize().toDouble())
            vec.recycle()
            // The new sticker is mirrored when the image transform is horizontally flipped.
            if (stateHandler.getStateModel(TransformSettings::class.java).isHorizontalFlipped()) {
                stickerSettings.applyHorizontalFlip()
            }
        }
        scheduleRender()
    }

    /**
     * Copies the sticker's screen position, rotation and box size into edgeOverlay. onMotionEvent
     * and onDrawUI call it before using the overlay.
     */
    fun updateEdges() {
        val vec = TransformedVector.obtain()
        vec.setTransformation(currentState, bounds.width(), bounds.height())
        vec.setSource(
            stickerSettings.positionX, stickerSettings.positionY,
            stickerSettings.clampedStickerSize, stickerSettings.stickerRotation
        )
        edgeOverlay.setTransformation(currentState)
        edgeOverlay.setPosition(vec.getSourceX(), vec.getSourceY())
        edgeOverlay.setRotation(vec.getSourceRotation())
        // This local bounds is the sticker's own box and shadows the image-rect field.
        val bounds = computeBounds(currentState)
        edgeOverlay.setSize(bounds.width(), bounds.height())
        bounds.recycle()
        vec.recycle()
    }

    /**
     * The touch point is mapped through the inverse sticker matrix into sticker-local space, where
     * the box is centered on the origin.
     */
    fun hitTest(touch: TouchTracker): Boolean {
        var hit = false
        val transform = createTransformation()
        val inverse = transform.obtainInverted()
        val xy = touch.getPointerPoint(0)
        inverse.mapPoints(xy)
        inverse.recycle()
        transform.recycle()
        val bounds = computeBounds(currentState)
        // Grows the box by 10 dp on each side. At a density of 2, that is a 20 px margin around
        // the sticker.
        bounds.inset(-density * 10, -density * 10)
        if (bounds.contains(xy[0], xy[1])) {
            hit = true
        }
        bounds.recycle()
        return hit
    }

    @AnyThread
    fun computeBounds(matrix: TransformMatrix): MultiRect {
        val vec = obtainSpriteVector3(matrix)
        val rect = MultiRect.generateCenter(
            width.toDouble(), height.toDouble(),
            vec.getSourceSizeInPixels().toDouble(), vec.getSourceSizeInPixels().toDouble()
        )
        rect.offset(-rect.centerX(), -rect.centerY())
        vec.recycle()
        return rect
    }

    @AnyThread
    fun getScreenBounds(forEdit: Boolean = true): MultiRect {
        val vec = obtainSpriteVector3(currentState)
        val rect = MultiRect.generateCenter(
            width.toDouble(), height.toDouble(),
            vec.getOffset().toDouble(), vec.getOffset().toDouble()
        )
        rect.offset(-rect.centerX(), -rect.centerY())

        val transform = TransformMatrix.obtain()
        transform.postTranslate(vec.getX(), vec.getY())
        if (stickerSettings.isHorizontallyFlipped) {
            transform.postScale(-1.0f, 1.0f, vec.getX(), vec.getY())
        }
        if (forEdit) {
            transform.postRotate(vec.getRotation(), vec.getX(), vec.getY())
        }
        transform.mapRect(rect)
        transform.recycle()
        vec.recycle()
        return rect
    }
    // endregion

    // region Texture management
    fun setSize(w: Int, h: Int) {
        width = w
        height = h
        // Stores the source aspect in settings; a 400×200 source gives 2.0.
        stickerSettings.setStickerAspect(w.toDouble() / h)
        scheduleRender()
    }

    @MainThread
    open fun refresh(force: Boolean = false): Boolean {
        if (cacheDirty && !force) {
            renderRequested = true
            return false
        }
        lastRenderedPixels = -1L
        cacheDirty = false
        return loadBitmapCache(force)
    }

    override fun initializeResources(): Boolean {
        textureReady = false
        cacheDirty = false
        lastRenderedPixels = -1L
        layerRect = GlLayerRect()
        // A 1×1 placeholder texture; loadBitmap resizes it to the cache size.
        texture = GlCanvasTexture(1, 1)
        texture.setFilterAndWrap(GLES20.GL_LINEAR, GLES20.GL_CLAMP_TO_EDGE)
        stickerProgram = GlProgramSticker()
        stickerProgram.setPremultipliedAlpha(true)
        // A forced refresh runs the cache task on this thread, so the texture is filled before
        // this returns, provided the bounds are non-empty.
        return refresh(true)
    }

    override fun reset() {
        super.reset()
        textureReady = false
        cacheDirty = false
        lastRenderedPixels = -1L
        scheduleRender()
    }

    override fun isBlocking(): Boolean {
        return false
    }
    // endregion

    // region Callbacks
    override fun onAttachedToUI(stateHandler: StateHandler) {
        super.onAttachedToUI(stateHandler)
        // Pairs with the removal in onDetachedFromUI, so state events reach the layer only while
        // it is attached.
        stickerSettings.addSettingsEventListener(this)
    }

    override fun onDetachedFromUI(stateHandler: StateHandler) {
        super.onDetachedFromUI(stateHandler)
        stickerSettings.removeSettingsEventListener(this)
    }

    @MainThread
    override fun onTap(touch: TouchTracker): Boolean {
        val hit = hitTest(touch)
        // A tap cycles the variant only on a hit, on active settings and when variants exist. The
        // hit result is returned whether or not a cycle happened.
        if (hit && stickerSettings.active && stickerSettings.hasVariants()) {
            stickerSettings.cycleVariant()
            refresh()
        }
        return hit
    }

    @MainThread
    override fun onDrawUI(canvas: Canvas) {
        super.onDrawUI(canvas)
        if (stickerSettings.isCurrentLayer()) {
            val handle = RecyclerMark.acquire() as RecyclerMark

            // The unrotated box, the vector, the rotated box and the crop all go to
            // transformHandler.draw and are recycled together afterwards.
            val screen = getScreenBounds(false)
            handle.next.nextPooled = screen
            handle.next = screen

            val vec = obtainSpriteVector3(currentState)
            handle.next.nextPooled = vec
            handle.next = vec

            val rotated = getScreenBounds(true)
            handle.next.nextPooled = rotated
            handle.next = rotated

            val crop = MultiRect.obtainIn(handle)
            editorShowState.getCropRectForTransform(currentState, crop)

            transformHandler.draw(canvas, vec, screen, rotated, crop)
            handle.recycleChain()

            // Edges are refreshed first so the overlay is drawn at the current placement.
            updateEdges()
            edgeOverlay.draw(canvas)
        }
    }

    @MainThread
    override fun onShowStateChanged(showState: EditorShowState) {
        super.onShowStateChanged(showState)
    }

    override fun render(request: OperationRequest) {
        // Marking incomplete lets the caller know this frame lacks the sticker.
        if (!textureReady) {
            markAsIncomplete()
            return
        }

        val transform = request.transformation
        val outputRect = request.region

        val matrix = createTransformation()
        // The sticker-to-image matrix is followed by the request's own transformation.
        matrix.postConcat(transform)

        val bounds = computeBounds(transform)
        layerRect.setShape(bounds, matrix, outputRect)

        val state = editorShowState
        val cropTransform = request.transformation
        val crop = MultiRect.obtain()
        state.getCropRectForTransform(cropTransform, crop)
        layerRect.setClip(bounds, matrix, crop)

        matrix.recycle()

        // The crop center and size become fractions of the output region. For example, a crop
        // centered at 500 in a 1000-wide region gives 0.5.
        val uvLeft = crop.centerX() / outputRect.width()
        val uvTop = crop.centerY() / outputRect.height()
        val uvW = crop.width() / outputRect.width()
        val uvH = crop.height() / outputRect.height()
        // The value passed to setRegionAspect is the output rect's aspect.
        val rotation = outputRect.getAspect().toFloat()
        bounds.recycle()
        crop.recycle()

        // For final output, the cache is matched to the exact transformed area and loaded
        // synchronously, because force is true.
        if (!request.isPreviewMode) {
            val budgetBounds = computeBounds(transform)
            val area = budgetBounds.width() * budgetBounds.height()
            requestCacheUpdate(area.roundToLong(), true)
            budgetBounds.recycle()
        }

        val tex = texture
        // An invalid texture clears textureReady, so later renders skip drawing until a reload
        // succeeds.
        if (tex is ValidTexture && !tex.isValid()) {
            markAsIncomplete()
            textureReady = false
        } else {
            stickerProgram.setExternalTexture(texture.isExternalTexture())
            layerRect.enable(stickerProgram)
            stickerProgram.setInputTexture(texture)
            stickerProgram.setColorMatrix(stickerSettings.colorMatrix)
            stickerProgram.setBackgroundColor(BACKGROUND_COLOR)
            stickerProgram.setRegionAspect(rotation)
            stickerProgram.setCropRect(uvLeft, uvTop, uvW, uvH)
            layerRect.draw()
            layerRect.disable()
        }

        if (request.isPreviewMode) {
            // Preview frames post a cache refresh so the texture resolution follows zoom changes.
            refreshRunnable.post()
        }
    }

    /**
     * Reverts reload the cache. Config changes invalidate the sticker source before reloading.
     * Placement, color and edit-mode changes only redraw, and any other key is ignored.
     */
    override fun onStateChanged(key: String) {
        when (key) {
            "ImageStickerLayerSettings.STATE_REVERTED" -> {
                refresh()
                scheduleRender()
            }
            "ImageStickerLayerSettings.CONFIG" -> {
                stickerSettings.stickerConfig.stickerSource.invalidate()
                refresh()
            }
            "ImageStickerLayerSettings.COLOR_FILTER" -> scheduleRender()
            "ImageStickerLayerSettings.PLACEMENT_INVALID",
            "ImageStickerLayerSettings.POSITION",
            "ImageStickerLayerSettings.EDIT_MODE" -> scheduleRender()
        }
    }
    // endregion

    // region Internal
    @AnyThread
    open fun requestCacheUpdate(desiredPixels: Long, force: Boolean) {
        // Does nothing until initializeResources has created the texture.
        if (!::texture.isInitialized) return
        if (!cacheDirty || force) {
            var limit = desiredPixels
            // The target is clamped to the range from pixelBudget to pixelLimit.
            limit = Angles.clamp(limit, pixelBudget, pixelLimit)

            // The threshold is the area of a one-pixel border around the current texture, raised
            // to at least pixelBudget. A 512×512 texture gives 514·514 − 512·512 = 2052, which is
            // then raised to pixelBudget.
            val overhead = MathUtils2.atLeast(
                (2 + texture.getWidth()).toLong() * (texture.getHeight() + 2) - texture.getWidth() * texture.getHeight(),
                pixelBudget
            )

            if (textureReady) {
                val lastPixels = lastRenderedPixels
                // Skips reloads whose size change is below that threshold. With a last value of
                // 200000 and a new value of 210000, the difference of 10000 is under pixelBudget,
                // so nothing reloads.
                if (lastPixels >= 0 && abs(limit - lastPixels) < overhead) {
                    return
                }
            }

            cacheDirty = true
            requestedPixels = limit
            // This is recorded before the load completes, so repeated requests of the same size
            // are skipped while the load runs.
            lastRenderedPixels = limit
            // A forced load runs on the calling thread; otherwise the task is queued on its own
            // thread.
            if (force) {
                renderTask.run()
            } else {
                renderTask.enqueue()
            }
        }
    }

    @AnyThread
    open fun loadBitmapCache(force: Boolean = false): Boolean {
        // An empty image rect means nothing can be sized, so the dirty flag is dropped and false
        // is returned.
        if (bounds.width() <= 0 || bounds.height() <= 0) {
            cacheDirty = false
            return false
        }
        val bounds = computeBounds(currentState)
        val area = bounds.width() * bounds.height()
        // Requests a cache whose area equals the sticker box; true means a request was issued,
        // even if requestCacheUpdate then skips it.
        requestCacheUpdate(area.roundToLong(), force)
        bounds.recycle()
        return true
    }

    override fun onImageRectChanged(rect: Rect) {
        bounds.set(rect)
    }

    inner class BitmapCacheTask : ThreadUtils.ReplaceThreadRunnable(rendererName) {
        var stickerAsset: ImageStickerAsset? = null
        val paint = Paint().apply {
            isAntiAlias = false
            isFilterBitmap = true
        }
        val lock = ReentrantLock()

        /**
         * Synchronized and locked, so one load at a time fills the texture. finish runs even after
         * a failed load, so cacheDirty is always cleared.
         */
        @Synchronized
        override fun run() {
            lock.lock()
            try {
                stickerAsset = stickerSettings.stickerConfig
                loadBitmap()
                finish()
            } finally {
                lock.unlock()
            }
        }

        @Synchronized
        fun loadBitmap() {
            // Never targets fewer than pixelBudget pixels.
            val targetPixels = MathUtils2.atLeast(requestedPixels, pixelBudget)
            val asset = stickerAsset
            if (asset != null) {
                val retriever = asset.stickerSource
                retriever.setContext(stateHandler.getContext())
                val imageSize = retriever.getSize()
                val size = intArrayOf(imageSize.width, imageSize.height)
                setSize(size[0], size[1])

                // A raster source is never requested above its own pixel count; a vector source
                // has no limit.
                pixelLimit = if (retriever.isVector()) {
                    Long.MAX_VALUE
                } else {
                    Math.ceil((size[0] * size[1]).toDouble()).toLong()
                }

                val aspectRatio = size[0].toDouble() / size[1]
                val maxSize = 2048
                // Width is √(target·aspect) and height is √(target/aspect), so w·h ≈ target. For
                // example, a target of 80000 at aspect 2 gives 400×200. Each side is capped at
                // 2048.
                val cappedWidth = MathUtils2.atMost(sqrt(targetPixels * aspectRatio).toInt(), maxSize)
                val cappedHeight = MathUtils2.atMost(sqrt(targetPixels / aspectRatio).toInt(), maxSize)

                val bitmap = retriever.getBitmap(cappedWidth, cappedHeight, true)
                if (bitmap != null) {
                    var drawn = false
                    val canvasTexture = texture as GlCanvasTexture
                    canvasTexture.changeSize(cappedWidth, cappedHeight)
                    val canvas: Canvas? = canvasTexture.lockCanvas()
                    if (canvas != null) {
                        try {
                            // Clears to transparent so pixels from an earlier, differently sized
                            // image do not remain.
                            canvas.drawColor(0, PorterDuff.Mode.CLEAR)
                            val dest = MultiRect.obtain(0, 0, cappedWidth, cappedHeight)
                            // The source bitmap is stretched over the whole texture and recycled
                            // after drawing.
                            canvas.drawBitmap(bitmap, null, dest, paint)
                            dest.recycle()
                            bitmap.recycle()
                            drawn = true
                        } finally {
                            // The canvas is unlocked even if drawing throws.
                            canvasTexture.unlockCanvas()
                        }
                    }
                    if (!drawn) {
                        markAsIncomplete()
                    }
                    // textureReady follows the outcome of this draw; when the bitmap or asset is
                    // missing, it keeps its previous value.
                    textureReady = drawn
                } else {
                    markAsIncomplete()
                }
            } else {
                markAsIncomplete()
            }
        }

        /**
         * Runs after every load attempt. It clears the pending flag, hands layout and any deferred
         * refresh to the main thread, and redraws.
         */
        fun finish() {
            cacheDirty = false
            ThreadUtils.runOnMainThread(layoutRunnable)
            scheduleRender()
        }
    }
    // endregion

    // region Companion
    companion object {
        /**
         * RGBA color handed to the sticker program as its background color.
         */
        @JvmField
        val BACKGROUND_COLOR = floatArrayOf(0.09411765f, 0.09411765f, 0.09411765f, 1.0f)
        /**
         * Floor for the requested cache size and for the threshold that skips small size changes.
         */
        @JvmField
        var pixelBudget: Long = 16384
        /**
         * These snapping values are passed to SnapIndicator when each layer is created.
         */
        @JvmField
        var snapDistance = 10.0f
        @JvmField
        var edgeThresholdX = 0.05f
        @JvmField
        var edgeThresholdY = 0.05f
        @JvmField
        var rotateThreshold = 0.05f
        @JvmField
        var scaleThreshold = 0.05f
        @JvmField
        var snapToBounds = true
        @JvmField
        var snapToAngles = true
        /**
         * Angles every 45 degrees from 0 to 360.
         */
        @JvmField
        var SNAP_ANGLES = floatArrayOf(
            0.0f, 45.0f, 90.0f, 135.0f, 180.0f, 225.0f, 270.0f, 315.0f, 360.0f
        )
        /**
         * Refers to the same array as SNAP_ANGLES, so changes to its elements show through both
         * fields.
         */
        @JvmField
        var snapAngleSteps = SNAP_ANGLES
    }
    // endregion
}
