/*
 * Listens for LoadState.SOURCE_INFO as its single primary event. It hands the LoadState model to
 * each EditorShowState through onImageLoaded, both in c0 and, for late arrivals, in add.
 */
package com.renratro.android.obfuscated;

import ly.img.android.events.$EventCall_LoadState_SOURCE_INFO;
import ly.img.android.pesdk.backend.model.state.EditorShowState;
import ly.img.android.pesdk.backend.model.state.LoadState;

/**
 * Hands the loaded source to the editor show state, which fits the stage to the image.
 */
@Deprecated
public class EditorShowStateAccessor extends ListenerHandler implements $EventCall_LoadState_SOURCE_INFO.Synchrony<EditorShowState> {

    public static final String[] synchronyEvents = new String[]{"LoadState.SOURCE_INFO"};
    public static final String[] mainThreadEvents = new String[0];

    @Override
    public String[] getPrimaryEvents() {
        return synchronyEvents;
    }

    @Override
    public String[] getSecondaryEvents() {
        return mainThreadEvents;
    }

    // A show state added after the source was loaded gets it at once.
    @Override
    public synchronized void add(Object object) {
        // For an object that is not an EditorShowState, this throws ClassCastException before
        // anything is added.
        EditorShowState showState = (EditorShowState) object;
        // The state is registered first, so it is already held when it gets the loaded source.
        super.add(showState);
        if (activeEvents.contains("LoadState.SOURCE_INFO")) {
            showState.onImageLoaded(getStateModel(LoadState.class));
        }
    }

    @Override
    public void c0(EditorShowState showState) {
        showState.onImageLoaded(getStateModel(LoadState.class));
    }
}
