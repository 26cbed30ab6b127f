package ly.img.android.pesdk.backend.model.state

import android.animation.Animator
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.graphics.Rect

import androidx.annotation.MainThread
import androidx.annotation.Size
import androidx.annotation.WorkerThread

import com.renratro.android.obfuscated.MultiRect
import com.renratro.android.obfuscated.Preview
import com.renratro.android.obfuscated.ResourceArrays
import com.renratro.android.obfuscated.ClassArrayLoader
import com.renratro.android.obfuscated.PropertyDelegates
import com.renratro.android.obfuscated.TransformMatrix
import com.renratro.android.obfuscated.UiOverlayDrawer

import java.lang.ref.WeakReference

import kotlin.math.max
import kotlin.math.min

import ly.img.android.pesdk.backend.decoder.ImageFileFormat
import ly.img.android.pesdk.backend.model.state.manager.ImglyState
import ly.img.android.pesdk.utils.ThreadUtils

/**
 * State of the editor preview: stage size, loaded image size, canvas transformation,
 * canvas mode and the registered [UiOverlayDrawer]s.
 */
class EditorShowState : ImglyState() {
    private var readyFlag: Boolean = false
    private var stageReady = false
    private var canvasTransformation: TransformMatrix? = null
    private var transformAnimator: ValueAnimator? = null
    private var pngFormat: Boolean = false
    private var canvasMode = defaultCanvasMode
    val uiOverlayDrawers = ArrayList<UiOverlayDrawer>()
    /**
     * The [Rect] which describes the size of the loaded source material.
     * @see sizeRect
     */
    var imageRect: Rect = Rect(0, 0, 1, 1)
        private set
    /**
     * Permanent [MultiRect] holding the bounds of the loaded source material,
     * updated together with [imageRect].
     * @see imageRect
     */
    val unitRect = MultiRect.permanent(0f, 0f, 1f, 1f)
    /**
     * The [Rect] of the preview stage, set by [setSize].
     *
     * @see imageRect
     */
    val sizeRect = Rect()
    private val stageRect = Rect()
    private var scale = 1f
    private val transformSettingsHolder = lazy {
        getStateModel(TransformSettings::class.java)
    }
    private var previewRef = WeakReference<Preview>(null)
    private var stageOverlap = -1
    private val cropCenter = FloatArray(2)
    private val viewCenter = FloatArray(2)

    private val animatorListener = TransformAnimatorListener()

    val isReady: Boolean
        get() = readyFlag
    val isPng: Boolean
        get() = pngFormat
    val preview: Preview?
        get() = previewRef.get()
    val transformSettings: TransformSettings
        get() = transformSettingsHolder.value
    val layerScale: Float
        get() = getStateModel(LayerListSettings::class.java).selectedLayer?.alpha
            ?: 1f

    val transformedCropRect: MultiRect
        get() {
            // The transformation is obtained here and recycled in the finally block, so it is
            // released even when reading the crop rect throws; the returned crop rect belongs to
            // the caller, who must recycle it.
            val transformation = settingsTransformation
            try {
                val transformSettings = getStateModel(TransformSettings::class.java)
                val cropRect = MultiRect.obtain()
                transformSettings.readCropRectForTransform(cropRect, transformation)
                return cropRect
            } finally {
                transformation.recycle()
            }
        }
    val settingsTransformation: TransformMatrix
        get() {
            // The canvas transformation is created lazily on first access and immediately fitted
            // to the crop rect of the settings, so callers never see a null or unfitted canvas
            // transformation.
            if (canvasTransformation == null) {
                canvasTransformation = TransformMatrix.permanent()
                applyCropFromSettings(transformSettings)
            }
            val transformSettings = transformSettings
            // The result is a newly obtained matrix, the settings transformation followed by the
            // canvas transformation, which the caller has to recycle.
            val transformation = transformSettings.obtainTransformation()
            transformation.postConcat(canvasTransformation)
            return transformation
        }

