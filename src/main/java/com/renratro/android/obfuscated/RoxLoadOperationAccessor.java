/*
 * Connects the load operation to the event that the source is loaded. The event reaches c0, which
 * flags the operation dirty. add covers operations registered after the event already happened.
 * Nothing is delivered on the main thread.
 */
package com.renratro.android.obfuscated;

import ly.img.android.events.$EventCall_LoadState_SOURCE_INFO;
import ly.img.android.pesdk.backend.operator.rox.RoxLoadOperation;

/**
 * Marks the load operation dirty once the source is loaded, so that it is drawn again.
 */
@Deprecated
public class RoxLoadOperationAccessor extends ListenerHandler implements $EventCall_LoadState_SOURCE_INFO.Synchrony<RoxLoadOperation> {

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

    // One added after the source was loaded gets it at once.
    @Override
    public synchronized void add(Object object) {
        // The object must be a RoxLoadOperation; any other type fails this cast before it is
        // registered.
        RoxLoadOperation listener = (RoxLoadOperation) object;
        // Registered before the check, so later events reach it as well.
        super.add(listener);
        if (activeEvents.contains("LoadState.SOURCE_INFO")) {
            listener.flagAsDirty();
        }
    }

    @Override
    public void c0(RoxLoadOperation listener) {
        listener.flagAsDirty();
    }
}
