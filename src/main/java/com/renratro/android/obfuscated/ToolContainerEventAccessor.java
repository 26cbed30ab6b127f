/*
 * Event accessor that links tool containers to the menu state. The dispatcher reads the handled
 * names from getPrimaryEvents. A tool-stack change calls C, which attaches the panels from
 * UiStateMenu, and a visibility change calls onMenuVisibility. add catches up a late container on
 * the main thread, but only for the tool-stack event.
 */
package com.renratro.android.obfuscated;

import android.view.View;

import ly.img.android.events.$EventCall_UiStateMenu_MENU_VISIBILITY;
import ly.img.android.events.$EventCall_UiStateMenu_TOOL_STACK_CHANGED;
import ly.img.android.pesdk.ui.model.state.UiStateMenu;
import ly.img.android.pesdk.ui.widgets.ToolContainer;
import ly.img.android.pesdk.utils.ThreadUtils;

/**
 * Attaches the panels of the tool stack to the tool container whenever the stack changes, and
 * shows or hides the container with the menu.
 */
public class ToolContainerEventAccessor extends ListenerHandler
        implements $EventCall_UiStateMenu_TOOL_STACK_CHANGED.MainThread<ToolContainer>,
        $EventCall_UiStateMenu_MENU_VISIBILITY.MainThread<ToolContainer> {

    /**
     * EVENTS[0], the tool-stack event, is the one add checks among the active events.
     */
    public static final String[] EVENTS = {"UiStateMenu.TOOL_STACK_CHANGED", "UiStateMenu.MENU_VISIBILITY"};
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
     * A container added after the tool stack was built gets its panels at once.
     */
    @Override
    public synchronized void add(Object listener) {
        final ToolContainer container = (ToolContainer) listener;
        super.add(container);
        if (activeEvents.contains(EVENTS[0])) {
            ThreadUtils.runOnMainThread(new ThreadUtils.MainThreadRunnable() {
                @Override
                public void run() {
                    // Posted to the main thread because the container's views are changed here.
                    container.attachToolPanels(getStateModel(UiStateMenu.class));
                }
            });
        }
    }

    @Override
    public void C(ToolContainer container) {
        container.attachToolPanels(getStateModel(UiStateMenu.class));
    }

    @Override
    public void onMenuVisibility(ToolContainer container) {
        // INVISIBLE rather than GONE, so the hidden container still keeps its place in the layout.
        container.setVisibility(getStateModel(UiStateMenu.class).isMenuVisible() ? View.VISIBLE : View.INVISIBLE);
    }
}
