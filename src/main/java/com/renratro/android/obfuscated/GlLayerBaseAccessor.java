package com.renratro.android.obfuscated;

import ly.img.android.events.$EventCall_EditorShowState_TRANSFORMATION;
import ly.img.android.pesdk.backend.layer.base.GlLayerBase;
import ly.img.android.pesdk.backend.model.state.EditorShowState;
import ly.img.android.pesdk.utils.ThreadUtils;

/**
 * Hands the canvas transformation to the GL layers on the main thread.
 */
@Deprecated
public class GlLayerBaseAccessor extends ListenerHandler implements $EventCall_EditorShowState_TRANSFORMATION.MainThread<GlLayerBase> {

    public static final String[] synchronyEvents = new String[0];
    public static final String[] mainThreadEvents = new String[]{"EditorShowState.TRANSFORMATION"};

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
        final GlLayerBase layer = (GlLayerBase) object;
        super.add(layer);
        if (activeEvents.contains("EditorShowState.TRANSFORMATION")) {
            ThreadUtils.runOnMainThread(new ThreadUtils.MainThreadRunnable() {
                @Override
                public void run() {
                    layer.updateState(getStateModel(EditorShowState.class));
                }
            });
        }
    }

    @Override
    public void H0(GlLayerBase layer) {
        layer.updateState(getStateModel(EditorShowState.class));
    }
}
