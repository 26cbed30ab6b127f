package com.renratro.android.obfuscated

import androidx.annotation.WorkerThread

/**
 * A layer that draws itself with OpenGL into the image the renderer puts together: it sets up its
 * GL resources on the GL thread, then draws each requested region.
 */
interface Renderable {

    /**
     * Makes the layer's GL objects; runs on the GL thread before the first [render].
     *
     * @return whether the layer can draw
     */
    @WorkerThread
    fun initializeResources(): Boolean

    /**
     * Draws the layer into the region of the request, on the GL thread.
     */
    @WorkerThread
    fun render(request: OperationRequest)

    /**
     * @return whether a frame waits for this layer to be ready before it is shown
     */
    fun isBlocking(): Boolean
}
