/*
 * Connects the screen operation to two editor events: the canvas transformation and the preview
 * size change. Both are delivered on the calling thread, and each handler flags the operation
 * dirty. No events are delivered on the main thread.
 */
package com.renratro.android.obfuscated;

import ly.img.android.events.$EventCall_EditorShowState_CHANGE_SIZE;
import ly.img.android.events.$EventCall_EditorShowState_TRANSFORMATION;
import ly.img.android.pesdk.backend.operator.rox.RoxScreenOperation;

/**
 * Marks the screen operation dirty when the canvas is moved or zoomed or the preview changes
 * size, so that the frame on screen is drawn again.
 */
@Deprecated
public class RoxScreenOperationAccessor extends ListenerHandler implements $EventCall_EditorShowState_TRANSFORMATION.Synchrony<RoxScreenOperation>, $EventCall_EditorShowState_CHANGE_SIZE.Synchrony<RoxScreenOperation> {

    public static final String[] synchronyEvents = new String[]{
            "EditorShowState.TRANSFORMATION",
            "EditorShowState.CHANGE_SIZE"
    };
    public static final String[] mainThreadEvents = new String[0];

    @Override
    public String[] getPrimaryEvents() {
        // The shared static array is returned as is, not copied.
        return synchronyEvents;
    }

    @Override
    public String[] getSecondaryEvents() {
        return mainThreadEvents;
    }

    @Override
    public void b0(RoxScreenOperation listener) {
        listener.flagAsDirty();
    }

    /**
     * Flags the operation dirty just like the other handler; either event leads to the same
     * redraw.
     */
    @Override
    public void Z(RoxScreenOperation listener) {
        listener.flagAsDirty();
    }
}