    /**
     * @param x      Left coordinate
     * @param y      Top coordinate
     * @param width  Width of the stage
     * @param height Height of the stage
     * @return self
     *
     * @see EditorShowState.getSizeRect
     */
    fun setSize(x: Int, y: Int, width: Int, height: Int): EditorShowState {
        sizeRect.set(x, y, x + width, y + height)
        dispatchEvent("EditorShowState.CHANGE_SIZE")
        return this
    }

    /**
     * Sets the [imageRect] by the source size of the given [LoadState] and fires the image rect event.
     * Afterwards the crop rect of the settings is zoomed into the stage on the main thread.
     * Nothing happens if the source size is empty; the zoom is skipped if the stage has no size.
     *
     * @param loadState the [LoadState] witch holds the source info
     * @see imageRect
     */
    @WorkerThread
    fun onImageLoaded(loadState: LoadState) {
        // An empty source skips the whole update; a stage without size would make the fit scale
        // in zoomToCropRect meaningless, so only the zoom is skipped in that case.
        if (!loadState.m().isEmpty) {
            val imageSource = loadState.j()
            pngFormat = imageSource != null && imageSource.imageFormat === ImageFileFormat.PNG
            imageRect = Rect(0, 0, loadState.m().width, loadState.m().height)
            unitRect.set(imageRect)
            dispatchEvent("EditorShowState.IMAGE_RECT")
            if (sizeRect.width() <= 0 || sizeRect.height() <= 0) return
            // Zooming touches the canvas transformation and the animator, which are main thread
            // only, while this method runs on a worker thread.
            ThreadUtils.runOnMainThread(object : ThreadUtils.MainThreadRunnable() {
                override fun run() {
                    val cropRect = MultiRect.obtain()
                    getCropRectFromSettings(cropRect)
                    zoomToCropRectAnimated(cropRect, false)
                    cropRect.recycle()
                }
            })
        }
    }

    /**
     * Zooms, without animation, to the crop rect of the transform settings on the main thread.
     */
    fun zoomToSettingsCropRect() {
        ThreadUtils.runOnMainThread(object : ThreadUtils.MainThreadRunnable() {
            override fun run() {
                val cropRect = MultiRect.obtain()
                getCropRectFromSettings(cropRect)
                zoomToCropRectAnimated(cropRect, false)
                cropRect.recycle()
            }
        })
    }

    /**
     * Sets the canvas mode flags.
     *
     * @param mode the canvas mode
     */
    fun setCanvasMode(mode: Int) {
        canvasMode = mode
        dispatchEvent("EditorShowState.CANVAS_MODE")
    }

    /**
     * Checks whether all of the given flags are set in the current canvas mode.
     *
     * @param mode combined mode flags.
     * @return true if all given flags are set.
     */
    fun hasCanvasMode(mode: Int): Boolean {
        // All bits of mode must be present; for example, with canvasMode 15 and mode 6 the result
        // is 15 and 6, which is 6, so true. A mode of 0 is always true.
        return canvasMode and mode == mode
    }

    /**
     * Adds a [UiOverlayDrawer]. An already added drawer is moved to the end of the list.
     *
     * @param uiOverlayDrawer [UiOverlayDrawer] to add
     * @see removeUiOverlayDrawer
     */
    fun addUiOverlayDrawer(uiOverlayDrawer: UiOverlayDrawer) {
        // Removing first keeps the list free of duplicates and moves a re-added drawer to the end.
        uiOverlayDrawers.remove(uiOverlayDrawer)
        uiOverlayDrawers.add(uiOverlayDrawer)
    }

    /**
     * Removes a [UiOverlayDrawer] previously added via [addUiOverlayDrawer].
     *
     * @param uiOverlayDrawer [UiOverlayDrawer] to remove
     * @see addUiOverlayDrawer
     */
    fun removeUiOverlayDrawer(uiOverlayDrawer: UiOverlayDrawer) {
        uiOverlayDrawers.remove(uiOverlayDrawer)
    }

