/*
 * Takes the text design's place in the editor's layer list. It needs no worker draw, ignores
 * activation, asks for a render whenever the image rect changes, and counts as enabled exactly
 * when the design settings report the sticker feature.
 */
package ly.img.android.pesdk.backend.layer

import android.graphics.Rect
import ly.img.android.pesdk.backend.layer.base.GlLayerBase
import ly.img.android.pesdk.backend.model.state.layer.TextDesignLayerSettings
import ly.img.android.pesdk.backend.model.state.manager.StateHandler

/**
 * The layer of [TextDesignLayerSettings]. Drawing the design is the OpenGL renderer's part, which
 * is not rebuilt here (OpenGL ES does nothing): this is a plain stand-in that takes part in the
 * layer list and asks for a new preview when the design changes, and draws nothing.
 */
class TextDesignGlLayer(stateHandler: StateHandler, val textDesignSettings: TextDesignLayerSettings) : GlLayerBase(stateHandler) {

    override fun needsWorkerDraw(): Boolean = false

    override fun onActivated() {}

    override fun onDeactivated() {}

    override fun onImageRectChanged(rect: Rect) {
        scheduleRender()
    }

    override fun isEnabled(): Boolean = textDesignSettings.getHasStickerFeature()
}
