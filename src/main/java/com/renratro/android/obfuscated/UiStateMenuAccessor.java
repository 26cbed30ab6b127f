/*
 * Adds one main thread event to StateListenerAccessor, the selection of a layer, whose callback
 * hands the current LayerListSettings to UiStateMenu.selectToolFromSettings.
 */
package com.renratro.android.obfuscated;

import ly.img.android.events.$EventCall_LayerListSettings_SELECTED_LAYER;
import ly.img.android.pesdk.backend.model.state.LayerListSettings;
import ly.img.android.pesdk.ui.model.state.UiStateMenu;

/**
 * Dispatches state events to the {@link UiStateMenu}, on the main thread: a newly selected layer
 * opens the tool its layer names, no selection the main menu. Otherwise it serves the menu as the
 * accessor of the other states does.
 */
public class UiStateMenuAccessor extends StateListenerAccessor
        implements $EventCall_LayerListSettings_SELECTED_LAYER.MainThread<UiStateMenu> {

    public static final String[] mainThreadEvents = new String[]{
            "LayerListSettings.SELECTED_LAYER"
    };

    @Override
    public String[] getSecondaryEvents() {
        // Only this event is returned as a secondary event by this class, whatever the base class
        // lists.
        return mainThreadEvents;
    }

    @Override
    public void E(UiStateMenu caller) {
        caller.selectToolFromSettings(getStateModel(LayerListSettings.class));
    }
}
