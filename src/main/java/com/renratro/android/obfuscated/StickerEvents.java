package com.renratro.android.obfuscated;

import ly.img.android.pesdk.ui.model.state.UiState;
import ly.img.android.pesdk.ui.panels.StickerToolPanel;

/**
 * Registers the sticker tools with the UI state: the sticker selection, which the main menu opens.
 */
public final class StickerEvents {

    static {
        // The panel and its title are registered under the same id, the main menu's tool id.
        UiState.registerPanel(new ToolDescriptor("imgly_tool_sticker_selection", StickerToolPanel.class));
        UiState.registerTitle(new FilterToolOption("imgly_tool_sticker_selection", R.string.pesdk_sticker_title_name));
    }

    /**
     * The editor settings argument is not used; registration happens once, in the static block.
     */
    public StickerEvents(EditorSettings editorSettings) {
    }
}
