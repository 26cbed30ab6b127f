/*
 * Exports the edited video by feeding rendered frames into a NativeVideoEncoder, one chunk at a
 * time. startExport must run first: it picks the output size, frame rate, trim range and bit rate,
 * and creates the lateinit encoder that every other override uses. While videoState.k() is true,
 * processChunk requests a tile of the crop rectangle, reports progress and encodes that tile. Once
 * the encoder reports it has finished, processChunk drains the remaining timestamps into progress
 * and returns DONE. The chunk-bench overrides start or cancel the encoder around batches, and
 * finishingExport calls finish on it.
 */
package ly.img.android.pesdk.backend.operator.rox.saver

import androidx.annotation.Keep
import com.renratro.android.obfuscated.GlTexture
import com.renratro.android.obfuscated.MultiRect
import ly.img.android.pesdk.backend.encoder.video.NativeVideoEncoder
import ly.img.android.pesdk.backend.model.state.EditorShowState
import ly.img.android.pesdk.backend.model.state.LoadSettings
import ly.img.android.pesdk.backend.model.state.LoadState
import ly.img.android.pesdk.backend.model.state.ProgressState
import ly.img.android.pesdk.backend.model.state.SaveSettings
import ly.img.android.pesdk.backend.model.state.TransformSettings
import ly.img.android.pesdk.backend.model.state.TrimSettings
import ly.img.android.pesdk.backend.model.state.VideoEditorSaveSettings
import ly.img.android.pesdk.backend.model.state.VideoState
import ly.img.android.pesdk.backend.operator.rox.RoxSaveOperation
import kotlin.math.roundToInt

