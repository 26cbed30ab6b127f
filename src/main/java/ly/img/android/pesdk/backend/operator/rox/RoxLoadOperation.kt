/*
 * Produces the source texture at the start of each render by one of two paths. doOperation first
 * makes sure the load state has a source, then either hands off to doVideoOperation or decodes the
 * requested region of the image into a bitmap and draws it into the requested texture. Both paths
 * write their result to the shared previewTexture and flag the operation incomplete when there is
 * nothing to draw yet. sourceTileTexture is made on the first video request and replaced with a
 * fresh one on release, so the next request sets its video source again.
 */
package ly.img.android.pesdk.backend.operator.rox

import androidx.annotation.Keep
import com.renratro.android.obfuscated.GlBitmapTexture
import com.renratro.android.obfuscated.GlProgramShapeDraw
import com.renratro.android.obfuscated.GlRect
import com.renratro.android.obfuscated.GlTexture
import com.renratro.android.obfuscated.OperationRequest
import com.renratro.android.obfuscated.PropertyDelegates
import kotlin.math.max
import ly.img.android.opengl.textures.GlSourceTileTexture
import ly.img.android.pesdk.backend.decoder.VideoSource
import ly.img.android.pesdk.backend.model.state.LoadState

/**
 * The first operation of the editor's stacks: the requested region of the loaded source image, in
 * the requested size, as a texture for the operations after it. A video source has no region to
 * decode: its current frame is drawn through a [GlSourceTileTexture].
 */
@Keep
class RoxLoadOperation : RoxGlOperation() {

    /**
     * Looked up lazily, on the first render, from the state handler the operation runs in.
     */
    private val loadState by lazy { stateHandler.getStateModel(LoadState::class.java) }

    private val sourceTexture by PropertyDelegates.ThreadValue { GlBitmapTexture() }
    private val requestedTexture by PropertyDelegates.ThreadValue(RoxLoadOperationRequestedTextureClosure2)
    private val shape by PropertyDelegates.ThreadValue { GlRect() }
    private val program by PropertyDelegates.ThreadValue { GlProgramShapeDraw() }

    /**
     * The video source's frames, made with the first video frame requested.
     */
    lateinit var sourceTileTexture: GlSourceTileTexture

    override fun getEstimatedMemoryConsumptionFactor() = 1f

    override fun doOperation(requested: OperationRequest): GlTexture {
        // The source is loaded here when the editor has not loaded it yet, as for an export
        // without a shown editor.
        if (loadState.n() == LoadState.SourceType.UNKNOWN) {
            loadState.q()
        }
        val videoSource = loadState.o()
        if (loadState.n() == LoadState.SourceType.VIDEO && videoSource != null) {
            return doVideoOperation(requested, videoSource)
        }
        val imageSource = loadState.j()
        // The second argument is never below 1: an effective scale of 0.5 truncates to 0 and is
        // raised to 1. A missing image source also leaves the bitmap null.
        val bitmap = imageSource?.getBitmap(requested.region, max(requested.getEffectiveScale().toInt(), 1))

        val result = requestedTexture
        // Width and height are raised to 1, so an empty request still gets a 1 by 1 texture.
        result.changeSize(max(requested.getWidth(), 1), max(requested.getHeight(), 1))
        result.bind(true)
        // The finally unbinds the result even if drawing throws.
        try {
            // Without a decoded source the texture stays clear and the result is incomplete.
            if (bitmap == null) {
                flagAsIncomplete()
            } else {
                sourceTexture.setBitmap(bitmap)
                shape.enable(program)
                program.setInputTexture(sourceTexture)
                shape.draw()
                shape.disable()
            }
        } finally {
            result.unbind()
        }
        // The bitmap is detached from the source texture before it is recycled, so the texture
        // does not keep a recycled bitmap.
        sourceTexture.setBitmap(null)
        bitmap?.recycle()
        // Written last, once the texture is drawn or flagged, and shared by all instances, so
        // previews read the result of the latest load whichever operation made it.
        previewTexture = result
        return result
    }

    override fun onRelease() {
        super.onRelease()
        // The video's texture and decoder go with the GL context; the next frame requested starts
        // them again.
        if (::sourceTileTexture.isInitialized) {
            sourceTileTexture.releaseGlContext()
            // The new texture gets the same ready callback but no source, so hasSource fails on
            // the next video request and setVideoSource runs again.
            sourceTileTexture = GlSourceTileTexture().apply { readyCallback = { flagAsDirty() } }
        }
    }

    /**
     * Draws the requested region of the video's current frame; the result is incomplete until the
     * first frame is decoded, and an export waits for it.
     */
    private fun doVideoOperation(requested: OperationRequest, videoSource: VideoSource): GlTexture {
        if (!::sourceTileTexture.isInitialized) {
            sourceTileTexture = GlSourceTileTexture().apply {
                // A decoded frame asks for a new render.
                readyCallback = { flagAsDirty() }
            }
        }
        // The video source is set once per texture; later frames reuse it.
        if (!sourceTileTexture.hasSource()) {
            sourceTileTexture.setVideoSource(videoSource, isHeadlessRendered)
        }
        val result = requestedTexture
        result.changeSize(max(requested.getWidth(), 1), max(requested.getHeight(), 1))
        // A false return means no frame could be drawn, so the result is flagged incomplete and
        // the ready callback later asks for a new render.
        if (!sourceTileTexture.drawTile(requested.region, result, !requested.isPreviewMode)) {
            flagAsIncomplete()
        }
        previewTexture = result
        return result
    }

    companion object {
        /**
         * The texture of the latest load, which the filter previews draw; null before the first.
         */
        @Volatile
        @JvmStatic
        var previewTexture: GlTexture? = null
    }
}
