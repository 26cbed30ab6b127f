/*
 * Applies the clarity setting in one shader pass and returns the source untouched when clarity is
 * exactly zero. Otherwise it draws the source into a framebuffer texture of the same size. The
 * clarity program receives the texel size, the clarity value and a color matrix. That matrix
 * lowers saturation and raises contrast in proportion to clarity, and it is rebuilt in the shared
 * colorMatrix field on each call.
 */
package ly.img.android.pesdk.backend.operator.rox

import android.graphics.ColorMatrix
import android.opengl.GLES20
import androidx.annotation.AnyThread
import com.renratro.android.obfuscated.ColorMatrixFactory
import com.renratro.android.obfuscated.GlProgramClarity
import com.renratro.android.obfuscated.GlTexture
import com.renratro.android.obfuscated.OperationRequest
import com.renratro.android.obfuscated.PropertyDelegates
import ly.img.android.opengl.textures.GlFrameBufferTexture
import ly.img.android.pesdk.backend.model.state.ColorAdjustmentSettings
import ly.img.android.pesdk.backend.operator.rox.models.Request

class RoxClarityOperation : RoxGlOperation() {

    override fun getEstimatedMemoryConsumptionFactor() = 1f

    private val clarityProgram by PropertyDelegates.ThreadValue { GlProgramClarity() }

    private val adjustmentSettings by lazy { stateHandler.getStateModel(ColorAdjustmentSettings::class.java) }


    private val colorMatrix = ColorMatrix()

    override fun doOperation(requested: OperationRequest): GlTexture {
        val resultTexture: GlTexture

        val request = Request.obtain(requested)
        val glTexture = requestSourceAsTexture(request)
        resultTexture = glTexture
        request.recycle()

        // An exact float comparison: any non-zero value, however small, runs the full pass.
        if (adjustmentSettings.clarity == 0f) return resultTexture

        val result = frameBufferTexture
        result.changeSize(resultTexture.width, resultTexture.height)

        try {
            result.bind(true)

            val clarity = adjustmentSettings.clarity

            with(clarityProgram) {
                use()
                setInputTexture(resultTexture)

                // Gives the program the size of one pixel in texture coordinates. For a request
                // 1000 pixels wide, the step is 0.001.
                setTexelSize(1f / requested.getWidth(), 1f / requested.getHeight())
                setClarity(clarity)
                with(colorMatrix) {
                    reset()
                    // For clarity 0.5, the saturation change is -0.15 and the contrast change is
                    // 0.05. A negative clarity flips both signs.
                    postConcat(ColorMatrixFactory.createSaturationMatrix(-0.3f * clarity))
                    postConcat(ColorMatrixFactory.createContrastMatrix(clarity * 0.1f))
                    // The matrix is sent only after both steps are combined, saturation first and
                    // contrast second.
                    setColorMatrix(this)
                }
                draw()
            }



        } catch (e: Exception) {
            // The exception is printed, unbind still runs, and the framebuffer texture is returned
            // anyway.
            e.printStackTrace()

        } finally {
            result.unbind()
        }
        return frameBufferTexture
    }

    private val frameBufferTexture by PropertyDelegates.ThreadValue {
        // Linear filtering lets later passes that sample between texels blend their neighbours.
        GlFrameBufferTexture().apply {
            setFilter(GLES20.GL_LINEAR)
        }
    }


    @AnyThread
    override fun flagAsDirty() {
        super.flagAsDirty()
    }

}
