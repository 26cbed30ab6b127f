/*
 * Connects the layer combine operation to two layer list events, both handled on the calling
 * thread. The events named in synchronyEvents reach the two handler methods, and each simply flags
 * the operation dirty. No event is delivered on the main thread, so the second list stays empty.
 */
package com.renratro.android.obfuscated;

import ly.img.android.events.$EventCall_LayerListSettings_LAYER_LIST;
import ly.img.android.events.$EventCall_LayerListSettings_PREVIEW_DIRTY;
import ly.img.android.pesdk.backend.operator.rox.RoxLayerCombineOperation;

/**
 * Marks the layer combine operation dirty when the layer list or a layer's look changes, so that
 * the layers are drawn again.
 */
@Deprecated
public class RoxLayerCombineOperationAccessor extends ListenerHandler implements $EventCall_LayerListSettings_LAYER_LIST.Synchrony<RoxLayerCombineOperation>, $EventCall_LayerListSettings_PREVIEW_DIRTY.Synchrony<RoxLayerCombineOperation> {

    public static final String[] synchronyEvents = new String[]{
            "LayerListSettings.LAYER_LIST",
            "LayerListSettings.PREVIEW_DIRTY"
    };
    public static final String[] mainThreadEvents = new String[0];

    @Override
    public String[] getPrimaryEvents() {
        // The shared static array is returned itself, not a copy.
        return synchronyEvents;
    }

    @Override
    public String[] getSecondaryEvents() {
        return mainThreadEvents;
    }

    @Override
    public void u(RoxLayerCombineOperation listener) {
        listener.flagAsDirty();
    }

    /**
     * Does the same as the other handler; both events lead to the same redraw.
     */
    @Override
    public void m(RoxLayerCombineOperation listener) {
        listener.flagAsDirty();
    }
}
