/*
 * Gives sprite layers the editor's shared answers. They are enabled and touchable exactly while
 * attached, and they never draw on a worker. A new render is scheduled whenever the layer becomes,
 * or stops being, the edited one. Subclasses supply onTap and may extend onShowStateChanged and
 * reset.
 */
package com.renratro.android.obfuscated

import androidx.annotation.AnyThread
import androidx.annotation.MainThread
import ly.img.android.pesdk.backend.layer.base.GlLayerBase
import ly.img.android.pesdk.backend.model.state.EditorShowState
import ly.img.android.pesdk.backend.model.state.manager.StateHandler

/**
 * Base of the sprite layers (stickers): a GL layer that draws its handles over the image while it
 * is the edited layer and answers taps on it.
 */
abstract class BaseLayer(stateHandler: StateHandler) : GlLayerBase(stateHandler) {

    /**
     * A sprite takes part in the image while it is attached to the editor.
     */
    override fun isEnabled(): Boolean = attached

    /**
     * The sprite draws into the image on the GL thread; it has no drawing of its own on a worker.
     */
    override fun needsWorkerDraw(): Boolean = false

    /**
     * The edited sprite takes the touches on the editor while it is enabled; the editor hands
     * touches only to its current layer.
     */
    override fun handlesTouch(event: TouchTracker): Boolean = isEnabled()

    @MainThread
    override fun onActivated() {
        // Becoming the edited layer changes whether the handles are drawn, so the frame is drawn
        // again.
        scheduleRender()
    }

    @MainThread
    override fun onDeactivated() {
        // Likewise when the edit moves away, so the handles disappear from the next frame.
        scheduleRender()
    }

    /**
     * @return whether the tap was on the layer and it handled it
     */
    @MainThread
    abstract fun onTap(touch: TouchTracker): Boolean

    /**
     * Takes the show state's canvas transformation as the layer's own.
     */
    @MainThread
    open fun onShowStateChanged(showState: EditorShowState) {
        updateState(showState)
    }

    /**
     * Drops a render that was asked for while another ran, so the next request renders at once.
     */
    @AnyThread
    open fun reset() {
        updatePending = false
        readyToRender = true
    }

    /**
     * Tells that the frame drawn now lacks this layer (its texture is not ready yet): another
     * frame is asked for.
     */
    @AnyThread
    fun markAsIncomplete() {
        scheduleRender()
    }
}
