/*
 * Event accessor that binds title bars to the editor's menu events. The dispatcher learns which
 * event names are handled from getPrimaryEvents, and each event call reaches P, d or g with the
 * bar as argument. All three first copy the menu state into the UI state and then refresh the bar:
 * P without animation, d and g with it. add lets a bar that registers late catch up through P.
 */
package com.renratro.android.obfuscated;

import ly.img.android.events.$EventCall_UiStateMenu_ENTER_TOOL;
import ly.img.android.events.$EventCall_UiStateMenu_LEAVE_AND_REVERT_TOOL;
import ly.img.android.events.$EventCall_UiStateMenu_LEAVE_TOOL;
import ly.img.android.pesdk.ui.model.state.UiState;
import ly.img.android.pesdk.ui.model.state.UiStateMenu;
import ly.img.android.pesdk.ui.widgets.ImgLyTitleBar;
import ly.img.android.pesdk.utils.ThreadUtils;

/**
 * Shows the title of the current tool in the title bar: the UI state takes the tool from the menu
 * state, then the bar shows its title, sliding in from below when a tool is entered and from above
 * when one is left.
 */
public class TitleBarEventAccessor extends ListenerHandler
        implements $EventCall_UiStateMenu_ENTER_TOOL.MainThread<ImgLyTitleBar>,
        $EventCall_UiStateMenu_LEAVE_TOOL.MainThread<ImgLyTitleBar>,
        $EventCall_UiStateMenu_LEAVE_AND_REVERT_TOOL.MainThread<ImgLyTitleBar> {

    /**
     * Order matters: add tests EVENTS[0] to see whether the enter-tool event is among the active
     * events.
     */
    public static final String[] EVENTS = {"UiStateMenu.ENTER_TOOL", "UiStateMenu.LEAVE_TOOL", "UiStateMenu.LEAVE_AND_REVERT_TOOL"};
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
     * A title bar added after a tool was entered shows its title at once.
     */
    @Override
    public synchronized void add(Object listener) {
        final ImgLyTitleBar titleBar = (ImgLyTitleBar) listener;
        super.add(titleBar);
        // Only the enter event is replayed, so a bar added when that event is not active gets no
        // immediate update.
        if (activeEvents.contains(EVENTS[0])) {
            ThreadUtils.runOnMainThread(new ThreadUtils.MainThreadRunnable() {
                @Override
                public void run() {
                    P(titleBar);
                }
            });
        }
    }

    private void takeCurrentTool() {
        // Shared first step of every handler, so that the bar's update sees the current menu
        // state.
        getStateModel(UiState.class).setMenuState(getStateModel(UiStateMenu.class));
    }

    @Override
    public void P(ImgLyTitleBar titleBar) {
        takeCurrentTool();
        titleBar.updateTitle();
    }

    @Override
    public void d(ImgLyTitleBar titleBar) {
        takeCurrentTool();
        titleBar.updateTitleAnimated();
    }

    @Override
    public void g(ImgLyTitleBar titleBar) {
        takeCurrentTool();
        titleBar.updateTitleAnimated();
    }
}
