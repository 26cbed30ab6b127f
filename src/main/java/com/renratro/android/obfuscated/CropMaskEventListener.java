/*
 * Flags registered crop-mask operations dirty when either of two listed events fires, and also on
 * registration when either event is already active; no secondary events are handled.
 */
package com.renratro.android.obfuscated;

import ly.img.android.events.$EventCall_ProgressState_EXPORT_START;
import ly.img.android.events.$EventCall_TransformSettings_ASPECT;
import ly.img.android.pesdk.backend.operator.rox.RoxCropMaskOperation;

@Deprecated
public class CropMaskEventListener extends ListenerHandler implements $EventCall_ProgressState_EXPORT_START.Synchrony<RoxCropMaskOperation>, $EventCall_TransformSettings_ASPECT.Synchrony<RoxCropMaskOperation> {

    public static final String[] eventNames = new String[]{
            "ProgressState.EXPORT_START",
            "TransformSettings.ASPECT"
    };
    public static final String[] noEvents = new String[0];

    @Override
    public String[] getPrimaryEvents() {
        return eventNames;
    }

    @Override
    public synchronized void add(Object mItem) {
        // The cast means any item that is not a RoxCropMaskOperation fails here with
        // ClassCastException, before it is added.
        RoxCropMaskOperation myItem = (RoxCropMaskOperation) mItem;

        // Adding first and checking afterwards means an operation that joins late still gets
        // flagged for an event it missed.
        super.add(myItem);

        // Mark dirty when a handled event was already called
        if (activeEvents.contains("TransformSettings.ASPECT")
                || activeEvents.contains("ProgressState.EXPORT_START")
                ) {
                    myItem.flagAsDirty();
        }
    }

    @Override
    public String[] getSecondaryEvents() {
        return noEvents;
    }


    @Override
    public void F0(RoxCropMaskOperation mItem) {
        mItem.flagAsDirty();
    }

    @Override
    public void B0(RoxCropMaskOperation mItem) {
        mItem.flagAsDirty();
    }
}
