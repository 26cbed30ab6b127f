/*
 * Acts as the export stage of the GL operation chain. While SaveSettings reports an export, each
 * doOperation call runs one chunk of the saver picked by initSaver and shows any texture it yields
 * in the preview. It then either flags itself dirty for the next chunk or, once the saver
 * finishes, saves the edit, reports completion and releases the GL render taken on the first call.
 * Outside export it only returns the full-size, non-preview source texture. Static counters shared
 * by all instances decide whether the saver runs at low priority.
 */
package ly.img.android.pesdk.backend.operator.rox

import androidx.annotation.Keep

import com.renratro.android.obfuscated.GlLayerRect
import com.renratro.android.obfuscated.GlProgramShapeDraw
import com.renratro.android.obfuscated.GlTexture
import com.renratro.android.obfuscated.MultiRect
import com.renratro.android.obfuscated.OperationRequest
import com.renratro.android.obfuscated.PropertyDelegates

import java.util.concurrent.atomic.AtomicInteger

import ly.img.android.pesdk.backend.model.chunk.RecyclerMark
import ly.img.android.pesdk.backend.model.state.EditorShowState
import ly.img.android.pesdk.backend.model.state.LoadState
import ly.img.android.pesdk.backend.model.state.SaveSettings
import ly.img.android.pesdk.backend.operator.rox.models.Request
import ly.img.android.pesdk.backend.operator.rox.saver.AbstractRoxSaver
import ly.img.android.pesdk.backend.operator.rox.saver.RoxSaverJPEG
import ly.img.android.pesdk.backend.operator.rox.saver.RoxSaverPNG
import ly.img.android.pesdk.utils.ThreadUtils

@Keep
open class RoxSaveOperation : RoxGlOperation() {

    /**
     * Each state model is looked up once, on first access, and then kept for this instance.
     */
    private val loadState by lazy { stateHandler.getStateModel(LoadState::class.java) }
    private val showState by lazy { stateHandler.getStateModel(EditorShowState::class.java) }
    private val saveSettings by lazy { stateHandler.getStateModel(SaveSettings::class.java) }

    /**
     * The shape is recomputed in showTextureInPreview only when no destination corners are passed;
     * otherwise the shape set last time is drawn again.
     */
    private val screenShape: GlLayerRect by PropertyDelegates.ThreadValue<GlLayerRect>(
        ::GlLayerRect
    )
    private val drawToScreenProgram: GlProgramShapeDraw by PropertyDelegates.ThreadValue<GlProgramShapeDraw>(
        ::GlProgramShapeDraw
    )
    override fun getEstimatedMemoryConsumptionFactor(): Float = 0f

    /**
     * Becomes true on the first exporting call and false when the saver finishes, so that one GL
     * render acquire is paired with one release.
     */
    var isStarted = false
    /**
     * Stays null until initSaver runs, and is cleared when the export finishes and in onRelease.
     * doOperation throws if it is null during an export.
     */
    var saver: AbstractRoxSaver? = null

    private fun initSaver() {
        saver = if (loadState.n() == LoadState.SourceType.VIDEO) {
            // The video saver is optional; fall back to PNG when it cannot be created.
            try {
                // The video saver is loaded by name, so its class needs a public constructor
                // taking a RoxSaveOperation. Any exception, such as a missing class, leads to the
                // PNG fallback.
                Class.forName("ly.img.android.pesdk.backend.operator.rox.saver.RoxSaverVideo")
                    .getConstructor(RoxSaveOperation::class.java)
                    .newInstance(this) as AbstractRoxSaver
            } catch (e: Exception) {
                RoxSaverPNG(this)
            }
        } else {
            // For non-video sources, export type 1 selects JPEG and 2 selects PNG. Any other value
            // throws out of initSaver.
            when (saveSettings.resolveExportType()) {
                1 -> RoxSaverJPEG(this)
                2 -> RoxSaverPNG(this)
                else -> throw RuntimeException("Can not save unknown format")
            }
        }
    }

