/*
 * Renders the edited image and its layers into one of two per-thread framebuffer textures and
 * returns that texture. doOperation binds the active buffer and optionally paints a tiled
 * background. It then maps the requested region back through the inverse transformation to fetch
 * only the needed part of the source, and draws it, scissored to the crop when cropBorder is set.
 * Layers are then blended on top under the layer list's read lock. Layers that need an overlay
 * call swapBuffer, which moves rendering to the other buffer, so currentBufferIndex is shared
 * state that decides which buffer is finally returned.
 */
package ly.img.android.pesdk.backend.operator.rox

import android.opengl.GLES20

import androidx.annotation.AnyThread

import com.renratro.android.obfuscated.AppContextHolder
import com.renratro.android.obfuscated.BitmapFactoryUtils
import com.renratro.android.obfuscated.BufferDrawLayer
import com.renratro.android.obfuscated.DirectDrawLayer
import com.renratro.android.obfuscated.DrawableResources2
import com.renratro.android.obfuscated.GlBitmapTexture
import com.renratro.android.obfuscated.GlProgramShapeDraw
import com.renratro.android.obfuscated.GlLayerRect
import com.renratro.android.obfuscated.GlRect
import com.renratro.android.obfuscated.GlTexture
import com.renratro.android.obfuscated.MultiRect
import com.renratro.android.obfuscated.OperationRequest
import com.renratro.android.obfuscated.PropertyDelegates.ThreadValue

import kotlin.math.roundToInt

import ly.img.android.opengl.canvas.GlClearScissor
import ly.img.android.opengl.textures.GlFrameBufferTexture
import ly.img.android.pesdk.backend.model.chunk.RecyclerMark
import ly.img.android.pesdk.backend.model.state.EditorShowState
import ly.img.android.pesdk.backend.model.state.LayerListSettings
import ly.img.android.pesdk.backend.model.state.TransformSettings
import ly.img.android.pesdk.backend.operator.rox.models.Request

class RoxLayerCombineOperation : RoxGlOperation() {

    init {
        canCache = false
    }

    /**
     * Index into bufferTexture, either 0 or 1; it changes only in swapBuffer and keeps its value
     * between calls to doOperation.
     */
    var currentBufferIndex = 0
    val memoryConsumptionFactor = 1f

    private val showStateResolver by lazy {
        stateHandler.getStateModel(EditorShowState::class.java)
    }
    val showState
        get() = showStateResolver as EditorShowState
    private val layerListSettingsResolver by lazy {
        stateHandler.getStateModel(LayerListSettings::class.java)
    }
    val layerListSettings
        get() = layerListSettingsResolver as LayerListSettings
    private val transformSettingsResolver by lazy {
        stateHandler.getStateModel(TransformSettings::class.java)
    }
    val transformSettings
        get() = transformSettingsResolver as TransformSettings

    /**
     * Two framebuffer textures per thread, so one can hold the finished composite while the other
     * receives a copy to draw on.
     */
    val bufferTexture by ThreadValue {
        (0 until 2).map {
            GlFrameBufferTexture().also {
                it.setFilterAndWrap(GLES20.GL_NEAREST, GLES20.GL_CLAMP_TO_EDGE)
            }
        }
    }
    val shapeDrawProgram by ThreadValue { GlProgramShapeDraw() }
    val glScissor by ThreadValue { GlClearScissor() }
    val imageShape by ThreadValue { GlLayerRect() }
    /**
     * Quad covering all of clip space with texture coordinates from 0 to 6, so with the GL_REPEAT
     * wrap of transparentIdentityTexture the pattern tiles six times along each axis.
     */
    val stageShape by ThreadValue {
        GlRect(
            floatArrayOf(
                -1f, 1f,
                -1f, -1f,
                1f, 1f,
                1f, -1f
            ),
            floatArrayOf(
                0f, 0f,
                0f, 6f,
                6f, 0f,
                6f, 6f
            ),
            true
        )
    }
    /**
     * The bitmap is decoded at 60 by 80 scaled by uiDensity, for example 120 by 160 when uiDensity
     * is 2.
     */
    val transparentIdentityTexture by ThreadValue {
        GlBitmapTexture().apply {
            setFilterAndWrap(GLES20.GL_LINEAR, GLES20.GL_REPEAT)
            setBitmap(
                BitmapFactoryUtils.decodeResource(
                    AppContextHolder.getAppResource(),
                    DrawableResources2.imgly_transparent_identity,
                    (60 * uiDensity).roundToInt(),
                    (80 * uiDensity).roundToInt()
                )
            )
        }
    }

