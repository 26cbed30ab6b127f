/*
 * When the class is first initialized, registers the overlay panel, its title, and an accessor for
 * OverlayViewHolder. Constructing an instance only triggers that initialization.
 */
package com.renratro.android.obfuscated;

import ly.img.android.pesdk.backend.model.state.manager.EditorEventDispatcher;
import ly.img.android.pesdk.ui.model.state.UiState;
import ly.img.android.pesdk.ui.panels.OverlayToolPanel;
import ly.img.android.pesdk.ui.viewholder.OverlayViewHolder;

/**
 * Registers the overlay tool's panel and title with the UI state, and the listener handler of its
 * list entries with the accessor map.
 */
public final class OverlayToolRegistration {
	static {
		// The panel and the title entry both carry the same tool id string.
		UiState.registerPanel(new ToolDescriptor("imgly_tool_overlay", OverlayToolPanel.class));
		UiState.registerTitle(new FilterToolOption("imgly_tool_overlay", PesdkStringResourceIds.pesdk_overlay_title_name));
		EditorEventDispatcher.accessorMap().put(OverlayViewHolder.class, OverlayIntensityHandler.class);
	}

	/**
	 * The editor settings argument is not used; registration happens once, in the static block.
	 */
	public OverlayToolRegistration(EditorSettings editorSettings) {
	}
}
