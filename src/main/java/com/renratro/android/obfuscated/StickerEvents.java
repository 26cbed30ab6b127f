/*
 * When the class is first initialised, registers two sticker tools with the UI state: for each
 * tool id, a ToolDescriptor ties the id to its panel class and a FilterToolOption gives it a
 * title. It also maps StickerOptionToolPanel to StickerOptionEventAccessor in
 * EditorEventDispatcher's accessor map. Constructing an instance adds nothing, because the static
 * block runs only once per class loading.
 */
package com.renratro.android.obfuscated;

import ly.img.android.pesdk.backend.model.state.manager.EditorEventDispatcher;
import ly.img.android.pesdk.ui.model.state.UiState;
import ly.img.android.pesdk.ui.panels.StickerOptionToolPanel;
import ly.img.android.pesdk.ui.panels.StickerToolPanel;

/**
 * Registers the sticker tools with the UI state: the sticker selection, which the main menu opens,
 * and the options of the selected sticker, under the title its layer settings give, with the
 * options' listener handler.
 */
public final class StickerEvents {

    static {
        // The panel and its title are registered under the same id, the main menu's tool id.
        UiState.registerPanel(new ToolDescriptor("imgly_tool_sticker_selection", StickerToolPanel.class));
        UiState.registerTitle(new FilterToolOption("imgly_tool_sticker_selection", R.string.pesdk_sticker_title_name));
        // The options tool gets the same title string resource as the selection tool.
        UiState.registerPanel(new ToolDescriptor("imgly_tool_sticker_options", StickerOptionToolPanel.class));
        UiState.registerTitle(new FilterToolOption("imgly_tool_sticker_options", R.string.pesdk_sticker_title_name));
        // The map is keyed by the panel class, and its value is the accessor class, not an
        // instance.
        EditorEventDispatcher.accessorMap().put(StickerOptionToolPanel.class, StickerOptionEventAccessor.class);
    }

    /**
     * The editor settings argument is not used; registration happens once, in the static block.
     */
    public StickerEvents(EditorSettings editorSettings) {
    }
}
