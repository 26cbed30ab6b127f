/*
 * Holds UiState's panel store and, when the class is first initialized, registers the main menu
 * panel and its title under one id.
 */
package com.renratro.android.obfuscated;

import ly.img.android.pesdk.ui.model.state.UiState;
import ly.img.android.pesdk.ui.panels.MenuToolPanel;

/**
 * Registers the editor's main menu, the ground tool of every tool stack, with the UI state.
 */
public final class ToolRegistry {

    /**
     * The registered tool panels; the same store as UiState's.
     */
    public static final ItemStore<ToolDescriptor> registry = UiState.Companion.getPanelStore();

    static {
        // Runs once per class load, so the main menu is registered only once.
        UiState.registerPanel(new ToolDescriptor("imgly_tool_mainmenu", MenuToolPanel.class));
        UiState.registerTitle(new FilterToolOption("imgly_tool_mainmenu", PesdkStringResourceIds.pesdk_editor_title_mainMenu));
    }
}
