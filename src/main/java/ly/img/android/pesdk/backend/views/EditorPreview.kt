package ly.img.android.pesdk.backend.views

import android.content.Context
import android.util.AttributeSet

import com.renratro.android.obfuscated.ShowStateView

import ly.img.android.pesdk.backend.model.state.EditorShowState
import ly.img.android.pesdk.backend.model.state.LayerListSettings
import ly.img.android.pesdk.backend.model.state.manager.StateHandler

class EditorPreview @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null
) : ShowStateView(context, attrs) {
    init {
        showState.setPreview(this)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)

        // getLocationOnScreen fills index 0 with x and index 1 with y, so the bounds handed on use
        // absolute screen coordinates, not coordinates relative to the parent.
        IntArray(2).also { screenPositions ->
            // Get the on screen position for the view
            getLocationOnScreen(screenPositions)
            showState.setSize(screenPositions.component1(), screenPositions.component2(), w, h)
            // Listeners are told only after the new bounds are stored, so they read the updated
            // size.
            showState.zoomToSettingsCropRect()
        }
    }

    /**
     * The preview takes the editor's events while it is in the window.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        StateHandler.findInViewContext(context).registerListener(this)
    }

    override fun onDetachedFromWindow() {
        StateHandler.findInViewContext(context).unregisterListener(this)
        super.onDetachedFromWindow()
    }

    // The operations read the transformation, layers, background and stage when they render, so
    // each of these changes only asks for a new frame.
    fun onTransformationChanged(showState: EditorShowState) = requestRender()

    fun onBackgroundColorChanged(layerListSettings: LayerListSettings) = requestRender()

    fun onLayerListChanged() = requestRender()

    fun onStageOverlapChanged() = requestRender()

    fun resetState() {
        showState.fireShutdown()
    }

    fun pauseAnimation() {
        showState.firePause()
    }

    fun resumeAnimation() {
        showState.fireResume()
    }

}
