/*
 * Base for editor layers that tracks whether a layer is attached and visible and keeps it in the
 * editor show state's overlay drawer list to match. Attach and detach are guarded so each runs its
 * hooks and listener registration once per state change, and visibility changes reach the list
 * only while attached. It also keeps the screen density and a paused flag that onResume and
 * onPause toggle.
 */
package ly.img.android.pesdk.backend.layer.base

import android.content.res.Resources
import android.graphics.Canvas
import android.util.DisplayMetrics

import androidx.annotation.AnyThread
import androidx.annotation.CallSuper
import androidx.annotation.Keep
import androidx.annotation.MainThread

import com.renratro.android.obfuscated.AppContextHolder
import com.renratro.android.obfuscated.Layer
import com.renratro.android.obfuscated.StateHandlerHolder
import com.renratro.android.obfuscated.UiOverlayDrawer

import ly.img.android.pesdk.backend.model.state.EditorShowState
import ly.img.android.pesdk.backend.model.state.manager.StateHandler

abstract class LayerBase @Keep constructor(
    @get:AnyThread override var stateHandler: StateHandler
) : UiOverlayDrawer, Layer, StateHandlerHolder {

    /**
     * While detached the value is only stored; onAttachedToUI applies it to the overlay list on
     * the next attach.
     */
    var isVisible = false
        set(isVisible: Boolean) {
            field = isVisible

            if (attached) if (isVisible) editorShowState.addUiOverlayDrawer(
                this
            ) else editorShowState.removeUiOverlayDrawer(this)
        }

    var attached = false
        protected set

    /**
     * Resolved from the state handler on first access and kept afterwards.
     */
    val editorShowState: EditorShowState by lazy { stateHandler.getStateModel(EditorShowState::class.java) }

    private var paused = false

    protected var density: Float
        private set

    init {
        val appResources: Resources = AppContextHolder.getAppResource()
        val displayMetrics: DisplayMetrics = appResources.displayMetrics
        // Read once at construction, so later display changes are not picked up.
        density = displayMetrics.density
    }

    override fun onSizeChanged(width: Int, height: Int) {
    }

    override fun onDrawUI(canvas: Canvas) {
    }

    @CallSuper
    override fun onDetached(): Boolean {
        // A repeated detach does nothing and returns false; only the call that actually detaches
        // returns true.
        if (attached) {
            attached = false

            stateHandler.unregisterListener(this)

            onDetachedFromUI(stateHandler)

            return true
        }

        return false
    }

    @CallSuper
    @MainThread
    open fun onResume() {
        paused = false
    }

    @CallSuper
    @MainThread
    open fun onPause() {
        paused = true
    }

    @CallSuper
    override fun onAttached(): Boolean {
        if (!attached) {
            attached = true

            // The UI hookup runs before listener registration, and detaching reverses this order.
            onAttachedToUI(stateHandler)

            stateHandler.registerListener(this)

            return true
        }

        return false
    }

    @AnyThread
    fun commitEditorState() {
        editorShowState.firePreviewDirty()
    }

    @CallSuper
    @Keep
    open fun onAttachedToUI(stateHandler: StateHandler) {
        if (isVisible) editorShowState.addUiOverlayDrawer(this)
        else editorShowState.removeUiOverlayDrawer(this)
    }

    @CallSuper
    @Keep
    open fun onDetachedFromUI(stateHandler: StateHandler) {
        // Detaching always makes the same removal call that an invisible layer makes.
        editorShowState.removeUiOverlayDrawer(this)
    }
}
