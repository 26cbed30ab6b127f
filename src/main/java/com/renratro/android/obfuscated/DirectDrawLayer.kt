package com.renratro.android.obfuscated

import androidx.annotation.WorkerThread

/**
 * A layer that the layer combine operation lets draw straight over the image combined so far,
 * into the frame buffer that is bound while the layers run.
 */
interface DirectDrawLayer {

    /**
     * Draws the layer for the request, whose transformation maps image coordinates onto its region.
     *
     * @return false if the layer is not ready yet, which marks the combined image incomplete
     */
    @WorkerThread
    fun drawLayer(requested: OperationRequest): Boolean
}
