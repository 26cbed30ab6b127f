/*
 * A ListenerHandler whose getPrimaryEvents names the three events it handles and whose
 * getSecondaryEvents names none. Every callback passes straight to a method of the EditorActivity
 * it is given and keeps no state of its own.
 */
package com.renratro.android.obfuscated;

import ly.img.android.events.$EventCall_LoadState_SOURCE_INFO;
import ly.img.android.events.$EventCall_UiStateMenu_CLOSE_CLICKED;
import ly.img.android.events.$EventCall_UiStateMenu_SAVE_CLICKED;
import ly.img.android.pesdk.ui.activity.EditorActivity;

/**
 * Delivers the editor's close and save clicks to the editor screen: close cancels the editor
 * (asking first when there are changes), save starts the export. Once the source is loaded, the
 * screen opens the tool the main menu config starts with.
 */
public class EditorActivityEventAccessor extends ListenerHandler
        implements $EventCall_UiStateMenu_CLOSE_CLICKED.MainThread<EditorActivity>,
        $EventCall_UiStateMenu_SAVE_CLICKED.MainThread<EditorActivity>,
        $EventCall_LoadState_SOURCE_INFO.MainThread<EditorActivity> {

    /**
     * These public arrays are returned as they are, so a change to one by any caller would change
     * what every later call returns.
     */
    public static final String[] EVENTS = {"UiStateMenu.CLOSE_CLICKED", "UiStateMenu.SAVE_CLICKED", "LoadState.SOURCE_INFO"};
    public static final String[] NO_EVENTS = new String[0];

    @Override
    public String[] getPrimaryEvents() {
        return EVENTS;
    }

    @Override
    public String[] getSecondaryEvents() {
        return NO_EVENTS;
    }

    @Override
    public void onCloseClicked(EditorActivity activity) {
        activity.handleCancel();
    }

    @Override
    public void onSaveClicked(EditorActivity activity) {
        activity.save();
    }

    @Override
    public void c0(EditorActivity activity) {
        activity.applyMainMenuConfig();
    }
}
