/*
 * Writes an MP4 by one of two routes. Normally each texture is drawn through EGL onto the video
 * codec's input surface, and source audio is encoded along with it. With fast trim, encoded
 * samples are copied from the source instead. The constructor creates the muxer and both codecs.
 * start() begins the work once, encodeTexture() takes frames in order while running, and
 * readNextTimestamp() hands out the time of each frame taken. finish() ends the streams and
 * releases everything exactly once. frameIndex drives every presentation time. The EGL window
 * surface, shape and program are created lazily on the GL thread that calls encodeTexture.
 */
package ly.img.android.pesdk.backend.encoder.video

import android.media.MediaCodec
import android.media.MediaCodecInfo
import android.media.MediaFormat
import android.media.MediaMuxer
import android.net.Uri
import android.opengl.EGL14
import android.opengl.EGLConfig
import android.opengl.EGLExt
import android.opengl.EGLSurface
import android.opengl.GLES20
import android.view.Surface

import androidx.annotation.RequiresApi
import androidx.annotation.WorkerThread

import com.renratro.android.obfuscated.EncoderMuxer
import com.renratro.android.obfuscated.GlProgramShapeDraw
import com.renratro.android.obfuscated.GlRect
import com.renratro.android.obfuscated.GlTexture

import java.io.File
import java.util.concurrent.ConcurrentLinkedQueue

import ly.img.android.pesdk.backend.decoder.AudioSource
import ly.img.android.pesdk.backend.decoder.VideoSource

/**
 * Encodes the frames of a video export into an MP4 file. Each texture handed in is drawn onto the
 * input surface of a video encoder, one frame per 1 / frameRate seconds from the trim start, and
 * the source's audio up to that frame is encoded along. With fast trim, when nothing the editor
 * renders changes the frames, the source's video and audio samples between the trim times are
 * copied as they are instead. Times are in nanoseconds; the textures come on the export's GL
 * thread.
 */
