package ly.img.android.pesdk.backend.layer

import android.annotation.SuppressLint
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.Rect
import androidx.annotation.AnyThread
import androidx.annotation.MainThread
import androidx.annotation.WorkerThread
import com.renratro.android.obfuscated.BoundsUIElement
import com.renratro.android.obfuscated.CanvasTexture
import com.renratro.android.obfuscated.ClampUtils
import com.renratro.android.obfuscated.ImageSize
import com.renratro.android.obfuscated.LayerRectShape
import com.renratro.android.obfuscated.NumberLimits
import com.renratro.android.obfuscated.PooledMatrix
import com.renratro.android.obfuscated.PooledRect
import com.renratro.android.obfuscated.RenderRequest
import com.renratro.android.obfuscated.SettingsEventListener
import com.renratro.android.obfuscated.SnapController
import com.renratro.android.obfuscated.StickerDrawProgram
import com.renratro.android.obfuscated.TextConfig
import com.renratro.android.obfuscated.TextRenderer
import com.renratro.android.obfuscated.TransformDiffMath
import com.renratro.android.obfuscated.TransformEvent
import com.renratro.android.obfuscated.TransformableGlLayer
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
    companion object {
        /**
         * Enables measuring of the text size.
         */
        @Suppress("MemberVisibilityCanBePrivate")
        var measureTextEnabled = true
        var backgroundColor = floatArrayOf(24f / 255, 24f / 255, 24f / 255, 1f)
        var defaultFontSize = 10f
        var offsetStepX = 0.05f
        var offsetStepY = 0.05f
        var paddingX = 0.05f
        var paddingY = 0.05f
        var fillEnabled = true
        var strokeEnabled = true

        var rotationSnapAngles = floatArrayOf(0f, 45f, 90f, 135f, 180f, 225f, 270f, 315f, 360f)
        var rotationSnapAngleList = rotationSnapAngles
    }

    internal val layerSettings: TextLayerSettings = settings

    internal val imageSize: ImageSize by lazy { loadState.m() }

    internal val transformSettings: TransformSettings by lazy(TextGlLayerSpecialInlinedStateHandlerResolveClosure(this))
    internal val loadState: LoadState by lazy(TextGlLayerSpecialInlinedStateHandlerResolveClosure2(this))

    @MainThread
    override fun onMotionEvent(event: TransformEvent) {
        // Pooled rectangles, matrices and vectors obtained in this method are registered with this
        // mark and recycled together by mark.a() at the end.
        val mark: RecyclerMark = RecyclerMark.acquire()
        if (layerSettings.C()) {
            updateRectangles()
            startTransform.a(transformation, imageSize.width, imageSize.height)
            mainTransform.a(transformation, imageSize.width, imageSize.height)
            resizeTransform.a(transformation, imageSize.width, imageSize.height)
            val spriteRect = obtainSpriteScreenBounds()
            mark.b().a(spriteRect)
            mark.b(spriteRect)
            val imageRect = PooledRect.obtainIn(mark)
            showState.a(transformation, imageRect)
            if (event.isTouchDown()) {
                startTransform.a(layerSettings.W(), layerSettings.Y(), layerSettings.U(), layerSettings.S(), layerSettings.Q())
                val touchedElement = boundsRenderer.findElementAt(event.screenEvent.getPosition(0))
                if (touchedElement != null && touchedElement.id == BoundsUIElement.WIDTH_HANDLE) {
                    isResizingWidth = true
                    isCenterFixed = true
                    val vector = boundsRenderer.obtainTransformedVector()
                    vector.a(touchedElement.positionX(), touchedElement.positionY())
                    resizeTransform.a(vector.l(), vector.p())
                    vector.a()
                    resizeTransform.a(layerSettings.U())
                } else {
                    isResizingWidth = false
                    isCenterFixed = touchedElement is EdgeUIElement
                }
                // With an edge handle or width handle the centre stays at the start position, so
                // the gesture rotates or scales around the sprite centre instead of the fingers'
                // midpoint.
                if (isCenterFixed) {
                    positionX = startTransform.l()
                    positionY = startTransform.p()
                    event.screenEvent.setFixedCenter(positionX, positionY)
                }
                val diff = event.screenEvent.obtainTransformDifference()
                mark.b().a(diff)
                mark.b(diff)
                val distance = diff.distance
                startTransform.a(
                    spriteEditor.startSnapX(startTransform.l(), imageRect, spriteRect),
                    spriteEditor.startSnapY(startTransform.p(), imageRect, spriteRect),
                    rotation = spriteEditor.startSnapRotation(startTransform.r(), distance)
                )
                // Snap state is cleared after the start values are snapped, so each gesture begins
                // without leftover snap offsets.
                spriteEditor.reset()
            } else if (event.isTouchUp()) {
                spriteEditor.reset()
            } else {
                if (isCenterFixed) {
                    event.screenEvent.setFixedCenter(positionX, positionY)
                }
                if (isResizingWidth) {
                    val diff = event.screenEvent.obtainTransformDifference()
                    // The drag is measured radially from the fixed centre, and both sides move, so
                    // the delta is doubled: a 20 px drag widens the box by 40 px.
                    val width = resizeTransform.q() + TransformDiffMath.radialDelta(diff, resizeTransform.l(), resizeTransform.p()) * 2f
                    // Width never drops below the font size scaled by the sprite scale; with font
                    // size 50 and scale 2000 the minimum is 100.
                    val minWidth = textRenderer.fontSize * startTransform.z() / 1000f
                    mainTransform.c(NumberLimits.atLeast(width, minWidth))
                    layerSettings.b(mainTransform.w())
                    diff.recycle()
                    updateFontSize()
                } else {
                    // Each move starts again from the touch-down transform, so the gesture deltas
                    // are absolute and do not accumulate rounding.
                    mainTransform.a(startTransform.l(), startTransform.p(), startTransform.s(), startTransform.b(), startTransform.r())
                    val diff = event.screenEvent.obtainTransformDifference()
                    mark.b().a(diff)
                    mark.b(diff)
                    mainTransform.b(diff.xDiff, diff.yDiff)
                    mainTransform.e(mainTransform.s() * diff.scale)
                    mainTransform.b(mainTransform.b() * diff.scale)
                    mainTransform.d(
                        spriteEditor.snapRotation(
                            mainTransform.r() + diff.angleDiff,
                            diff.distance,
                            event.pointerCount() > 1 || isCenterFixed
                        )
                    )
                    mainTransform.a(
                        spriteEditor.snapX(mainTransform.l(), imageRect, spriteRect),
                        spriteEditor.snapY(mainTransform.p(), imageRect, spriteRect)
                    )
                    // After snapping, the centre is clamped into the image rectangle so the text
                    // cannot be dragged fully off the image.
                    mainTransform.a(
                        ClampUtils.clamp(mainTransform.l(), imageRect.left(), imageRect.right()),
                        ClampUtils.clamp(mainTransform.p(), imageRect.top(), imageRect.bottom())
                    )
                    layerSettings.a(mainTransform.u(), mainTransform.v(), mainTransform.E(), mainTransform.t(), mainTransform.x())
                    // While snapping, the start transform is shifted by the snap offset so
                    // releasing the snap does not make the sprite jump.
                    if (spriteEditor.isSnapping()) {
                        startTransform.b(spriteEditor.snapOffsetX(), spriteEditor.snapOffsetY())
                    }
                }
            }
            render()
        }
        mark.a()
    }

    @MainThread
    override fun doesRespondToTouch(event: TransformEvent): Boolean {
        val mark: RecyclerMark = RecyclerMark.acquire()
        val touchRect = obtainSpriteBounds(transformation)
        // A margin of 10 density units around the bounds makes small text easier to hit.
        touchRect.addMargin(uiDensity * 10)
        mark.b().a(touchRect)
        mark.b(touchRect)
        val touchTransformation = obtainSpriteTransformation()
        // Sprite-local transform is applied first, then the layer transformation, so the touch
        // test runs in screen space.
        touchTransformation.postConcat(transformation)
        mark.b().a(touchTransformation)
        mark.b(touchTransformation)
        val isInside = event.isInside(0, touchRect, touchTransformation)
        mark.a()
        return isInside
    }

    @AnyThread
    override fun isRelativeToCrop(): Boolean {
        return false
    }

    val renderTag = "TextRenderer${System.identityHashCode(this)}"

    internal var isResizingWidth = false
    internal var isCenterFixed = false

    internal var requestedSize = intArrayOf(0, 0)
    @Volatile
    internal var refreshPending = false
    @Volatile
    internal var textureDirty = false
    private var cachedSize = intArrayOf(0, 0)

    internal val renderLock = ReentrantLock()
    internal val textRenderer = TextRenderer()
    private val backgroundPaint = Paint()
    internal val boundsRenderer = BoundsUIElement()
    internal val spriteEditor = SnapController(defaultFontSize, offsetStepY, offsetStepX, paddingX, paddingY, strokeEnabled, fillEnabled, rotationSnapAngleList)

    internal var mainTransform = TransformedVector()
    internal var startTransform = TransformedVector()
    internal var resizeTransform = TransformedVector()

    internal val glTexture: CanvasTexture by GlLayerBase.a(TextGlLayerGlTextureClosure2)

    internal val glLayerRect: LayerRectShape by GlLayerBase.a(TextGlLayerGlLayerRectClosure2)

    internal val glProgramSticker: StickerDrawProgram by GlLayerBase.a(TextGlLayerGlProgramStickerClosure2)

    internal var positionX = 0f
    internal var positionY = 0f

    private val textureUpdateTask: ThreadUtils.ReplaceThreadRunnable = WorkerDrawTask(renderTag, renderTag, this)
    internal val refreshTask: ThreadUtils.MainThreadRunnable = object : ThreadUtils.MainThreadRunnable() {
        @MainThread
        override fun run() {
            render()
            if (refreshPending) {
                refreshPending = false
                refreshTexture()
            }
        }
    }
    internal val loadBitmapCacheTask: ThreadUtils.MainThreadRunnable = object : ThreadUtils.MainThreadRunnable() {
        @MainThread
        override fun run() {
            loadBitmapCache()
        }
    }

    private val fontLoadTask: ThreadUtils.SequencedThreadRunnable

    init {
        val loaderTag = "FontLoader_${System.identityHashCode(this)}"
        fontLoadTask = FinishDrawTask(loaderTag, loaderTag, this)
        setVisible(true)
        fontLoadTask.enqueue()
    }

    @MainThread
    override fun onAttachedToUI(stateHandler: StateHandler) {
        super.onAttachedToUI(stateHandler)
        layerSettings.a(this)
    }

    @MainThread
    override fun onDetachedFromUI(stateHandler: StateHandler) {
        super.onDetachedFromUI(stateHandler)
        layerSettings.b(this)
    }

    @MainThread
    fun applyTextSettings() {
        val config = layerSettings.O()
        val text = config.text
        val paint = textRenderer.textPaint
        paint.typeface = config.typeface
        paint.textAlign = config.align
        textRenderer.setText(text, false, paint)

        if (layerSettings.a0()) {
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
        val mark: RecyclerMark = RecyclerMark.acquire()
        val viewPort = showState.K()
        mark.b().a(viewPort)
        mark.b(viewPort)
        val vector = obtainSpriteVector2(transformation)
        mark.b().a(vector)
        mark.b(vector)
        // Centred in the viewport, with width 75% and size 5% of the shorter side; for a 1000x800
        // viewport that is width 600 and size 40.
        vector.a(
            viewPort.centerX(),
            viewPort.centerY(),
            0.75f * Math.min(viewPort.getWidth(), viewPort.getHeight()),
            Math.min(viewPort.getWidth(), viewPort.getHeight()) * 0.05f,
            0f
        )
        layerSettings.a(vector.u(), vector.v(), vector.E(), vector.t(), vector.x())
        // Setting J is applied only when transformSettings.b0() is true.
        if (transformSettings.isHorizontalFlipped()) {
            layerSettings.J()
        }
        updateTextScale()
        mark.a()
    }

    @MainThread
    internal fun updateFontSize() {
        val localT = obtainSpriteVector2(transformation)
        // Width per 1000 scale units; a sprite width 300 at scale 2000 gives 150.
        textRenderer.setWidth((localT.F() * 1000f / localT.z()).roundToInt())
        localT.a()
    }

    /**
     * Layout of the last Text rendering
     */
    private fun obtainTextBounds(): PooledRect {
        // On the main thread the renderer is read directly; elsewhere its worker-safe copy is used
        // so the layout is not read while the main thread changes it.
        if (ThreadUtils.isMainThread()) {
            return PooledRect.obtain().also { textRenderer.getBounds(it) }
        }
        val workerSafe = textRenderer.workerSafe()
        return PooledRect.obtain().also { workerSafe.getBounds(it) }
    }

    override fun onRebound() {
        super.onRebound()
        textureDirty = false
        cachedSize[1] = 0
        cachedSize[0] = 0
        render()
    }

    @AnyThread
    fun obtainSpriteTransformation(): PooledMatrix {
        val localT = obtainSpriteVector2(null)
        return PooledMatrix.obtain().apply {
            postTranslate(localT.B(), localT.C())
            if (layerSettings.b0()) {
                postScale(-1f, 1f, localT.B(), localT.C())
            }
            postRotate(localT.E(), localT.B(), localT.C())
            localT.a()
        }
    }


    @MainThread
    internal fun updateTextScale() {
        val localT = obtainSpriteVector2(transformation)
        mainTransform.a(transformation, imageSize.width, imageSize.height)

        val textBounds = showState.K()
        // Scale is stored per mille; 2000 means a factor of 2.
        val f = localT.z() / 1000f
        // Text is measured against the viewport width in unscaled units, then scaled back to
        // screen units.
        mainTransform.g(textRenderer.measureWidth((textBounds.getWidth() / f).roundToInt()) * f)

        textBounds.recycle()

        layerSettings.b(mainTransform.w())
        localT.a()
    }


    @MainThread
    fun textConfig(): TextConfig {
        return layerSettings.O()
    }

    /**
     * Margin added around the text bounds.
     */
    @get:MainThread
    val fontScaleCorrection: Float
        get() = textRenderer.fontSize / 5f

    private fun obtainSpriteScreenBounds(withRotation: Boolean = true): PooledRect {
        val localT = obtainSpriteVector2(transformation)
        val textBounds = obtainTextBounds()

        val f = localT.b() / 1000f

        // Bounds are first centred on the origin, padded, then scaled, so the margin grows with
        // the sprite scale.
        textBounds.offset(-textBounds.right() / 2, -textBounds.bottom() / 2)
        textBounds.addMargin(fontScaleCorrection)
        textBounds.scaleSize(f)
        // Recentring after scaling keeps the rectangle centred on the origin before it is mapped
        // to the sprite position.
        textBounds.offset(-textBounds.centerX(), -textBounds.centerY())
        val transformation = PooledMatrix.obtain().apply {
            postTranslate(localT.l(), localT.p())
            // Mirroring is applied around the sprite centre and before rotation, so a flipped
            // sprite still rotates by the stored angle.
            if (layerSettings.b0()) {
                postScale(-1f, 1f, localT.l(), localT.p())
            }
            // Without rotation the axis-aligned rectangle is used for snap lines; the rotated one
            // is the drawn bounds.
            if (withRotation) {
                postRotate(localT.r(), localT.l(), localT.p())
            }

            mapRect(textBounds)

            recycle()
        }
        localT.a()
        return textBounds
    }

    @WorkerThread
    override fun glSetup(): Boolean {
        // GL state was recreated, so any texture bookkeeping from the previous context is
        // discarded.
        textureDirty = false
        cachedSize[1] = 0
        cachedSize[0] = 0
        return true
    }

    @WorkerThread
    override fun afterGlSetupDone() {
        // Texture refresh touches main-thread state, so it is posted there and forced to bypass
        // the dirty deferral.
        ThreadUtils.runOnMainThread { refreshTexture(true) }
    }

    @MainThread
    fun refreshTexture(force: Boolean = false) {
        // While a texture update is in flight, a non-forced request is only remembered; the
        // refresh task replays it once after the next render.
        if (textureDirty && !force) {
            refreshPending = true
            return
        }
        // Zeroing the cached size makes updateTextureSize treat the texture as empty, so the next
        // load always re-requests a texture.
        textureDirty = true
        cachedSize[1] = 0
        cachedSize[0] = 0

        // Typeface and text are compared with the config so that re-measuring and rescaling only
        // happen when the text's shape can change; alignment alone is reapplied every time.
        val fontChanged = textRenderer.textPaint.typeface != textConfig().typeface
        val textChange = textRenderer.text != textConfig().text

        textRenderer.textPaint.textAlign = textConfig().align


        if (fontChanged || textChange) {
            textRenderer.textPaint.typeface = textConfig().typeface


            textRenderer.setMeasureText(measureTextEnabled)

            textRenderer.setText(textConfig().text, measureTextEnabled)
            if (measureTextEnabled) {
                updateTextScale()
            } else {
                updateFontSize()
            }
        } else {
            // A negative width from the settings means no width has been fixed yet, so the width
            // is derived from the measured text; otherwise the font size follows the stored width.
            if (layerSettings.U() < 0) {
                updateTextScale()
            } else {
                updateFontSize()
            }
        }

        textRenderer.update()
        loadBitmapCache(force)
        render()
    }

    @AnyThread
    fun obtainSpriteBounds(transformation: PooledMatrix): PooledRect {
        val localT = obtainSpriteVector2(transformation)
        val f = localT.z() / 1000f
        val textBounds = obtainTextBounds()

        textBounds.offset(-textBounds.right() / 2, -textBounds.bottom() / 2)
        textBounds.addMargin(fontScaleCorrection)
        textBounds.scaleSize(f)
        localT.a()
        return textBounds
    }

    private fun obtainSpriteVector2(wd: PooledMatrix?): TransformedVector {
        return TransformedVector.a().also {
            it.a(wd, imageSize.width, imageSize.height)
            it.a(layerSettings.W(), layerSettings.Y(), layerSettings.U(), layerSettings.S(), layerSettings.Q())
        }
    }

    @MainThread
    private fun loadBitmapCache(force: Boolean = false) {
        // Returns early unless a forced or pending refresh exists and the cache is invalid;
        // clearing textureDirty here lets later refreshTexture calls run instead of being
        // deferred.
        if (!force && !isRefreshPending || isBitmapCacheValid()) {
            textureDirty = false
            return
        }
        val size = obtainSpriteBounds(transformation)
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
        if (layerSettings.C().not()) {
            return
        }

        val mark: RecyclerMark = RecyclerMark.acquire()
        val localSpriteEditor = spriteEditor
        val spriteRect = obtainSpriteScreenBounds(false)
        mark.b().a(spriteRect)
        mark.b(spriteRect)

        val spriteBounds = obtainSpriteScreenBounds(true)
        mark.b().a(spriteBounds)
        mark.b(spriteBounds)

        val localTransformedVector = obtainSpriteVector2(transformation)
        mark.b().a(localTransformedVector)
        mark.b(localTransformedVector)

        val viewPort = showState.K()
        mark.b().a(viewPort)
        mark.b(viewPort)

        localSpriteEditor
            .drawSnapLines(canvas, localTransformedVector, spriteRect, spriteBounds, viewPort)
        mark.a()

        updateRectangles()
        boundsRenderer.draw(canvas)
    }

    internal fun updateRectangles() {
        obtainSpriteBounds(transformation)
        val localT = TransformedVector.a()
        localT.a(transformation, imageSize.width, imageSize.height)
        localT.a(layerSettings.W(), layerSettings.Y(), layerSettings.U(), layerSettings.S(), layerSettings.Q())
        val tempRect = PooledRect.obtain()
        boundsRenderer.setTransformation(transformation)
        boundsRenderer.setPosition(localT.B(), localT.C())
        boundsRenderer.setRotation(localT.E())
        tempRect.recycle()
        val size = obtainSpriteBounds(transformation)
        boundsRenderer.setSize(size.width(), size.height())
        size.recycle()
        localT.a()
    }

    @WorkerThread
    override fun onDrawLayer(requested: RenderRequest) {
        val mark: RecyclerMark = RecyclerMark.acquire()
        // In preview mode with an invalid cache the old texture is stretched onto the new bounds
        // and a cache reload is posted instead of drawing text now.
        val textRotated = requested.isPreviewMode() && !isBitmapCacheValid()

        val viewPort = requested.region()
        val spriteBound = obtainSpriteBounds(requested.transformation())
        mark.b().a(spriteBound)
        mark.b(spriteBound)
        // Drawing also happens while rotating, even when the cached texture is stale.
        if (rotating || !textRotated) {
            val srcTexRect = transformSettings.a(requested.transformation())
            mark.b().a(srcTexRect)
            mark.b(srcTexRect)

            val txt = obtainSpriteTransformation()
            mark.b().a(txt)
            mark.b(txt)

            txt.postConcat(requested.transformation())
            if (textRotated) {
                glLayerRect.setShape(spriteBound, txt, viewPort)
                glLayerRect.setTextureRegion(spriteBound, txt, srcTexRect)
                loadBitmapCacheTask.post()
            } else {
                val textBounds = textRenderer.workerSafe()
                textBounds.update()

                glLayerRect.setShape(viewPort, null, viewPort)
                glLayerRect.setTextureRegion(viewPort, null, srcTexRect)


                val vertices = floatArrayOf(-1f, 1f, -1f, -1f, 1f, 1f, 1f, -1f)
                val uv = floatArrayOf(-1f, 1f, -1f, -1f, 1f, 1f, 1f, -1f)

                /**
                 * From text space to viewport relative
                 */
                val localTrans = PooledMatrix.obtainIn(mark).apply {

                    val bounds = textBounds.obtainBounds()
                    mark.b().a(bounds)
                    mark.b(bounds)
                    // Text bounds are moved to the origin so the polygon mapping turns text space
                    // into sprite bounds, then into viewport coordinates.
                    bounds.offset(-bounds.left(), -bounds.top())
                    bounds.writePolygon(vertices)

                    spriteBound.writePolygon(uv)

                    setPolyToPoly(vertices, uv)
                    postConcat(txt)

                    postTranslate(-viewPort.left(), -viewPort.top())
                }

                // Texture drawing is skipped only when both viewport sides are at most 1 pixel.
                if (viewPort.getWidth() > 1 || viewPort.getHeight() > 1) {
                    val texture = glTexture
                    texture.changeSize(viewPort.getWidth().roundToInt(), viewPort.getHeight().roundToInt())
                    val canvas = texture.lockCanvas()
                    // A null canvas means the texture is not available now; another render is
                    // requested and this pass ends, releasing pooled objects first.
                    if (canvas == null) {
                        rerender()
                        mark.a()
                        return
                    }
                    try {
                        // Clearing with CLEAR removes the previous frame, since the texture is
                        // reused across renders.
                        canvas.drawColor(0, PorterDuff.Mode.CLEAR)
                        canvas.setMatrix(localTrans)
                        drawTextWithConfig(canvas, layerSettings.O(), textBounds)
                    } finally {
                        texture.unlockCanvas()
                    }
                }
            }
            // Texture region centre and size are expressed as fractions of the viewport for the
            // shader.
            val centerX = srcTexRect.centerX() / viewPort.getWidth()
            val centerY = srcTexRect.centerY() / viewPort.getHeight()
            val width = viewPort.getWidth() / viewPort.getHeight()
            val scaleX = srcTexRect.getWidth() / viewPort.getWidth()
            val scaleY = srcTexRect.getHeight() / viewPort.getHeight()
            // If the texture is not ready, another render is requested and the rotating flag is
            // cleared so the next pass takes the normal path.
            if (!glTexture.isReady()) {
                rerender()
                rotating = false
            } else {
                glProgramSticker.a(glTexture.textureHandle())

                val shape = glLayerRect
                val program = glProgramSticker
                shape.enable(program)
                program.setTexture(glTexture)
                program.setMaskTexture(layerSettings.K())
                program.setBackgroundColor(backgroundColor)
                program.setAspectRatio(width)
                program.drawTextureRectangle(centerX, centerY, scaleX, scaleY)
                shape.draw()
                shape.disable()
            }
        }
        mark.a()
    }

    internal var rotating = false


    /**
     * Draws the background and the text of the given config.
     */
    @WorkerThread
    @Synchronized
    private fun drawTextWithConfig(canvas: Canvas, config: TextConfig, workerSafe: TextRenderer.WorkerSafe) {
        workerSafe.paint.also { paint ->
            paint.color = config.textColor
            backgroundPaint.color = config.backgroundColor
        }
        workerSafe.obtainBounds().also {
            canvas.save()
            try {
                // Bounds may start at negative offsets, so the canvas is shifted to draw the
                // background rectangle and text from the layout origin.
                canvas.translate(-it.left(), -it.top())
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
        // State events are handled only while a refresh is pending.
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
                render()
            }
            "TextLayerSettings.PLACEMENT_INVALID" -> {
                render()
            }
            "TextLayerSettings.STATE_REVERTED" -> {
                refreshTexture()
            }
            "TextLayerSettings.EDIT_MODE" -> {
                render()
            }
            "TextLayerSettings.POSITION" -> {
                render()
            }
            else -> {
                return
            }
        }
    }

    @MainThread
    private fun updateTextureSize(width: Int, height: Int, force: Boolean) {
        // Texture sides are kept between 128 and 2048 pixels. A new texture is requested only when
        // none is cached or a side changed by more than 128 pixels, e.g. 300 to 420 keeps the old
        // texture while 300 to 450 requests one.
        if ((force || isRefreshPending) && !isBitmapCacheValid()) {

            val minSize = 128
            val maxSize = 2048

            val nTextureWidth = width.coerceIn(minSize, maxSize)
            val nTextureHeight = height.coerceIn(minSize, maxSize)


            val isEmpty = cachedSize[0] == 0 || cachedSize[1] == 0
            // The change is measured against the unclamped width and height, so sizes beyond 2048
            // keep differing from the clamped cache.
            val textureResize = (minSize < abs(width - cachedSize[0])
                    || minSize < abs(height - cachedSize[1]))
            if (isEmpty || textureResize) {
                cachedSize[0] = nTextureWidth
                cachedSize[1] = nTextureHeight

                requestedSize[0] = nTextureWidth
                requestedSize[1] = nTextureHeight

                // A forced update runs the worker task immediately on this thread; otherwise it is
                // queued.
                if (force) {
                    textureUpdateTask.run()
                } else {
                    textureUpdateTask.c()
                }
            } else {
                // The cached texture is close enough, so nothing is pending and the dirty flag is
                // released.
                textureDirty = false
            }
        }
    }

}
