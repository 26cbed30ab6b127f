/*
 * Fills the UI state's panel and title tables and the dispatcher's accessor map with the two text
 * design tools when the class is first initialised; instances carry no state.
 */
package com.renratro.android.obfuscated;

import ly.img.android.pesdk.backend.model.state.manager.EditorEventDispatcher;
import ly.img.android.pesdk.ui.model.state.UiState;
import ly.img.android.pesdk.ui.panels.TextDesignOptionToolPanel;
import ly.img.android.pesdk.ui.panels.TextDesignToolPanel;

/**
 * Registers the text design tools with the UI state: the text input, which the main menu opens,
 * and the options of a selected text design, which its layer names as its tool.
 */
public final class TextDesignToolRegistration {
	static {
		// Each identifier appears in both a ToolDescriptor and a FilterToolOption, which pairs a
		// panel with its title; both tools share one title string.
		UiState.registerPanel(new ToolDescriptor("imgly_tool_text_design", TextDesignToolPanel.class));
		UiState.registerTitle(new FilterToolOption("imgly_tool_text_design", R.string.pesdk_textDesign_title_name));
		UiState.registerPanel(new ToolDescriptor("imgly_tool_text_design_options", TextDesignOptionToolPanel.class));
		UiState.registerTitle(new FilterToolOption("imgly_tool_text_design_options", R.string.pesdk_textDesign_title_name));
		// Maps the panel class to TextDesignOptionEventAccessor, so the dispatcher uses that
		// accessor's callbacks for this panel.
		EditorEventDispatcher.accessorMap().put(TextDesignOptionToolPanel.class, TextDesignOptionEventAccessor.class);
	}

	/**
	 * The editor settings argument is not used; registration happens once, in the static block.
	 */
	public TextDesignToolRegistration(EditorSettings editorSettings) {
	}
}