    /**
     * Sets the given scale factor and a center position on the screen.
     * This method also fires the transformation event.
     *
     * @param scale             the scale value to set
     * @param panToSourcePt     the position which will be panned to given screen position
     * @param panToDestinationPt the the screen position given source will be panned
     */
    @MainThread
    fun setScaleAndCenter(scale: Float, panToSourcePt: FloatArray?, panToDestinationPt: FloatArray?) {
        // Cancelling a running animation stops its later update frames from overwriting the scale
        // set here, and the cancel flag stops its end listener from reapplying the old target.
        if (transformAnimator != null) {
            transformAnimator!!.cancel()
        }
        this.scale = scale
        // Before the canvas transformation exists, only the scale field changes, but the event
        // still fires.
        canvasTransformation?.setScale(scale, 0f, false, panToSourcePt, panToDestinationPt)
        dispatchEvent("EditorShowState.TRANSFORMATION")
    }

    /**
     * Fits the given [MultiRect] into the view rect by [setScaleAndCenter] or [animateTransformation].
     *
     * @param cropRect                   the [MultiRect] to fit into the view rect
     * @param initialScale               initial scale value
     * @param withAnimationDuration      if true the transformation is animated
     */
    @MainThread
    fun zoomToCropRect(cropRect: MultiRect, initialScale: Float, withAnimationDuration: Boolean) {
        // Fit scale example: a 1000 by 500 view, a 400 by 400 crop rect and initial scale 1 give
        // min(2.5, 1.25), which is 1.25, so the whole crop rect fits. A zero crop size gives
        // infinity and is not capped here.
        val viewRect = viewRect
        // The lower bound keeps the scale positive
        val targetScale = max(
                min(
                    viewRect.width() / (cropRect.width() * initialScale),
                    viewRect.height() / (cropRect.height() * initialScale)
                ),
                0.0001f
        )

        // Reuses the member arrays instead of allocating new ones
        cropCenter[0] = cropRect.centerX()
        cropCenter[1] = cropRect.centerY()

        viewCenter[0] = viewRect.centerX().toFloat()
        viewCenter[1] = viewRect.centerY().toFloat()

        if (withAnimationDuration) {
            // The animation starts after 200 ms and runs for 500 ms.
            animateTransformation(200, 500, targetScale, cropCenter, viewCenter)
        } else {
            setScaleAndCenter(targetScale, cropCenter, viewCenter)
        }
    }

    /**
     * Zooms to the crop rect of the transform settings.
     */
    @MainThread
    fun applyCropTransform(withAnimationDuration: Boolean) {
        val transformSettings = transformSettings
        val cropRect = MultiRect.obtain()

        transformSettings.readCropRect(cropRect)

        zoomToCropRect(cropRect, layerScale, withAnimationDuration)
        cropRect.recycle()
    }

    /**
     * Zooms to the given crop rect using the current layer scale.
     */
    @MainThread
    fun zoomToCropRectAnimated(cropRect: MultiRect, withAnimationDuration: Boolean) {
        zoomToCropRect(cropRect, layerScale, withAnimationDuration)
    }

