/*
 * Registers two frame panels and their titles with UiState in a static initializer, which the JVM
 * runs once, the first time the class is used; creating more instances registers nothing further.
 */
package com.renratro.android.obfuscated;

import ly.img.android.pesdk.ui.model.state.UiState;
import ly.img.android.pesdk.ui.panels.FrameOptionToolPanel;
import ly.img.android.pesdk.ui.panels.FrameToolPanel;

/**
 * Registers the frame tools with the UI state: the frame options, which the main menu opens, and
 * the frame replacement, which lists the frames.
 */
public final class FrameOptionRegistry {
    /**
     * The registered tool panels; the same store as UiState's.
     */
    public static final ItemStore<ToolDescriptor> registry = UiState.Companion.getPanelStore();

    static {
        // Each panel is registered under an id and its title under the same id, so every title is
        // keyed the same way as its panel.
        UiState.registerPanel(new ToolDescriptor("imgly_tool_frame", FrameOptionToolPanel.class));
        UiState.registerTitle(new FilterToolOption("imgly_tool_frame", PesdkResourceIds.pesdk_frame_title_options));
        UiState.registerPanel(new ToolDescriptor("imgly_tool_frame_replacement", FrameToolPanel.class));
        UiState.registerTitle(new FilterToolOption("imgly_tool_frame_replacement", PesdkResourceIds.pesdk_frame_title_name));
    }

    /**
     * Registers the frame tools of the editor with these settings; the tools are registered once.
     */
    public FrameOptionRegistry(EditorSettings settings) {
    }
}
