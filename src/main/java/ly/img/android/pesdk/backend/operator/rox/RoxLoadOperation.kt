package ly.img.android.pesdk.backend.operator.rox

import com.renratro.android.obfuscated.GlTexture
import com.renratro.android.obfuscated.OperationRequest
import ly.img.android.opengl.textures.GlFrameBufferTexture
import ly.img.android.opengl.textures.GlSourceTileTexture
import ly.img.android.pesdk.backend.model.state.EditorShowState
import ly.img.android.pesdk.backend.model.state.LoadState
import ly.img.android.pesdk.backend.model.state.manager.StateHandler

/**
 * First operation of the stack: it starts the load of the editor's source and draws the loaded
 * photo, or the current video frame, tile by tile into the requested region.
 */
class RoxLoadOperation : RoxGlOperation() {

    private val loadState by lazy { stateHandler.getStateModel(LoadState::class.java) }

    private val showState by lazy { stateHandler.getStateModel(EditorShowState::class.java) }

    lateinit var sourceTileTexture: GlSourceTileTexture

    private val requestedTexture: GlFrameBufferTexture by SetupBlock(RoxLoadOperationRequestedTextureClosure2)

    /**
     * The operation takes the load and video events of its editor once it is bound.
     */
    override fun bindStateHandler(stateHandler: StateHandler) {
        super.bindStateHandler(stateHandler)
        stateHandler.registerListener(this)
    }

    override fun glSetup(): Boolean {
        sourceTileTexture = GlSourceTileTexture().apply {
            // A tile that finished loading asks for a new frame.
            readyCallback = { flagAsDirty() }
        }
        // With the GL context set up the editor is shown, so the source can be loaded; a source
        // that is already loaded is uploaded at once.
        showState.markReady()
        loadState.a(showState)
        uploadImageToTexture()
        return true
    }

    /**
     * Hands the loaded image or video to the tile texture (on "LoadState.IS_READY").
     */
    fun uploadImageToTexture() {
        if (!::sourceTileTexture.isInitialized) return
        val imageSource = loadState.j()
        val videoSource = loadState.o()
        if (imageSource != null) {
            sourceTileTexture.setImageSource(imageSource, isHeadlessRendered)
        } else if (videoSource != null) {
            sourceTileTexture.setVideoSource(videoSource, isHeadlessRendered)
        } else {
            return
        }
        flagAsDirty()
    }

    /** Starts the video (on "VideoState.VIDEO_START"). */
    fun onVideoStart() {
        if (::sourceTileTexture.isInitialized) sourceTileTexture.startVideo()
    }

    /** Stops the video (on "VideoState.VIDEO_STOP"). */
    fun onVideoStop() {
        if (::sourceTileTexture.isInitialized) sourceTileTexture.stopVideo()
    }

    /**
     * Moves the video to the sought position once the seek bar is let go (on
     * "VideoState.SEEK_STOP"), and keeps playing if it played before.
     */
    fun onVideoSeekStop(positionUs: Long, resume: Boolean) {
        if (::sourceTileTexture.isInitialized) {
            sourceTileTexture.seekVideo(positionUs)
            if (resume && ::sourceTileTexture.isInitialized) sourceTileTexture.startVideo()
        }
    }

    override fun doOperation(requested: OperationRequest): GlTexture? {
        val texture = requestedTexture
        texture.changeSize(requested.getWidth(), requested.getHeight())
        // Until the source is loaded the region stays empty and the result incomplete. An export
        // waits for the sharp tile; a preview draws what is loaded and asks again.
        if (!sourceTileTexture.hasSource() || !sourceTileTexture.drawTile(requested.region, texture, !requested.isPreviewMode)) {
            flagAsIncomplete()
        }
        previewTexture = texture
        return texture
    }

    override fun getEstimatedMemoryConsumptionFactor() = 1f

    companion object {
        /**
         * The texture of the latest load, which the filter previews draw; null before the first.
         */
        @Volatile
        @JvmStatic
        var previewTexture: GlTexture? = null
    }
}
