package ly.img.android.pesdk.backend.model.state

import ly.img.android.pesdk.backend.model.state.manager.ImglyState

/**
 * VideoState holds the current position and is a part of the video-processing pipeline.
 */
open class VideoState
internal constructor() : ImglyState() {
    private var f = 0L

    private val e: LoadState by lazy { getStateModel(LoadState::class.java) }

    private var g = -1L

    /**
     * Active flag, true by default.
     */
    private var i = true

    /**
     * Flag whether the next frame can be requested.
     */
    @Volatile
    private var j = true

    /**
     * The current seek target
     */
    private var k = -1L

    fun m(): LoadState = e

    fun c(@Suppress("UNUSED_PARAMETER") looping: Boolean) {
        // NOP
    }

    fun a(time: Long) {
        // Setting the same time again sends no event.
        if (f != time) {
            f = time
            dispatchEvent("VideoState.PRESENTATION_TIME")
        }
    }

    /**
     * Returns the duration of the video source, or -1 if there is none.
     */
    fun j(): Long {
        // -1 means not read yet. It stays -1 while there is no video source, so the lookup repeats
        // until one appears, and after that the cached duration is kept.
        if (g == -1L) {
            val videoSource = m().o()
            if (videoSource != null) {
                g = videoSource.durationInMicroseconds
            }
        }
        return g
    }

    /**
     * Returns the current presentation time
     */
    fun n() = f

    fun b(ready: Boolean) {
        // Written from other threads, hence @Volatile.
        j = ready
    }

    fun o() = k

    fun k() = j

    /**
     * Returns the current active state of the videoState.
     */
    fun p() = i

    /**
     * Resets the presentation time to 0.
     */
    fun q() {
        a(0L)
    }

    fun r() {
        dispatchEvent("VideoState.REQUEST_NEXT_FRAME")
    }

    /**
     * Requests a seek to the given time.
     *
     * @param time the seek target.
     */
    fun b(time: Long) {
        k = time
        // The target is stored before the event, so listeners read it through o().
        dispatchEvent("VideoState.REQUEST_SEEK")
    }
}
