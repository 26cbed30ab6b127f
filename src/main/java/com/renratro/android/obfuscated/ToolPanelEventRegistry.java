/*
 * Static initializer that runs once, when the class is first initialized, for example by the first
 * constructor call. It adds a panel and a title to UiState under each of three tool ids. It also
 * maps TransformToolPanel to TransformPanelSubscriber in the dispatcher's accessor map.
 */
package com.renratro.android.obfuscated;

import java.util.Map;

import ly.img.android.pesdk.backend.model.state.manager.EditorEventDispatcher;
import ly.img.android.pesdk.ui.model.state.UiState;
import ly.img.android.pesdk.ui.panels.AdjustmentToolPanel;
import ly.img.android.pesdk.ui.panels.FocusToolPanel;
import ly.img.android.pesdk.ui.panels.TransformToolPanel;

/**
 * Registers the photo tools' panels with the UI state, under the ids of the main menu's tool
 * items, and adds the listener handlers of the panels to the accessor map.
 */
public final class ToolPanelEventRegistry {

    public static final Map<Class<?>, Class<?>> accessorMap = EditorEventDispatcher.accessorMap();

    static {
        // Each id is registered twice, once with its panel class and once with its title string.
        UiState.registerPanel(new ToolDescriptor("imgly_tool_transform", TransformToolPanel.class));
        UiState.registerTitle(new FilterToolOption("imgly_tool_transform", PesdkStringResourceIds.pesdk_transform_title_name));
        UiState.registerPanel(new ToolDescriptor("imgly_tool_adjustment", AdjustmentToolPanel.class));
        UiState.registerTitle(new FilterToolOption("imgly_tool_adjustment", PesdkStringResourceIds.pesdk_adjustments_title_name));
        UiState.registerPanel(new ToolDescriptor("imgly_tool_focus", FocusToolPanel.class));
        UiState.registerTitle(new FilterToolOption("imgly_tool_focus", PesdkStringResourceIds.pesdk_focus_title_name));
        accessorMap.put(TransformToolPanel.class, TransformPanelSubscriber.class);
    }

    /**
     * Loads the registry for an editor's event dispatcher; the settings argument is not used.
     */
    public ToolPanelEventRegistry(EditorSettings settings) {
    }
}
