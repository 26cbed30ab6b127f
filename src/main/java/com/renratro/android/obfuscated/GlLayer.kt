package com.renratro.android.obfuscated

import android.graphics.Canvas
import android.graphics.Rect
import androidx.annotation.MainThread
import androidx.annotation.WorkerThread
import ly.img.android.pesdk.backend.layer.base.GlLayerBase
import ly.img.android.pesdk.backend.model.state.manager.StateHandler

/**
 * Base of a layer that the layer combine operation draws with GL over the image combined so far.
 * Its GL objects (its DelegatedValues) are made on the render thread before its first draw.
 */
abstract class GlLayer(stateHandler: StateHandler) : GlLayerBase(stateHandler), BufferDrawLayer {

    private var glReady = false
    private var active = false

    /**
     * Makes the GL objects of the layer, on the render thread.
     *
     * @return true, a GL layer is drawn on the render thread
     */
    @WorkerThread
    override fun needsWorkerDraw(): Boolean {
        lazyProperties.forEach { it.initialize() }
        return true
    }

    /**
     * Draws the layer over the image combined so far, which target holds if [hasOverlay].
     */
    @WorkerThread
    abstract fun render(requested: OperationRequest, target: GlTexture?)

    override fun hasOverlay(): Boolean = false

    @WorkerThread
    override fun drawLayer(requested: OperationRequest, target: GlTexture?): Boolean {
        if (!glReady) {
            glReady = needsWorkerDraw()
        }
        // The layer draws all it has at once, so it is always complete.
        render(requested, target)
        return true
    }

    @MainThread
    open fun onDraw(canvas: Canvas) {
    }

    open fun onBoundsChanged(rect: Rect) {
    }

    @MainThread
    open fun onTouchEvent(event: TouchTracker) {
    }

    open fun isTouchEnabled(): Boolean = true

    open fun consumeTouchEvent(event: TouchTracker): Boolean = false

    override fun onDrawUI(canvas: Canvas) = onDraw(canvas)

    override fun onImageRectChanged(rect: Rect) = onBoundsChanged(rect)

    override fun onMotionEvent(event: TouchTracker) = onTouchEvent(event)

    override fun handlesTouch(event: TouchTracker): Boolean = isTouchEnabled() && consumeTouchEvent(event)

    override fun onActivated() {
        active = true
    }

    override fun onDeactivated() {
        active = false
    }

    /**
     * @return whether the layer is the selected one
     */
    override fun isEnabled(): Boolean = active
}
