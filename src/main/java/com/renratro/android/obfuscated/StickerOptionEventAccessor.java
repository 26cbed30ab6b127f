/*
 * Delivers state events to every registered StickerOptionToolPanel on the main thread. The event
 * names it serves are returned in two arrays, one per delivery kind. Each callback fetches the
 * state model it needs through getStateModel and passes it to the panel. add also pushes the
 * current state to a panel right after it registers, instead of waiting for the next event.
 */
package com.renratro.android.obfuscated;

import ly.img.android.events.$EventCall_HistoryState_HISTORY_CREATED;
import ly.img.android.events.$EventCall_HistoryState_REDO;
import ly.img.android.events.$EventCall_HistoryState_UNDO;
import ly.img.android.events.$EventCall_LayerListSettings_LAYER_LIST;
import ly.img.android.events.$EventCall_LayerListSettings_SELECTED_LAYER;
import ly.img.android.events.$EventCall_UiStateMenu_TOOL_STACK_CHANGED;
import ly.img.android.pesdk.backend.model.state.HistoryState;
import ly.img.android.pesdk.ui.model.state.UiStateMenu;
import ly.img.android.pesdk.ui.panels.StickerOptionToolPanel;
import ly.img.android.pesdk.utils.ThreadUtils;

/**
 * Dispatches state events to a {@link StickerOptionToolPanel}, on the main thread: the history
 * enables undo and redo, the layer list the to-front toggle and the colour options, and the tool
 * stack the panel's quick options.
 */
public class StickerOptionEventAccessor extends
        ListenerHandler
        implements
        $EventCall_HistoryState_UNDO.MainThread<StickerOptionToolPanel>,
        $EventCall_HistoryState_REDO.MainThread<StickerOptionToolPanel>,
        $EventCall_HistoryState_HISTORY_CREATED.MainThread<StickerOptionToolPanel>,
        $EventCall_LayerListSettings_SELECTED_LAYER.MainThread<StickerOptionToolPanel>,
        $EventCall_UiStateMenu_TOOL_STACK_CHANGED.MainThread<StickerOptionToolPanel>,
        $EventCall_LayerListSettings_LAYER_LIST.MainThread<StickerOptionToolPanel> {

    /**
     * Empty, because none of the events is handled on the posting thread.
     */
    public static final String[] syncEvents = new String[0];

    /**
     * The six events handled on the main thread, one for each event interface this class
     * implements.
     */
    public static final String[] mainThreadEvents = new String[]{
            "HistoryState.UNDO",
            "HistoryState.REDO",
            "HistoryState.HISTORY_CREATED",
            "LayerListSettings.SELECTED_LAYER",
            "UiStateMenu.TOOL_STACK_CHANGED",
            "LayerListSettings.LAYER_LIST"
    };

    /**
     * The primary list is the empty synchronous one.
     */
    @Override
    public String[] getPrimaryEvents() {
        return syncEvents;
    }

    @Override
    public String[] getSecondaryEvents() {
        return mainThreadEvents;
    }

    /**
     * Refreshes the undo and redo toggles from the HistoryState model, then refreshes the whole
     * panel.
     */
    @Override
    public void I0(StickerOptionToolPanel caller) {
        caller.updateUndoRedoToggles(getStateModel(HistoryState.class));
        caller.refresh();
    }

    /**
     * Does the same work as I0: the undo and redo toggles, then a full refresh.
     */
    @Override
    public void k(StickerOptionToolPanel caller) {
        caller.updateUndoRedoToggles(getStateModel(HistoryState.class));
        caller.refresh();
    }

    /**
     * Updates only the undo and redo toggles; the panel itself is not refreshed.
     */
    @Override
    public void e0(StickerOptionToolPanel caller) {
        caller.updateUndoRedoToggles(getStateModel(HistoryState.class));
    }

    /**
     * Refreshes the toggle options first, then the quick option states.
     */
    @Override
    public void E(StickerOptionToolPanel caller) {
        caller.updateToggleOptions();
        caller.updateQuickOptionStates();
    }

    /**
     * Refreshes the toggle options only.
     */
    @Override
    public void v(StickerOptionToolPanel caller) {
        caller.updateToggleOptions();
    }

    /**
     * Fetches the UiStateMenu model for each of the two calls; the panel's menu state is updated
     * before its visibility.
     */
    @Override
    public void C(StickerOptionToolPanel caller) {
        caller.onUiMenuChanged(getStateModel(UiStateMenu.class));
        caller.updateVisibility(getStateModel(UiStateMenu.class));
    }

    /**
     * After registering, this pushes the current history and layer state to the new panel, so it
     * starts in sync instead of waiting for the next event.
     */
    @Override
    public synchronized void add(Object caller) {
        // A caller that is not a StickerOptionToolPanel throws ClassCastException here, before it
        // is registered.
        final StickerOptionToolPanel panel = (StickerOptionToolPanel) caller;
        // Registering first means events that arrive from now on also reach the panel, besides the
        // push below.
        super.add(panel);
        ThreadUtils.runOnMainThread(new ThreadUtils.MainThreadRunnable() {
            @Override
            public void run() {
                // Each push runs only when its event name is in activeEvents; otherwise the panel
                // keeps its state until that event arrives.
                if (activeEvents.contains("HistoryState.HISTORY_CREATED")) {
                    panel.updateUndoRedoToggles(getStateModel(HistoryState.class));
                }
                if (activeEvents.contains("LayerListSettings.LAYER_LIST")) {
                    panel.updateToggleOptions();
                }
            }
        });
    }
}
