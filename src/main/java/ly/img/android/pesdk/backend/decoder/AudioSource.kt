/*
 * Wraps one audio origin (a raw resource id, or an asset or other Uri with optional request
 * headers) and decodes its first audio track with a MediaCodec, optionally writing the decoded PCM
 * into an AudioTrack. Format values such as sample rate, channels, bit rate, buffer size and MIME
 * type are read from the extractor's track format on first access and cached in fields that use -1
 * or an empty string for "not read yet". Callers drive decoding by calling pullNextRawData or
 * fillAudioTrackBuffer repeatedly, and each call queues at most one input sample and drains at
 * most one output buffer. pause, play, seekTo and release share the stopped flag, the current
 * decoder and the playback head offset, and play only reconfigures and restarts the decoder after
 * pause or release has set that flag.
 */
package ly.img.android.pesdk.backend.decoder

import android.annotation.TargetApi
import android.content.res.Resources
import android.media.AudioFormat
import android.media.AudioTrack
import android.media.MediaCodec
import android.media.MediaExtractor
import android.media.MediaFormat
import android.net.Uri
import android.os.Build.VERSION_CODES
import android.os.Parcel
import android.os.Parcelable
import android.util.Log
import android.view.Surface
import androidx.annotation.AnyThread
import androidx.annotation.RawRes
import androidx.annotation.WorkerThread
import com.renratro.android.obfuscated.AppContextHolder
import com.renratro.android.obfuscated.isAssetResource
import java.io.File
import java.nio.ByteBuffer
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicLong
import kotlin.math.roundToLong
import ly.img.android.pesdk.backend.decoder.media.InputBufferCompat
import ly.img.android.pesdk.backend.decoder.media.OutputBufferCompat
import ly.img.android.pesdk.utils.SingletonReference

@TargetApi(VERSION_CODES.JELLY_BEAN)
class AudioSource : Parcelable, MediaSource {
    @AnyThread
    private constructor(@RawRes resourceId: Int) {
        // A resource id of 0 means there is no source, so the type becomes NONE rather than
        // RESOURCE.
        sourceType = if (resourceId == 0) SOURCE_TYPE.NONE else SOURCE_TYPE.RESOURCE
        this.resourceId = resourceId
    }

