/*
 * Relays editor state events to the frame option tool panels registered with it. The frame
 * configuration event is listed as synchronous and the history, layer list and tool stack events
 * as main-thread events; the short-named overrides from those interfaces each call a refresh
 * method on the given panel. When a panel is added, updates for any of those events already active
 * are replayed at once so the new panel starts current. Visibility changes go through a
 * per-instance DelayedCall whose listener calls updateVisibility with the menu state after a delay
 * of 30.
 */
package com.renratro.android.obfuscated;

import ly.img.android.events.$EventCall_FrameSettings_FRAME_CONFIG;
import ly.img.android.events.$EventCall_HistoryState_HISTORY_CREATED;
import ly.img.android.events.$EventCall_HistoryState_REDO;
import ly.img.android.events.$EventCall_HistoryState_UNDO;
import ly.img.android.events.$EventCall_LayerListSettings_LAYER_LIST;
import ly.img.android.events.$EventCall_LayerListSettings_SELECTED_LAYER;
import ly.img.android.events.$EventCall_UiStateMenu_TOOL_STACK_CHANGED;
import ly.img.android.pesdk.backend.model.state.HistoryState;
import ly.img.android.pesdk.ui.model.state.UiStateMenu;
import ly.img.android.pesdk.ui.panels.FrameOptionToolPanel;
import ly.img.android.pesdk.utils.ThreadUtils;

/**
 * Dispatches state events to a {@link FrameOptionToolPanel}.
 */
@Deprecated
public class FrameOptionEventAccessor extends
        ListenerHandler
        implements
        $EventCall_FrameSettings_FRAME_CONFIG.Synchrony<FrameOptionToolPanel>,
        $EventCall_HistoryState_UNDO.MainThread<FrameOptionToolPanel>,
        $EventCall_HistoryState_REDO.MainThread<FrameOptionToolPanel>,
        $EventCall_HistoryState_HISTORY_CREATED.MainThread<FrameOptionToolPanel>,
        $EventCall_LayerListSettings_SELECTED_LAYER.MainThread<FrameOptionToolPanel>,
        $EventCall_UiStateMenu_TOOL_STACK_CHANGED.MainThread<FrameOptionToolPanel>,
        $EventCall_LayerListSettings_LAYER_LIST.MainThread<FrameOptionToolPanel> {

    /**
     * Returned by getPrimaryEvents; the entry is the same Class.EVENT string that add tests in
     * activeEvents.
     */
    public static final String[] syncEvents = new String[]{"FrameSettings.FRAME_CONFIG"};
    @Override
    public String[] getPrimaryEvents() {
        return syncEvents;
    }

    /**
     * Returned by getSecondaryEvents; add tests these same strings to decide which updates to
     * replay on the main thread.
     */
    public static final String[] mainThreadEvents = new String[]{
            "HistoryState.UNDO",
            "HistoryState.REDO",
            "HistoryState.HISTORY_CREATED",
            "LayerListSettings.SELECTED_LAYER",
            "UiStateMenu.TOOL_STACK_CHANGED",
            "LayerListSettings.LAYER_LIST"
    };

    @Override
    public String[] getSecondaryEvents() {
        return mainThreadEvents;
    }


    @Override
    public void J0(FrameOptionToolPanel caller) {
        caller.refresh();
    }

    @Override
    public void I0(FrameOptionToolPanel caller) {
        // Passes the current HistoryState to the panel, then animates its seek bar.
        caller.updateToggleOptions(getStateModel(HistoryState.class));
        caller.animateSeekBar();
    }

    @Override
    public void k(FrameOptionToolPanel caller) {
        caller.updateToggleOptions(getStateModel(HistoryState.class));
        caller.animateSeekBar();
    }

    @Override
    public void e0(FrameOptionToolPanel caller) {
        // Updates toggles from HistoryState without animating the seek bar, unlike I0 and k.
        caller.updateToggleOptions(getStateModel(HistoryState.class));
    }

    @Override
    public void E(FrameOptionToolPanel caller) {
        caller.refreshToggleOptions();
    }

    @Override
    public void v(FrameOptionToolPanel caller) {
        caller.refreshToggleOptions();
    }

    @Override
    public void C(FrameOptionToolPanel caller) {
        // Does not touch the panel directly; updateVisibility runs later through the dispatcher's
        // listener.
        dispatcher.schedule(30, caller);
    }

    /**
     * Declared before the initializer block that sets its listener, because instance initializers
     * run in source order; placed after it, that block would see null.
     */
    public DelayedCall<FrameOptionToolPanel> dispatcher = new DelayedCall<FrameOptionToolPanel>();

    {
        dispatcher.setListener(new DelayedCall.Listener<FrameOptionToolPanel>() {
            @Override
            public void accept(FrameOptionToolPanel caller) {
                // getStateModel is called when the delayed call fires, not when it was scheduled,
                // so the panel gets the menu state at that moment.
                caller.updateVisibility(getStateModel(UiStateMenu.class));
            }
        });
    }

    // Gives the main-thread tasks access to the delayed dispatcher.
    public static DelayedCall getDispatcher(FrameOptionEventAccessor accessor) {
        return accessor.dispatcher;
    }

    @Override
    public synchronized void add(Object caller) {
        // Casts the untyped caller; anything other than a FrameOptionToolPanel throws
        // ClassCastException before it is registered.
        final FrameOptionToolPanel panel = (FrameOptionToolPanel) caller;
        super.add(panel);

        // Replays current history state for a panel added after these events became active; the
        // update is posted to the main thread rather than run inside this lock.
        if (activeEvents.contains("HistoryState.UNDO") ||
                activeEvents.contains("HistoryState.REDO") ||
                activeEvents.contains("HistoryState.HISTORY_CREATED")) {
            ThreadUtils.runOnMainThread(new ThreadUtils.MainThreadRunnable() {
                @Override
                public void run() {
                    panel.updateToggleOptions(getStateModel(HistoryState.class));
                }
            });
        }

        if (activeEvents.contains("LayerListSettings.LAYER_LIST") ||
                activeEvents.contains("LayerListSettings.SELECTED_LAYER")) {
            ThreadUtils.runOnMainThread(new ThreadUtils.MainThreadRunnable() {
                @Override
                public void run() {
                    panel.refreshToggleOptions();
                }
            });
        }

        // Frame config is the synchronous event, so this refresh runs directly on the calling
        // thread while the lock is held, unlike the posted updates.
        if (activeEvents.contains("FrameSettings.FRAME_CONFIG")) {
            panel.refresh();
        }

        if (activeEvents.contains("UiStateMenu.TOOL_STACK_CHANGED")) {
            ThreadUtils.runOnMainThread(new ThreadUtils.MainThreadRunnable() {
                @Override
                public void run() {
                    // Schedules from the main thread through the same dispatcher C uses, so the
                    // first visibility update also arrives after the delay.
                    getDispatcher(FrameOptionEventAccessor.this).schedule(30, panel);
                }
            });
        }

    }
}
