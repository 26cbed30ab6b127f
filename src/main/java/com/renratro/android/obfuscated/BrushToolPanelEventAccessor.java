/*
 * Routes four editor events to a BrushToolPanel. The end of a layer touch finishes a stroke, and
 * each of the three history callbacks refreshes the undo and redo toggles from HistoryState. All
 * four events are offered as secondary events, and there are no primary events. A newly added
 * panel gets one toggle refresh on the main thread at once, so its buttons match the history
 * before any event arrives.
 */
package com.renratro.android.obfuscated;

import ly.img.android.events.$EventCall_EditorShowState_LAYER_TOUCH_END;
import ly.img.android.events.$EventCall_HistoryState_HISTORY_CREATED;
import ly.img.android.events.$EventCall_HistoryState_REDO;
import ly.img.android.events.$EventCall_HistoryState_UNDO;
import ly.img.android.pesdk.backend.model.state.HistoryState;
import ly.img.android.pesdk.ui.panels.BrushToolPanel;
import ly.img.android.pesdk.utils.ThreadUtils;

/**
 * Listener handler of {@link BrushToolPanel}, on the main thread: each finished stroke is a step of
 * the panel's history, and the undo and redo buttons follow the history.
 */
public class BrushToolPanelEventAccessor extends ListenerHandler
        implements $EventCall_EditorShowState_LAYER_TOUCH_END.MainThread<BrushToolPanel>,
        $EventCall_HistoryState_HISTORY_CREATED.MainThread<BrushToolPanel>,
        $EventCall_HistoryState_UNDO.MainThread<BrushToolPanel>,
        $EventCall_HistoryState_REDO.MainThread<BrushToolPanel> {

    /**
     * The names use the State.EVENT form of the event interfaces this class implements.
     */
    public static final String[] EVENTS = {"EditorShowState.LAYER_TOUCH_END", "HistoryState.HISTORY_CREATED",
            "HistoryState.UNDO", "HistoryState.REDO"};
    public static final String[] NO_EVENTS = new String[0];

    @Override
    public String[] getPrimaryEvents() {
        return NO_EVENTS;
    }

    @Override
    public String[] getSecondaryEvents() {
        return EVENTS;
    }

    @Override
    public synchronized void add(Object listener) {
        // The cast throws ClassCastException for any listener that is not a BrushToolPanel.
        final BrushToolPanel panel = (BrushToolPanel) listener;
        super.add(panel);
        // Posted through ThreadUtils so the panel is touched on the main thread whatever thread
        // add runs on.
        ThreadUtils.runOnMainThread(new ThreadUtils.MainThreadRunnable() {
            @Override
            public void run() {
                panel.updateToggleOptions(getStateModel(HistoryState.class));
            }
        });
    }

    @Override
    public void onLayerTouchEnd(BrushToolPanel panel) {
        panel.onStrokeFinished();
    }

    @Override
    public void e0(BrushToolPanel panel) {
        panel.updateToggleOptions(getStateModel(HistoryState.class));
    }

    @Override
    public void I0(BrushToolPanel panel) {
        panel.updateToggleOptions(getStateModel(HistoryState.class));
    }

    @Override
    public void k(BrushToolPanel panel) {
        panel.updateToggleOptions(getStateModel(HistoryState.class));
    }
}
