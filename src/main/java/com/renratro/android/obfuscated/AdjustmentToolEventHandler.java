/*
 * Passes four named events to AdjustmentToolPanel instances: the three history events refresh the
 * panel's toggles from the HistoryState model, and the revert event refreshes its seek mode. A
 * panel is registered through add. After the superclass stores it, add schedules the same
 * refreshes on the main thread for whichever of these events appear in the inherited activeEvents.
 */
package com.renratro.android.obfuscated;

import ly.img.android.events.$EventCall_ColorAdjustmentSettings_STATE_REVERTED;
import ly.img.android.events.$EventCall_HistoryState_HISTORY_CREATED;
import ly.img.android.events.$EventCall_HistoryState_REDO;
import ly.img.android.events.$EventCall_HistoryState_UNDO;
import ly.img.android.pesdk.backend.model.state.HistoryState;
import ly.img.android.pesdk.ui.panels.AdjustmentToolPanel;
import ly.img.android.pesdk.utils.ThreadUtils;

/**
 * Event handler for the adjustment tool panel
 */
@Deprecated
public class AdjustmentToolEventHandler extends ListenerHandler
        implements
        $EventCall_HistoryState_UNDO.MainThread<AdjustmentToolPanel>,
        $EventCall_HistoryState_REDO.MainThread<AdjustmentToolPanel>,
        $EventCall_ColorAdjustmentSettings_STATE_REVERTED.MainThread<AdjustmentToolPanel>,
        $EventCall_HistoryState_HISTORY_CREATED.MainThread<AdjustmentToolPanel>
{
    /**
     * A single shared empty array returned by getSecondaryEvents; it is public and static, so
     * every caller gets the same instance.
     */
    public static final String[] noEvents = new String[0];
    @Override
    public String[] getSecondaryEvents() {
        return noEvents;
    }

    /**
     * The names that add checks against activeEvents: the three history names lead to a toggle
     * refresh, and the revert name leads to a seek-mode refresh.
     */
    public static final String[] eventNames = {
            "HistoryState.UNDO",
            "HistoryState.REDO",
            "ColorAdjustmentSettings.STATE_REVERTED",
            "HistoryState.HISTORY_CREATED",
    };

    @Override
    public synchronized void add(Object obj) {
        // An object that is not an AdjustmentToolPanel fails here with a ClassCastException before
        // anything is registered.
        final AdjustmentToolPanel panel = (AdjustmentToolPanel) obj;

        super.add(panel);
        // Only one toggle refresh is scheduled, even when several of the three history events are
        // active.
        if (activeEvents.contains("HistoryState.UNDO") || activeEvents.contains("HistoryState.REDO")
                || activeEvents.contains("HistoryState.HISTORY_CREATED")) {
            ThreadUtils.runOnMainThread(new ThreadUtils.MainThreadRunnable() {
                @Override
                public void run() {
                    panel.updateToggles(AdjustmentToolEventHandler.this.getStateModel(HistoryState.class));
                }
            });
        }

        if (activeEvents.contains("ColorAdjustmentSettings.STATE_REVERTED")) {
            ThreadUtils.runOnMainThread(new ThreadUtils.MainThreadRunnable() {
                @Override
                public void run() {
                    panel.updateSeekMode();
                }
            });
        }
    }

    @Override
    public String[] getPrimaryEvents() {
        return eventNames;
    }


    @Override
    public void I0(AdjustmentToolPanel target) {
        target.updateToggles(getStateModel(HistoryState.class));
    }


    @Override
    public void k(AdjustmentToolPanel target) {
        target.updateToggles(getStateModel(HistoryState.class));
    }


    @Override
    public void Y(AdjustmentToolPanel target) {
        target.updateSeekMode();
    }


    @Override
    public void e0(AdjustmentToolPanel target) {
        target.updateToggles(getStateModel(HistoryState.class));
    }
}
