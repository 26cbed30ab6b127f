/*
 * Busy-polls the source until its play head has moved three times. It then shifts
 * playStartTimeInNanoseconds by the smallest play-minus-head offset seen and clears
 * isWhileSynchronizing.
 */
package ly.img.android.pesdk.backend.decoder

import kotlin.math.min

class AudioSourceSyncNanoTimeClosure(val source: AudioSource) : Runnable {
    override fun run() {
        var maxPlayHeadNanoTime = Long.MAX_VALUE
        var samplesToWaitUntilDone = 3
        var lastDeltaSamples = source.headPos
        // Wait for three changes of the play head and keep the smallest offset between play time and head time.
        while (samplesToWaitUntilDone > 0) {
            val headPos = source.headPos
            // A head position of -1 ends the loop without adjusting the start time or clearing the
            // flag.
            if (headPos == -1.toLong()) return
            val playTimeInNanoseconds = source.playTimeInNanoseconds

            if (lastDeltaSamples != headPos) {
                lastDeltaSamples = headPos
                samplesToWaitUntilDone--
                val headTimeInNanoseconds = (1000 * headPos)
                // For example, a play time of 5,000,000 and a head of 3000 (scaled to 3,000,000)
                // give an offset of 2,000,000.
                val headTimeOffsetInNanoseconds = playTimeInNanoseconds - headTimeInNanoseconds

                maxPlayHeadNanoTime = min(headTimeOffsetInNanoseconds, maxPlayHeadNanoTime)
            }
        }
        source.playStartTimeInNanoseconds += maxPlayHeadNanoTime
        source.isWhileSynchronizing.set(false)
    }
}
