/*
 * Redraws a text layer's texture on a worker thread while holding the layer's render lock. When an
 * update is needed, the workerSafe() drawer is updated, the texture is resized to the clamped
 * requested size, then cleared and redrawn through a canvas scaled from the text bounds. In every
 * case the dirty flag is cleared and the refresh task posted before the lock is released.
 */
package ly.img.android.pesdk.backend.layer

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.PorterDuff

import androidx.annotation.WorkerThread

import com.renratro.android.obfuscated.GlCanvasTexture
import com.renratro.android.obfuscated.MultiRect

import ly.img.android.pesdk.utils.ThreadUtils

class WorkerDrawTask(
    name: String,
    groupId: String,
    val layer: TextGlLayer
) : ThreadUtils.ReplaceThreadRunnable(groupId) {
    @WorkerThread
    override fun run() {
        // Code that also takes renderLock cannot run between the check, the resize and the draw.
        layer.renderLock.lock()
        try {
            try {
                if (layer.needsTextureUpdate()) {
                    val workerSafeTextDrawer = layer.textRenderer.workerSafe()
                    workerSafeTextDrawer.update()

                    val textureBounds: MultiRect = workerSafeTextDrawer.obtainBounds()
                    // Clamp the texture size to 1..2048 pixels.
                    val requestedWidth: Int = layer.requestedSize[0].coerceIn(1, 2048)
                    // For example, a requested size of 3000 by 0 becomes 2048 by 1.
                    val requestedHeight: Int = layer.requestedSize[1].coerceIn(1, 2048)
                    if (requestedWidth >= 1 && requestedHeight >= 1) {
                        val glTexture: GlCanvasTexture = layer.glTexture
                        glTexture.changeSize(
                            requestedWidth,
                            requestedHeight
                        )

                        val canvas: Canvas? =
                            glTexture.lockCanvas()
                        if (canvas != null) {
                            try {
                                // CLEAR mode erases any pixels left on the canvas instead of
                                // blending over them.
                                canvas.drawColor(
                                    Color.TRANSPARENT,
                                    PorterDuff.Mode.CLEAR
                                )

                                // Maps the text bounds onto the texture: bounds 1024 wide with a
                                // requested width of 2048 scale x by 2.
                                canvas.scale(
                                    requestedWidth / textureBounds.width(),
                                    requestedHeight / textureBounds.height()
                                )
                                layer.drawTextWithConfig(
                                    canvas,
                                    layer.layerSettings.textConfig,
                                    workerSafeTextDrawer
                                )
                            } finally {
                                // Released in finally so the canvas is unlocked even if drawing
                                // throws.
                                glTexture.unlockCanvas()
                            }
                        }

                        layer.mirrored = true
                    }

                    textureBounds.recycle()
                }
            } finally {
                // Runs even when no update was needed or drawing threw.
                layer.textureDirty = false
                layer.refreshTask.post()
            }
        } finally {
            // Outer finally, so the lock is released after the refresh is posted, on exceptions
            // too.
            layer.renderLock.unlock()
        }
    }
}
