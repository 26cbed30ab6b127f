/*
 * Routes ListenerHandler events to a TextOptionToolPanel: getPrimaryEvents lists none, and the six
 * names in mainThreadEvents reach the MainThread callbacks, which call the panel's a, q and i with
 * state read from getStateModel. Besides registering a panel, the add override also sends it the
 * same calls.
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
import ly.img.android.pesdk.ui.panels.TextOptionToolPanel;
import ly.img.android.pesdk.utils.ThreadUtils;

/**
 * Keeps a {@link TextOptionToolPanel} up to date: its undo and redo options follow the history,
 * its bring-to-front option the layer list, its colour and alignment options the selected text,
 * and its quick options are shown only while it is the current panel.
 */
public class TextOptionEventAccessor extends ListenerHandler
        implements $EventCall_HistoryState_UNDO.MainThread<TextOptionToolPanel>,
        $EventCall_HistoryState_REDO.MainThread<TextOptionToolPanel>,
        $EventCall_HistoryState_HISTORY_CREATED.MainThread<TextOptionToolPanel>,
        $EventCall_LayerListSettings_SELECTED_LAYER.MainThread<TextOptionToolPanel>,
        $EventCall_LayerListSettings_LAYER_LIST.MainThread<TextOptionToolPanel>,
        $EventCall_UiStateMenu_TOOL_STACK_CHANGED.MainThread<TextOptionToolPanel> {

    public static final String[] NO_EVENTS = new String[0];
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
        return NO_EVENTS;
    }

    @Override
    public String[] getSecondaryEvents() {
        return mainThreadEvents;
    }

    @Override
    public void I0(TextOptionToolPanel panel) {
        // I0, k and e0 share this body, so any of the three passes the current HistoryState to a.
        panel.a(getStateModel(HistoryState.class));
    }

    @Override
    public void k(TextOptionToolPanel panel) {
        panel.a(getStateModel(HistoryState.class));
    }

    @Override
    public void e0(TextOptionToolPanel panel) {
        panel.a(getStateModel(HistoryState.class));
    }

    @Override
    public void E(TextOptionToolPanel panel) {
        // E calls q before i; v makes only the i call.
        panel.q();
        panel.i();
    }

    @Override
    public void v(TextOptionToolPanel panel) {
        panel.i();
    }

    @Override
    public void C(TextOptionToolPanel panel) {
        panel.a(getStateModel(UiStateMenu.class));
    }

    /**
     * A panel attached after those events gets the current state at once.
     */
    @Override
    public synchronized void add(Object listener) {
        // The cast throws ClassCastException for any listener that is not a TextOptionToolPanel,
        // before super.add can register it.
        final TextOptionToolPanel panel = (TextOptionToolPanel) listener;
        super.add(panel);
        // Posted through runOnMainThread so the panel calls happen on the main thread like the
        // MainThread callbacks, whichever thread calls add; they come after super.add, when the
        // panel is already registered.
        ThreadUtils.runOnMainThread(new ThreadUtils.MainThreadRunnable() {
            @Override
            public void run() {
                // Repeats the history callbacks, v and C, in that order; E's q call is left out.
                panel.a(getStateModel(HistoryState.class));
                panel.i();
                panel.a(getStateModel(UiStateMenu.class));
            }
        });
    }
}
