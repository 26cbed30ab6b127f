package ly.img.android.opengl.textures

import android.annotation.TargetApi
import android.graphics.SurfaceTexture
import android.media.MediaCodec
import android.opengl.GLES11Ext
import android.os.Build
import android.util.Log
import android.view.Surface
import androidx.annotation.RequiresApi
import com.renratro.android.obfuscated.GlTexture
import com.renratro.android.obfuscated.MathUtils2
import com.renratro.android.obfuscated.ObjectPool
import com.renratro.android.obfuscated.Poolable
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock
import ly.img.android.pesdk.backend.decoder.AudioSource
import ly.img.android.pesdk.backend.decoder.VideoSource
import ly.img.android.pesdk.utils.TerminableThread

/**
 * Video implementation of [GlTexture]
 *
 * Decodes video frames and decides when to render them.
 * Also it contains an AudioSource if there is audio data.
 */
class GlVideoTexture(
  width: Int = 1,
  height: Int = 1
) : GlTexture(width, height, GLES11Ext.GL_TEXTURE_EXTERNAL_OES), SurfaceTexture.OnFrameAvailableListener {

  /**
   * The thread that is responsible to decode and render the video frames
   */

  private var videoThread: TerminableThread? = null
  /**
   * This thread fills the audio track buffer of the [AudioSource].
   * It is only started if audio is enabled.
   */
  private var audioThread: TerminableThread? = null
  /**
   * the number of decode passes.
   */
  private var frameCount = 0
  /**
   * the source that will provide all information about and all the frames a video.
   */
  private var videoSource: VideoSource? = null
  /**
   * The audio of the current video source, null if it has no audio.
   */
  private var audioSource: AudioSource? = null
  /**
   * Lock that needs to be held every time a seek, pause or play is called on the sources
   */
  private val seekLock = ReentrantLock(true)
  /**
   * Lock that needs to be held every time the audio track buffer is filled.
   */
  private val audioLock = ReentrantLock(true)

  /**
   * Ack that is set to true by the [videoLoop] after it rendered a single frame
   * or stopped at the end.
   * It is set to false again by [waitForPause] before it waits for the ack.
   */
  private val pauseAck = AtomicBoolean(false)
  /**
   * Flag that gets set to true if a pause is requested.
   * It is reset by [canRenderFrame] once the end position is reached.
   */
  private val pauseRequested = AtomicBoolean(false)
  /**
   * Contains the current playback settings.
   * This state is replaced every time a setting changes.
   */
  private var decoderState = VideoDecoderState()

  /**
   * The video decode loop it handles the decoder data to decide if a frame
   * should be rendered or not. And also restarts the playback on ended video if needed.
   */
  private val videoLoop = VideoDecodeLoop()

  /**
   * The audio loop fills the audio track buffer regularly.
   */
  private val audioLoop = AudioFillLoop()

  /**
   * Indicates if the video decode loop should keep running
   */
  @Volatile
  private var running = false
  /**
   * Start time of the playback in nanoseconds, used if there is no audio playing.
   */

  private var startTime = System.nanoTime()
  /**
   * Pending requests to pause or play the sources, they are handled by the [videoLoop].
   */
  private var pendingPause = AtomicBoolean(false)
  private var pendingPlay = AtomicBoolean(false)
  private var frameCallback: (() -> Unit)? = null

  /**
   * Indicates that if an audio thread should exists or not.
   */
  private var audioEnabled = false

  fun isVideoThreadAlive(): Boolean {
    return videoThread?.isRunning() ?: false
  }

  fun releaseSources() {
    audioSource?.release()
    audioSource = null
    videoSource?.release()
    videoSource = null
  }

  fun resumePlayback() {
    // Settings are never changed in place. A pooled copy replaces the state, and the decode loop
    // reads the new copy on its next pass. Writes the loop makes to the old instance after that
    // point do not carry over.
    decoderState = VideoDecoderState.obtain(decoderState).also {
      it.frameInterval = 30L
      it.seeking = true
    }
  }

  fun pausePlayback() {
    decoderState = VideoDecoderState.obtain(decoderState).also {
      it.seeking = false
    }
  }

  @RequiresApi(Build.VERSION_CODES.JELLY_BEAN)
  fun startDecodingThreads() {
    // The audio thread is started here only together with a new video thread.
    if (!isVideoThreadAlive()) {
      videoThread = TerminableThread("video decoder", videoLoop).also {
        // On a crash the broken decoder is swapped and fresh threads are started. The dead thread
        // no longer counts as alive, so startDecodingThreads creates a new one.
        it.uncaughtExceptionHandler = Thread.UncaughtExceptionHandler { t, e ->
          Log.e("PESDK-Video-Decoder", "Video thread crashed, retry decoding with other decoder", e)
          restartDecoder()
        }
        it.start()
      }
      // start audio loop if sound enabled
      if (audioEnabled && !isAudioThreadAlive()) {
        audioThread = TerminableThread("audio decoder", audioLoop).also {
          it.start()
        }
      }
    }
  }

  @RequiresApi(Build.VERSION_CODES.JELLY_BEAN)
  fun showFirstFrame() {
    decoderState = VideoDecoderState.obtain(decoderState).also {
      it.frameInterval = 30L
      it.seeking = false
      it.previewing = false
    }
  }

  @RequiresApi(Build.VERSION_CODES.JELLY_BEAN)
  fun previewFrame() {
    decoderState = VideoDecoderState.obtain(decoderState).also {
      // Previewing shows single frames, so the idle interval is longer.
      it.frameInterval = 1000L
      it.previewing = true
    }
  }

  @RequiresApi(Build.VERSION_CODES.JELLY_BEAN)
  fun stopDecoding() {
    // Cleared under seekLock, so an audio fill that has already checked running finishes before
    // decoding stops.
    seekLock.withLock {
      running = false
    }
    // terminate the threads first and then release the sources
    videoThread?.terminate()
    audioThread?.terminate()
    videoSource?.release()
    audioSource?.release()
    videoSource = null
    audioSource = null
  }

  fun waitForPause(): Boolean {
    if (running) {
      // The ack is cleared before the request is raised, so an ack left over from an earlier frame
      // cannot end the wait.
      pauseAck.set(false)
      pauseRequested.set(true)
      // Spins until the decode loop renders one frame or stops. If the loop has already exited
      // without acking, this never returns.
      while (!pauseAck.get()) {
        Thread.sleep(1)
      }
    }
    // True means the loop is still alive after pausing on a frame.
    return running
  }

  /**
   * Listener for the frame updates of the surface texture.
   * It will call the set callback.
   */
  override fun onFrameAvailable(surfaceTexture: SurfaceTexture) {
    frameCallback?.invoke()
  }

  override fun bind(unit: Int) {
    super.bind(unit)
    if (videoSource != null) {
      // Decoding requires API 16. On older versions only the listener is attached.
      if (Build.VERSION.SDK_INT >= 16) {
        startDecodingThreads()
      }
    }
    surfaceTexture()?.setOnFrameAvailableListener(this)
  }

  override fun onRelease() {
    surfaceTexture()?.setOnFrameAvailableListener(null)
    audioThread?.terminate(false)
    audioThread = null
    videoThread?.terminate(false)
    videoThread = null
    videoSource?.release()
    audioSource?.release()
    videoSource = null
    audioSource = null
    super.onRelease()
  }

  @RequiresApi(Build.VERSION_CODES.JELLY_BEAN)
  private fun restartDecoder() {
    videoSource?.swapBrokenDecoder()
    startDecodingThreads()
  }

  /**
   * Returns the playback time.
   * While previewing it is the [VideoDecoderState.currentPosition],
   * if audio is enabled it is the play time of the audio source,
   * otherwise the time elapsed since the start.
   */
  fun getPlaybackTimeNanos(): Long {
    // Local copy so the null check and the call use the same instance.
    val audioSource = audioSource
    return when {
      decoderState.previewing -> decoderState.currentPosition
      audioEnabled && audioSource != null -> audioSource.playTimeInNanoseconds
      else -> System.nanoTime() - startTime
    }
  }

  fun getDecoderPosition(): Long {
    return decoderState.currentPosition
  }

  fun isAudioThreadAlive(): Boolean {
    return audioThread?.isRunning() ?: false
  }

  fun isDecoderEnded(): Boolean {
    return decoderState.ended
  }

  fun seekVideoTo(offset: Long) {
    decoderState = VideoDecoderState.obtain(decoderState).also {
      it.offset = offset
    }
  }

  fun setTargetPosition(position: Long) {
    decoderState = VideoDecoderState.obtain(decoderState).also {
      it.startPosition = position
    }
  }

  fun setFrameCallback(frameCallback: () -> Unit) {
    this.frameCallback = frameCallback
  }

  @RequiresApi(Build.VERSION_CODES.JELLY_BEAN)
  fun prepareSeek(endTime: Long) {
    decoderState = VideoDecoderState.obtain(decoderState).also {
      it.endTime = endTime
      it.playing = false
      // Seeks to endTime and shows it, with audio off. The pause request makes canRenderFrame
      // release the frame at the end position.
      it.pendingSeek = endTime
      it.currentPosition = endTime
      it.previewing = false
    }
    setAudioEnabled(false)
    audioSource?.playAsOutput = false
    pauseRequested.set(true)
  }

  @RequiresApi(Build.VERSION_CODES.JELLY_BEAN)
  fun setPlaybackPosition(pendingSeek: Long) {
    decoderState = VideoDecoderState.obtain(decoderState).also {
      it.pendingSeek = pendingSeek
    }
  }

  fun setAudioEnabled(enabled: Boolean) {
    // A thread is started only on the change from disabled to enabled, and only if none is alive.
    // Disabling makes the running audio loop exit on its own.
    if (enabled && !audioEnabled && !isAudioThreadAlive()) {
      audioThread = TerminableThread("audio decoder", audioLoop).also {
        it.start()
      }
    }
    audioEnabled = enabled
  }

  @RequiresApi(Build.VERSION_CODES.JELLY_BEAN)
  fun setVideoSource(videoSource: VideoSource, enableAudio: Boolean) {
    // release old values
    stopDecoding()
    this.videoSource = videoSource

    audioSource = videoSource.let {
      try {
        AudioSource.create(it).also { audioSource ->
          audioSource.playAsOutput = enableAudio
          setAudioEnabled(enableAudio && audioSource.hasAudio())
          // A source without audio is discarded. Audio has already been disabled on the line
          // above.
          if (!audioSource.hasAudio()) return@let null
        }
      } catch (e: Exception) {
        // Any failure to create the audio source leaves the video playing without sound.
        e.printStackTrace()
        // no audio
        null
      }
    }
    if (isReady()) startDecodingThreads()
  }

  @RequiresApi(Build.VERSION_CODES.JELLY_BEAN)
  fun seekAndResume(pos: Long, resume: Boolean) {
    pendingPause.set(!resume)
    pendingPlay.set(resume)
    startDecodingThreads()
    decoderState = VideoDecoderState.obtain(decoderState).also {
      it.pendingSeek = pos
    }
  }

  private fun canRenderFrame(decoderState: VideoDecoderState, shouldRenderPosition: Long): Boolean {
    return if (decoderState.previewing || decoderState.seeking) {
      true
    } else if (decoderState.playing) {
      // During playback a frame may show only once the playback clock has reached its presentation
      // time.
      getPlaybackTimeNanos() >= shouldRenderPosition
    } else if (shouldRenderPosition >= decoderState.endTime) {
      // When stopped at or past the end time, this returns true exactly once per pause request and
      // consumes it. Without a request the frame keeps waiting.
      pauseRequested.compareAndSet(true, false)
    } else true
  }

  /**
   * Parameters to detect which frame should be presented next.
   * A new instance is obtained from the pool every time a setting changes.
   *
   * @param [previewing] If it is true only single frames are shown
   * @param [offset] Offset to the content relating to the time line.
   * @param [currentPosition] the shown position the user sees
   * @param [frameInterval] sleep interval if the decoder has nothing to do
   * @param [autoLoop] Indicates if the playback restarts from the [startPosition] at the end
   */
  class VideoDecoderState : Poolable {
    override fun getNextPooled(): Poolable? = nextPooledLink; override fun setNextPooled(next: Poolable?) { nextPooledLink = next }; private var nextPooledLink: Poolable? = null

    /**
     * Should just show single frames and not play sound
     */
    var previewing = false
    /**
     * If content is playing the frames are shown according to [getPlaybackTimeNanos].
     */
    var playing = true
    var seeking = false
    var ended = false
    var autoLoop = true
    var currentPosition: Long = 0
    var startPosition: Long = 0
    var endTime: Long = 0
    var pendingSeek: Long = -1
    var offset: Long = 0
    var frameInterval: Long = 30L

    fun copyFrom(decoderState: VideoDecoderState) {
      autoLoop = decoderState.autoLoop
      previewing = decoderState.previewing
      startPosition = decoderState.startPosition
      currentPosition = decoderState.currentPosition
      playing = decoderState.playing
      seeking = decoderState.seeking
      ended = decoderState.ended
      endTime = decoderState.endTime
      pendingSeek = decoderState.pendingSeek
      offset = decoderState.offset
      frameInterval = decoderState.frameInterval
    }

    override fun recycle() {
      Companion.release(this)
    }

    /**
     * Pool of VideoDecoderState instances with a capacity of 5.
     */
    companion object : ObjectPool<VideoDecoderState>(5, ::VideoDecoderState) {
      /**
       * Takes an instance from the pool and copies every field from the given state.
       */
      fun obtain(decoderState: VideoDecoderState): VideoDecoderState {
        return acquire().also {
          it.copyFrom(decoderState)
        }
      }
    }
  }

  /**
   * - Set the texture to the size of the video.
   * - Wait until a output surface is available
   * - Then continue until the loop is gracefully shut down
   * - Handles [pauseRequested]
   * - Pause or play the sources if requested
   * - Loop if needed
   * - Take care to render just the specified frame if it is set
   */
  inner class VideoDecodeLoop : Function1<TerminableThread, Unit> {

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    override fun invoke(loop: TerminableThread) {

      videoSource?.run {
        changeSize(width, height)

        var outputSurface: Surface? = null
        // Wait until we get the output surface of the texture
        while (loop.running && outputSurface == null) {
          outputSurface = this@GlVideoTexture.surface()
          if (outputSurface == null) Thread.sleep(1)
        }

        // The loop was terminated before a surface became available.
        if (outputSurface == null) return

        surface = outputSurface

        // The flag is set only after the surface is attached. Until then, waitForPause returns
        // immediately.
        running = true

        startTime = System.nanoTime()

        while (loop.running && running) {
          // Check if still running after waiting
          if (!running) {
            return
          }

          val state = decoderState

          // True when only a single frame is wanted: neither playing nor previewing.
          val renderDecoder = !(state.playing || state.previewing)

          val pendingSeek = state.pendingSeek
          // Outside seek mode a pending seek is used once. While seeking it stays set, so every
          // pass seeks again and decodes the frame at that position.
          if (!state.seeking) state.pendingSeek = -1

          if (pendingSeek >= 0) {
            state.currentPosition = pendingSeek
            seekLock.withLock {
              // Positions are kept in nanoseconds, but the sources seek in microseconds. For
              // example, 2_000_000_000 ns becomes 2_000_000 µs.
              this@run.seekTo(pendingSeek / 1000, 0)
              audioSource?.seekTo(pendingSeek / 1000, 0)
            }
          }

          // When previewing without a seek, no decoding happens and the loop just sleeps for
          // frameInterval.
          if (this@run.isDecoderRunning() && (!state.previewing || state.seeking || pendingSeek >= 0)) {
            val startPosition = if (state.previewing || state.seeking) pendingSeek else state.startPosition

            // Target frame time in microseconds. While previewing or seeking this is the pending
            // seek, which is -1 when none is set. A negative value accepts the first decoded
            // frame.
            val timeUs = startPosition / 1000
            // The asset offset only limits frames during normal playback. Previewing and seeking
            // use 0, which disables the upper bound checked below.
            val offset = (if (state.previewing || state.seeking) 0L else state.offset) / 1000

            frameCount++

            var newSolidState = false
            var presentationTimeNanos = -1L

            if (this@run.isDecoderRunning()) {
              val currentDecoder = this@run.currentDecoder
                ?: this@run.initDecoder(this@run.surface ?: throw RuntimeException("you need to setSurface first"))
              var frameSolid = false

              while (!frameSolid) {
                if (inputAvailable || outputAvailable) {
                  if (inputAvailable) inputAvailable = this@run.queueInput(currentDecoder) != 0
                  // Only dequeue if the decoder has output available
                  if (outputAvailable) {
                    val maxMicroSeconds = MathUtils2.selectLimit(offset, this@run.durationInMicroseconds)

                    val status = currentDecoder.dequeueOutputBuffer(bufferInfo, 1000L)

                    // Stays true while more output can follow. It becomes false at end of stream
                    // or once a frame lies past maxMicroSeconds.
                    newSolidState = if (status >= 0) {
                      lastFramePresentationTimeInMicroseconds = bufferInfo.presentationTimeUs

                      // Render the frame if
                      //  if we don't have a specific frame to render
                      // or  if it matches the last requested timestamp
                      // and
                      //  if the frame has data
                      // and
                      //  if the frame is not out of the assets end time
                      val doRenderStuff = ((timeUs < 0) || (bufferInfo.presentationTimeUs >= timeUs))
                        && ((maxMicroSeconds <= 0) || (bufferInfo.presentationTimeUs <= maxMicroSeconds))
                        && (bufferInfo.size != 0)
                      // From API 26 a partial frame is still released as decided above, but it
                      // does not count as a usable frame.
                      val decodeError = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && bufferInfo.flags and MediaCodec.BUFFER_FLAG_PARTIAL_FRAME != 0

                      // Every dequeued buffer must be released back to the codec. Passing true
                      // sends it to the output surface.
                      currentDecoder.releaseOutputBuffer(status, doRenderStuff)

                      // Check if frame has been consumed and a usable state has been reached
                      if (doRenderStuff && !decodeError) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                          state.ended = bufferInfo.flags and MediaCodec.BUFFER_FLAG_END_OF_STREAM != 0
                        } else {
                          state.ended = false
                        }

                        if (state.currentPosition == bufferInfo.presentationTimeUs) {
                          Log.i("IMGLY", "Decoding same frame as before")
                        }
                        // Microseconds to nanoseconds, for example 40_000 µs becomes 40_000_000
                        // ns. It stays -1 when no frame was accepted in this pass.
                        presentationTimeNanos = bufferInfo.presentationTimeUs * 1000

                        frameSolid = true
                      }
                      // And detect if it was the last frame to render
                      !((bufferInfo.flags and MediaCodec.BUFFER_FLAG_END_OF_STREAM != 0)
                        || ((maxMicroSeconds > 0) && (bufferInfo.presentationTimeUs > maxMicroSeconds)))
                    } else {
                      // Or no new frame was available
                      // In this case do not render the frame and request a new one at the next cycle
                      true
                    }
                    outputAvailable = newSolidState
                    // Keep pulling output until a usable frame arrives, or until the stream has
                    // nothing more to give.
                    if (!frameSolid && outputAvailable) {
                      continue
                    }
                    newSolidState = outputAvailable
                    break
                  }
                }
                // Reached when the decoder has no more output. No frame is produced in this
                // pass.
                newSolidState = false
                break
              }

            } else {
              // If the decoder is not running
              newSolidState = true
            }

            // A false value ends the outer loop at the end of this pass, unless auto loop restarts
            // playback below.
            running = newSolidState
            // When neither playing nor previewing and no frame was produced, stop the loop and
            // acknowledge a waiting waitForPause.
            if (renderDecoder && presentationTimeNanos < 0) {
              running = false
              pauseAck.set(true)
              return
            }

            // Update the internal texture of the android SurfaceTexture class
            updateTexImage()

            if (state.previewing || state.seeking) {
              state.currentPosition = presentationTimeNanos
            } else {
              // Wait until the frame should be shown
              while (loop.running) {
                // Busy-waits without sleeping until the playback clock reaches the frame time, or
                // until the loop is terminated.
                if (canRenderFrame(state, presentationTimeNanos)) {
                  state.currentPosition = presentationTimeNanos
                  break
                }
              }
            }

            if (state.playing) {
              if (state.autoLoop && !running) {
                // Shifts the start back so the elapsed time equals startPosition. For example, a
                // start position of 1 s makes nanoTime - startTime read 1 s right away.
                startTime = System.nanoTime() - state.startPosition
                state.currentPosition = state.startPosition
                seekLock.withLock {
                  this@run.seekTo(state.startPosition / 1000, 0)
                  audioSource?.seekTo(state.startPosition / 1000, 0)
                }
                running = true
              }

            } else {
              // Render just a single frame
              pauseAck.set(true)
            }
          } else {
            // Idle wait. resumePlayback and showFirstFrame set this to 30 ms, and previewFrame
            // sets it to 1000 ms.
            Thread.sleep(state.frameInterval)
          }

          // Pause and play requests are applied only here, under seekLock, so they never
          // interleave with a seek or an audio buffer fill.
          if (pendingPause.compareAndSet(true, false)) {
            seekLock.withLock {
              this@run.pause()
              audioSource?.pause()
            }
          }
          if (pendingPlay.compareAndSet(true, false)) {
            seekLock.withLock {
              this@run.play()
              audioSource?.play()
            }
          }
        }
        // Stop the audio thread
        audioThread?.terminate()
      }
    }
  }

  /**
   * If the audio should play this loop fills the internal audio track buffer of the [AudioSource].
   *
   * The thread runs as long as audio is enabled.
   */
  inner class AudioFillLoop : Function1<TerminableThread, Unit> {
    override fun invoke(loop: TerminableThread) {
      if (audioSource == null) return

      audioSource?.run {
        while (loop.running && audioEnabled) {
          seekLock.withLock {
            // Audio is filled only while decoding is active and not previewing. The lock is
            // released between fills, so seeks can get in.
            if (decoderState.previewing || !running || !isDecoderRunning) return@withLock

            // Fills are serialised through audioLock.
            audioLock.withLock {
              fillAudioTrackBuffer()
            }
          }
        }
      }
    }
  }

  companion object

}
