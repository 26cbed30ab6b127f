package ly.img.android.pesdk.backend.decoder

import android.annotation.TargetApi
import android.content.res.Resources
import android.graphics.Bitmap
import android.media.MediaCodec
import android.media.MediaExtractor
import android.media.MediaFormat
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.os.Build
import android.os.Parcel
import android.os.Parcelable
import android.util.Log
import android.view.Surface
import androidx.annotation.AnyThread
import androidx.annotation.RawRes
import androidx.annotation.WorkerThread
import com.renratro.android.obfuscated.AppContextHolder
import com.renratro.android.obfuscated.MathUtils2
import com.renratro.android.obfuscated.ImageSize
import com.renratro.android.obfuscated.isAssetResource
import ly.img.android.pesdk.backend.decoder.media.InputBufferCompat
import ly.img.android.pesdk.backend.decoder.media.MediaCodecListCompat
import ly.img.android.pesdk.backend.decoder.media.OutputBufferCompat
import ly.img.android.pesdk.utils.SingletonReference
import java.io.File
import java.io.IOException
import java.nio.ByteBuffer
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.math.roundToInt

/**
 * A video media source that reads and decodes a video from a raw resource or an [Uri].
 */
@TargetApi(16)
class VideoSource : MediaSource, Parcelable {

    /**
     * Enum of [VideoSource] types
     */
    enum class SOURCE_TYPE {
        RESOURCE, ASSET, URI, NONE
    }

    internal lateinit var sourceType: SOURCE_TYPE
    @RawRes
    internal var resourceId: Int = 0
    internal var uri: Uri? = null
    var currentDecoder: MediaCodec? = null
    private var decoderInputBuffers: InputBufferCompat? = null
    private var decoderOutputBuffers: OutputBufferCompat? = null
    var surface: Surface? = null
        set(value) {
            val currentDecoder = currentDecoder
            if (currentDecoder != null) {
                try {
                    // Only the caller that flips the flag from running to stopped calls stop(), so
                    // stop() never runs twice on one decoder; release() still runs either way.
                    if (isStoppedAtomic.compareAndSet(false, true)) {
                        currentDecoder.stop()
                    }
                    currentDecoder.release()
                } catch (e: Exception) {
                    e.printStackTrace()
                }

            }
            // Changing the surface drops the decoder, so the next pullNextFrame creates one bound
            // to the new surface.
            this.currentDecoder = null

            field = value
        }

    internal var headers: MutableMap<String, String> = LinkedHashMap()

    var bufferInfo = MediaCodec.BufferInfo()

    var inputAvailable = true
    /**
     * Returns if the output of the decoder is available
     * or endOfStream is reached
     *
     * @return If it makes sense to query more data.
     */
    var outputAvailable = true
    private val excludedCodecs = ArrayList<String>()

    private var _metadataRetrieverReference = SingletonReference {
        MediaMetadataRetriever().apply {
            if (hasResourceId()) {
                val fd = resources.openRawResourceFd(resourceId)
                setDataSource(fd.fileDescriptor, fd.startOffset, fd.length)
                fd.close()
            } else {
                setDataSource(uri.toString(), headers)
            }
        }
    }

    private val metadataRetriever: MediaMetadataRetriever by _metadataRetrieverReference

    var _extractorReference: SingletonReference<MediaExtractor> = SingletonReference {
        MediaExtractor().apply {
            if (hasResourceId()) {
                val fd = resources.openRawResourceFd(resourceId)
                setDataSource(fd.fileDescriptor, fd.startOffset, fd.length)
                fd.close()
            } else {
                setDataSource(uri.toString(), headers)
            }
        }
    }

    private val extractor: MediaExtractor by _extractorReference

    /**
     * Returns the rotation in degrees
     */
    var rotation = -1
        get() {
            if (field == -1) {
                field = if (videoFormat.containsKey(KEY_ROTATION)) {
                    videoFormat.getInteger(KEY_ROTATION)
                } else {
                    0
                }
            }
            return field
        }

