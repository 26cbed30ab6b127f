/*
 * Applies the sharpness from ColorAdjustmentSettings by drawing the source texture through a
 * sharpness shader into one reusable frame buffer. doOperation first pulls the source through a
 * pooled Request. It returns the source unchanged when sharpness is zero. Otherwise it resizes the
 * frame buffer to the source, draws into it and returns the frame buffer, so each call overwrites
 * the previous output.
 */
package ly.img.android.pesdk.backend.operator.rox

import android.opengl.GLES20
import androidx.annotation.AnyThread
import com.renratro.android.obfuscated.GlProgramSharpness
import com.renratro.android.obfuscated.GlTexture
import com.renratro.android.obfuscated.OperationRequest
import ly.img.android.opengl.textures.GlFrameBufferTexture
import ly.img.android.pesdk.backend.model.state.ColorAdjustmentSettings
import ly.img.android.pesdk.backend.operator.rox.models.Request

class RoxSharpnessOperation : RoxGlOperation() {

    private val estimatedMemoryFactor = 1f

    private val settings: ColorAdjustmentSettings by lazy { stateHandler.getStateModel(ColorAdjustmentSettings::class.java) }

    private val sharpnessProgram: GlProgramSharpness by SetupBlock { GlProgramSharpness() }

    private val frameBufferTexture: GlFrameBufferTexture by SetupBlock {
        GlFrameBufferTexture().apply {
            setFilter(GLES20.GL_LINEAR)
        }
    }

    override fun doOperation(requested: OperationRequest): GlTexture {
        val request = Request.obtain(requested)
        val sourceTexture = requestSourceAsTexture(request)
        // The request goes back to the pool right after the source is fetched, so it must not be
        // touched later in this method.
        request.recycle()

        // Sharpness of zero leaves the source untouched
        if (settings.sharpness == 0f) return sourceTexture

        val frameBuffer: GlFrameBufferTexture = frameBufferTexture.also {
            it.changeSize(sourceTexture.width, sourceTexture.height)
        }

        try {
            frameBuffer.bind(true)
            sharpnessProgram.apply {
                begin()
                setInputTexture(sourceTexture)
                // One texel in normalized coordinates, taken from the requested size rather than
                // the source texture; for example, a 1000-pixel-wide request gives a step of
                // 0.001.
                setStep(1f / requested.getWidth(), 1f / requested.getHeight())
                setSharpness(settings.sharpness)
                end()
            }
        } catch (e: Exception) {
            // The exception is only printed, so the frame buffer is unbound and returned even when
            // drawing failed.
            e.printStackTrace()
        } finally {
            frameBuffer.unbind()
        }
        return frameBufferTexture
    }

    override fun getEstimatedMemoryConsumptionFactor() = estimatedMemoryFactor

    @AnyThread
    override fun flagAsDirty() {
        super.flagAsDirty()
    }
}
