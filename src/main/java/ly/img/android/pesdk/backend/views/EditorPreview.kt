package ly.img.android.pesdk.backend.views

import android.content.Context
import android.util.AttributeSet

import com.renratro.android.obfuscated.ShowStateView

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
