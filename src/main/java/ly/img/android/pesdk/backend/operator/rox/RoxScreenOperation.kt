package ly.img.android.pesdk.backend.operator.rox

import android.opengl.GLES20
import com.renratro.android.obfuscated.AppContextHolder
import com.renratro.android.obfuscated.GlProgramShapeDraw
import com.renratro.android.obfuscated.GlRect
import com.renratro.android.obfuscated.GlTexture
import com.renratro.android.obfuscated.ImageTexture
import com.renratro.android.obfuscated.MultiRect
import com.renratro.android.obfuscated.OperationRequest
import com.renratro.android.obfuscated.PixelBuffer
import com.renratro.android.obfuscated.PropertyDelegates
import com.renratro.android.obfuscated.ScaleFactors
import kotlin.math.roundToInt

import ly.img.android.IMGLYProduct
import ly.img.android.opengl.textures.GlFrameBufferTexture
import ly.img.android.pesdk.backend.model.chunk.RecyclerMark
import ly.img.android.pesdk.backend.model.state.ColorPipetteState
import ly.img.android.pesdk.backend.model.state.EditorShowState
import ly.img.android.pesdk.backend.operator.rox.models.Request

/**
 * Operation that handles the frame on the preview screen
 * Also take care of the branding
 */
class RoxScreenOperation : RoxGlOperation() {
    val showState by lazy { stateHandler.getStateModel(EditorShowState::class.java) }
    private val colorPipetteState by lazy { stateHandler.getStateModel(ColorPipetteState::class.java) }

    private val brandingTexture by lazy {
        ImageTexture()
    }
    private val brandingShape by lazy {
        GlRect().also {
            // Only half of the branding texture's width is used; VESDK shifts the rect to the
            // right half.
            val rect = MultiRect.obtain(0f, 0f, brandingTexture.width / 2f, brandingTexture.height.toFloat())
            if (showState.a() == IMGLYProduct.VESDK) {
                rect.offsetTo(rect.width, 0f)
            }
            rect.q()
            it.a(rect, null, brandingTexture.width, brandingTexture.height)
            rect.a()
        }
    }

    val screenShape by PropertyDelegates.AutoCleanUpValueDelegate { GlRect() }
    private val shapeDrawProgram by PropertyDelegates.AutoCleanUpValueDelegate { GlProgramShapeDraw() }

    private val pixelArray = IntArray(kernelSize * kernelSize)
    private val pixelBuffer = PixelBuffer(kernelSize, kernelSize)

    init {
        // The result goes straight to the screen and is never reused, so caching is turned off.
        canCache = false
    }

    private val offscreenTexture by PropertyDelegates.AutoCleanUpValueDelegate { GlFrameBufferTexture() }

    override fun flagAsDirty() {
        super.flagAsDirty()
    }

    override fun getEstimatedMemoryConsumptionFactor() = 0f

    override fun doOperation(requested: OperationRequest): GlFrameBufferTexture? {
        val temporaryPool = RecyclerMark.acquire() as RecyclerMark

        val canvasTransformation = showState.J()
        temporaryPool.b().a(canvasTransformation)
        temporaryPool.b(canvasTransformation)
        // The screen size is mapped back through the inverted canvas transformation to find which
        // part of the image is visible.
        val visibleSurfaceRect = MultiRect.obtainIn(temporaryPool, 0, 0, showState.u(), showState.t())
        visibleSurfaceRect.a(canvasTransformation.inverted(temporaryPool))
        // Rounding out keeps partly visible edge pixels inside the requested area.
        visibleSurfaceRect.roundOut()

        val request = Request.a(requested)
        request.b(true)
        request.a(visibleSurfaceRect)
        // The source is requested at 1 / scaleX, so a canvas zoomed to 2x asks for the source at
        // half resolution.
        request.a(ScaleFactors.of(1f / canvasTransformation.scaleX, 1f))
        val source = requestSourceAsTexture(request)
        request.a()

        updateColorPipette(source)

        screenShape.a(visibleSurfaceRect, canvasTransformation)
        val shape = screenShape
        val program = shapeDrawProgram
        shape.a(program)
        program.a(source)
        shape.e()
        shape.d()

        if (showState.a().hasBranding()) {
            val branding2Rect = MultiRect.obtain(
                0f,
                0f,
                brandingTexture.width / 6f * uiDensity,
                brandingTexture.height / 3f * uiDensity
            )
            branding2Rect.offset(uiDensity * 12f, 12f * uiDensity)
            temporaryPool.b().a(branding2Rect)
            temporaryPool.b(branding2Rect)

            brandingShape.a(branding2Rect, null, showState.u(), showState.t())
            val brandingShapeValue = brandingShape
            val brandingProgram = shapeDrawProgram
            brandingShapeValue.a(brandingProgram)
            brandingProgram.a(brandingTexture)
            brandingShapeValue.e()
            brandingShapeValue.d()
        }

        // Releases every temporary object obtained from the pool during this pass.
        temporaryPool.a()
        // The output is drawn directly to the screen, so no texture is returned.
        return null
    }

    companion object {
        /** Radius in pixels of the area read around the color pipette position. */
        @JvmField
        val kernelRadius = (AppContextHolder.getAppResource().displayMetrics.density * 7f).roundToInt()
        /**
         * Side length of the square pipette sample, always odd so the pipette position sits at its
         * centre pixel; for example a density of 2 gives a radius of 14 and a size of 29.
         */
        @JvmField
        val kernelSize = kernelRadius * 2 + 1
    }

    /**
     * Reads the pixels around the color pipette position from the source texture
     * and passes them to the color pipette state.
     */
    fun updateColorPipette(source: GlTexture) {
        if (colorPipetteState.C()) {

            // The flag is read before the sample is handed to the state, so the branch below acts
            // on the value from before this update.
            val dirtyFlag = colorPipetteState.I()

            // Pixels can only be read from a frame buffer texture, so any other source is first
            // drawn into a new one with linear filtering.
            val texture = source as? GlFrameBufferTexture ?: GlFrameBufferTexture().also {
                it.a(GLES20.GL_LINEAR)
                it.a(source)
            }

            texture.a(pixelBuffer,
                    colorPipetteState.K().roundToInt() - kernelRadius,
                    (texture.f() - 1f - colorPipetteState.L()).roundToInt() - kernelRadius,
                    kernelSize, kernelSize)

            pixelBuffer.copyTo(pixelArray)
            colorPipetteState.a(pixelArray, kernelSize, kernelSize)

            if (dirtyFlag) {
                colorPipetteState.Q()
            } else {
                colorPipetteState.S()
            }
        }
    }
}
