/*
 * Turns single-finger touches into brush strokes while this layer is the active one. Each touch
 * point is mapped from view to image coordinates by inverting the editor's settings
 * transformation, then added to the painting held in the brush settings. A down starts a chunk
 * with the current brush, moves and an up add points, and an up, a second finger or deactivation
 * finishes the chunk. A cancel removes the chunk instead. The editor show state hears when a
 * stroke starts and ends, and a render is asked for after each handled event.
 */
package ly.img.android.pesdk.backend.layer

import android.graphics.Rect
import android.view.MotionEvent
import androidx.annotation.MainThread
import com.renratro.android.obfuscated.TouchTracker
import ly.img.android.pesdk.backend.layer.base.GlLayerBase
import ly.img.android.pesdk.backend.model.state.BrushSettings
import ly.img.android.pesdk.backend.model.state.EditorShowState
import ly.img.android.pesdk.backend.model.state.manager.StateHandler

/**
 * The layer of [BrushSettings]: while it is the selected layer, each touch on the editor paints a
 * stroke into the settings' painting, in image coordinates, with the brush the settings hold.
 * Drawing the strokes is the OpenGL renderer's part, which is not rebuilt here (OpenGL ES does
 * nothing): that part is a plain stand-in that only asks for a new preview.
 */
class PaintGlLayer(stateHandler: StateHandler, val brushSettings: BrushSettings) : GlLayerBase(stateHandler) {

    /**
     * Set between onActivated and onDeactivated; while it is false no touch is handled.
     */
    private var active = false
    /**
     * Stays true from a down until the stroke is finished or cancelled. It guards every chunk
     * call, so finishing, removing and the touch-end event happen at most once per stroke.
     */
    private var painting = false

    override fun needsWorkerDraw(): Boolean = false

    override fun onActivated() {
        active = true
    }

    override fun onDeactivated() {
        active = false
        finishStroke()
    }

    override fun onImageRectChanged(rect: Rect) {}

    override fun isEnabled(): Boolean = brushSettings.isFeatureEnabled()

    /**
     * Claims touches only while active and while the brush feature is enabled.
     */
    override fun handlesTouch(event: TouchTracker): Boolean = active && isEnabled()

    @MainThread
    override fun onMotionEvent(event: TouchTracker) {
        if (!active) {
            return
        }
        // One finger paints; a second finger ends the stroke, since it zooms or pans instead.
        if (event.getPointerCount() > 1) {
            finishStroke()
            return
        }
        // Only the first pointer is used, and its view position is mapped into image coordinates.
        val point = floatArrayOf(event.motionEvent.getX(0), event.motionEvent.getY(0))
        val toImage = editorShowState.settingsTransformation
        // Inverts the matrix in place, giving the map from the view back to the image. The matrix
        // is recycled right after mapping, so it must not be kept.
        toImage.invert(toImage)
        toImage.mapPoints(point)
        toImage.recycle()

        when (event.getActionType()) {
            MotionEvent.ACTION_DOWN -> {
                brushSettings.painting.startChunk(brushSettings.brushData)
                brushSettings.painting.addPoint(point)
                painting = true
                editorShowState.fireLayerTouchStart()
            }
            // A move with no stroke open adds nothing, for example after a second finger ended the
            // stroke.
            MotionEvent.ACTION_MOVE -> if (painting) brushSettings.painting.addPoint(point)
            MotionEvent.ACTION_UP -> {
                if (painting) brushSettings.painting.addPoint(point)
                finishStroke()
            }
            // A cancel removes the chunk instead of keeping it.
            MotionEvent.ACTION_CANCEL -> cancelStroke()
        }
        // Runs for every handled event, even one that changed nothing in the painting.
        scheduleRender()
    }

    /**
     * Shared by an up, a second finger and deactivation. It keeps the chunk, whereas cancelStroke
     * removes it.
     */
    private fun finishStroke() {
        if (painting) {
            painting = false
            brushSettings.painting.finishCurrentChunk()
            editorShowState.fireLayerTouchEnd()
        }
    }

    /** Drops the stroke in progress, when the editor cancels the touch on the layers. */
    fun cancelStroke() {
        if (painting) {
            painting = false
            brushSettings.painting.removeCurrentChunk()
            editorShowState.fireLayerTouchEnd()
            scheduleRender()
        }
    }

    /** The canvas moved or zoomed: the preview of the strokes is drawn again. */
    @MainThread
    fun onTransformationChanged(showState: EditorShowState) {
        updateState(showState)
        scheduleRender()
    }
}
