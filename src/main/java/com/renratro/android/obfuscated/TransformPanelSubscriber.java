/*
 * Connects two transform-settings event names to a TransformToolPanel: the horizontal-flip name
 * leads to updateSliderValue, and the aspect name leads to updateOptionList. add registers a panel
 * with the ListenerHandler base, then queues the matching update on the main thread for each of
 * these names already in activeEvents. R and l0 call the same two panel methods directly on the
 * panel they receive.
 */
package com.renratro.android.obfuscated;

import ly.img.android.events.$EventCall_TransformSettings_ASPECT;
import ly.img.android.events.$EventCall_TransformSettings_HORIZONTAL_FLIP;
import ly.img.android.pesdk.ui.panels.TransformToolPanel;
import ly.img.android.pesdk.utils.ThreadUtils;

@Deprecated
public class TransformPanelSubscriber extends ListenerHandler implements $EventCall_TransformSettings_HORIZONTAL_FLIP.MainThread<TransformToolPanel>, $EventCall_TransformSettings_ASPECT.MainThread<TransformToolPanel> {
    public static final String[] EMPTY_EVENTS = new String[0];
    /**
     * add tests these same literals, so renaming an event here needs the matching change there.
     */
    public static final String[] EVENT_NAMES = new String[]{"TransformSettings.HORIZONTAL_FLIP", "TransformSettings.ASPECT"};

    @Override
    public String[] getSecondaryEvents() {
        return EMPTY_EVENTS;
    }

    @Override
    public synchronized void add(Object panel) {
        // The cast throws ClassCastException for any object that is not a TransformToolPanel, and
        // this happens before super.add runs.
        final TransformToolPanel transformToolPanel = (TransformToolPanel) panel;
        super.add(transformToolPanel);
        // The panel is registered first. Each event already active then schedules its update
        // through ThreadUtils.runOnMainThread rather than calling the panel from the current
        // thread.
        if (this.activeEvents.contains("TransformSettings.HORIZONTAL_FLIP")) {
            ThreadUtils.runOnMainThread(new ThreadUtils.MainThreadRunnable() {
                @Override
                public void run() {
                    transformToolPanel.updateSliderValue();
                }
            });
        }
        if (this.activeEvents.contains("TransformSettings.ASPECT")) {
            ThreadUtils.runOnMainThread(new ThreadUtils.MainThreadRunnable() {
                @Override
                public void run() {
                    transformToolPanel.updateOptionList();
                }
            });
        }
    }

    @Override
    public String[] getPrimaryEvents() {
        return EVENT_NAMES;
    }

    @Override
    public void R(TransformToolPanel toolPanel) {
        // This calls the panel directly, with no runnable, unlike the queued updates in add.
        toolPanel.updateOptionList();
    }

    @Override
    public void l0(TransformToolPanel toolPanel) {
        toolPanel.updateSliderValue();
    }
}
