/*
 * Keeps EditorSaveButton elements in step with four editor events. On source info, a button's
 * visibility is set from EditorLoadSettings. On the three tool events, a refresh is scheduled
 * through a shared DelayedCall, so a burst of events leads to one refresh per button. add replays
 * whichever of these events activeEvents already holds for a newly added button, on the main
 * thread.
 */
package com.renratro.android.obfuscated;

import ly.img.android.events.$EventCall_LoadState_SOURCE_INFO;
import ly.img.android.events.$EventCall_UiStateMenu_ENTER_TOOL;
import ly.img.android.events.$EventCall_UiStateMenu_LEAVE_AND_REVERT_TOOL;
import ly.img.android.events.$EventCall_UiStateMenu_LEAVE_TOOL;
import ly.img.android.pesdk.backend.model.state.EditorLoadSettings;
import ly.img.android.pesdk.utils.ThreadUtils;

/**
 * Forwards source info to its observers and tells them about tool changes after a short delay.
 */
@Deprecated
public class ToolStateListener extends ListenerHandler
        implements $EventCall_LoadState_SOURCE_INFO.MainThread<EditorSaveButton>,
                $EventCall_UiStateMenu_ENTER_TOOL.MainThread<EditorSaveButton>,
                $EventCall_UiStateMenu_LEAVE_TOOL.MainThread<EditorSaveButton>,
                $EventCall_UiStateMenu_LEAVE_AND_REVERT_TOOL.MainThread<EditorSaveButton> {
    /**
     * Returned as the secondary event list, so there are no secondary events.
     */
    public static final String[] NO_EVENTS = new String[0];

    /**
     * Order matters: add checks index 0 for source info and indices 1 to 3 for the tool events.
     */
    public static final String[] EVENT_NAMES =
            new String[] {"LoadState.SOURCE_INFO", "UiStateMenu.ENTER_TOOL", "UiStateMenu.LEAVE_TOOL", "UiStateMenu.LEAVE_AND_REVERT_TOOL"};

    /**
     * Shared by all buttons: any schedule call moves the single deadline, so every pending button
     * is refreshed together once 30 ms pass with no newer call.
     */
    public DelayedCall<EditorSaveButton> delayedCall =
            new DelayedCall<EditorSaveButton>().setListener(EditorSaveButton::refresh);

    @Override
    public synchronized void add(Object element) {
        // Each element added must be an EditorSaveButton; any other type fails this cast.
        final EditorSaveButton state = (EditorSaveButton) element;
        super.add(element);

        // A button added while the source-info event is already active gets its visibility set
        // without waiting for the next event.
        if (activeEvents.contains(EVENT_NAMES[0])) {
            ThreadUtils.runOnMainThread(new ThreadUtils.MainThreadRunnable() {
                @Override
                public void run() {
                    state.updateVisibility(getStateModel(EditorLoadSettings.class));
                }
            });
        }

        if (activeEvents.contains(EVENT_NAMES[1]) || activeEvents.contains(EVENT_NAMES[2])
                || activeEvents.contains(EVENT_NAMES[3])) {
            // Introduce a delay for avoiding double calls
            ThreadUtils.runOnMainThread(new ThreadUtils.MainThreadRunnable() {
                @Override
                public void run() {
                    delayedCall.schedule(30, state);
                }
            });
        }
    }

    @Override
    public String[] getPrimaryEvents() {
        return EVENT_NAMES;
    }

    @Override
    public String[] getSecondaryEvents() {
        return NO_EVENTS;
    }

    /**
     * c0 does the same visibility update as the first branch of add; P, d and g below each
     * schedule the delayed refresh, as in its second branch.
     */
    @Override
    public void c0(EditorSaveButton state) {
        state.updateVisibility(getStateModel(EditorLoadSettings.class));
    }

    @Override
    public void P(EditorSaveButton state) {
        // Two calls 10 ms apart move the deadline to 30 ms after the second, so each pending
        // button is refreshed once, about 40 ms after the first call.
        delayedCall.schedule(30, state);
    }

    @Override
    public void d(EditorSaveButton state) {
        delayedCall.schedule(30, state);
    }

    @Override
    public void g(EditorSaveButton state) {
        delayedCall.schedule(30, state);
    }
}