    /**
     * Does nothing when there is no preview. Without destination corners, it fits the transformed
     * crop rect to the view size and sets that as the screen shape before drawing the texture.
     */
    fun showTextureInPreview(texture: GlTexture, destinationCorners: MultiRect? = null) {
        if (showState.preview != null) {
            if (destinationCorners == null) {
                // Each rect is appended to the mark's nextPooled chain, with next tracking the
                // tail, so releaseChain recycles them once setShape has used them.
                val mark = RecyclerMark.acquire() as RecyclerMark
                val cropRect = showState.transformedCropRect
                mark.next.nextPooled = cropRect
                mark.next = cropRect
                val previewShape = screenShape
                val screen = MultiRect.generateCenter(
                    cropRect.width.toDouble(),
                    cropRect.height.toDouble(),
                    showState.sizeRect.width().toDouble(),
                    showState.sizeRect.height().toDouble()
                )
                mark.next.nextPooled = screen
                mark.next = screen
                // The shape takes the stage as its target, so the rect ends up in GL coordinates.
                val stage = MultiRect.obtainIn(mark, 0, 0, showState.sizeRect.width(), showState.sizeRect.height())
                previewShape.setShape(screen, null, stage)
                mark.releaseChain()
            }
            // The program is enabled before its input texture is set and the shape is drawn, and
            // is disabled afterwards.
            val shape = screenShape
            val program = drawToScreenProgram
            shape.enable(program)
            program.setInputTexture(texture)
            shape.draw()
            shape.disable()
        }
    }

    override fun doOperation(requested: OperationRequest): GlTexture? {
        if (saveSettings.isExporting()) {
            if (!isStarted) {
                isStarted = true
                // Headless rendering skips the GL render lock; the release at the end of the
                // export follows the same check.
                if (!isHeadlessRendered) {
                    ThreadUtils.acquireGlRender()
                }
                initSaver()
            }
            val saver = this.saver
                ?: throw RuntimeException("Export Saver lost")

            // Low priority only while a low-priority request and a background task are both active.
            saver.lowPriority =
                instancedForceLowPriority.get() > 0 && backgroundTaskCount.get() > 0

            // A chunk may yield no texture, in which case the preview is left as it is.
            val texture = saver.doAChunkOfWork()
            if (texture != null) {
                showTextureInPreview(texture)
            }

            // On finish, the optional extra state is saved before completion is announced. The
            // saver is then dropped, so the next export builds a new one.
            if (saver.isFinished) {
                val product = saveSettings.extraState
                if (product != null) {
                    product.saveEdit()
                }
                saveSettings.notifyExportDone()

                if (isStarted) {
                    isStarted = false
                    if (!isHeadlessRendered) {
                        ThreadUtils.saveReleaseGlRender()
                    }
                }
                this.saver = null
            } else {
                // Only unfinished exports are flagged dirty, which keeps this operation running
                // until the saver is done.
                flagAsDirty()
            }
        } else {
            // Outside export, the whole view size is requested in non-preview mode. The request is
            // recycled once the source texture is obtained, and during export the method returns
            // null.
            val request = Request.obtain(requested)
            request.setPreviewMode(false)
            request.setRegion(
                MultiRect.obtain(
                    0,
                    0,
                    showState.sizeRect.width(),
                    showState.sizeRect.height()
                )
            )
            val texture = requestSourceAsTexture(request)
            request.recycle()
            return texture
        }
        return null
    }

    /**
     * Gives back every object obtained in the mark, then the mark itself.
     */
    private fun RecyclerMark.releaseChain() {
        // Each link is cut before its object is recycled, then the mark itself is recycled last.
        var pooled = nextPooled
        while (pooled != null) {
            val following = pooled.nextPooled
            pooled.nextPooled = null
            pooled.recycle()
            pooled = following
        }
        recycle()
    }

    override fun onRelease() {
        super.onRelease()
        saver = null
    }

    override fun glSetup(): Boolean {
        return true
    }

    companion object {
        /**
         * These counters are static, so every instance shares them. Low priority needs both
         * counters above zero.
         */
        private val instancedForceLowPriority = AtomicInteger(0)
        private val backgroundTaskCount = AtomicInteger(0)

        /**
         * Marks the start of a background task.
         *
         * @see releaseBackgroundEncoding
         */
        @Suppress("unused")
        @JvmStatic
        fun acquireBackgroundEncoding() {
            // Each acquire here needs one matching releaseBackgroundEncoding call, or
            // backgroundEncodingIsRunning stays true.
            backgroundTaskCount.incrementAndGet()
        }

        @Suppress("unused")
        @JvmStatic
        fun acquireLowPriorityBackgroundEncoding() {
            // This must be paired with releaseLowPriorityBackgroundEncoding, and it has an effect
            // only while a background task is also counted.
            instancedForceLowPriority.incrementAndGet()
        }

        @JvmStatic
        fun backgroundEncodingIsRunning(): Boolean {
            // Returns true while more acquires than releases have been made.
            return backgroundTaskCount.get() > 0
        }

        @JvmStatic
        fun releaseBackgroundEncoding() {
            backgroundTaskCount.decrementAndGet()
        }

        @JvmStatic
        fun releaseLowPriorityBackgroundEncoding() {
            instancedForceLowPriority.decrementAndGet()
        }
    }
}