@RequiresApi(18)
class NativeVideoEncoder(
    sourceUri: Uri?,
    private val outputPath: String,
    private val width: Int,
    private val height: Int,
    private val frameRate: Int,
    bitRate: Int,
    mimeType: String,
    private val startTime: Long = 0L,
    private val endTime: Long = Long.MAX_VALUE,
    iFrameInterval: Int = 1,
    private val fastTrim: Boolean = false
) {
    /**
     * Creating the MediaMuxer already creates the output file. release() deletes that file again
     * if no frame was taken.
     */
    private val muxer = EncoderMuxer(MediaMuxer(outputPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4))

    private val videoSource: VideoSource? = sourceUri?.let { VideoSource.create(it) }
    /**
     * A source without audio gets no audio codec, no audio encoder and no audio track.
     */
    private val audioSource: AudioSource? = sourceUri?.let { AudioSource.create(it) }?.takeIf { it.hasAudio() }

    /**
     * Fast trim copies samples, so its codecs stay unconfigured and are only released.
     */
    private val videoCodec: MediaCodec = MediaCodec.createEncoderByType(mimeType).also {
        if (!fastTrim) {
            val format = MediaFormat.createVideoFormat(mimeType, width, height).apply {
                // COLOR_FormatSurface makes the codec take its frames from the input surface
                // instead of from buffers.
                setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface)
                setInteger(MediaFormat.KEY_BIT_RATE, bitRate)
                setInteger(MediaFormat.KEY_FRAME_RATE, frameRate)
                setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, iFrameInterval)
            }
            it.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE)
        }
    }
    /**
     * MediaCodec allows createInputSurface only after configure, which is why this property is
     * declared after the codec is configured.
     */
    private val inputSurface: Surface? = if (fastTrim) null else videoCodec.createInputSurface()

    private val audioCodec: MediaCodec? = audioSource?.let { source ->
        MediaCodec.createEncoderByType(AUDIO_MIME_TYPE).also {
            if (!fastTrim) {
                // The audio format uses the source's sample rate and channel count.
                val format = MediaFormat.createAudioFormat(AUDIO_MIME_TYPE, source.sampleRate, source.channelCount).apply {
                    setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC)
                    setInteger(MediaFormat.KEY_BIT_RATE, AUDIO_BIT_RATE)
                }
                it.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE)
            }
        }
    }

    /**
     * The video encoder gets the source only for fast trim. The audio encoder always gets the
     * audio source, because audio is read from the source in both modes.
     */
    private val videoEncoder = NativeCodecEncoder(muxer, videoCodec, startTime, endTime, if (fastTrim) videoSource else null)
    private val audioEncoder: NativeCodecEncoder? = audioCodec?.let { NativeCodecEncoder(muxer, it, startTime, endTime, audioSource) }

    /**
     * The times of the frames taken, for the export's progress.
     */
    private val timestamps = ConcurrentLinkedQueue<Long>()

    private var eglSurface: EGLSurface? = null
    private var shape: GlRect? = null
    private var program: GlProgramShapeDraw? = null

    /**
     * Counts frames taken; it derives each presentation time and decides whether the output file
     * is deleted.
     */
    private var frameIndex = 0L
    private var started = false
    private var running = false

    @Volatile
    private var finished = false
    private var released = false

    fun isFinished(): Boolean = finished

    /**
     * Starts the encoders on first call; later calls take frames again after [cancel].
     */
    fun start() {
        // started makes the setup run once. Later calls only set running again.
        if (!started) {
            started = true
            if (fastTrim) {
                // The sources' own tracks are copied, read from the trim start on.
                videoSource?.let {
                    it.selectVideoTrack()
                    // The nanosecond start time is divided by 1000 for seekTo. Example:
                    // 2_500_000_000 becomes 2_500_000.
                    it.seekTo(startTime / 1_000L)
                }
                audioSource?.let {
                    it.selectAudioTrack()
                    it.seekTo(startTime / 1_000L)
                }
                // Fast trim calls addTrack instead of start2, matching its codecs that were never
                // configured.
                videoEncoder.addTrack()
                audioEncoder?.addTrack()
            } else {
                videoEncoder.start2()
                audioEncoder?.start2()
            }
        }
        running = true
    }

    /**
     * Stops taking frames until [start] is called again: the export's bench of work was
     * interrupted. What is encoded so far stays.
     */
    fun cancel() {
        running = false
    }

    /**
     * Takes the next frame: draws the texture onto the encoder's surface (or, with fast trim,
     * copies the source's samples up to its time) and the audio up to it. The encoder is finished
     * once a frame reaches the trim end.
     */
    @WorkerThread
    fun encodeTexture(texture: GlTexture) {
        // check throws IllegalStateException when encodeTexture is called before start() or after
        // cancel().
        check(running) { "No frames are taken between cancel() and start()" }
        // Frames that arrive after the end are dropped without error.
        if (finished) return
        // Example: startTime 1_000_000_000, frameRate 30 and frameIndex 45 give 1_000_000_000 +
        // 45_000_000_000 / 30 = 2_500_000_000 ns. Multiplying before dividing keeps the fraction,
        // and coerceAtLeast(1) avoids a division by zero for a rate of 0.
        val presentationTime = startTime + frameIndex * 1_000_000_000L / frameRate.coerceAtLeast(1)
        if (fastTrim) {
            val audio = audioEncoder
            // A negative answer means the source has no more samples up to that time.
            val videoEnded = videoEncoder.pullSampleData(presentationTime) < 0L
            // Audio is pulled up to the same time even when the video has just ended.
            if (audio != null) audio.pullSampleData(presentationTime)
            if (videoEnded) finished = true
        } else {
            // The surface gets the time relative to the trim start, so the output begins at 0;
            // audio is drained up to the absolute source time.
            drawFrame(texture, presentationTime - startTime)
            audioEncoder?.drain(presentationTime)
        }
        timestamps.add(presentationTime)
        frameIndex++
        if (presentationTime >= endTime) {
            finished = true
        }
    }

    /**
     * @return the time of the next frame taken since the last call, -1 when there is none
     */
    fun readNextTimestamp(): Long = timestamps.poll() ?: -1L

    /**
     * Ends the streams, lets the encoders write what they hold and closes the file.
     */
    fun finish() {
        // Guards against releasing twice, so finish may be called repeatedly.
        if (released) return
        finished = true
        // End of stream is signalled only to codecs that were started. Audio is drained up to
        // endTime first, so samples up to the trim end are written.
        if (!fastTrim && started) {
            videoEncoder.signalEndOfStream()
            audioEncoder?.let {
                it.drain(endTime)
                it.signalEndOfStream()
            }
        }
        release()
    }

    private fun release() {
        released = true
        running = false
        // Started codecs are stopped through their encoders. Codecs that were never started,
        // including all fast trim codecs, are released directly.
        if (!fastTrim && started) {
            videoEncoder.stop()
            audioEncoder?.stop()
        } else {
            videoCodec.release()
            audioCodec?.release()
        }
        // The display is looked up as the one current on the calling thread, the same way
        // drawFrame finds it.
        eglSurface?.let { EGL14.eglDestroySurface(EGL14.eglGetCurrentDisplay(), it) }
        eglSurface = null
        inputSurface?.release()
        shape?.releaseGlContext()
        program?.releaseGlContext()
        muxer.release()
        videoSource?.release()
        audioSource?.release()
        // A file without any frame is no video.
        if (frameIndex == 0L) {
            // Deletes the file that was created with the muxer when no frame was taken.
            File(outputPath).delete()
        }
    }

    /**
     * Draws the texture onto the encoder's input surface, in the GL context current on this
     * thread, stamped with its time from the trim start, and makes the former surface current
     * again.
     */
    private fun drawFrame(texture: GlTexture, presentationTime: Long) {
        val display = EGL14.eglGetCurrentDisplay()
        val context = EGL14.eglGetCurrentContext()
        // The surfaces current before are saved here so that the finally block can make them
        // current again, whatever happens during drawing.
        val drawSurface = EGL14.eglGetCurrentSurface(EGL14.EGL_DRAW)
        val readSurface = EGL14.eglGetCurrentSurface(EGL14.EGL_READ)
        // The window surface is created on the first frame and reused afterwards. It uses the
        // current context's config so that the context can be made current on it.
        val surface = eglSurface ?: EGL14.eglCreateWindowSurface(
            display, contextConfig(display, context), inputSurface, intArrayOf(EGL14.EGL_NONE), 0
        ).also { eglSurface = it }

        EGL14.eglMakeCurrent(display, surface, surface, context)
        try {
            // The viewport is set on every frame to the encoder size.
            GLES20.glViewport(0, 0, width, height)
            val shape = shape ?: GlRect().also { shape = it }
            val program = program ?: GlProgramShapeDraw().also { program = it }
            shape.enable(program)
            program.setInputTexture(texture)
            shape.draw()
            shape.disable()
            // Stamps the frame with its time in nanoseconds before the swap submits it to the
            // encoder.
            EGLExt.eglPresentationTimeANDROID(display, surface, presentationTime)
            EGL14.eglSwapBuffers(display, surface)
        } finally {
            EGL14.eglMakeCurrent(display, drawSurface, readSurface, context)
        }
    }

    /**
     * @return the config the current context was made with, which the encoder's surface shares
     */
    private fun contextConfig(display: android.opengl.EGLDisplay, context: android.opengl.EGLContext): EGLConfig? {
        val configId = IntArray(1)
        // Looks up the id of the config the current context was made with, then chooses exactly
        // that config by id. If no config matches, the result is null.
        EGL14.eglQueryContext(display, context, EGL14.EGL_CONFIG_ID, configId, 0)
        val configs = arrayOfNulls<EGLConfig>(1)
        val count = IntArray(1)
        EGL14.eglChooseConfig(display, intArrayOf(EGL14.EGL_CONFIG_ID, configId[0], EGL14.EGL_NONE), 0, configs, 0, 1, count, 0)
        return configs[0]
    }

    companion object {
        /**
         * AAC audio is encoded at 128 kbps.
         */
        private const val AUDIO_MIME_TYPE = MediaFormat.MIMETYPE_AUDIO_AAC
        private const val AUDIO_BIT_RATE = 128_000
    }
}