    /**
     * Animate the displayed transformation.
     *
     * @param delay          the start delay in ms
     * @param animationTime  the time in ms for the animation duration
     * @param targetScale    the scale at the end of the animation
     * @param sourcePos      the position which will be panned to the destination position
     * @param destinationPos the screen position the source position will be panned to
     */
    @MainThread
    fun animateTransformation(
        delay: Int, animationTime: Int, targetScale: Float,
        @Size(2) sourcePos: FloatArray, @Size(2) destinationPos: FloatArray
    ) {
        if (transformAnimator != null) {
            transformAnimator!!.cancel()
        }

        // The start value is a copy, so the animator interpolates from a fixed snapshot while
        // update frames replace canvasTransformation.
        val start = TransformMatrix.obtain(canvasTransformation)

        val end = TransformMatrix.obtain()
        end.setScale(targetScale, 0f, false, sourcePos, destinationPos)

        // One animator is reused; later calls only replace the start and end values, so listeners
        // are registered only once.
        if (transformAnimator == null) {
            transformAnimator = ObjectAnimator.ofObject(TransformMatrix.EVALUATOR, start, end)
            transformAnimator!!.addUpdateListener { animation ->
                setCanvasTransformation(animation.animatedValue as TransformMatrix)
            }
            transformAnimator!!.addListener(animatorListener)
        } else {
            transformAnimator!!.setObjectValues(start, end)
        }

        // The end listener reapplies the exact target through setScaleAndCenter unless cancelled.
        // The positions are copied because the caller's arrays, such as cropCenter and viewCenter,
        // are reused by the next zoom.
        animatorListener.cancelled = false
        animatorListener.targetScale = targetScale
        sourcePos.copyInto(animatorListener.sourcePosition)
        destinationPos.copyInto(animatorListener.destinationPosition)
        transformAnimator?.apply {
            setStartDelay(delay.toLong())
            duration = animationTime.toLong()
            this.start()
        }
    }

    /**
     * Stores a weak reference to the given [Preview].
     *
     * @param pi the [Preview] to reference
     */
    fun setPreview(pi: Preview?) {
        previewRef = WeakReference(pi)
    }

    @WorkerThread
    fun firePreviewRendered() {
        // The IS_READY event from a rendered preview is sent only for the first rendered frame;
        // PREVIEW_RENDERED is sent for every frame.
        if (!stageReady) {
            stageReady = true
            dispatchEvent("EditorShowState.IS_READY")
        }
        dispatchEvent("EditorShowState.PREVIEW_RENDERED")
    }

    fun fireLayerTouchStart() {
        dispatchEvent("EditorShowState.LAYER_TOUCH_START")
    }

    fun fireLayerTouchEnd() {
        dispatchEvent("EditorShowState.LAYER_TOUCH_END")
    }

    fun fireCanceledLayerEvent() {
        dispatchEvent("EditorShowState.CANCELED_LAYER_EVENT")
    }

    fun fireLayerDoubleTapped() {
        dispatchEvent("EditorShowState.LAYER_DOUBLE_TAPPED")
    }

    fun firePreviewDirty() {
        dispatchEvent("EditorShowState.PREVIEW_DIRTY")
    }

    /**
     * The readyFlag and stageReady flags are separate; only markReady changes isReady.
     */
    fun markReady() {
        readyFlag = true
        dispatchEvent("EditorShowState.IS_READY")
    }

    fun fireShutdown() {
        dispatchEvent("EditorShowState.SHUTDOWN")
    }

    fun fireResume() {
        dispatchEvent("EditorShowState.RESUME")
    }

    fun firePause() {
        dispatchEvent("EditorShowState.PAUSE")
    }

    fun fireUiOverlayInvalid() {
        dispatchEvent("EditorShowState.UI_OVERLAY_INVALID")
    }

    /**
     * Describe the potential visible area of the preview:
     * [sizeRect] moved to the origin, or smaller if a stage overlap is set.
     *
     * @see setStageOverlap
     */
    val viewRect: Rect
        get() = clipToStage(stageRect)

    fun clipCropRectToStage(rect: MultiRect): MultiRect {
        rect.set(sizeRect)
        val stageOverlap = stageOverlap
        // The overlap is an absolute bottom coordinate that is applied before the rect is moved to
        // the origin. For example, sizeRect from 0,100 to 800,1200 with an overlap of 900 gives
        // 0,0 to 800,800.
        if (stageOverlap > 0) {
            rect.setBottom(min(sizeRect.bottom, stageOverlap).toFloat())
        }

        rect.offsetTo(0f, 0f)
        return rect
    }

