/*
 * Encodes frames from a MediaSource with a MediaCodec and writes the output to an EncoderMuxer, or
 * copies the source's compressed samples straight to the muxer. Building the object registers it
 * with the muxer. start2 starts the codec and a background thread running encodeLoop, which takes
 * encoded output, adds the track when the output format arrives and writes samples until end of
 * stream. Callers meanwhile push frames in with decodeNextFrame or drain, or pass samples through
 * with pullSampleData. stop ends the loop and releases the codec.
 */
package ly.img.android.pesdk.backend.encoder.video

import android.annotation.TargetApi
import android.media.MediaCodec
import android.os.Build
import android.util.Log

import androidx.annotation.RequiresApi

import com.renratro.android.obfuscated.EncoderMuxer

import java.nio.ByteBuffer

import ly.img.android.pesdk.backend.decoder.MediaSource
import ly.img.android.pesdk.backend.decoder.media.InputBufferCompat
import ly.img.android.pesdk.backend.decoder.media.OutputBufferCompat
import ly.img.android.pesdk.utils.SingletonReference
import ly.img.android.pesdk.utils.TerminableThread

/**
 * startTime and endTime are in nanoseconds. Without a decoder, pullSampleData returns -1 and
 * decodeNextFrame returns false.
 */
@RequiresApi(18)
internal class NativeCodecEncoder(
    private val muxer: EncoderMuxer,
    private var codec: MediaCodec,
    private var startTime: Long = 0L,
    private var endTime: Long = Long.MAX_VALUE,
    private val decoder: MediaSource? = null
) {
    companion object {
        @Suppress("DEPRECATION")
        val syncSampleFlag = if (Build.VERSION.SDK_INT >= 21) {
            MediaCodec.BUFFER_FLAG_KEY_FRAME
        } else MediaCodec.BUFFER_FLAG_SYNC_FRAME
    }

    /**
     * Reused by every pullSampleData call. While it is still null, the next call creates it and
     * skips ahead to a sync sample.
     */
    private var sampleBuffer: ByteBuffer? = null
    /**
     * Set after the final pass-through sample or an end-of-stream output buffer. It ends
     * encodeLoop, makes pullSampleData return -1 and decodeNextFrame return false, and stops
     * signalEndOfStream from signalling.
     */
    private var endOfStream = false
    private var stopRequested = false
    /**
     * Stays -1 until a track is added, either by addTrack or on an output format change.
     */
    private var trackIndex = -1
    /**
     * The same instance is filled by pullSampleData and by encodeLoop.
     */
    private var bufferInfo = MediaCodec.BufferInfo()
    private var outputBuffers = OutputBufferCompat(codec)
    /**
     * Input buffers are wrapped only on the first frame that decodeNextFrame queues.
     */
    private val inputBuffers = lazy { InputBufferCompat(codec) }
    /**
     * Holds nanoseconds with 999 added, so dividing by 1_000 gives back the microseconds. For
     * example, 1_234 µs is stored as 1_234_999 and read back as 1_234. The initial -1 reads back
     * as 0.
     */
    private var lastPresentationTime: Long = -1

    /**
     * start2 reads value to create and start the thread, and stop acts only if the thread exists.
     */
    private val encodingThread = SingletonReference {
        TerminableThread("Encoder " + System.nanoTime(), { backgroundTask ->
            encodeLoop(backgroundTask)
        })
    }

    init {
        // Registers with the muxer before any track or sample is added.
        muxer.addEncoder(this)
    }

    fun stopAndRelease() {
        with(codec) {
            stop()
            release()
        }
    }

    /**
     * Failures are only printed, so callers carry on.
     */
    fun signalEndOfStream() {
        if (!endOfStream) {
            try {
                codec.signalEndOfInputStream()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    fun start2() {
        codec.start()
        encodingThread.value.start()
    }

    fun addTrack() {
        if (trackIndex < 0) {
            // Adds a track with the decoder's format at most once.
            trackIndex = muxer.addTrack(this, decoder!!.format)
        }
    }

    fun stop() {
        if (encodingThread.exists()) {
            // With this set, encodeLoop stops running the next time the codec has no output ready.
            // The codec is released only after the thread is terminated.
            stopRequested = true
            encodingThread.destroy { backgroundTask ->
                // Terminate the encoding thread, then release the codec
                backgroundTask.terminate(false)
                stopAndRelease()
            }
        }
    }

    /**
     * Keeps queueing frames until decodeNextFrame says no more are needed.
     */
    fun drain(timeNs: Long, endStream: Boolean = false) {
        // endStream is not passed on; frames are decoded until none is needed anymore
        while (decodeNextFrame(timeNs)) {

        }
    }

    /**
     * Returns 0 while the muxer is not ready and -1 once the stream has ended. Otherwise it
     * returns the written sample's time in nanoseconds while samples before timeNs remain.
     */
    @TargetApi(18)
    fun pullSampleData(timeNs: Long): Long {
        decoder?.apply {
            if (!muxer.isReady()) {
                return 0L
            }
            if (endOfStream) {
                return -1L
            }
            var isNewBuffer = false
            if (sampleBuffer == null) {
                sampleBuffer = decoder.createSampleBuffer()
                isNewBuffer = true
            }
            val buffer = sampleBuffer!!

            val lastPts = lastPresentationTime / 1_000L
            // Skips samples older than the last encoded output unless they end the stream. On a
            // fresh buffer it also skips until a sync sample.
            do {
                decoder.pullNextSampleData(buffer, bufferInfo)
            } while (
                (bufferInfo.presentationTimeUs < lastPts && (bufferInfo.flags
                        and MediaCodec.BUFFER_FLAG_END_OF_STREAM) == 0) ||
                (isNewBuffer && (bufferInfo.flags and syncSampleFlag) == 0)
            )

            // For example, with timeNs 3_000_000_000, a sample at 3_000_000 µs gives 3_000_000_000
            // ns, which is not below timeNs. That sample is flagged as the end of stream and
            // written as the last one.
            val ptsNs = bufferInfo.presentationTimeUs * 1_000L
            val needsMoreData = (ptsNs < timeNs) && (bufferInfo.flags and MediaCodec
                .BUFFER_FLAG_END_OF_STREAM) == 0
            if (!needsMoreData) {
                bufferInfo.flags = bufferInfo.flags or MediaCodec.BUFFER_FLAG_END_OF_STREAM
                endOfStream = true
            }

            muxer.writeSampleData(trackIndex, buffer, bufferInfo)

            if (needsMoreData) {
                return ptsNs
            }
        }
        return -1L
    }

    /**
     * Returns true only while the source has frames and the queued frame is still before timeNs.
     */
    @TargetApi(18)
    fun decodeNextFrame(timeNs: Long, endStreamIfNotFound: Boolean = false): Boolean {
        if (endOfStream) return false
        var needsMoreData = false
        var pts = Long.MAX_VALUE
        decoder?.apply {
            // Get new Video Frame from Decoder
            val notEndOfStream = decoder.pullNextRawData { videoInfo, videoBuffer ->
                try {
                    // Waits up to 500 ms for a free input buffer. If none frees up in time,
                    // nothing is queued for this frame.
                    val inputBufferIndex = codec.dequeueInputBuffer(500 * 1000L)

                    if (inputBufferIndex >= 0) {
                        val inputBuffer = inputBuffers.value.get(inputBufferIndex)
                        if (inputBuffer != null) {
                            inputBuffer.clear()
                            inputBuffer.put(videoBuffer)

                            if (inputBuffer != null) {
                                // startTime is in nanoseconds and presentationTimeUs in
                                // microseconds. For example, 2_500_000 µs with a startTime of
                                // 2_000_000_000 ns gives 500_000 µs. Frames with a negative result
                                // are dropped; their input buffer goes back to the codec empty.
                                val ptsWithOffset = videoInfo.presentationTimeUs - startTime / 1_000L
                                // The time relative to startTime, in nanoseconds, compared with
                                // timeNs below. It stays Long.MAX_VALUE when no buffer was filled,
                                // which returns false.
                                pts = videoInfo.presentationTimeUs * 1_000L - startTime
                                if (ptsWithOffset >= 0) {
                                    // endTime is checked against the absolute time, not the
                                    // shifted one.
                                    if (videoInfo.presentationTimeUs * 1_000L >= endTime) {
                                        videoInfo.flags =
                                            videoInfo.flags or MediaCodec.BUFFER_FLAG_END_OF_STREAM
                                    }
                                    codec.queueInputBuffer(
                                        inputBufferIndex,
                                        0,
                                        videoBuffer.size,
                                        ptsWithOffset,
                                        videoInfo.flags
                                    )
                                } else {
                                    codec.queueInputBuffer(inputBufferIndex, 0, 0, 0L, 0)
                                }
                            }
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            needsMoreData = notEndOfStream && pts < timeNs
            // If asked, ends the codec's input once no further frame is needed.
            if (endStreamIfNotFound && !needsMoreData) {
                codec.signalEndOfInputStream()
            }
        }
        return needsMoreData
    }


    /**
     * Runs on the background thread until it is terminated or the end of stream is written.
     */
    private fun encodeLoop(backgroundTask: TerminableThread) {
        while (backgroundTask.running && !endOfStream) {
            // After a track exists, output is held back until the muxer is ready.
            if (!muxer.isReady() && trackIndex != -1) {
                Thread.sleep(1)
                continue
            }

            // A timeout of 0 makes the loop poll without blocking.
            val encoderStatus = codec.dequeueOutputBuffer(bufferInfo, 0)
            if (encoderStatus >= 0) {
                // Get buffer with specific index
                val encodedData = outputBuffers.get(encoderStatus)
                    ?: throw RuntimeException("EncoderOutputBuffer $encoderStatus was null.")

                lastPresentationTime = bufferInfo.presentationTimeUs * 1_000L + 999L

                /*
                 * Write to Muxer.
                 */
                if ((bufferInfo.flags and MediaCodec.BUFFER_FLAG_CODEC_CONFIG) == 0 && bufferInfo.size != 0) {
                    // Codec-config and empty buffers are not written. Position and limit restrict
                    // the write to the valid bytes.
                    encodedData.position(bufferInfo.offset)
                    encodedData.limit(bufferInfo.offset + bufferInfo.size)
                    muxer.writeSampleData(trackIndex, encodedData, bufferInfo)
                }
                // The buffer goes back to the codec only after the muxer has taken the data.
                codec.releaseOutputBuffer(encoderStatus, false)
                if ((bufferInfo.flags and MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    endOfStream = true
                }

            } else if (encoderStatus == MediaCodec.INFO_TRY_AGAIN_LATER) {
                if (stopRequested) {
                    backgroundTask.running = false
                }
            } else if (encoderStatus == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                // Output buffers are wrapped again after the codec replaces them.
                outputBuffers.refresh()
            } else if (encoderStatus == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                // Register the new output format as a track with the muxer
                trackIndex = muxer.addTrack(this, codec.outputFormat)
            } else {
                // Any other status is logged and the loop continues.
                Log.w("Encoder", "unexpected result from audioEncoder.dequeueOutputBuffer: $encoderStatus")
            }
        }
    }
}
