/*
 * Handles LoadState listeners for the EditorShowState.IS_READY event only: each one gets a called
 * with the EditorShowState model, either on delivery through W or at add time if the event already
 * happened.
 */
package com.renratro.android.obfuscated;

import ly.img.android.events.$EventCall_EditorShowState_IS_READY;
import ly.img.android.pesdk.backend.model.state.EditorShowState;
import ly.img.android.pesdk.backend.model.state.LoadState;

/**
 * Starts loading the source once the editor is shown and ready.
 */
@Deprecated
public class LoadStateAccessor extends ListenerHandler implements $EventCall_EditorShowState_IS_READY.Synchrony<LoadState> {

    public static final String[] synchronyEvents = new String[]{"EditorShowState.IS_READY"};
    public static final String[] mainThreadEvents = new String[0];

    @Override
    public String[] getPrimaryEvents() {
        return synchronyEvents;
    }

    @Override
    public String[] getSecondaryEvents() {
        return mainThreadEvents;
    }

    // A load state added after the editor became ready starts loading at once.
    @Override
    public synchronized void add(Object object) {
        // The cast comes first, so an object that is not a LoadState throws ClassCastException and
        // is not added.
        LoadState loadState = (LoadState) object;
        super.add(loadState);
        // Before the event has happened nothing is called here, and the call is left to delivery
        // through W.
        if (activeEvents.contains("EditorShowState.IS_READY")) {
            loadState.a(getStateModel(EditorShowState.class));
        }
    }

    @Override
    public void W(LoadState loadState) {
        loadState.a(getStateModel(EditorShowState.class));
    }
}
