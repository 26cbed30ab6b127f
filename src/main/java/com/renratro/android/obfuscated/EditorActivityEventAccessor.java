package com.renratro.android.obfuscated;

import ly.img.android.events.$EventCall_UiStateMenu_CLOSE_CLICKED;
import ly.img.android.events.$EventCall_UiStateMenu_SAVE_CLICKED;
import ly.img.android.pesdk.ui.activity.EditorActivity;

/**
 * Delivers the editor's close and save clicks to the editor screen: close cancels the editor
 * (asking first when there are changes), save starts the export.
 */
public class EditorActivityEventAccessor extends ListenerHandler
        implements $EventCall_UiStateMenu_CLOSE_CLICKED.MainThread<EditorActivity>,
        $EventCall_UiStateMenu_SAVE_CLICKED.MainThread<EditorActivity> {

    public static final String[] EVENTS = {"UiStateMenu.CLOSE_CLICKED", "UiStateMenu.SAVE_CLICKED"};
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
}