    /**
     * Use [.create] or [.create]
     *
     * @param uri     can be Asset, Resource or remote URI.
     * @param headers optional headers for http request
     */
    @AnyThread
    private constructor(uri: Uri, headers: Map<String, String>? = null) {
        // Asset Uris are told apart from all other Uris here, and headers are copied into this
        // instance's own map so later changes to the caller's map don't affect it.
        sourceType = if (uri.isAssetResource) SOURCE_TYPE.ASSET else SOURCE_TYPE.URI
        this.uri = uri
        if (headers != null) {
            this.headers.putAll(headers)
        }
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them: type ordinal, resource id, uri,
     * header count, then key/value pairs; a null header string fails the non-null assertion.
     */
    constructor(parcel: Parcel) {
        sourceType = SOURCE_TYPE.values()[parcel.readInt()]
        resourceId = parcel.readInt()
        uri = parcel.readParcelable(Uri::class.java.classLoader)

        val headerCount = parcel.readInt()
        for (i in 0 until headerCount) {
            val key = parcel.readString()!!
            val value = parcel.readString()!!
            headers.put(key, value)
        }
    }

    /**
     * The extractor property delegates to this reference, and release destroys it with
     * AudioSourceReleaseClosure2.
     */
    private val extractorReference: SingletonReference<MediaExtractor> = SingletonReference(
        initializer = AudioSourceExtractorReferenceClosure(this)
    )

    val extractor: MediaExtractor by extractorReference

    /**
     * -1 marks the value as not yet read; the first read takes it from audioFormat, or uses the
     * fixed fallback when the format has no sample rate key.
     */
    var sampleRate: Int = -1
        get() {
            if (field == -1) {
                field = if (audioFormat.containsKey(MediaFormat.KEY_SAMPLE_RATE)) {
                    audioFormat.getInteger(MediaFormat.KEY_SAMPLE_RATE)
                } else {
                    441000
                }
            }
            return field
        }

    /**
     * Prefers the channel mask from the format; otherwise it maps channelCount to a layout, e.g. 2
     * gives CHANNEL_OUT_STEREO, while 0 or more than 8 gives CHANNEL_OUT_DEFAULT. Since
     * channelCount falls back to 1, a format with neither key yields mono.
     */
    var channelMode: Int = -1
        get() {
            if (field == -1) {
                field = if (audioFormat.containsKey(
                        MediaFormat.KEY_CHANNEL_MASK
                    )
                ) {
                    audioFormat.getInteger(MediaFormat.KEY_CHANNEL_MASK)
                } else {
                    when (channelCount) {
                        1 -> AudioFormat.CHANNEL_OUT_MONO
                        2 -> AudioFormat.CHANNEL_OUT_STEREO

                        3 -> AudioFormat.CHANNEL_OUT_QUAD
                        4 -> AudioFormat.CHANNEL_OUT_QUAD

                        5 -> AudioFormat.CHANNEL_OUT_FRONT_LEFT or AudioFormat.CHANNEL_OUT_FRONT_CENTER or AudioFormat.CHANNEL_OUT_FRONT_RIGHT or AudioFormat.CHANNEL_OUT_BACK_CENTER
                        6 -> AudioFormat.CHANNEL_OUT_FRONT_LEFT or AudioFormat.CHANNEL_OUT_FRONT_CENTER or AudioFormat.CHANNEL_OUT_FRONT_RIGHT or AudioFormat.CHANNEL_OUT_BACK_LEFT or AudioFormat.CHANNEL_OUT_BACK_RIGHT or AudioFormat.CHANNEL_OUT_LOW_FREQUENCY
                        7 -> CHANNEL_OUT_5POINT1_SIDE
                        8 -> CHANNEL_OUT_7POINT1_SURROUND
                        else -> AudioFormat.CHANNEL_OUT_DEFAULT
                    }
                }
            }
            return field
        }

    var channelCount: Int = -1
        get() {
            if (field == -1) {
                field = if (audioFormat.containsKey(MediaFormat.KEY_CHANNEL_COUNT)) {
                    audioFormat.getInteger(MediaFormat.KEY_CHANNEL_COUNT)
                } else 1
            }
            return field
        }

    /**
     * Tries KEY_BIT_RATE, then the "max-bitrate" key, and finally falls back to 128000.
     */
    @get:WorkerThread
    var bitRate: Int = -1
        get() {
            if (field == -1) {
                field = when {
                    audioFormat.containsKey(MediaFormat.KEY_BIT_RATE) -> audioFormat.getInteger(
                        MediaFormat.KEY_BIT_RATE
                    )
                    audioFormat.containsKey("max-bitrate") -> audioFormat.getInteger(
                        "max-bitrate"
                    )
                    else -> 128000
                }
            }
            return field
        }

    /**
     * The first read uses KEY_MAX_INPUT_SIZE, or 32768 if it is absent; createSampleBuffer
     * allocates buffers of this size.
     */
    var bufferSize: Int = -1
        get() {
            if (field == -1) {
                field = if (audioFormat.containsKey(
                        MediaFormat.KEY_MAX_INPUT_SIZE
                    )
                ) {
                    audioFormat.getInteger(MediaFormat.KEY_MAX_INPUT_SIZE)
                } else {
                    32768
                }
            }
            return field
        }

    /**
     * -1 means the tracks were not searched yet; a search without audio stores -2, so later reads
     * don't rescan, and hasAudio treats any negative value as "no audio".
     */
    internal var audioTrackIndex: Int = -1
        get() {
            if (field == -1) {
                field = findFirstAudioTrack(extractor)
            }
            return field
        }
        internal set

    /**
     * @return index of the first track with an audio mime type, or -2 if there is none
     */
    @TargetApi(VERSION_CODES.JELLY_BEAN_MR2)
    internal fun findFirstAudioTrack(extractor: MediaExtractor): Int =
        (0 until extractor.trackCount).firstOrNull {
            // Tracks whose format lacks a MIME string count as non-audio.
            extractor.getTrackFormat(it).getString(MediaFormat.KEY_MIME)?.startsWith("audio/") ?: false
        } ?: -2

    fun selectAudioTrack() = extractor.selectTrack(audioTrackIndex)

    /**
     * Starts as an empty MediaFormat and is replaced with the selected track's format the first
     * time a read finds no MIME key, so every derived property above depends on the extractor.
     */
    @get:WorkerThread
    var audioFormat: MediaFormat = MediaFormat()
        get() {
            if (!field.containsKey(MediaFormat.KEY_MIME)) {
                field = extractor.getTrackFormat(audioTrackIndex)
            }
            return field
        }


    /**
     * Falls back to "UNKNOWN" when the track format has no MIME string; getDecoder creates the
     * codec from this value.
     */
    private var mimeType: String = ""
        get() {
            if (field.isEmpty()) {
                field = audioFormat.getString(MediaFormat.KEY_MIME) ?: "UNKNOWN"
            }
            return field
        }

    //// Audio play code ////

    private val audioTrackReference: SingletonReference<AudioTrack> = SingletonReference(
        AudioSourceAudioTrackReferenceClosure,
        AudioSourceAudioTrackReferenceClosure2(this)
    )
    private val audioTrack: AudioTrack
        get() = audioTrackReference.value

    /**
     * Changing the flag while the track plays stops and flushes it, and resets the head offset to
     * -1 so the next decoded buffer's timestamp becomes the new base. Reading audioTrack here goes
     * through audioTrackReference.value.
     */
    var playAsOutput: Boolean = false
        set(value) {
            if (audioTrack.playState == AudioTrack.PLAYSTATE_PLAYING) {
                audioTrack.stop()
                audioTrack.flush()

                playbackHeadOffsetInUs.set(-1)
            }
            field = value
        }

    /**
     * System time in nanoseconds at which the audio track started playing.
     */
    @Volatile
    var playStartTimeInNanoseconds: Long = 0


    /**
     * These wrappers are replaced each time the decoder is started in initDecoder or restarted in
     * play.
     */
    internal var decoderInputBuffers: InputBufferCompat? = null
    internal var decoderOutputBuffers: OutputBufferCompat? = null

    /**
     * Returns true without doing any work while stopped, and creates the decoder on the first
     * call. It returns false once the end of stream has been drained, or when drainOutput got an
     * index but no buffer for it.
     */
    override fun pullNextRawData(onFrameReached: (MediaCodec.BufferInfo, ByteArray) -> Unit): Boolean {
        if (!isDecoderRunning) {
            return true
        }

        val decoder = currentDecoder ?: initDecoder()

        // Output keeps being drained after queueInput returns false, until the decoder reports
        // end of stream; then the call returns false.
        if (inputAvailable) {
            inputAvailable = queueInput(decoder)
        }
        if (outputAvailable) {
            outputAvailable = drainOutput(decoder, onFrameReached)
            return outputAvailable
        }

        return false
    }

    override fun createSampleBuffer(): ByteBuffer = ByteBuffer.allocate(bufferSize)

    override val format: MediaFormat get() = audioFormat

    /**
     * Reads a compressed sample straight from the extractor without the decoder. It advances the
     * same extractor that queueInput reads, so the two paths share one read position. A negative
     * size, e.g. -1 at the end, becomes size 0 with the end-of-stream flag added.
     */
    override fun pullNextSampleData(buffer: ByteBuffer, info: MediaCodec.BufferInfo) {
        val sampleSize = extractor.readSampleData(buffer, 0)

        info.size = sampleSize.coerceAtLeast(0)
        info.flags = extractor.sampleFlags

        if (sampleSize < 0) {
            info.flags = info.flags or MediaCodec.BUFFER_FLAG_END_OF_STREAM
        }

        info.presentationTimeUs = extractor.sampleTime

        info.offset = 0

        extractor.advance()
    }

    /**
     * Set by fillAudioTrackBuffer through compareAndSet, so a new sync thread starts only while
     * the flag is false.
     */
    internal val isWhileSynchronizing = AtomicBoolean(false)
    private var currentDecoder: MediaCodec? = null

    /**
     * Elapsed nanoseconds since playback started; 0 when the audio isn't played as output.
     */
    val playTimeInNanoseconds: Long
        get() = if (playAsOutput) System.nanoTime() - playStartTimeInNanoseconds else 0L


    /**
     * Fill the audio track with the next decoded data and resynchronize if the play position drifted
     */
    fun fillAudioTrackBuffer() {
        // headPos is in microseconds, so it is multiplied by 1000 to compare with nanoseconds; the
        // limit 30000000 ns is 30 ms. Example: head 1,000,000 µs becomes 1,000,000,000 ns, play
        // time 1,050,000,000 ns, a difference of 50 ms, so a sync thread starts if none is already
        // running.
        val playTimeInNanoseconds = playTimeInNanoseconds

        val headPos = headPos
        if (Math.abs(headPos * 1000 - playTimeInNanoseconds) > 30000000 &&
            isWhileSynchronizing.compareAndSet(
                false,
                true
            )
        ) {
            Thread(syncNanoTime).start()
        }
        // When playAsOutput is set, drainOutput writes the decoded data to the audio track itself,
        // before this callback runs.
        pullNextRawData(AudioSourceFillAudioTrackBufferClosure2)
    }

    internal var bufferInfo = MediaCodec.BufferInfo()
    private var inputAvailable: Boolean = true
    private var outputAvailable: Boolean = true

    /**
     * Returns true while more input can follow, either after queuing a sample or when no input
     * buffer was free within the timeout. It returns false after queuing end of stream, or when
     * the wrapper has no buffer for the index, which makes pullNextRawData stop feeding input.
     */
    private fun queueInput(decoder: MediaCodec): Boolean {
        val inputBuffIndex = decoder.dequeueInputBuffer(DECODER_TIMEOUT)
        if (inputBuffIndex >= 0) {
            decoderInputBuffers?.get(inputBuffIndex)?.let { buffer ->
                val sampleSize = extractor.readSampleData(buffer, 0)
                if (sampleSize >= 0) {
                    decoder.queueInputBuffer(
                        inputBuffIndex,
                        0,
                        sampleSize,
                        extractor.sampleTime,
                        0
                    )
                    extractor.advance()
                    return true
                } else {
                    // End of stream is signalled with an empty buffer at time 0.
                    decoder.queueInputBuffer(inputBuffIndex, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM)
                }
            }
            return false
        }
        return true
    }

    /**
     * Returns true to keep draining, which also covers the timeout and format or buffer change
     * notices. It returns false on a buffer flagged end of stream or when no buffer exists for the
     * returned index.
     */
    private fun drainOutput(decoder: MediaCodec, callback: (MediaCodec.BufferInfo, ByteArray) -> Unit): Boolean {
        when (val res = decoder.dequeueOutputBuffer(bufferInfo, DECODER_TIMEOUT)) {
            MediaCodec.INFO_TRY_AGAIN_LATER -> {
                Log.d("AUDIO DECODER", "dequeueOutputBuffer timed out!")
            }
            MediaCodec.INFO_OUTPUT_FORMAT_CHANGED -> {
                if (playAsOutput) {
                    // Matches the track's playback rate to the decoder's actual output sample
                    // rate.
                    audioTrack.setPlaybackRate(decoder.outputFormat.getInteger(MediaFormat.KEY_SAMPLE_RATE))
                }
            }
            MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED -> {
                Log.d("AUDIO DECODER", "INFO_OUTPUT_BUFFERS_CHANGED")
                decoderOutputBuffers?.refresh()
            }
            else -> if (res >= 0) {
                decoderOutputBuffers?.get(res)?.let { buffer ->
                    val byteArray = ByteArray(bufferInfo.size)

                    // Copies bufferInfo.size bytes from the buffer's current position, and clear
                    // resets position and limit before the codec reuses the buffer.
                    buffer.get(byteArray)
                    buffer.clear()

                    if (playAsOutput) {
                        val playStart = audioTrack.playState != AudioTrack.PLAYSTATE_PLAYING
                        if (playStart) {
                            audioTrack.play()
                        }

                        // Only the first buffer after a reset to -1 sets the offset, to its
                        // presentation time; later buffers leave it unchanged.
                        playbackHeadOffsetInUs.compareAndSet(-1, bufferInfo.presentationTimeUs)

                        audioTrack.write(byteArray, bufferInfo.offset, bufferInfo.size)

                        // The start time is taken after the first write, so playTimeInNanoseconds
                        // counts from when data actually reached the track.
                        if (playStart) {
                            playStartTimeInNanoseconds = System.nanoTime()
                        }

                    }
                    // The codec buffer goes back before the callback runs, which is why the
                    // callback gets the copied byte array rather than codec memory.
                    decoder.releaseOutputBuffer(res, false)

                    callback(bufferInfo, byteArray)

                    if (bufferInfo.flags and MediaCodec.BUFFER_FLAG_END_OF_STREAM != 0) {
                        return false
                    }
                    return true
                }
                return false
            }
        }
        return true
    }

    val isDecoderRunning: Boolean
        get() = !isStoppedAtomic.get()

    private val isStoppedAtomic = AtomicBoolean(false)

    /**
     * Stops and releases any earlier decoder, ignoring failures, then selects the audio track,
     * starts a new codec, wraps its buffers and re-enables both input and output.
     */
    private fun initDecoder(): MediaCodec {
        currentDecoder?.let {
            try {
                if (isDecoderRunning) {
                    it.stop()
                }
                it.release()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        selectAudioTrack()

        return getDecoder().also { decoder ->
            decoder.start()

            decoderInputBuffers = InputBufferCompat(decoder)
            decoderOutputBuffers = OutputBufferCompat(decoder)

            currentDecoder = decoder

            inputAvailable = true
            outputAvailable = true
        }
    }

    @WorkerThread
    fun getDecoder(): MediaCodec {
        // Configured with no surface, no crypto and flags 0, which makes it a decoder.
        return MediaCodec.createDecoderByType(mimeType).apply {
            configure(audioFormat, null as Surface?, null, 0)
        }
    }

    /**
     * Release the audio track, the extractor and the decoder
     */
    fun release() {
        // Releases the audio track, then the extractor, then the decoder. The decoder is stopped
        // only if it isn't already stopped, and the stopped flag stays set, so later
        // pullNextRawData calls return true without work.
        val audioTrack = audioTrackReference.destroy()
        try {
            audioTrack?.stop()
            audioTrack?.release()
        } catch (e: Exception) {
            e.printStackTrace()
        }

        extractorReference.destroy(AudioSourceReleaseClosure2)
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

        currentDecoder = null
    }

    /**
     * Get the current play position of the audio track
     *
     * @return current position as micro seconds
     */
    internal val headPos: Long
        get() {
            // With output playing, position = offset + 1,000,000 × head frames / sample rate; e.g.
            // offset 2,000,000 µs, 44100 frames at 44100 Hz gives 3,000,000 µs. Otherwise it uses
            // the extractor's sample time, or -1 if no extractor exists or a read fails.
            var pos: Long = -1
            try {
                if (audioTrackReference.exists() && playAsOutput && isDecoderRunning) {
                    try {
                        return playbackHeadOffsetInUs.get().coerceAtLeast(0) +
                            (1000000.0 * audioTrack.playbackHeadPosition.toDouble() / audioTrack.sampleRate.toDouble()).roundToLong()
                    } catch (e: Exception) {
                        // fall back to the extractor position
                    }

                }

                extractorReference.ifExists?.let {
                    pos = it.sampleTime
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }

            return pos
        }

    /**
     * pause Audio playing
     */
    fun pause() {
        // The compareAndSet makes repeated pauses do nothing. MediaCodec.stop returns the codec to
        // its uninitialized state, which is why play must configure it again.
        if (isStoppedAtomic.compareAndSet(false, true)) {
            audioTrackReference.ifExists?.apply {
                pause()
                flush()

                playbackHeadOffsetInUs.set(-1)
            }

            currentDecoder?.stop()
        }
    }

    fun play() {
        // Only acts after pause or release has stopped the decoder; it configures and starts the
        // same codec again and gets fresh buffer wrappers.
        if (isStoppedAtomic.compareAndSet(true, false)) {
            audioTrackReference.ifExists?.let {
                it.play()
            }

            currentDecoder?.let { decoder ->
                decoder.configure(audioFormat, null as Surface?, null, 0)
                decoder.start()

                decoderInputBuffers = InputBufferCompat(decoder)
                decoderOutputBuffers = OutputBufferCompat(decoder)

                inputAvailable = true
                outputAvailable = true
            }
        }
    }


    private val syncNanoTime: Runnable = AudioSourceSyncNanoTimeClosure(this)
    /**
     * The default mode lands on the sync sample at or before timeUs. The track is stopped, flushed
     * and reloaded, the head offset is reset so the next buffer sets a new base, and playback
     * resumes only if it was playing before.
     */
    fun seekTo(timeUs: Long, mode: Int = MediaExtractor.SEEK_TO_PREVIOUS_SYNC) {
        extractor.seekTo(timeUs, mode)
        if (playAsOutput) {
            val playing = audioTrack.playState == AudioTrack.PLAYSTATE_PLAYING

            audioTrack.stop()
            audioTrack.flush()

            playbackHeadOffsetInUs.set(-1)

            audioTrack.reloadStaticData()
            if (playing) {
                audioTrack.play()
                playStartTimeInNanoseconds = System.nanoTime()
            }
        }

        // Flushing drops samples queued from before the seek; resetting both flags lets decoding
        // continue even if end of stream had been reached.
        currentDecoder?.flush()

        inputAvailable = true
        outputAvailable = true
    }


    override fun describeContents(): Int {
        return 0
    }

    /**
     * The write order must match the Parcel constructor's read order.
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

    fun hasAudio(): Boolean = audioTrackIndex >= 0

    /**
     * @return True if audio Source has a Raw resource id. Only true if
     * created with AudioSource(int resourceId)
     */
    @AnyThread
    fun hasResourceId(): Boolean = this.sourceType == SOURCE_TYPE.RESOURCE

    /**
     * Two sources are equal when their resource id and uri match; source type and headers are not
     * compared.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other == null || AudioSource::class.java != other.javaClass) return false

        val that = other as AudioSource?

        if (resourceId != that!!.resourceId) return false
        return if (uri != null) uri == that.uri else that.uri == null
    }

    /**
     * Uses the same two fields as equals, so equal sources hash alike.
     */
    override fun hashCode(): Int {
        var result = resourceId
        result = 31 * result + if (uri != null) uri!!.hashCode() else 0
        return result
    }

    enum class SOURCE_TYPE {
        RESOURCE, ASSET, URI, NONE
    }

    /**
     * @return the source type of this Audio Origin
     */
    internal lateinit var sourceType: SOURCE_TYPE

    /**
     * @return the resource id that used on this Audio Origin
     */
    @RawRes
    internal var resourceId: Int = 0

    /**
     * @return the uri that used on this Audio Origin
     */
    internal var uri: Uri? = null


    /**
     * Only for Uri type
     */
    internal var headers: MutableMap<String, String> = mutableMapOf()


    /**
     * -1 means no base timestamp yet; drainOutput sets it from the first buffer written to the
     * track.
     */
    private val playbackHeadOffsetInUs = AtomicLong(-1 /* playbackHead absolute in Microseconds */)

    companion object {
        // MediaCodec dequeue timeouts are in microseconds, so each dequeue waits at most 1 ms.
        internal const val DECODER_TIMEOUT: Long = 1000L /* microsecond */

        /**
         * Additional channel layouts
         */
        const val CHANNEL_OUT_SIDE_LEFT = 1 shl 11
        const val CHANNEL_OUT_SIDE_RIGHT = 1 shl 12
        // Used by channelMode for 7 channels.
        const val CHANNEL_OUT_5POINT1_SIDE = AudioFormat.CHANNEL_OUT_FRONT_LEFT or
                AudioFormat.CHANNEL_OUT_FRONT_CENTER or
                AudioFormat.CHANNEL_OUT_FRONT_RIGHT or
                CHANNEL_OUT_SIDE_LEFT or
                CHANNEL_OUT_SIDE_RIGHT or
                AudioFormat.CHANNEL_OUT_LOW_FREQUENCY
        // Used by channelMode for 8 channels.
        const val CHANNEL_OUT_7POINT1_SURROUND = AudioFormat.CHANNEL_OUT_FRONT_LEFT or
                AudioFormat.CHANNEL_OUT_FRONT_CENTER or
                AudioFormat.CHANNEL_OUT_FRONT_RIGHT or
                AudioFormat.CHANNEL_OUT_SIDE_LEFT or
                AudioFormat.CHANNEL_OUT_SIDE_RIGHT or
                AudioFormat.CHANNEL_OUT_BACK_LEFT or
                AudioFormat.CHANNEL_OUT_BACK_RIGHT or
                AudioFormat.CHANNEL_OUT_LOW_FREQUENCY

        internal val resources: Resources
            get() = AppContextHolder.getAppResource()

        /**
         * Use to create a data source form a video origin source
         */
        @JvmStatic
        @AnyThread
        fun create(videoSource: VideoSource): AudioSource =
                if (videoSource.hasResourceId())
                    // Uses the video source's resource id when it has one; otherwise its uri with
                    // no headers, and a null uri fails the assertion.
                    AudioSource(videoSource.resourceId)
                else
                    AudioSource(videoSource.uri!!)

        /**
         * Use to create a audio source from resource.
         * The resource Id should be an Raw resource. Recommendation: R.raw.your_file_name_without_extension.
         *
         * @param resID Raw resource id
         */
        @JvmStatic
        @AnyThread
        fun create(@RawRes resID: Int): AudioSource = AudioSource(resID)


        /**
         * Use to create a audio source from [File]
         *
         * @param file to load
         */
        @JvmStatic
        @AnyThread
        fun create(file: File): AudioSource = AudioSource(Uri.fromFile(file))

        /**
         * Use to create a audio source from Android Uri.
         *
         * @param uri     can be Asset, Resource or remote URI.
         * @param headers optional headers for http request
         */
        @JvmStatic
        @JvmOverloads
        @AnyThread
        fun create(uri: Uri, headers: Map<String, String>? = null): AudioSource = AudioSource(uri, headers)

        // Rebuilds instances through the Parcel constructor.
        @JvmField
        val CREATOR: Parcelable.Creator<AudioSource> = object : Parcelable.Creator<AudioSource> {
            override fun createFromParcel(source: Parcel): AudioSource = AudioSource(source)
            override fun newArray(size: Int): Array<AudioSource?> = arrayOfNulls(size)
        }

    }
}
