/*
 * Draws the selected overlay image as a GL layer over the photo, clipped to the crop area of each
 * render request. render reads the crop rect for the request's transformation and fits the overlay
 * to cover it. It loads the overlay bitmap into overlayTexture when needed, then draws a textured
 * rect through programLayerDraw inside a scissor set to the crop rect. overlayLoaded is the shared
 * state: needsWorkerDraw and invalidateOverlay clear it, loadOverlayBitmap sets it, and
 * non-preview renders reload only while it is false. Preview renders reload on every call, reading
 * just the visible part of the overlay at a reduced resolution.
 */
package ly.img.android.pesdk.backend.layer

import android.annotation.SuppressLint
import android.graphics.Canvas
import android.graphics.Rect
import android.graphics.RectF
import androidx.annotation.AnyThread
import androidx.annotation.MainThread
import androidx.annotation.WorkerThread
import com.renratro.android.obfuscated.GlBitmapTexture
import com.renratro.android.obfuscated.GlLayer
import com.renratro.android.obfuscated.GlLayerRect
import com.renratro.android.obfuscated.GlProgramLayerDraw
import com.renratro.android.obfuscated.GlTexture
import com.renratro.android.obfuscated.ImageSize
import com.renratro.android.obfuscated.MultiRect
import com.renratro.android.obfuscated.OperationRequest
import com.renratro.android.obfuscated.OverlayAsset
import com.renratro.android.obfuscated.Placeholders
import com.renratro.android.obfuscated.TouchTracker
import kotlin.math.max
import ly.img.android.opengl.canvas.GlClearScissor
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

    val scissor by DelegatedValue(::GlClearScissor)
    val layerRect by DelegatedValue(::GlLayerRect)
    val overlayTexture by DelegatedValue(::GlBitmapTexture)
    val programLayerDraw by DelegatedValue(::GlProgramLayerDraw)

    init {
        isVisible = false
    }

    /**
     * Clears overlayLoaded before returning true, so the next non-preview render decodes the
     * bitmap again.
     */
    override fun needsWorkerDraw(): Boolean {
        super.needsWorkerDraw()
        overlayLoaded = false
        return true
    }

    /**
     * True for any selected asset other than NONE.
     */
    override fun hasOverlay() = OverlayAsset.NONE != overlaySettings.overlayAsset

    /**
     * Requests a re-render of the overlay
     */
    fun invalidateOverlay() {
        // Clearing the flag before scheduling makes the coming non-preview render reload the
        // texture instead of reusing the old bitmap.
        overlayLoaded = false
        scheduleRender()
    }

    fun requestRedraw() {
        scheduleRender()
    }

    @WorkerThread
    fun loadOverlayBitmap(oSH: OperationRequest, sampleRect: MultiRect) {
        val asset = overlaySettings.overlayAsset
        if (asset != OverlayAsset.NONE) {

            val overlaySource = asset.overlaySource

            // A full render decodes the whole overlay at the request's width and height. A preview
            // decodes only the part the region shows, downsampled by sampleSizeFor. Each path has
            // its own placeholder fallback.
            val bitmap = if (!oSH.isPreviewMode) {
                overlaySource.getBitmap(oSH.getWidth(), oSH.getHeight(), false)
                    ?: Placeholders.create()
            } else {
                overlaySource.getBitmap(visibleSourceRect(sampleRect, oSH.region, overlaySource.size), sampleSizeFor(oSH))
                    ?: Placeholders.BITMAP
            }

            overlayTexture.setBitmap(bitmap)
            overlayLoaded = true
            scheduleRender()
        }
    }

    @WorkerThread
    override fun render(requested: OperationRequest, target: GlTexture?) {
        // Each rect obtained below is linked behind this mark, so the single mark.recycle at the
        // end handles them together.
        val mark = RecyclerMark.acquire() as RecyclerMark
        val asset = overlaySettings.overlayAsset
        if (OverlayAsset.NONE != asset) {
            val sourceRect = transformSettings.readCropRectForTransform(MultiRect.obtain(), requested.transformation)
            mark.next.setNextPooled(sourceRect)
            mark.next = sourceRect
            val overlaySource = asset.overlaySource
            // Example: crop 0,0,1000,500 and overlay 800x800 give the rect 0,0,1000,1000. It
            // covers the crop width, runs past its bottom, and the scissor cuts off the excess.
            val targetRect = fitRectToSample(
                sourceRect,
                overlaySource.size.width,
                overlaySource.size.height
            )
            mark.next.setNextPooled(targetRect)
            mark.next = targetRect

            // The scissor uses the crop rect, not the fitted rect, so overlay pixels outside the
            // crop are never drawn.
            val scissorRect: MultiRect = sourceRect
            val drawRect: MultiRect

            if (!requested.isPreviewMode) {
                drawRect = targetRect
                if (! overlayLoaded) {
                    loadOverlayBitmap(requested, targetRect)
                }
            } else {
                // The preview texture already holds only the visible part of the overlay, so it is
                // stretched over the whole region.
                drawRect = requested.region
                loadOverlayBitmap(requested, targetRect)
            }

            // The scissor and shape are set before drawing and disabled after it, so the clip does
            // not stay active past this layer.
            scissor.set(scissorRect, requested.region)
            scissor.enable()
            layerRect.setShape(drawRect, null, requested.region)
            layerRect.setShape(drawRect, null, requested.region)
            layerRect.enable(programLayerDraw)
            programLayerDraw.texture = overlayTexture
            programLayerDraw.intensity = overlaySettings.J()
            programLayerDraw.blendMode = overlaySettings.blendMode
            programLayerDraw.draw(target)
            layerRect.draw()
            layerRect.disable()
            scissor.disable()
            scissor.disable()
        }
        mark.recycle()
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
        // The layer never consumes a touch event.
        return false
    }

    companion object {
        /**
         * The part of the overlay image, in its own pixels, that the region shows of the overlay
         * fitted at sampleRect.
         */
        @AnyThread
        fun visibleSourceRect(sampleRect: MultiRect, region: MultiRect, size: ImageSize): MultiRect {
            // The scale uses width only, which relies on sampleRect having the image's aspect, as
            // fitRectToSample's output does. Example: size 800x800 with sampleRect 0,0,1000,1000
            // gives scale 0.8. A region of 100,200,600,700 then maps to 80,160,480,560 before
            // clipping to the image bounds.
            val scale = size.width / sampleRect.width()
            return MultiRect.obtain(
                (region.left - sampleRect.left) * scale,
                (region.top - sampleRect.top) * scale,
                (region.right - sampleRect.left) * scale,
                (region.bottom - sampleRect.top) * scale
            ).also { it.clipTo(RectF(0f, 0f, size.width.toFloat(), size.height.toFloat())) }
        }

        /**
         * The sample size that reads the overlay about at the resolution of the request.
         */
        @AnyThread
        fun sampleSizeFor(request: OperationRequest): Int = max(1, request.getEffectiveScale().toInt())

        /**
         * Chooses the scale so the sample covers contextRect, anchored at its top-left. A sample
         * narrower in aspect matches the width and overflows the bottom; otherwise it matches the
         * height and overflows the right. Example: an 800x400 sample on a 1000x1000 rect fails the
         * test, so scale is 0.4 and the result is 0,0,2000,1000.
         */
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
            targetRect.right = contextRect.left + sampleWidth / scale
            targetRect.bottom = contextRect.top + sampleHeight / scale
            return targetRect
        }
    }
}
