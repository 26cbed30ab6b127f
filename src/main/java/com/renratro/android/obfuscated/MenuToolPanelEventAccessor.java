/*
 * Connects MenuToolPanel to the editor's events: it lists four event names as primary and none as
 * secondary. Each event callback refreshes the panel from a state model that getStateModel
 * supplies. C refreshes visibility from UiStateMenu, while e0, I0 and k refresh the undo and redo
 * options from HistoryState. add registers a panel and also pushes both states to it once.
 */
package com.renratro.android.obfuscated;

import ly.img.android.events.$EventCall_HistoryState_HISTORY_CREATED;
import ly.img.android.events.$EventCall_HistoryState_REDO;
import ly.img.android.events.$EventCall_HistoryState_UNDO;
import ly.img.android.events.$EventCall_UiStateMenu_TOOL_STACK_CHANGED;
import ly.img.android.pesdk.backend.model.state.HistoryState;
import ly.img.android.pesdk.ui.model.state.UiStateMenu;
import ly.img.android.pesdk.ui.panels.MenuToolPanel;
import ly.img.android.pesdk.utils.ThreadUtils;

/**
 * Keeps the main menu's quick options up to date: shown only while the menu is the current
 * panel, and undo and redo enabled as the history allows.
 */
public class MenuToolPanelEventAccessor extends ListenerHandler
        implements $EventCall_UiStateMenu_TOOL_STACK_CHANGED.MainThread<MenuToolPanel>,
        $EventCall_HistoryState_HISTORY_CREATED.MainThread<MenuToolPanel>,
        $EventCall_HistoryState_UNDO.MainThread<MenuToolPanel>,
        $EventCall_HistoryState_REDO.MainThread<MenuToolPanel> {

    /**
     * One name per implemented event interface. The array is shared and returned as is, so it must
     * not be modified.
     */
    public static final String[] EVENTS = {"UiStateMenu.TOOL_STACK_CHANGED", "HistoryState.HISTORY_CREATED",
            "HistoryState.UNDO", "HistoryState.REDO"};
    public static final String[] NO_EVENTS = new String[0];

    @Override
    public String[] getPrimaryEvents() {
        return EVENTS;
    }

    @Override
    public String[] getSecondaryEvents() {
        return NO_EVENTS;
    }

    /**
     * A panel attached after those events gets the current state at once.
     */
    @Override
    public synchronized void add(Object listener) {
        // A listener that is not a MenuToolPanel fails here with ClassCastException, before it is
        // registered.
        final MenuToolPanel panel = (MenuToolPanel) listener;
        super.add(panel);
        // Posted to the main thread, where the MainThread event callbacks also run, whatever
        // thread calls add.
        ThreadUtils.runOnMainThread(new ThreadUtils.MainThreadRunnable() {
            @Override
            public void run() {
                panel.updateVisibility(getStateModel(UiStateMenu.class));
                panel.updateToggleOptions(getStateModel(HistoryState.class));
            }
        });
    }

    @Override
    public void C(MenuToolPanel panel) {
        panel.updateVisibility(getStateModel(UiStateMenu.class));
    }

    @Override
    public void e0(MenuToolPanel panel) {
        panel.updateToggleOptions(getStateModel(HistoryState.class));
    }

    @Override
    public void I0(MenuToolPanel panel) {
        panel.updateToggleOptions(getStateModel(HistoryState.class));
    }

    @Override
    public void k(MenuToolPanel panel) {
        panel.updateToggleOptions(getStateModel(HistoryState.class));
    }
}
