/*
 * Routes three overlay-settings events to an OverlayGlLayer. The backdrop event makes the layer
 * invalidate its overlay, while overlayBlendMode and y0 only request a redraw. The event names are
 * returned as primary events, and no events are listed for the main thread.
 */
package com.renratro.android.obfuscated;

import ly.img.android.events.$EventCall_OverlaySettings_BACKDROP;
import ly.img.android.events.$EventCall_OverlaySettings_BLEND_MODE;
import ly.img.android.events.$EventCall_OverlaySettings_INTENSITY;
import ly.img.android.pesdk.backend.layer.OverlayGlLayer;

/**
 * Tells the overlay layer about changes of its settings: a new overlay image is loaded again, a
 * new blend mode or intensity only drawn again.
 */
public class OverlayGlLayerEventAccessor extends ListenerHandler implements
        $EventCall_OverlaySettings_BACKDROP.Synchrony<OverlayGlLayer>,
        $EventCall_OverlaySettings_BLEND_MODE.Synchrony<OverlayGlLayer>,
        $EventCall_OverlaySettings_INTENSITY.Synchrony<OverlayGlLayer> {

    /**
     * Returned by getPrimaryEvents; there is one name for each of the three implemented
     * interfaces.
     */
    public static final String[] synchronyEvents = {"OverlaySettings.BACKDROP", "OverlaySettings.BLEND_MODE", "OverlaySettings.INTENSITY"};
    public static final String[] mainThreadEvents = new String[0];

    @Override
    public String[] getPrimaryEvents() {
        return synchronyEvents;
    }

    @Override
    public String[] getSecondaryEvents() {
        return mainThreadEvents;
    }

    @Override
    public void overlayBackdrop(OverlayGlLayer layer) {
        layer.invalidateOverlay();
    }

    @Override
    public void overlayBlendMode(OverlayGlLayer layer) {
        layer.requestRedraw();
    }

    /**
     * y0 does the same as overlayBlendMode: it requests a redraw and does no invalidation.
     */
    @Override
    public void y0(OverlayGlLayer layer) {
        layer.requestRedraw();
    }
}
