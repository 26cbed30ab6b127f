/*
 * Draws the edited image to the preview screen, overlays a watermark when the product has
 * branding, and samples pixels for the color pipette. doOperation maps the screen back into image
 * space, requests the source for that region at a matching sample rate, passes the source to
 * updateColorPipette, then draws it with the shape program. Temporary rects and matrices are
 * chained on one pool mark and released together after all drawing. It returns null, so the result
 * exists only as what was drawn.
 */
package ly.img.android.pesdk.backend.operator.rox

import android.graphics.BitmapFactory
import android.opengl.GLES20
import com.renratro.android.obfuscated.AppContextHolder
import com.renratro.android.obfuscated.GlBitmapTexture
import com.renratro.android.obfuscated.GlLayerRect
import com.renratro.android.obfuscated.GlProgramShapeDraw
import com.renratro.android.obfuscated.GlTexture
import com.renratro.android.obfuscated.MultiRect
import com.renratro.android.obfuscated.OperationRequest
import com.renratro.android.obfuscated.PixelBuffer
import com.renratro.android.obfuscated.PropertyDelegates
import com.renratro.android.obfuscated.R
import com.renratro.android.obfuscated.TransformMatrix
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
        GlBitmapTexture().apply { setBitmap(BitmapFactory.decodeResource(AppContextHolder.getAppResource(), R.drawable.imgly_watermark)) }
    }
    /**
     * Selects the left half of the watermark texture, or the right half for VESDK; for a 400x100
     * texture these are x 0..200 and 200..400. sort keeps the edges ordered after the offset.
     */
    private val brandingShape by lazy {
        GlLayerRect().also {
            val rect = MultiRect.obtain(0f, 0f, brandingTexture.width / 2f, brandingTexture.height.toFloat())
            if (showState.product == IMGLYProduct.VESDK) {
                rect.offsetTo(rect.width, 0f)
            }
            rect.sort()
            it.setShape(rect, null, brandingTexture.width, brandingTexture.height)
            rect.recycle()
        }
    }

    val screenShape by PropertyDelegates.ThreadValue { GlLayerRect() }
    private val shapeDrawProgram by PropertyDelegates.ThreadValue { GlProgramShapeDraw() }

    /**
     * The pipette buffers are allocated once at kernelSize squared and reused on every read.
     */
    private val pixelArray = IntArray(kernelSize * kernelSize)
    private val pixelBuffer = PixelBuffer(kernelSize, kernelSize)

    init {
        canCache = false
    }

    private val offscreenTexture by PropertyDelegates.ThreadValue { GlFrameBufferTexture() }

    override fun flagAsDirty() {
        super.flagAsDirty()
    }

    override fun getEstimatedMemoryConsumptionFactor() = 0f

    override fun doOperation(requested: OperationRequest): GlFrameBufferTexture? {
        // Each object linked into this chain through next.nextPooled and next is recycled by the
        // single recycleChain call at the end.
        val temporaryPool = RecyclerMark.acquire() as RecyclerMark

        val canvasTransformation = showState.getCanvasTransformation()
        temporaryPool.next.nextPooled = canvasTransformation
        temporaryPool.next = canvasTransformation
        // The screen rect is mapped through the inverted canvas transform into image coordinates.
        // For example, an 1000x800 screen at scale 0.5 with no offset becomes 0,0,2000,1600, and
        // roundOut widens it to whole pixels.
        val visibleSurfaceRect = MultiRect.obtainIn(temporaryPool, 0, 0, showState.sizeRect.width(), showState.sizeRect.height())
        TransformMatrix.obtainIn(temporaryPool).also { canvasTransformation.invert(it) }.mapRect(visibleSurfaceRect)
        visibleSurfaceRect.roundOut()

        val request = Request.obtain(requested)
        request.setPreviewMode(true)
        request.setRegion(visibleSurfaceRect)
        // The request's scale is a sample (image pixels per texture pixel), so it is 1 / scaleX: a
        // photo shown at a quarter of its size is requested at sample 4, at the screen's resolution.
        request.setScale(1f / canvasTransformation.mapRadius(1f))
        val source = requestSourceAsTexture(request)
        request.recycle()

        updateColorPipette(source)

        // Places the requested region on screen through the same canvas transform, so the texture
        // covers exactly the visible surface.
        screenShape.setShape(visibleSurfaceRect, canvasTransformation, showState.sizeRect.width(), showState.sizeRect.height())
        val shape = screenShape
        val program = shapeDrawProgram
        shape.enable(program)
        program.setInputTexture(source)
        shape.draw()
        shape.disable()

        if (showState.product.hasBranding()) {
            // One third of the selected half-texture, scaled by density: a 400x100 texture at
            // density 2 gives a 133.3x66.7 rect.
            val branding2Rect = MultiRect.obtain(
                0f,
                0f,
                brandingTexture.width / 6f * uiDensity,
                brandingTexture.height / 3f * uiDensity
            )
            // Insets the watermark 12 density-scaled pixels from the top-left corner.
            branding2Rect.offset(uiDensity * 12f, 12f * uiDensity)
            temporaryPool.next.nextPooled = branding2Rect
            temporaryPool.next = branding2Rect

            brandingShape.setShape(branding2Rect, null, showState.sizeRect.width(), showState.sizeRect.height())
            val brandingShapeValue = brandingShape
            val brandingProgram = shapeDrawProgram
            brandingShapeValue.enable(brandingProgram)
            brandingProgram.setInputTexture(brandingTexture)
            brandingShapeValue.draw()
            brandingShapeValue.disable()
        }

        // Must come after both draws, because visibleSurfaceRect and branding2Rect are read by
        // setShape.
        temporaryPool.recycleChain()
        return null
    }

    companion object {
        /** Radius in pixels of the area read around the color pipette position. */
        @JvmField
        val kernelRadius = (AppContextHolder.getAppResource().displayMetrics.density * 7f).roundToInt()
        /**
         * Always odd, so the pipette pixel sits at the center; a radius of 14 gives 29.
         */
        @JvmField
        val kernelSize = kernelRadius * 2 + 1
    }

    /**
     * Reads the pixels around the color pipette position from the source texture
     * and passes them to the color pipette state.
     */
    fun updateColorPipette(source: GlTexture) {
        if (colorPipetteState.active) {

            // The dirty flag is read once, before reading pixels, and picks the color update at
            // the end of this pass.
            val dirtyFlag = colorPipetteState.consumeDirty()

            // Pixels can only be read from a frame buffer texture, so any other source is first
            // drawn into the offscreen one with linear filtering.
            val texture = source as? GlFrameBufferTexture ?: offscreenTexture.also {
                it.setFilter(GLES20.GL_LINEAR)
                it.copyFrom(source)
            }

            // The y position is flipped with height - 1 - y to suit the texture's bottom-up rows.
            // For example, height 1000, y 100 and radius 14 start the read at row 885.
            texture.readPixels(pixelBuffer,
                    colorPipetteState.positionX.roundToInt() - kernelRadius,
                    (texture.height - 1f - colorPipetteState.positionY).roundToInt() - kernelRadius,
                    kernelSize, kernelSize)

            pixelBuffer.copyTo(pixelArray)
            colorPipetteState.setPixels(pixelArray, kernelSize, kernelSize)

            // When the flag is set, the smoothed color is updated; otherwise the color is
            // refreshed from the new pixels.
            if (dirtyFlag) {
                colorPipetteState.updateSmoothColor()
            } else {
                colorPipetteState.refreshColor()
            }
        }
    }
}
