/*
 * Preloads the layer's text configuration on a worker thread and, once that returns, posts a
 * main-thread runnable that refreshes the layer's texture; if the preload throws, no refresh is
 * posted.
 */
package ly.img.android.pesdk.backend.layer

import androidx.annotation.MainThread
import androidx.annotation.WorkerThread

import ly.img.android.pesdk.utils.ThreadUtils

class FinishDrawTask(
    name: String,
    groupId: String,
    val layer: TextGlLayer
) : ThreadUtils.SequencedThreadRunnable(groupId) {
    @WorkerThread
    override fun run() {
        layer.layerSettings.textConfig
            .preload()
        object : ThreadUtils.MainThreadRunnable() {
            @MainThread
            override fun run() {
                layer.refreshTexture()
            }
        }.post()
    }
}
