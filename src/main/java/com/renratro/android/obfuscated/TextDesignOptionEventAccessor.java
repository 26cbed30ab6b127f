/*
 * Routes ListenerHandler events to a TextDesignOptionToolPanel: getPrimaryEvents lists none,
 * getSecondaryEvents lists the six names in mainThreadEvents, and each MainThread callback
 * receives the panel as caller. Three callbacks pass the current HistoryState to
 * updateHistoryToggles, E refreshes the panel and then its toggle options, v updates only the
 * toggle options, and C passes the current UiStateMenu to updateVisibility. The class keeps no
 * state of its own, and every call reads the state models at the time of the event.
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
import ly.img.android.pesdk.ui.panels.TextDesignOptionToolPanel;

/**
 * Dispatches state events to a {@link TextDesignOptionToolPanel}, on the main thread: the undo and
 * redo buttons follow the history, the design list and the toggles follow the selected layer, and
 * the quick options are shown only while the panel is on top.
 */
public class TextDesignOptionEventAccessor extends ListenerHandler
        implements $EventCall_HistoryState_UNDO.MainThread<TextDesignOptionToolPanel>,
        $EventCall_HistoryState_REDO.MainThread<TextDesignOptionToolPanel>,
        $EventCall_HistoryState_HISTORY_CREATED.MainThread<TextDesignOptionToolPanel>,
        $EventCall_LayerListSettings_SELECTED_LAYER.MainThread<TextDesignOptionToolPanel>,
        $EventCall_LayerListSettings_LAYER_LIST.MainThread<TextDesignOptionToolPanel>,
        $EventCall_UiStateMenu_TOOL_STACK_CHANGED.MainThread<TextDesignOptionToolPanel> {

    /**
     * Left empty because every callback here is one of the MainThread interfaces; all six events
     * are listed in mainThreadEvents instead.
     */
    public static final String[] syncEvents = new String[]{};

    public static final String[] mainThreadEvents = new String[]{
            "HistoryState.UNDO",
            "HistoryState.REDO",
            "HistoryState.HISTORY_CREATED",
            "LayerListSettings.SELECTED_LAYER",
            "LayerListSettings.LAYER_LIST",
            "UiStateMenu.TOOL_STACK_CHANGED"
    };

    @Override
    public String[] getPrimaryEvents() {
        return syncEvents;
    }

    @Override
    public String[] getSecondaryEvents() {
        return mainThreadEvents;
    }

    @Override
    public void I0(TextDesignOptionToolPanel caller) {
        // I0, k and e0 share this body, so the toggles show the latest HistoryState whichever of
        // them fires.
        caller.updateHistoryToggles(getStateModel(HistoryState.class));
    }

    @Override
    public void k(TextDesignOptionToolPanel caller) {
        caller.updateHistoryToggles(getStateModel(HistoryState.class));
    }

    @Override
    public void e0(TextDesignOptionToolPanel caller) {
        caller.updateHistoryToggles(getStateModel(HistoryState.class));
    }

    @Override
    public void E(TextDesignOptionToolPanel caller) {
        // Unlike v, E refreshes the whole panel before updating the toggle options.
        caller.refresh();
        caller.updateToggleOptions();
    }

    @Override
    public void v(TextDesignOptionToolPanel caller) {
        caller.updateToggleOptions();
    }

    @Override
    public void C(TextDesignOptionToolPanel caller) {
        caller.updateVisibility(getStateModel(UiStateMenu.class));
    }
}
