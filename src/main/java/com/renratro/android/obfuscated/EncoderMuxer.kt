/*
 * Shares one MediaMuxer among several encoders. Each encoder is registered with addEncoder and
 * then adds its track once its output format is known; the call that completes the set starts the
 * muxer. Until isReady returns true, samples cannot be written, because MediaMuxer rejects writes
 * before start. All encoders must be registered before the first track is added, or the muxer can
 * start with tracks missing.
 */
package com.renratro.android.obfuscated

import android.media.MediaCodec
import android.media.MediaFormat
import android.media.MediaMuxer

import java.nio.ByteBuffer

import ly.img.android.pesdk.backend.encoder.video.NativeCodecEncoder

/**
 * Writes the samples of the encoders added to it into one muxer. The muxer starts once every added
 * encoder has added its track, and only then is it ready for samples.
 */
internal class EncoderMuxer(private val muxer: MediaMuxer) {
    /**
     * A set, so registering the same encoder twice counts it once in the size comparison.
     */
    private val encoders = HashSet<NativeCodecEncoder>()
    private val tracks = HashMap<NativeCodecEncoder, Int>()

    @Volatile
    private var started = false

    @Synchronized
    fun addEncoder(encoder: NativeCodecEncoder) {
        encoders.add(encoder)
    }

    /**
     * @return the index of the encoder's track; an encoder that adds its track again keeps its index
     */
    @Synchronized
    fun addTrack(encoder: NativeCodecEncoder, format: MediaFormat): Int {
        val trackIndex = tracks.getOrPut(encoder) { muxer.addTrack(format) }
        // For example, with two encoders registered, the first addTrack leaves the sizes at 1
        // against 2 and returns. The second makes them 2 against 2 and starts the muxer. The
        // started flag keeps a later call from starting it twice.
        if (!started && tracks.size == encoders.size) {
            muxer.start()
            started = true
        }
        return trackIndex
    }

    /**
     * This read is not synchronized; started is volatile, so it sees the latest write made by
     * addTrack.
     */
    fun isReady(): Boolean = started

    @Volatile
    private var released = false

    @Synchronized
    fun writeSampleData(trackIndex: Int, buffer: ByteBuffer, bufferInfo: MediaCodec.BufferInfo) {
        // Samples an encoder still hands over after the file was closed are dropped.
        if (!released) {
            muxer.writeSampleData(trackIndex, buffer, bufferInfo)
        }
    }

    /**
     * Closes the file; a muxer that never started has nothing to write.
     */
    @Synchronized
    fun release() {
        if (!released) {
            // The flag is set before stop and release. A write that was waiting for the lock then
            // sees it and drops its sample.
            released = true
            if (started) {
                muxer.stop()
            }
            muxer.release()
        }
    }
}
