/*
 * Registers LayerListSettings objects as listeners of two EditorShowState events and recomputes
 * each list's rects on the main thread when either event fires. Both events are declared as
 * main-thread events, and no synchronous events are declared. A list added after either event has
 * occurred is brought up to date at once.
 */
package com.renratro.android.obfuscated;

import ly.img.android.events.$EventCall_EditorShowState_CHANGE_SIZE;
import ly.img.android.events.$EventCall_EditorShowState_IMAGE_RECT;
import ly.img.android.pesdk.backend.model.state.EditorShowState;
import ly.img.android.pesdk.backend.model.state.LayerListSettings;
import ly.img.android.pesdk.utils.ThreadUtils;

/**
 * Hands the stage size and the image rect to the layers of the layer list, on the main thread.
 */
@Deprecated
public class LayerListSettingsAccessor extends ListenerHandler implements
        $EventCall_EditorShowState_CHANGE_SIZE.MainThread<LayerListSettings>,
        $EventCall_EditorShowState_IMAGE_RECT.MainThread<LayerListSettings> {

    /**
     * Empty, because both events are wanted on the main thread.
     */
    public static final String[] synchronyEvents = new String[0];
    public static final String[] mainThreadEvents = new String[]{"EditorShowState.CHANGE_SIZE", "EditorShowState.IMAGE_RECT"};

    @Override
    public String[] getPrimaryEvents() {
        return synchronyEvents;
    }

    @Override
    public String[] getSecondaryEvents() {
        return mainThreadEvents;
    }

    // A layer list added after the stage or the image got its size starts with them.
    @Override
    public synchronized void add(Object object) {
        final LayerListSettings layerList = (LayerListSettings) object;
        super.add(layerList);
        if (activeEvents.contains("EditorShowState.CHANGE_SIZE") || activeEvents.contains("EditorShowState.IMAGE_RECT")) {
            // Posted to the main thread, so updateRects runs there here as it does in the two
            // event callbacks below.
            ThreadUtils.runOnMainThread(new ThreadUtils.MainThreadRunnable() {
                @Override
                public void run() {
                    layerList.updateRects(getStateModel(EditorShowState.class));
                }
            });
        }
    }

    @Override
    public void Z(LayerListSettings layerList) {
        layerList.updateRects(getStateModel(EditorShowState.class));
    }

    @Override
    public void X(LayerListSettings layerList) {
        layerList.updateRects(getStateModel(EditorShowState.class));
    }
}
