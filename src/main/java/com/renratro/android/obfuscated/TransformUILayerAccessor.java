/*
 * Passes four editor events to TransformUILayer instances, all on the main thread, since the list
 * for the firing thread is empty. One callback hands the layer the current EditorShowState, two
 * make it refresh its transform and one makes it refresh the layer. When a layer is added after
 * the transformation event has already occurred, add posts the same show state call, so the layer
 * need not wait for the next event.
 */
package com.renratro.android.obfuscated;

import ly.img.android.events.$EventCall_EditorShowState_TRANSFORMATION;
import ly.img.android.events.$EventCall_TransformSettings_ASPECT;
import ly.img.android.events.$EventCall_TransformSettings_CROP_RECT_TRANSLATE;
import ly.img.android.events.$EventCall_TransformSettings_HORIZONTAL_FLIP;
import ly.img.android.pesdk.backend.layer.TransformUILayer;
import ly.img.android.pesdk.backend.model.state.EditorShowState;
import ly.img.android.pesdk.utils.ThreadUtils;

/**
 * Hands the canvas transformation and the changes of the transform settings to the crop tool's
 * layer, on the main thread.
 */
@Deprecated
public class TransformUILayerAccessor extends ListenerHandler implements
        $EventCall_EditorShowState_TRANSFORMATION.MainThread<TransformUILayer>,
        $EventCall_TransformSettings_ASPECT.MainThread<TransformUILayer>,
        $EventCall_TransformSettings_HORIZONTAL_FLIP.MainThread<TransformUILayer>,
        $EventCall_TransformSettings_CROP_RECT_TRANSLATE.MainThread<TransformUILayer> {

    public static final String[] synchronyEvents = new String[0];
    public static final String[] mainThreadEvents = new String[]{
            "EditorShowState.TRANSFORMATION",
            "TransformSettings.ASPECT",
            "TransformSettings.HORIZONTAL_FLIP",
            "TransformSettings.CROP_RECT_TRANSLATE"};

    @Override
    public String[] getPrimaryEvents() {
        return synchronyEvents;
    }

    @Override
    public String[] getSecondaryEvents() {
        return mainThreadEvents;
    }

    // A layer added after the first transformation starts with the current one.
    @Override
    public synchronized void add(Object object) {
        final TransformUILayer layer = (TransformUILayer) object;
        super.add(layer);
        if (activeEvents.contains("EditorShowState.TRANSFORMATION")) {
            // add can run on any thread and holds the handler's lock, so the call is posted to the
            // main thread rather than made here.
            ThreadUtils.runOnMainThread(new ThreadUtils.MainThreadRunnable() {
                @Override
                public void run() {
                    // The state is fetched when the runnable runs, so the layer gets the one
                    // current at that moment.
                    layer.onShowStateChanged(getStateModel(EditorShowState.class));
                }
            });
        }
    }

    @Override
    public void H0(TransformUILayer layer) {
        layer.onShowStateChanged(getStateModel(EditorShowState.class));
    }

    @Override
    public void R(TransformUILayer layer) {
        layer.refreshTransform();
    }

    @Override
    public void l0(TransformUILayer layer) {
        layer.refreshTransform();
    }

    @Override
    public void r(TransformUILayer layer) {
        layer.refreshLayer();
    }
}
