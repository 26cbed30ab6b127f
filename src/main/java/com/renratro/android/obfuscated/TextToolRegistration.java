/*
 * Registers five text-editing panels and their title strings with the editor's UI state when the
 * class is first initialised, each under a fixed tool id. It also maps the text options panel to
 * its event accessor for the editor's event dispatcher. Creating an instance does nothing more, so
 * only the class loading matters, and later constructions register nothing again.
 */
package com.renratro.android.obfuscated;

import ly.img.android.pesdk.backend.model.state.manager.EditorEventDispatcher;
import ly.img.android.pesdk.ui.model.state.UiState;
import ly.img.android.pesdk.ui.panels.ColorOptionTextBackgroundToolPanel;
import ly.img.android.pesdk.ui.panels.ColorOptionTextForegroundToolPanel;
import ly.img.android.pesdk.ui.panels.TextFontOptionToolPanel;
import ly.img.android.pesdk.ui.panels.TextOptionToolPanel;
import ly.img.android.pesdk.ui.panels.TextToolPanel;

/**
 * Registers the text tools with the UI state: the text input, which the main menu opens, the
 * options of a selected text, which its layer names as its tool, and the font list and colours
 * those options open.
 */
public final class TextToolRegistration {
	static {
		// Each panel and its title are registered as a pair under the same tool id string.
		UiState.registerPanel(new ToolDescriptor("imgly_tool_text", TextToolPanel.class));
		UiState.registerTitle(new FilterToolOption("imgly_tool_text", R.string.pesdk_text_title_name));
		UiState.registerPanel(new ToolDescriptor("imgly_tool_text_options", TextOptionToolPanel.class));
		UiState.registerTitle(new FilterToolOption("imgly_tool_text_options", R.string.pesdk_text_title_options));
		UiState.registerPanel(new ToolDescriptor("imgly_tool_text_font", TextFontOptionToolPanel.class));
		UiState.registerTitle(new FilterToolOption("imgly_tool_text_font", R.string.pesdk_text_title_font));
		UiState.registerPanel(new ToolDescriptor("imgly_tool_text_foreground_color", ColorOptionTextForegroundToolPanel.class));
		UiState.registerTitle(new FilterToolOption("imgly_tool_text_foreground_color", R.string.pesdk_text_title_textColor));
		UiState.registerPanel(new ToolDescriptor("imgly_tool_text_background_color", ColorOptionTextBackgroundToolPanel.class));
		UiState.registerTitle(new FilterToolOption("imgly_tool_text_background_color", R.string.pesdk_text_button_backgroundColor));
		// Makes the event dispatcher use TextOptionEventAccessor for events of the text options
		// panel.
		EditorEventDispatcher.accessorMap().put(TextOptionToolPanel.class, TextOptionEventAccessor.class);
	}

	/**
	 * The editor settings argument is not used; registration happens once, in the static block.
	 */
	public TextToolRegistration(EditorSettings editorSettings) {
	}
}
