/*
 * A static block registers the brush tool panel and its color option panel with UiState under
 * string ids, pairs each id with a string-resource title, and maps BrushToolPanel to its event
 * accessor in the shared EditorEventDispatcher map. Loading the class does the registering; the
 * constructor ignores its settings argument.
 */
package com.renratro.android.obfuscated;

import ly.img.android.pesdk.backend.model.state.manager.EditorEventDispatcher;
import ly.img.android.pesdk.ui.model.state.UiState;
import ly.img.android.pesdk.ui.panels.BrushToolPanel;
import ly.img.android.pesdk.ui.panels.ColorOptionBrushToolPanel;

/**
 * Registers the panels and titles of the brush tools with the UI state.
 */
public final class BrushToolRegistration {
	static {
		UiState.registerPanel(new ToolDescriptor("imgly_tool_brush", BrushToolPanel.class));
		UiState.registerTitle(new FilterToolOption("imgly_tool_brush", R.string.pesdk_brush_title_name));
		UiState.registerPanel(new ToolDescriptor("imgly_tool_brush_color", ColorOptionBrushToolPanel.class));
		UiState.registerTitle(new FilterToolOption("imgly_tool_brush_color", R.string.pesdk_brush_title_brushColor));
		EditorEventDispatcher.accessorMap().put(BrushToolPanel.class, BrushToolPanelEventAccessor.class);
	}

	public BrushToolRegistration(EditorSettings editorSettings) {
	}
}