@Keep
class RoxSaverVideo @Keep constructor(saveOperation: RoxSaveOperation) :
    AbstractRoxSaver(saveOperation) {

    private val transformSettings: TransformSettings by lazy {
        stateHandler.getStateModel(TransformSettings::class.java)
    }
    private val showState: EditorShowState by lazy {
        stateHandler.getStateModel(EditorShowState::class.java)
    }
    private val videoState: VideoState by lazy {
        stateHandler.getStateModel(VideoState::class.java)
    }
    private val saveSettings: SaveSettings by lazy {
        stateHandler.getStateModel(SaveSettings::class.java)
    }
    private val videoSaveSettings: VideoEditorSaveSettings by lazy {
        stateHandler.getStateModel(VideoEditorSaveSettings::class.java)
    }
    private val trimSettings: TrimSettings by lazy {
        stateHandler.getStateModel(TrimSettings::class.java)
    }
    private val loadState: LoadState by lazy {
        stateHandler.getStateModel(LoadState::class.java)
    }
    private val loadSettings: LoadSettings by lazy {
        stateHandler.getStateModel(LoadSettings::class.java)
    }
    /**
     * Read only when startExport builds the encoder.
     */
    private val exportPath: String by LazyValue {
        saveSettings.resolveOutputPath()
    }

    private val progressState: ProgressState by lazy {
        stateHandler.getStateModel(ProgressState::class.java)
    }

    /**
     * Assigned only in startExport, so calling any other override before it throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var videoEncoder: NativeVideoEncoder
    /**
     * Keeps the last texture handed to the encoder so that interruptChunkBench can pass it to
     * updatePreviewTexture.
     */
    private var previewTexture: GlTexture? = null

    /**
     * Zero until startExport fills these and passes them to the encoder.
     */
    private var exportWidth: Int = 0
    private var exportHeight: Int = 0
    private var exportFPS: Int = 0

    @Keep
    override fun startChunkBench() {
        // Skips start once the encoder has finished, so a later batch does not restart a completed
        // encode.
        if (!videoEncoder.isFinished()) {
            videoEncoder.start()
        }
    }

    @Keep
    override fun interruptChunkBench() {
        if (!videoEncoder.isFinished()) {
            videoEncoder.cancel()
        }
        // Sends the last encoded texture to updatePreviewTexture, then clears it so a second
        // interrupt does not send it again.
        previewTexture?.also {
            updatePreviewTexture(it)
        }
        previewTexture = null
    }

    @Keep
    override fun finishingExport() {
        videoEncoder.finish()
    }

    @Keep
    override fun startExport() {
        // Update with ExportDimension
        if (transformSettings.hasCrop()) {
            // A crop wins over any configured export size.
            exportWidth = transformSettings.cropWidth
            exportHeight = transformSettings.cropHeight
        } else if (videoSaveSettings.exportSize.isEmpty) {
            // With no crop and no configured size, the rect from the show state is rounded, so
            // 1919.6 x 1080.4 becomes 1920 x 1080. The pooled rect is recycled afterwards.
            val rect = MultiRect.obtain()
            showState.getCropRectFromSettings(rect)
            exportWidth = rect.width.roundToInt()
            exportHeight = rect.height.roundToInt()
            rect.recycle()
        } else {
            exportWidth = videoSaveSettings.exportSize.width
            exportHeight = videoSaveSettings.exportSize.height
        }

        // Falls back to 30 fps when loadState.o() returns null.
        exportFPS = loadState.o()?.frameRate ?: 30
        val sourceUri = loadSettings.source
        val startTime = trimSettings.startTimeInNanoseconds
        // An end time of zero or less means no trim end, so the value from videoState.j() times
        // 1000 is used instead.
        val endTime = trimSettings.endTimeInNanoseconds.takeIf { it > 0L }
            ?: (videoState.j() * 1000)
        val iFrameInterval = videoSaveSettings.iFrameIntervalInSeconds
        val exportFormat = videoSaveSettings.exportFormat

        // a non-positive bit rate falls back to the source bit rate
        val bitRate = videoSaveSettings.bitRate.takeIf { it > 0 }
            ?: loadState.o()!!.bitRate

        // fastTrim is on only when hasRenderChanges, given allowFastTrim, returns false.
        videoEncoder = NativeVideoEncoder(
            sourceUri,
            exportPath,
            exportWidth,
            exportHeight,
            exportFPS,
            bitRate,
            exportFormat,
            startTime = startTime,
            endTime = endTime,
            iFrameInterval = iFrameInterval,
            fastTrim = !saveSettings.hasRenderChanges(videoSaveSettings.allowFastTrim)
        )
    }

    @Keep
    override fun processChunk(chunkIndex: Int): ProcessResult {
        // Uses the same end-time fallback as startExport.
        val endTime = trimSettings.endTimeInNanoseconds.takeIf { it > 0L }
            ?: (videoState.j() * 1000)

        // Clamped to at least 1, so a zero or negative end still gives a positive total.
        val totalTime = endTime.coerceAtLeast(1L)
        if (videoEncoder.isFinished()) {
            // Drain timestamp buffer
            var timeStamp: Long
            // readNextTimestamp yields a negative value once no timestamps are left, which ends
            // the loop; each non-negative one updates progress first.
            do {
                timeStamp = videoEncoder.readNextTimestamp()

                if (timeStamp >= 0) {
                    progressState.updateProgress(0, totalTime, timeStamp)
                }
            } while (timeStamp >= 0)

            return ProcessResult.DONE
        }

        // Each call encodes at most one frame.
        return if (videoState.k()) {
            val rect = MultiRect.obtain()
            showState.getCropRectFromSettings(rect)
            val texture = requestTile(rect)
            rect.recycle()
            // A null tile returns INIT_PHASE without encoding anything, and the next call requests
            // the tile again.
            if (texture != null) {
                previewTexture = texture
                // Progress is measured from the trim start rather than from the start of the
                // source.
                progressState.updateProgress(0, totalTime, videoState.n() - trimSettings.startTimeInNanoseconds)
                videoEncoder.encodeTexture(texture)
                videoState.r()

                ProcessResult.PROCESSING
            } else {
                ProcessResult.INIT_PHASE
            }
        } else {
            ProcessResult.DONE
        }
    }
}