    /**
     * The maximal time between two sync Frames
     */
    var keyFrameIntervalInMicroseconds = -1
        get() {
            if (field == -1) {
                field = if (videoFormat.containsKey(MediaFormat.KEY_I_FRAME_INTERVAL)) {
                    // The format stores the interval in seconds; multiplying by 1000000 gives
                    // microseconds, e.g. 2 becomes 2000000.
                    videoFormat.getInteger(MediaFormat.KEY_I_FRAME_INTERVAL) * 1000000
                } else {
                    0
                }
            }
            return field
        }

    /**
     * The duration in micro seconds of the video source, -1 if unknown
     */
    var durationInMicroseconds = (-2).toLong()
        get() {
            // -2 marks "not yet read" so that -1 can be cached as "duration unknown" without
            // re-reading the format each time.
            if (field == -2L) {
                field = if (videoFormat.containsKey(MediaFormat.KEY_DURATION)) {
                    videoFormat.getLong(MediaFormat.KEY_DURATION)
                } else {
                    -1L
                }
            }

            return field
        }

    var bitRate = -1
        get() {
            if (field == -1) {
                field = if (videoFormat.containsKey(MediaFormat.KEY_BIT_RATE)) {
                    videoFormat.getInteger(MediaFormat.KEY_BIT_RATE)
                } else {
                    metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE)?.let {
                        try {
                            it.toInt()
                        } catch (e: Exception) {
                            e.printStackTrace()
                            null
                        }
                    } ?: (FALLBACK_BBP * (width * height) * frameRate).roundToInt()
                }
            }

