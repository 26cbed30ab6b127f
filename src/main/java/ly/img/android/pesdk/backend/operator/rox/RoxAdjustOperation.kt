/*
 * Applies the color-adjustment settings to the source image in one shader pass. doOperation
 * fetches the source as a texture and returns it unchanged when the feature is disabled. Otherwise
 * it draws the source through the adjust program into a framebuffer texture that has the source's
 * size. Blacks, whites, temperature, gamma, shadow and highlight go to the program one value at a
 * time, while buildColorMatrix folds exposure, saturation, contrast and brightness into a single
 * ColorMatrix. That matrix lives in the colorMatrix field and is reused on every call.
 */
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

class RoxAdjustOperation : RoxGlOperation() {

    override fun getEstimatedMemoryConsumptionFactor() = 1f

    private val adjustProgram by PropertyDelegates.ThreadValue { GlProgramAdjust() }

    /**
     * Resolved on first access and then kept, so every call reads the current values of the same
     * settings object.
     */
    private val adjustmentSettings by lazy { stateHandler.getStateModel(ColorAdjustmentSettings::class.java) }


    /**
     * Shared by every call; buildColorMatrix resets it first, so no earlier values carry over.
     */
    private val colorMatrix = ColorMatrix()

    override fun doOperation(requested: OperationRequest): GlTexture {
        val resultTexture: GlTexture

        // The request is only needed to fetch the source, so it is recycled straight after.
        val request = Request.obtain(requested)
        val glTexture = requestSourceAsTexture(request)
        resultTexture = glTexture
        request.recycle()

        // When the adjustments feature is not enabled the source texture is passed through untouched and no framebuffer pass
        // runs.
        if (!adjustmentSettings.isFeatureEnabled()) return resultTexture

        val result = frameBufferTexture
        // The output takes the source's width and height, so pixels line up one to one.
        result.changeSize(resultTexture.width, resultTexture.height)

        try {
            // The framebuffer is bound as the render target here and released by unbind() in finally,
            // even if drawing throws.
            result.bind(true)


            with(adjustProgram) {
                use()
                setInputTexture(resultTexture)

                setBlacks(adjustmentSettings.blacks)
                setWhites(adjustmentSettings.whites)
                setTemperature(adjustmentSettings.temperature)
                setGamma(adjustmentSettings.gamma)
                setShadow(adjustmentSettings.shadow)
                setHighlight(adjustmentSettings.highlight)

                // Passes the shared colorMatrix field, rebuilt from the current settings.
                setColorMatrix(buildColorMatrix(adjustmentSettings, colorMatrix))


                draw()
            }



        } catch (e: Exception) {
            // The exception is only printed, and the framebuffer texture is still returned with
            // whatever it holds.
            e.printStackTrace()

        } finally {
            result.unbind()
        }
        return frameBufferTexture
    }

    /**
     * Linear filtering makes later passes that sample between texels blend their neighbours.
     */
    private val frameBufferTexture by PropertyDelegates.ThreadValue {
        GlFrameBufferTexture().apply {
            setFilter(GLES20.GL_LINEAR)
        }
    }

    @AnyThread
    override fun flagAsDirty() {
        // Adds nothing of its own and only calls the parent's version.
        super.flagAsDirty()
    }

    /**
     * Creates a ColorMatrix for the brightness, contrast, saturation and exposure.
     */
    fun buildColorMatrix(settings: ColorAdjustmentSettings, colorMatrix: ColorMatrix): ColorMatrix {
        // Starts from the identity so the four matrices below combine on a clean base.
        colorMatrix.reset()


        val exposure = settings.exposure
        val contrast = settings.contrast
        val saturation = settings.saturation
        val brightness = settings.brightness

        // postConcat applies each new matrix after the ones already there, so a color is changed
        // first by exposure, then saturation, then contrast, then brightness.
        colorMatrix.postConcat(ColorMatrixFactory.createExposureMatrix(exposure))
        colorMatrix.postConcat(ColorMatrixFactory.createSaturationMatrix(saturation))
        colorMatrix.postConcat(ColorMatrixFactory.createContrastMatrix(contrast))
        colorMatrix.postConcat(ColorMatrixFactory.createBrightnessMatrix(brightness))
        return colorMatrix
    }

}
