package com.renratro.android.obfuscated

import androidx.annotation.WorkerThread

/**
 * A layer that the layer combine operation lets draw over the image combined so far and that may
 * read that image: it then gets it as a texture, while a copy of it is bound to draw into.
 */
interface BufferDrawLayer {

    /**
     * @return true if the layer mixes its image with the one below, which it then gets as a texture
     */
    fun hasOverlay(): Boolean

    /**
     * Draws the layer for the request, whose transformation maps image coordinates onto its region.
     *
     * @param target the image combined so far, or null if [hasOverlay] was false
     * @return false if the layer is not ready yet, which marks the combined image incomplete
     */
    @WorkerThread
    fun drawLayer(requested: OperationRequest, target: GlTexture?): Boolean
}