    override fun doOperation(requested: OperationRequest): GlTexture {

        val transformation = transformSettings.obtainTransformation()
        val isPreviewMode = requested.isPreviewMode

        // isTransparent, cropBorder and isExporting are all false whenever the request is not in
        // preview mode.
        val isTransparent = isPreviewMode && showState.isPng

        val cropBorder = isPreviewMode && !showState.hasCanvasMode(16)
        val isExporting = isPreviewMode && showState.hasCanvasMode(32)
        val glCache = bufferTexture[currentBufferIndex] as GlFrameBufferTexture
        val recycler = RecyclerMark.acquire()
        var isAllReady = true
        // The buffer is resized to the request before binding, so every draw below targets a
        // framebuffer of exactly the output size.
        glCache.changeSize(requested.getWidth(), requested.getHeight())
        glCache.bind(true)

        // In transparent preview the background pattern is drawn first into the cleared buffer, so
        // the image drawn over it shows the pattern through its transparent areas.
        if (isTransparent) {
            val stageShape = stageShape
            val glProgram = shapeDrawProgram
            stageShape.enable(glProgram)
            glProgram.setInputTexture(transparentIdentityTexture)
            stageShape.draw()
            stageShape.disable()
        }

        val inverted = transformation.obtainInverted()
        val visibleRect: MultiRect
        val croppedClipRect: MultiRect
        // With cropBorder, visibleRect is the crop rect in output space and croppedClipRect is the
        // same rect mapped into source space; otherwise both are showState.unitRect.
        if (cropBorder) {
            visibleRect = MultiRect.obtainIn(recycler)
            transformSettings.readCropRect(visibleRect)
            croppedClipRect = MultiRect.obtainIn(recycler, visibleRect)
            inverted.mapRect(croppedClipRect)
        } else {
            croppedClipRect = showState.unitRect
            visibleRect = showState.unitRect
        }

        // The requested output region is mapped into source space and limited to the crop, so the
        // source is asked only for pixels that can appear.
        val clipRect = MultiRect.obtainIn(recycler, requested.region)
        inverted.mapRect(clipRect)
        clipRect.intersect(croppedClipRect)
        clipRect.roundOut()

        val sourceRequestImage = Request.obtain(requested)
        sourceRequestImage.setRegion(clipRect)
        val sourceTexture = requestSourceAsTexture(sourceRequestImage)
        sourceRequestImage.recycle()

        // The scissor confines the image draw to the crop rect within the requested region,
        // leaving the area outside it as already drawn.
        if (cropBorder) {
            val glScissor = glScissor
            glScissor.set(visibleRect, requested.region)
            glScissor.enable()
        }

        val imageShape = imageShape
        var programShape = shapeDrawProgram
        imageShape.setShape(clipRect, transformation, requested.region)
        imageShape.enable(programShape)
        programShape.setInputTexture(sourceTexture)
        imageShape.draw()
        imageShape.disable()

        if (cropBorder) {
            glScissor.disable()
        }

        // Releases the rects obtained from this recycler; none of them is used after this point.
        recycler.recycle()
        GLES20.glEnable(GLES20.GL_BLEND)
        // GL_ONE with GL_ONE_MINUS_SRC_ALPHA composites premultiplied-alpha layers over what is
        // already in the buffer.
        GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA)

        val layerListSettings = layerListSettings
        // The read lock is held for the whole layer loop and released in the finally block, even
        // if a layer throws.
        layerListSettings.lockRead()
        try {
            val renders = layerListSettings.layers
            try {
                val sourceRequest = Request.obtain(requested)
                sourceRequest.setTransformation(transformation)
                renders.forEach {
                    // Once a layer reports that it is not ready, the remaining layers are not
                    // drawn, but the blend function is still reset for each of them.
                    if (isAllReady) {
                        val listener = it.getListener()
                        // Preview-only layers are skipped while exporting and count as ready.
                        isAllReady = if (listener.isPreviewOnly() && isExporting) {
                            true
                        } else {
                            when (listener) {
                                is DirectDrawLayer -> listener.drawLayer(sourceRequest)
                                is BufferDrawLayer -> listener.drawLayer(sourceRequest, pickBufferFor(listener))
                                else -> true
                            }
                        }
                    }

                    // Restored after each layer, so a layer that changes the blend function does
                    // not affect the next one.
                    GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA)
                }
            } catch (ex: Exception) {
                isAllReady = false
            }
        } finally {
            layerListSettings.unlockRead()
        }

        transformation.recycle()

        if (!isAllReady) {
            flagAsIncomplete()
        }

        // This may not be glCache: each overlay swap flips the index, so with one overlay layer
        // the index moves from 0 to 1 and buffer 1 is returned.
        val glVersionBit = bufferTexture[currentBufferIndex]
        glVersionBit.unbind()

        return glVersionBit
    }

    @AnyThread
    override fun flagAsDirty() {
        super.flagAsDirty()
    }

    override fun getEstimatedMemoryConsumptionFactor() = memoryConsumptionFactor

    /**
     * Only layers that report an overlay get a buffer, and getting one triggers a swap; other
     * buffer layers receive null.
     */
    fun pickBufferFor(layer: BufferDrawLayer): GlFrameBufferTexture? {
        return if (layer.hasOverlay()) {
            swapBuffer()
        } else {
            null
        }
    }

    // Switches to the other buffer texture and returns the previously active one.
    fun swapBuffer(): GlFrameBufferTexture {
        val glSource = bufferTexture[currentBufferIndex] as GlFrameBufferTexture
        currentBufferIndex = (currentBufferIndex + 1) % bufferTexture.size
        val glTarget = bufferTexture[currentBufferIndex] as GlFrameBufferTexture
        glSource.unbind()
        // The target buffer receives a copy of the composite so far, and the source buffer is
        // returned to the layer unchanged. With two buffers the index toggles, for example from 1
        // back to 0.
        glTarget.copyFrom(glSource)
        glTarget.bind(false)

        return glSource
    }
}
