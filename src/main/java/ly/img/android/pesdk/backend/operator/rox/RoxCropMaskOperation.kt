/*
 * Draws a mask crop over the image when the transform settings call for one, and otherwise returns
 * the source texture as it is. It reads the crop rectangle for the request's transformation and
 * takes its centre. The outer radius is half the crop's shorter side minus half a pixel. The
 * source is then drawn through the crop-mask program into a framebuffer texture of the source's
 * size. It uses pooled MultiRect objects and the on-screen image rectangle from the editor's show
 * state.
 */
package ly.img.android.pesdk.backend.operator.rox

import android.opengl.GLES20
import androidx.annotation.AnyThread
import com.renratro.android.obfuscated.GlProgramCropMask
import com.renratro.android.obfuscated.GlTexture
import com.renratro.android.obfuscated.MultiRect
import com.renratro.android.obfuscated.OperationRequest
import com.renratro.android.obfuscated.PropertyDelegates
import kotlin.math.min
import ly.img.android.opengl.textures.GlFrameBufferTexture
import ly.img.android.pesdk.backend.model.state.EditorShowState
import ly.img.android.pesdk.backend.model.state.TransformSettings
import ly.img.android.pesdk.backend.operator.rox.models.Request

class RoxCropMaskOperation : RoxGlOperation() {

    override fun getEstimatedMemoryConsumptionFactor() = 1f

    private val cropMaskProgram by PropertyDelegates.ThreadValue { GlProgramCropMask() }

    /**
     * Both state models are looked up on first use and reused on later calls.
     */
    private val transformSettings by lazy { stateHandler.getStateModel(TransformSettings::class.java) }

    val showState: EditorShowState by lazy { stateHandler.getStateModel(EditorShowState::class.java) }

    /**
     * The Resulting crop object
     */
    private val frameBufferTexture by PropertyDelegates.ThreadValue {
        GlFrameBufferTexture().apply {
            setFilterAndWrap(GLES20.GL_LINEAR, GLES20.GL_TEXTURE_WRAP_S)
        }
    }


    override fun doOperation(requested: OperationRequest): GlTexture {
        val request = Request.obtain(requested)
        val texture = requestSourceAsTexture(request)
        request.recycle()


        // The aspect setting decides whether a mask crop applies at all, and whether it applies
        // only when final or also in preview.
        val aspectLimit = transformSettings.aspect
        // The mask is drawn only for mask crops that are final or shown in preview, and only when
        // the crop tool is not open.
        val shouldCrop = aspectLimit.isMaskCrop() && (aspectLimit.isMaskFinal() || requested.isPreviewMode) && !transformSettings.active

        if (shouldCrop) {
            // The crop rectangle is written into a pooled MultiRect, in the coordinates given by
            // the request's transformation.
            val cropRect = transformSettings.readCropRectForTransform(MultiRect.obtain(), requested.transformation)
            // A pooled copy of the current image rectangle on screen, handed to setRegion below.
            val screenRect = MultiRect.obtain(showState.imageRect)


            // sizeX and sizeY hold the crop rectangle's centre coordinates, which are passed to
            // setCenter.
            val sizeX = cropRect.centerX()
            val sizeY = cropRect.centerY()


            // For an 800 by 600 crop, the radius is 600 / 2 - 0.5 = 299.5.
            val outerRadius =
                min(cropRect.width, cropRect.height) / 2f - 0.5f


            val saveSourceDimensionTexture = frameBufferTexture
            // The output is given the source texture's dimensions, not the crop's dimensions.
            saveSourceDimensionTexture.changeSize(texture.width, texture.height)

            try {
                saveSourceDimensionTexture.bind(true)
                // The input's texture type is set before use(), so the program matches the kind of
                // texture it will sample.
                cropMaskProgram.setTextureType(texture.textureType)
                val secondTexture = frameBufferTexture
                try {
                    secondTexture.bind(true)

                    with(cropMaskProgram) {
                        use()
                        // The request region is mapped against the screen rectangle and the
                        // output's pixel size.
                        setRegion(
                            requested.region,
                            screenRect,
                            frameBufferTexture.width,
                            frameBufferTexture.height
                        )
                        setTransformation(transformSettings.obtainTransformation())
                        setSize(frameBufferTexture.width, frameBufferTexture.height)
                        setOuterRadius(outerRadius)
                        // The mask is always drawn at full strength.
                        setIntensity(1f)
                        setCenter(sizeX, sizeY)
                        setInputTexture(texture)
                        draw()
                    }

                } catch (e: Exception) {
                    // Errors are printed, and the inner and then the outer unbind still run in
                    // their finally blocks.
                    e.printStackTrace()

                } finally {
                    secondTexture.unbind()
                }

            } catch (e: Exception) {
                e.printStackTrace()

            } finally {
                saveSourceDimensionTexture.unbind()
            }

            // Returned to the pool only after drawing, since setRegion has already read it.
            screenRect.recycle()

            return frameBufferTexture
        }

        // This path is reached when no mask crop applies; the source is passed through without a
        // draw.
        return texture
    }


    @AnyThread
    override fun flagAsDirty() {
        // Adds nothing of its own and only calls the parent's version.
        super.flagAsDirty()
    }
}
