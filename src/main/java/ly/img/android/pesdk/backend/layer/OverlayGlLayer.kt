package ly.img.android.pesdk.backend.layer

import android.annotation.SuppressLint
import android.graphics.Canvas
import android.graphics.Rect
import androidx.annotation.AnyThread
import androidx.annotation.MainThread
import androidx.annotation.WorkerThread
import com.renratro.android.obfuscated.GlImageTexture
import com.renratro.android.obfuscated.GlLayer
import com.renratro.android.obfuscated.GlLayerRect
import com.renratro.android.obfuscated.GlProgramLayerDraw
import com.renratro.android.obfuscated.GlTexture
import com.renratro.android.obfuscated.MultiRect
import com.renratro.android.obfuscated.OperationRequest
import com.renratro.android.obfuscated.OverlayAsset
import com.renratro.android.obfuscated.Placeholders
import com.renratro.android.obfuscated.TouchTracker
import ly.img.android.opengl.canvas.GlClearScissor
import ly.img.android.pesdk.backend.layer.base.GlLayerBase
import ly.img.android.pesdk.backend.model.chunk.RecyclerMark
import ly.img.android.pesdk.backend.model.state.OverlaySettings
import ly.img.android.pesdk.backend.model.state.TransformSettings
import ly.img.android.pesdk.backend.model.state.manager.StateHandler

@SuppressLint("ViewConstructor")
class OverlayGlLayer(stateHandler: StateHandler, settings: OverlaySettings) :
    GlLayer(stateHandler) {

    val overlaySettings = settings
    val transformSettings by lazy { this.stateHandler.getStateModel(TransformSettings::class.java) }

    var overlayLoaded = false

    val scissor by GlLayerBase.a(::GlClearScissor)
    val layerRect by GlLayerBase.a(::GlLayerRect)
    val overlayTexture by GlLayerBase.a(GlImageTexture.Companion::LINEAR)
    val programLayerDraw by GlLayerBase.a(::GlProgramLayerDraw)

    init {
        // The layer starts hidden and is only drawn through the worker render path.
        isVisible = false
    }

    override fun needsWorkerDraw(): Boolean {
        super.needsWorkerDraw()
        // Forcing a reload here makes the next full-size render fetch a fresh bitmap instead of
        // reusing a stale texture.
        overlayLoaded = false
        return true
    }

    override fun hasOverlay() = OverlayAsset.NONE != overlaySettings.K()

    /**
     * Requests a re-render of the overlay
     */
    fun invalidateOverlay() {
        // Clearing the flag makes the next full-size render reload the bitmap rather than drawing
        // the old texture.
        overlayLoaded = false
        scheduleRender()
    }

    fun requestRedraw() {
        scheduleRender()
    }

    @WorkerThread
    fun loadOverlayBitmap(oSH: OperationRequest, sampleRect: MultiRect) {
        val asset = overlaySettings.K()
        // With OverlayAsset.NONE, nothing is loaded and overlayLoaded keeps its previous value.
        if (asset != OverlayAsset.NONE) {

            val overlaySource = asset.overlaySource

            // If the source returns null, a placeholder is used instead. The texture therefore
            // always receives a bitmap, and overlayLoaded still becomes true.
            val bitmap = if (oSH.isFullSize) {
                overlaySource.getBitmap(oSH.width, oSH.height, false)
                    ?: Placeholders.create()
            } else {
                overlaySource.getBitmap(sampleRect, oSH.targetRect)
                    ?: Placeholders.BITMAP
            }

            overlayTexture.setBitmap(bitmap)
            overlayLoaded = true
            scheduleRender()
        }
    }

    @WorkerThread
    override fun render(requested: OperationRequest, target: GlTexture?) {
        val mark = RecyclerMark.acquire() as RecyclerMark
        val asset = overlaySettings.K()
        if (OverlayAsset.NONE != asset) {
            val sourceRect = transformSettings.a(requested.sourceRect)
            mark.b().a(sourceRect)
            mark.b(sourceRect)
            val overlaySource = asset.overlaySource
            val targetRect = fitRectToSample(
                sourceRect,
                overlaySource.size.width,
                overlaySource.size.height
            )
            mark.b().a(targetRect)
            mark.b(targetRect)

            val scissorRect: MultiRect = sourceRect
            val drawRect: MultiRect

            // Full-size output draws the fitted rect and loads the bitmap only once, until
            // overlayLoaded is reset. The preview reloads on every render, because its bitmap is
            // sampled for the currently visible part and is drawn straight into the target rect.
            if (requested.isFullSize) {
                drawRect = targetRect
                if (! overlayLoaded) {
                    loadOverlayBitmap(requested, targetRect)
                }
            } else {
                drawRect = requested.targetRect
                loadOverlayBitmap(requested, targetRect)
            }

            // Clipping to the source rect keeps the overflowing part of the fitted overlay from
            // being drawn outside the image.
            scissor.a(scissorRect, requested.targetRect)
            scissor.c()
            layerRect.setRect(drawRect, contextRect = requested.targetRect)
            layerRect.setupRect(drawRect, contextRect = requested.targetRect)
            layerRect.attach(programLayerDraw)
            programLayerDraw.texture = overlayTexture
            programLayerDraw.intensity = overlaySettings.J()
            programLayerDraw.blendMode = overlaySettings.I()
            programLayerDraw.draw(target)
            layerRect.begin()
            layerRect.end()
            scissor.b()
            scissor.b()
        }
        // This runs on both branches, so it also runs when no overlay is set.
        mark.a()
    }


    // Here is the place where we turn off all unneeded callbacks.

    //region Ignored Callbacks //////////////////////////////////////////////////////////////////////
    @WorkerThread
    override fun onDraw(canvas: Canvas) {}

    override fun onBoundsChanged(rect: Rect) {}

    @MainThread
    override fun onTouchEvent(event: TouchTracker) {}

    override fun isTouchEnabled(): Boolean {
        return false
    }
    //endregion

    override fun consumeTouchEvent(event: TouchTracker): Boolean {
        return false
    }

    companion object {
        @AnyThread
        fun fitRectToSample(contextRect: MultiRect, sampleWidth: Int, sampleHeight: Int): MultiRect {
            val targetRect = MultiRect.obtainEmpty()
            val scale =
                if (sampleWidth.toFloat() / sampleHeight < contextRect.aspect) {
                    sampleWidth.toFloat() / contextRect.width()
                } else {
                    sampleHeight.toFloat() / contextRect.height()
                }
            targetRect.top = contextRect.top
            targetRect.left = contextRect.left
            // Worked example: context 100x50 (ratio 2) and sample 200x200 (ratio 1) give scale 200
            // / 100 = 2, so the result is 100x100 at the context's top-left. The result keeps the
            // sample's aspect ratio and always covers the context rect on both axes, overflowing
            // on one.
            targetRect.right = contextRect.left + sampleWidth / scale
            targetRect.bottom = contextRect.top + sampleHeight / scale
            return targetRect
        }
    }
}