            return field
        }

    var frameRate = -1
        get() {
            if (field == -1) {
                field = if (videoFormat.containsKey(MediaFormat.KEY_FRAME_RATE)) {
                    videoFormat.getInteger(MediaFormat.KEY_FRAME_RATE)
                } else {
                    // 30 frames per second is assumed when the format carries no frame rate; this
                    // also feeds the bitrate estimate and codec matching.
                    30
                }
            }

            return field
        }

    /**
     * The size of the video
     */
    val size: ImageSize by lazy(VideoSourceSizeFactory(this))

    val width: Int
        get() = size.width

    val height: Int
        get() = size.height

    private val isStoppedAtomic = AtomicBoolean(true)

    /**
     * Returns the aspect ration.
     */
    val aspect: Float
        get() = size.aspect()

    /**
     * Get max buffer size for decoder input buffer
     */
    var bufferSize = -1
        get() {
            if (field == -1) {
                field = if (videoFormat.containsKey(MediaFormat.KEY_MAX_INPUT_SIZE)) {
                    videoFormat.getInteger(MediaFormat.KEY_MAX_INPUT_SIZE)
                } else {
                    // 256 * 1024 = 262144 bytes is used as the sample buffer size when the format
                    // gives no maximum input size.
                    256 * 1024
                }
            }

            return field
        }

    /**
     * The index of the first video track.
     */
    var videoTrackIndex = -1
        get() {
            if (field == -1) {
                // Throws when the extractor has no track whose mime starts with "video/".
                field = findFirstVideoTrack(extractor)
            }

            return field
        }
        internal set

    /**
     * The format of the video track, read from the extractor on first access.
     */
    @get:WorkerThread
    internal var videoFormat = MediaFormat()
        get() {
            // An empty MediaFormat has no mime key, so the first access loads the real track
            // format from the extractor and later accesses reuse it.
            if (!field.containsKey(MediaFormat.KEY_MIME)) {
                field = extractor.getTrackFormat(videoTrackIndex)
            }
            return field
        }

    /**
     * Get the mime type of the video source e.g. "video/avc".
     */
    private var mimeType = ""
        get() {
            if (field.isEmpty()) {
                field = videoFormat.getString(MediaFormat.KEY_MIME) ?: "UNKNOWN"
            }
            return field
        }

    var lastFramePresentationTimeInMicroseconds = (-1).toLong()

    /**
     * Creates an instance for the given raw resource
     */
    @AnyThread
    private constructor(@RawRes resourceId: Int) {
        this.sourceType = if (resourceId != 0) SOURCE_TYPE.RESOURCE else SOURCE_TYPE.NONE
        this.resourceId = resourceId
    }

    /**
     * Creates an instance for the given [uri]
     */
    @AnyThread
    private constructor(uri: Uri, headers: Map<String, String>? = null) {
        this.sourceType = if (uri.isAssetResource) SOURCE_TYPE.ASSET else SOURCE_TYPE.URI
        this.uri = uri
        headers?.let { this.headers.putAll(it) }
    }

    /**
     * Constructs a VideoSource from an existing Parcel
     *
     * @param parcel the parcel to read from
     */
    constructor(parcel: Parcel) {
        // The ordinal must match the order written by writeToParcel; reordering SOURCE_TYPE
        // entries breaks previously written parcels.
        this.sourceType = SOURCE_TYPE.values()[parcel.readInt()]
        this.resourceId = parcel.readInt()
        this.uri = parcel.readParcelable(Uri::class.java.classLoader)

        // Header count comes first so exactly that many key/value string pairs are read; a null
        // string here throws.
        val size = parcel.readInt()
        for (i in 0 until size) {
            val key = parcel.readString()!!
            val value = parcel.readString()!!
            headers[key] = value
        }
    }

    @AnyThread
    fun hasResourceId(): Boolean {
        return sourceType == SOURCE_TYPE.RESOURCE
    }

    fun isSupportedVideoContainer(): Boolean {
        return !size.isEmpty()
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other == null || javaClass != other.javaClass) return false

        val that = other as VideoSource

        // Equality and hashCode use only resourceId and uri; headers and sourceType do not take
        // part.
        return resourceId == that.resourceId && if (uri != null) uri == that.uri else that.uri == null
    }

    override fun hashCode(): Int {
        var result = resourceId
        result = 31 * result + if (uri != null) uri!!.hashCode() else 0
        return result
    }

    /**
     * Get the decoder for the Video.
     *
     * @return the decoder of the Video source
     */
    @WorkerThread
    @Throws(IOException::class)
    fun getDecoder(surface: Surface?, excludedCodecs: List<String>? = null): MediaCodec {
        val decoder = if (Build.VERSION.SDK_INT >= 21) {
            val codecName = findCodec(mimeType, width, height, excludedCodecs)
            if (codecName != null) {
                Log.i("VESDK", "Used codec is $codecName")
                MediaCodec.createByCodecName(codecName)
            } else {
                MediaCodec.createDecoderByType(mimeType)
            }

        } else {
            MediaCodec.createDecoderByType(mimeType)
        }
        decoder.configure(videoFormat, surface, null, 0)
        return decoder
    }

    override val format: MediaFormat
        get() = videoFormat


    /**
     * Find the best matching codec for the given size and min frame rate.
     */
    private fun findCodec(mimeType: String, width: Int, height: Int, excludedList: List<String>?): String? {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            throw RuntimeException("API 21 method called in lower API level")
        }
        var codec: String? = null
        val count = MediaCodecListCompat.codecCount
        for (i in 0 until count) {
            val info = MediaCodecListCompat.get(i)
            if (info.isEncoder() || excludedList?.contains(info.getName()) == true) {
                continue
            }
            for (type in info.getSupportedTypes()) {
                if (type.equals(mimeType, ignoreCase = true)) {
                    val caps = info.getCapabilitiesForType(mimeType)
                    val vc = caps.getVideoCapabilities()
                    // A codec that supports the size at the frame rate in either orientation wins
                    // at once, so rotated videos also match.
                    if (vc.areSizeAndRateSupported(width, height, frameRate.toDouble()) || vc.areSizeAndRateSupported(height, width, frameRate.toDouble())) {
                        return info.getName()
                    } else if (codec == null
                            || (vc.getSupportedWidths().contains(width) && vc.getSupportedHeights().contains(height)
                                    || vc.getSupportedWidths().contains(height) && vc.getSupportedHeights().contains(width))) {
                        // Otherwise keep the first matching codec, or a later one whose supported
                        // width and height ranges contain the size in either orientation, as a
                        // fallback.
                        codec = info.getName()
                    }
                }
            }
        }
        // Null means no decoder claims this mime type, and getDecoder then falls back to
        // createDecoderByType.
        return codec
    }

    /**
     * Find the first track with a MediaFormat that starts with "video/"
     */
    @TargetApi(18)
    internal fun findFirstVideoTrack(extractor: MediaExtractor): Int {
        return (0 until extractor.trackCount).firstOrNull {
            extractor.getTrackFormat(it).getString(MediaFormat.KEY_MIME)?.startsWith("video/") ?: false
        } ?: throw RuntimeException("No video track found")
    }

    /**
     * Returns a thumbnail of the video.
     *
     * @param requestedTimeUs The requested time of the thumbnail
     * @param maxHeight The max requested height
     * @return the scaled thumbnail or null if it could not be created
     */
    fun getThumbnail(requestedTimeUs: Long = durationInMicroseconds / 2, maxHeight: Int = 512): Bitmap? {
        return try {
            if (Build.VERSION.SDK_INT >= 27) {
                metadataRetriever.getScaledFrameAtTime(requestedTimeUs, MediaMetadataRetriever.OPTION_CLOSEST_SYNC, maxHeight, maxHeight)
            } else {
                // Before API 27 the frame is fetched at full size and scaled so its height equals
                // maxHeight, keeping the aspect ratio; e.g. 1080 high with maxHeight 512 gives
                // scale 0.474.
                val full: Bitmap = metadataRetriever.getFrameAtTime(requestedTimeUs, MediaMetadataRetriever.OPTION_CLOSEST_SYNC)!!
                val scale = maxHeight / full.getHeight().toFloat()
                val scaled: Bitmap = Bitmap.createScaledBitmap(full, (full.getWidth() * scale).roundToInt(), (full.getHeight() * scale).roundToInt(), true)
                // The full frame is recycled once the scaled copy exists, so only the scaled
                // bitmap is returned.
                full.recycle()
                scaled
            }
        } catch (e: Exception) {
            // Any failure, including a missing frame, gives null instead of throwing.
            null
        }

    }

    override fun createSampleBuffer(): ByteBuffer = ByteBuffer.allocate(bufferSize)

    override fun pullNextSampleData(buffer: ByteBuffer, info: MediaCodec.BufferInfo) {
        buffer.clear()
        val size = extractor.readSampleData(buffer, 0)
        // A negative size means the extractor has no more samples; the end-of-stream flag is added
        // and the reported size is clamped to 0.
        if (size < 0) {
            info.flags = info.flags or MediaCodec.BUFFER_FLAG_END_OF_STREAM
        }

        info.set(0, MathUtils2.atLeast(size, 0), extractor.sampleTime, extractor.sampleFlags)
        extractor.advance()
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Destroys this instance and all its internal media-classes.
     */
    fun release() {
        // Both references are destroyed and release their native objects; a later access rebuilds
        // them through the SingletonReference factories.
        _extractorReference.destroy { it.release() }
        _metadataRetrieverReference.destroy { it.release() }

        val currentDecoder = currentDecoder
        if (currentDecoder != null) {
            try {
                if (isStoppedAtomic.compareAndSet(false, true)) {
                    currentDecoder.stop()
                }
                currentDecoder.release()
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }
        this.currentDecoder = null
        surface = null
    }

    /**
     * Create and init a [MediaCodec] decoder from given [surface].
     *
     * @param surface the output surface of the decoder
     * @return [MediaCodec] the init decoder
     * @throws IOException
     */
    @Throws(IOException::class)
    fun initDecoder(surface: Surface?): MediaCodec {
        val currentDecoder = currentDecoder
        if (currentDecoder != null) {
            try {
                if (isStoppedAtomic.compareAndSet(false, true)) {
                    currentDecoder.stop()
                }
                currentDecoder.release()
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }
        // The video track must be selected before reading samples, otherwise the extractor returns
        // no data for it.
        extractor.selectTrack(videoTrackIndex)
        val decoder = getDecoder(surface, excludedCodecs)

        decoder.start()
        // The stopped flag is cleared only after start() succeeds, so pause, play and release see
        // the real state.
        isStoppedAtomic.set(false)
        decoderInputBuffers = InputBufferCompat(decoder)
        decoderOutputBuffers = null
        this.currentDecoder = decoder

        inputAvailable = true
        outputAvailable = true

        return decoder
    }

    /**
     * Excludes the codec of the current decoder from further use and drops the decoder.
     */
    fun swapBrokenDecoder() {
        if (Build.VERSION.SDK_INT >= 18) {
            currentDecoder?.apply {
                this.getName()?.let {
                    excludedCodecs.add(it)
                }
            }
        }
        currentDecoder?.let {
            try {
                if (isStoppedAtomic.compareAndSet(false, true)) {
                    it.stop()
                }
                it.release()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        // Setting currentDecoder to null goes through the surface-independent field; the next pull
        // creates a new decoder that skips the excluded codec name.
        currentDecoder = null
    }

    /**
     * Resume decoder after a pause.
     */
    fun play() {
        currentDecoder?.apply {
            if (isStoppedAtomic.compareAndSet(true, false)) {
                configure(videoFormat, surface, null, 0)
                start()

                decoderInputBuffers = InputBufferCompat(this)
                decoderOutputBuffers = null

                inputAvailable = true
                outputAvailable = true
            }
            return@play
        }
    }

    /**
     * May call [MediaCodec.stop] to pause the decoder.
     */
    fun pause() {
        currentDecoder?.apply {
            if (isStoppedAtomic.compareAndSet(false, true)) {
                stop()
            }
            return@pause
        }
    }

    /**
     * Check if the decoder is running and ready to receive data.
     *
     * @return `true` if the decoder is ready and running
     */
    fun isDecoderRunning(): Boolean {
        // Also true with no decoder, so the pull methods may create one; false only when a decoder
        // exists and is paused.
        return !isStoppedAtomic.get() || currentDecoder == null
    }

    /**
     * Gets the current decoder or creates a new one, feeds it with input
     * and drains its output until a frame is rendered.
     *
     * @param startTimeInUs the earliest time in micro seconds of a frame
     * @param maxTimeInUs the latest time in micro seconds of a frame
     * @return `true` if a frame was delivered and more output is available,
     * or if the decoder is not running
     *
     * @throws RuntimeException if [surface] not set
     * @throws IOException      if init decoder fails
     */
    @Throws(IOException::class)
    inline fun pullNextFrame(startTimeInUs: Long = -1, maxTimeInUs: Long = -1, onFrameReached: (bufferInfo: MediaCodec.BufferInfo) -> Unit): Boolean {
        if (isDecoderRunning()) {
            val decoder = currentDecoder ?: initDecoder(surface
                    ?: throw RuntimeException("you need to setSurface first"))

            var release = false
            while (!release && (inputAvailable || outputAvailable)) {
                // queueInput returns 0 only at end of stream or without an input buffer; 2 (no
                // free buffer yet) keeps input available.
                if (inputAvailable) {
                    inputAvailable = queueInput(decoder) != 0
                }
                if (!outputAvailable) {
                    break
                }
                // Frames past the requested limit or the known duration count as outside the time
                // range.
                val maxTime = MathUtils2.selectLimit(maxTimeInUs, durationInMicroseconds)
                outputAvailable = drainOutput(startTimeInUs, maxTime, decoder) {
                    onFrameReached(it)
                    release = true
                }
                // Returns after a delivered frame or at end of output; the loop otherwise keeps
                // feeding input and draining.
                if (release || !outputAvailable) return outputAvailable
            }
            return false
        }

        return true
    }

    @Throws(IOException::class)
    override fun pullNextRawData(onFrameReached: (bufferInfo: MediaCodec.BufferInfo, buffer: ByteArray) -> Unit): Boolean {
        if (!isDecoderRunning()) return true
        val decoder = currentDecoder ?: initDecoder(null)

        if (inputAvailable) {
            inputAvailable = queueInput(decoder) != 0
        }
        if (outputAvailable) {
            outputAvailable = drainOutputRaw(decoder, onFrameReached)
            return outputAvailable
        }
        return false
    }

    /**
     * Sets the media pointer of the [MediaExtractor] to a given [timestampInUS]
     *
     * @param timestampInUS  the time point in Microseconds
     * @param seekDirection  SEEK_TO_PREVIOUS_SYNC=0
     * SEEK_TO_NEXT_SYNC=1
     * SEEK_TO_CLOSEST_SYNC=2
     */
    fun seekTo(timestampInUS: Long, seekDirection: Int = MediaExtractor.SEEK_TO_PREVIOUS_SYNC) {
        extractor.seekTo(timestampInUS, seekDirection)
        currentDecoder?.apply {
            // Flushing drops decoded and queued data from before the seek, so output resumes at
            // the new extractor position.
            flush()
        }
        inputAvailable = true
        outputAvailable = true
    }

    /**
     * Get the sample time of the current data that the MediaExtractor currently is pointing on.
     * Only valid if the MediaExtractor data access has called for example [VideoSource.pullNextSampleData]
     * or if the current extractor data row is valid for the given VideoSource.
     *
     * @return absolute timestamp of the current point in the media data
     */
    fun getSampleTimeInMicroseconds() = extractor.sampleTime

    /**
     * Select the track index to read data form extractor
     */
    fun selectVideoTrack() {
        extractor.selectTrack(videoTrackIndex)
    }

    private inline fun drainOutputRaw(decoder: MediaCodec, h: (bufferInfo: MediaCodec.BufferInfo, buffer: ByteArray) -> Unit): Boolean {
        val decoderStatus = decoder.dequeueOutputBuffer(bufferInfo, DECODER_OUTPUT_TIMEOUT)
        if (decoderStatus >= 0) {
            // The output buffer wrapper is created lazily on the first decoded buffer and
            // refreshed when the decoder reports changed buffers.
            val output = decoderOutputBuffers ?: OutputBufferCompat(decoder).also { decoderOutputBuffers = it }
            val bytes = ByteArray(bufferInfo.size)
            output.get(decoderStatus)?.apply {
                this.get(bytes)
                clear()
            }
            decoder.releaseOutputBuffer(decoderStatus, false)
            // The buffer is copied into bytes and released before the callback, so the callback
            // may keep the array.
            h(bufferInfo, bytes)
            return bufferInfo.flags and MediaCodec.BUFFER_FLAG_END_OF_STREAM == 0
        } else if (decoderStatus == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
            decoderOutputBuffers?.refresh()
        }
        return true
    }

    /**
     * Read input from extractor and pass the data on to the decoder.
     *
     * @return 1 if a sample was queued, 0 if the stream ended or no input buffer exists,
     * 2 if the decoder had no free input buffer
     */
    fun queueInput(decoder: MediaCodec): Int {
        val decoderStatus = decoder.dequeueInputBuffer(DECODER_INPUT_TIMEOUT)
        if (decoderStatus >= 0) {
            val input: ByteBuffer = decoderInputBuffers?.get(decoderStatus) ?: return 0
            val chunkSize = extractor.readSampleData(input, 0)

            if (chunkSize < 0) {
                // End of stream.
                decoder.queueInputBuffer(decoderStatus, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM)
                return 0
            } else {
                decoder.queueInputBuffer(decoderStatus, 0, chunkSize, extractor.sampleTime, 0)
                extractor.advance()
            }
            return 1

        }
        return 2
    }

    /**
     * @param decoder The input decoder
     * @param onFrameReached Called for each rendered frame inside the time range
     * @return true if the buffer has not reached end of stream or the end of the time range
     */
    inline fun drainOutput(startTimeInUs: Long, maxTimeInUs: Long, decoder: MediaCodec, onFrameReached: (bufferInfo: MediaCodec.BufferInfo) -> Unit): Boolean {
        val decoderStatus = decoder.dequeueOutputBuffer(bufferInfo, DECODER_OUTPUT_TIMEOUT)
        if (decoderStatus >= 0) {
            lastFramePresentationTimeInMicroseconds = bufferInfo.presentationTimeUs
            val isAfterStart = startTimeInUs < 0 || bufferInfo.presentationTimeUs >= startTimeInUs
            val isBeforeEnd = maxTimeInUs <= 0 || bufferInfo.presentationTimeUs <= maxTimeInUs
            // Empty buffers and frames outside the time range are released without rendering to
            // the surface.
            val render = bufferInfo.size != 0 && isAfterStart && isBeforeEnd
            val partialFrame = Build.VERSION.SDK_INT >= 26 &&
                    0 != bufferInfo.flags and MediaCodec.BUFFER_FLAG_PARTIAL_FRAME

            decoder.releaseOutputBuffer(decoderStatus, render)
            // Partial frames are rendered but not reported, so the callback fires once per
            // complete frame.
            if (render && !partialFrame) {
                onFrameReached(bufferInfo)
            }
            val isEOF = bufferInfo.flags and MediaCodec.BUFFER_FLAG_END_OF_STREAM != 0
            // Reaching a frame after maxTimeInUs ends output even before end of stream.
            return !isEOF && isBeforeEnd
        }
        // Negative statuses such as try-again or format changed are not end of stream, so output
        // stays available.
        return true
    }

    companion object {

        const val DECODER_INPUT_TIMEOUT = 1000L

        const val DECODER_OUTPUT_TIMEOUT = 1000L

        const val KEY_ROTATION = "rotation-degrees"

        /**
         * Approx bits per pixel per frame if no bitrate exists
         */
        var FALLBACK_BBP = 0.08

        val externalSchemes = arrayOf("http", "https", "ftp")

        /**
         * Creates an instance for the given [File]
         *
         * @return the new instance to be released with [VideoSource.release]
         */
        @JvmStatic
        @AnyThread
        fun create(file: File) = VideoSource(Uri.fromFile(file))

        /**
         * Creates an instance for the given raw resource.
         *
         * @param resourceId Resource id from R
         * @return the new instance to be released with [VideoSource.release]
         */
        @JvmStatic
        @AnyThread
        fun create(@RawRes resourceId: Int) = VideoSource(resourceId)

        /**
         * Creates an instance for the given [Uri]
         *
         * @return the new instance to be released with [VideoSource.release]
         */
        @JvmStatic
        @AnyThread
        @JvmOverloads
        fun create(uri: Uri, headers: Map<String, String>? = null) = VideoSource(uri, headers)

        internal val resources: Resources
            get() = AppContextHolder.getAppResource()

        @JvmField
        val CREATOR: Parcelable.Creator<VideoSource> = object : Parcelable.Creator<VideoSource> {
            override fun createFromParcel(source: Parcel): VideoSource {
                return VideoSource(source)
            }

            override fun newArray(size: Int): Array<VideoSource?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * Field order here is the read order in the Parcel constructor: type ordinal, resourceId, uri,
     * header count, then key/value pairs.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(sourceType.ordinal)
        parcel.writeInt(resourceId)
        parcel.writeParcelable(uri, flags)
        parcel.writeInt(headers.size)
        for ((key, value) in headers) {
            parcel.writeString(key)
            parcel.writeString(value)
        }
    }


}
