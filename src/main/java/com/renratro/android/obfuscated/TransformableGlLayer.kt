/*
 * Base for GL layers whose sprite is drawn into a texture first and from there onto the image. Two
 * volatile flags track this across threads: glReady says the GL objects exist, and mirrored says
 * the texture matches the sprite. drawLayer builds the GL objects on first use, then draws.
 * onRebound clears both flags, so the next draw rebuilds them and the worker redraws the texture.
 */
package com.renratro.android.obfuscated

import androidx.annotation.AnyThread
import androidx.annotation.MainThread
import androidx.annotation.WorkerThread
import ly.img.android.pesdk.backend.layer.base.GlLayerBase
import ly.img.android.pesdk.backend.model.state.EditorShowState
import ly.img.android.pesdk.backend.model.state.manager.StateHandler

/**
 * Base of the sprite layers that the user moves, turns and scales by touch (a text): the layer
 * draws its sprite into a texture on the worker thread and onto the image on the GL thread, and
 * its frame and handles over the image on the screen while it is selected.
 *
 * The texture is a copy ("mirror") of the sprite's drawing: [mirrored] is set once the worker has
 * drawn it and cleared when the sprite changes or the GL context is lost.
 */
abstract class TransformableGlLayer(stateHandler: StateHandler) : GlLayerBase(stateHandler) {

    /**
     * Whether the texture holds the sprite as it is now.
     */
    @Volatile
    var mirrored = false

    /**
     * Set only by drawLayer and cleared only by onRebound.
     */
    @Volatile
    private var glReady = false

    /**
     * Whether changes of the sprite are drawn now: only while the layer is in the editor and its GL
     * objects (the texture it draws into among them) are made. Until then a change waits for the
     * forced refresh that follows the GL setup.
     */
    val isRefreshPending: Boolean
        get() = attached && glReady

    @AnyThread
    fun isBitmapCacheValid(): Boolean = mirrored

    /**
     * @return whether the worker has to draw the texture again
     */
    @WorkerThread
    fun needsTextureUpdate(): Boolean = !mirrored

    /**
     * The worker draws only while the texture is stale.
     */
    @WorkerThread
    override fun needsWorkerDraw(): Boolean = needsTextureUpdate()

    /**
     * Sets up the GL objects of the layer; false if they could not be made.
     */
    @WorkerThread
    abstract fun glSetup(): Boolean

    /**
     * Called on the GL thread after [glSetup] succeeded.
     */
    @WorkerThread
    abstract fun afterGlSetupDone()

    /**
     * Draws the sprite into the request's target on the GL thread.
     */
    @WorkerThread
    abstract fun onDrawLayer(requested: OperationRequest)

    /**
     * @return whether the sprite is placed relative to the crop rect rather than to the image
     */
    @AnyThread
    abstract fun isRelativeToCrop(): Boolean

    /**
     * Draws the layer for the request: on the first draw, and after the GL context was lost, the
     * layer's GL objects are made first.
     */
    @WorkerThread
    fun drawLayer(requested: OperationRequest) {
        if (!glReady) {
            // Every lazy property is initialized before glSetup, so setup can rely on them.
            lazyProperties.forEach { it.initialize() }
            glReady = glSetup()
            // A failed setup skips this draw and leaves glReady false, so the next call runs the
            // whole setup again, lazy properties included.
            if (!glReady) {
                return
            }
            // Runs once per successful setup, before the first onDrawLayer that follows it.
            afterGlSetupDone()
        }
        onDrawLayer(requested)
    }

    /**
     * The GL context was made again: the layer's GL objects and its texture are gone.
     */
    @WorkerThread
    open fun onRebound() {
        glReady = false
        mirrored = false
    }

    @MainThread
    open fun onShowStateChanged(showState: EditorShowState) {
        updateState(showState)
        scheduleRender()
    }

    @MainThread
    override fun onActivated() {
        // Selection changes whether the frame and handles show, so the overlay is marked for
        // redrawing both ways.
        editorShowState.fireUiOverlayInvalid()
    }

    @MainThread
    override fun onDeactivated() {
        editorShowState.fireUiOverlayInvalid()
    }

    /**
     * Enabled follows visibility only, not selection.
     */
    override fun isEnabled(): Boolean = isVisible
}
