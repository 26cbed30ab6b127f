package ly.img.android.pesdk.backend.operator.rox

import android.graphics.ColorMatrix
import android.opengl.GLES20
import androidx.annotation.AnyThread
import com.renratro.android.obfuscated.ColorMatrixFactory
import com.renratro.android.obfuscated.GlProgramAdjust
import com.renratro.android.obfuscated.GlTexture
import com.renratro.android.obfuscated.OperationRequest
import com.renratro.android.obfuscated.PropertyDelegates
import ly.img.android.opengl.textures.GlFrameBufferTexture
import ly.img.android.pesdk.backend.model.state.ColorAdjustmentSettings
import ly.img.android.pesdk.backend.operator.rox.models.Request

/**
 * Renders the brightness, contrast, saturation, exposure, blacks, whites, temperature, gamma,
 * shadow and highlight adjustments in one GL pass.
 */
class RoxAdjustOperation : RoxGlOperation() {

    override val estimatedMemoryConsumptionFactor = 1f

    /**
     * One program per thread, since GL programs belong to the context of the thread that created
     * them.
     */
    private val adjustProgram by PropertyDelegates.ThreadValue { GlProgramAdjust() }

    private val adjustmentSettings by lazy { stateHandler.getStateModel(ColorAdjustmentSettings::class.java) }


    private val colorMatrix = ColorMatrix()

    override fun doOperation(requested: OperationRequest): GlTexture {
        val resultTexture: GlTexture

        val request = Request.i.a(requested)
        val glTexture = request.requestSourceAsTexture()
        resultTexture = glTexture
        request.a()

        // When n() is false the source texture is passed through untouched and no framebuffer pass
        // runs.
        if (!adjustmentSettings.n()) return resultTexture

        val result = frameBufferTexture
        result.a(resultTexture)

        try {
            // The framebuffer is bound as the render target here and released by x() in finally,
            // even if drawing throws.
            result.b(true)


            with(adjustProgram) {
                use()
                setInputTexture(resultTexture)

                setBlacks(adjustmentSettings.u())
                setWhites(adjustmentSettings.F())
                setTemperature(adjustmentSettings.E())
                setGamma(adjustmentSettings.z())
                setShadow(adjustmentSettings.C())
                setHighlight(adjustmentSettings.A())

                setColorMatrix(buildColorMatrix(adjustmentSettings, colorMatrix))


                draw()
            }



        } catch (e: Exception) {
            // A failed draw is only logged; the framebuffer texture is still returned, so its
            // contents may be incomplete.
            e.printStackTrace()

        } finally {
            result.x()
        }
        return frameBufferTexture
    }

    /**
     * Per-thread framebuffer with linear filtering; the same instance is read back as the result
     * after drawing.
     */
    private val frameBufferTexture by PropertyDelegates.ThreadValue {
        GlFrameBufferTexture().apply {
            b(GLES20.GL_LINEAR)
        }
    }

    @AnyThread
    override fun flagAsDirty() {
        super.flagAsDirty()
    }

    /**
     * Creates a ColorMatrix for the brightness, contrast, saturation and exposure.
     */
    fun buildColorMatrix(settings: ColorAdjustmentSettings, colorMatrix: ColorMatrix): ColorMatrix {
        // The shared matrix is reset first so values from an earlier frame do not accumulate.
        colorMatrix.reset()


        val exposure = settings.y()
        val contrast = settings.x()
        val saturation = settings.B()
        val brightness = settings.v()

        // Order matters because each postConcat is applied after the previous one: exposure, then
        // saturation, contrast and brightness last.
        colorMatrix.postConcat(ColorMatrixFactory.createExposureMatrix(exposure))
        colorMatrix.postConcat(ColorMatrixFactory.createSaturationMatrix(saturation))
        colorMatrix.postConcat(ColorMatrixFactory.createContrastMatrix(contrast))
        colorMatrix.postConcat(ColorMatrixFactory.createBrightnessMatrix(brightness))
        return colorMatrix
    }

}
