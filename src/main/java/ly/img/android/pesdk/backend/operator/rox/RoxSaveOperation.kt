package ly.img.android.pesdk.backend.operator.rox

import androidx.annotation.Keep

import com.renratro.android.obfuscated.GlProgramShapeDraw
import com.renratro.android.obfuscated.GlRect
import com.renratro.android.obfuscated.MultiRect
import com.renratro.android.obfuscated.e71
import com.renratro.android.obfuscated.ug1
import com.renratro.android.obfuscated.xg1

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

    private val loadState by lazy { stateHandler.getStateModel(LoadState::class.java) }
    private val showState by lazy { stateHandler.getStateModel(EditorShowState::class.java) }
    private val saveSettings by lazy { stateHandler.getStateModel(SaveSettings::class.java) }

    private val screenShape: GlRect by ug1.b<GlRect>(
        ::GlRect
    )
    private val drawToScreenProgram: GlProgramShapeDraw by ug1.b<GlProgramShapeDraw>(
        ::GlProgramShapeDraw
    )
    override val estimatedMemoryConsumptionFactor: Float = 0f

    var isStarted = false
    var saver: AbstractRoxSaver? = null

    private fun initSaver() {
        saver = if (loadState.n() == LoadState.SourceType.VIDEO) {
            // The video saver is optional; fall back to PNG when it cannot be created.
            try {
                // Loaded by name so this class has no compile-time dependency on RoxSaverVideo;
                // any failure to find or construct it yields a PNG saver instead.
                Class.forName("ly.img.android.pesdk.backend.operator.rox.saver.RoxSaverVideo")
                    .getConstructor(RoxSaveOperation::class.java)
                    .newInstance(this) as AbstractRoxSaver
            } catch (e: Exception) {
                RoxSaverPNG(this)
            }
        } else {
            // Only 1 and 2 are accepted; any other value aborts the export with an exception.
            when (saveSettings.u()) {
                1 -> RoxSaverJPEG(this)
                2 -> RoxSaverPNG(this)
                else -> throw RuntimeException("Can not save unknown format")
            }
        }
    }

    fun showTextureInPreview(texture: e71, destinationCorners: MultiRect? = null) {
        if (showState.m() != null) {
            // Without explicit corners, the crop rect is fitted and centred inside the stage size
            // before drawing.
            if (destinationCorners == null) {
                val mark = RecyclerMark.acquire() as RecyclerMark
                val cropRect = showState.K()
                mark.b().a(cropRect)
                mark.b(cropRect)
                val previewShape = screenShape
                val screen = MultiRect.generateCenter(
                    cropRect.width.toDouble(),
                    cropRect.height.toDouble(),
                    showState.u().toDouble(),
                    showState.stageHeight.toDouble()
                )
                mark.b().a(screen)
                mark.b(screen)
                screen.q()
                previewShape.a(screen)
                // Releases the rects taken through the mark above, so cropRect and screen must not
                // be used after this line.
                mark.a()
            }
            val shape = screenShape
            val program = drawToScreenProgram
            shape.a(program)
            program.a(texture)
            shape.e()
            shape.d()
        }
    }

    /**
     * Export mode drives the saver one chunk per call and returns null; otherwise the source is
     * returned as a texture sized to the stage.
     */
    override fun doOperation(requested: xg1): e71? {
        if (saveSettings.B()) {
            // The saver is created and the thread hook runs once per export, not on every chunk.
            if (!isStarted) {
                isStarted = true
                if (!isHeadlessRendered) {
                    ThreadUtils.acquireGlRender()
                }
                initSaver()
            }
            // A null saver here means it was cleared, for example by onRelease, while an export
            // was still running.
            val saver = this.saver
                ?: throw RuntimeException("Export Saver lost")

            // Low priority only while a low-priority request and a background task are both active.
            saver.setLowPriority(
                instancedForceLowPriority.get() > 0 && backgroundTaskCount.get() > 0
            )
            val texture = saver.doAChunkOfWork()
            if (texture != null) {
                showTextureInPreview(texture)
            }

            // The finished branch resets isStarted and the saver, so the next export starts from a
            // fresh saver.
            if (saver.isFinished()) {
                val product = saveSettings.a()
                if (product != null) {
                    product.saveEdit()
                }
                saveSettings.C()

                if (isStarted) {
                    isStarted = false
                    if (!isHeadlessRendered) {
                        ThreadUtils.saveReleaseGlRender()
                    }
                }
                this.saver = null
            } else {
                // Marking the operation dirty schedules another call, which processes the next
                // chunk.
                flagAsDirty()
            }
        } else {
            val request = Request.i.a(requested)
            request.b(false)
            request.a(
                MultiRect.obtain(
                    0,
                    0,
                    showState.u(),
                    showState.stageHeight
                )
            )
            val texture = requestSourceAsTexture(request)
            // The pooled request is released only after requestSourceAsTexture has used it.
            request.a()
            return texture
        }
        return null
    }

    override fun onRelease() {
        super.onRelease()
        saver = null
    }

    override fun `glSetup`(): Boolean {
        return true
    }

    companion object {
        /**
         * Process-wide counters shared by all instances; acquire and release calls must be paired,
         * or low priority stays on or never turns on.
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
            backgroundTaskCount.incrementAndGet()
        }

        @Suppress("unused")
        @JvmStatic
        fun acquireLowPriorityBackgroundEncoding() {
            instancedForceLowPriority.incrementAndGet()
        }

        @JvmStatic
        fun backgroundEncodingIsRunning(): Boolean {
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