    /**
     * The given rect is overwritten and returned; viewRect passes the shared stageRect, so each
     * read of viewRect changes that same object.
     */
    fun clipToStage(rect: Rect): Rect {
        rect.set(sizeRect)
        val stageOverlap = stageOverlap
        if (stageOverlap > 0) {
            rect.bottom = min(sizeRect.bottom, stageOverlap)
        }
        rect.offsetTo(0, 0)

        return rect
    }

    /**
     * Set the overlap value which limits the bottom of the visible stage area.
     * Values of 0 or less disable the limit.
     *
     * @param height the bottom limit of the visible stage area
     */
    fun setStageOverlap(height: Int) {
        stageOverlap = height
        dispatchEvent("EditorShowState.STAGE_OVERLAP")
    }

    fun getOriginImageHeight(): Int {
        return imageRect.height()
    }

    fun getOriginImageWidth(): Int {
        return imageRect.width()
    }

    /**
     * @return current crop scale on the screen.
     */
    fun getScale(): Float {
        return scale
    }

    /**
     * Returns a copy of the canvas transformation. On first use the transformation is created
     * and fitted to the crop rect of the transform settings.
     *
     * @return a copy of the canvas transformation
     */
    fun getCanvasTransformation(): TransformMatrix {
        // This copy is newly obtained; changing it does not change the canvas state.
        if (canvasTransformation == null) {
            canvasTransformation = TransformMatrix.permanent()
            applyCropFromSettings(transformSettings)
        }
        return TransformMatrix.obtain(canvasTransformation)
    }

    fun getCropRectFromSettings(cropRect: MultiRect?): MultiRect {
        val transformSettings = getStateModel(TransformSettings::class.java)
        // This throws when cropRect is null.
        transformSettings.readCropRect(cropRect!!)
        return cropRect
    }

    fun applyCropFromSettings(transformSettings: TransformSettings?) {
        val cropRect = transformSettings!!.obtainCropRect()
        zoomToCropRect(cropRect, layerScale, false)
        cropRect.recycle()
    }

    fun getCropRectForTransform(transformation: TransformMatrix?, cropRect: MultiRect?): MultiRect {
        val transformSettings = getStateModel(TransformSettings::class.java)
        transformSettings.readCropRectForTransform(cropRect!!, transformation!!)
        return cropRect
    }

    /**
     * Sets the [canvasTransformation].
     *
     * @param transformation transformation to set
     */
    fun setCanvasTransformation(transformation: TransformMatrix?) {
        // The matrix is stored without copying; animator frames pass their animated value here.
        canvasTransformation = transformation
        dispatchEvent("EditorShowState.TRANSFORMATION")
    }

    fun getOperationClasses(): Array<Class<out PropertyDelegates>> {
        return ClassArrayLoader.loadClassesFromArray(ResourceArrays.imgly_operator_stack, PropertyDelegates::class.java)
    }

    inner class TransformAnimatorListener : Animator.AnimatorListener {
        /**
         * The animation parameters are stored here so that the end callback can reapply the exact
         * final state.
         */
        var targetScale: Float = 0F
        @Size(2)
        val sourcePosition = floatArrayOf(0F, 0F)
        @Size(2)
        val destinationPosition = floatArrayOf(0F, 0F)
        var cancelled: Boolean = false

        override fun onAnimationCancel(animation: Animator) {
            cancelled = true
        }

        override fun onAnimationEnd(animation: Animator) {
            if (!cancelled) {
                setScaleAndCenter(targetScale, sourcePosition, destinationPosition)
            }
        }

        override fun onAnimationRepeat(animation: Animator) {
        }

        override fun onAnimationStart(animation: Animator) {
            // A restarted animator clears an earlier cancel, so the new run still ends on its
            // target.
            cancelled = false
        }
    }

    companion object {
        /**
         * Defaults to 15, which is the lowest four mode flags all set; this is mutable and affects
         * only instances created later.
         */
        @JvmField
        var defaultCanvasMode = 15
    }
}
