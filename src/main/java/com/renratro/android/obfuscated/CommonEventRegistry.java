/*
 * Registers, once per process, which event accessor class serves each editor UI class. The static
 * block fills the dispatcher's accessor map when the class is first loaded, for example on the
 * first constructor call, so later instances add nothing.
 */
package com.renratro.android.obfuscated;

import java.util.Map;

import ly.img.android.pesdk.backend.model.state.manager.EditorEventDispatcher;
import ly.img.android.pesdk.backend.views.EditorPreview;
import ly.img.android.pesdk.ui.activity.EditorActivity;
import ly.img.android.pesdk.ui.panels.MenuToolPanel;
import ly.img.android.pesdk.ui.widgets.EditorRootView;
import ly.img.android.pesdk.ui.widgets.ImgLyTitleBar;
import ly.img.android.pesdk.ui.widgets.ProgressView;
import ly.img.android.pesdk.ui.widgets.ToolContainer;

/**
 * Adds the listener handlers of the editor's common user interface (the editor screen, its
 * widgets and the main menu) to the accessor map.
 */
public final class CommonEventRegistry {

    /**
     * A put for a class already in the map replaces the accessor class it had.
     */
    public static final Map<Class<?>, Class<?>> accessorMap = EditorEventDispatcher.accessorMap();

    static {
        // The main menu must be registered before any menu state builds its tool stack.
        ToolRegistry.registry.size();
        accessorMap.put(EditorActivity.class, EditorActivityEventAccessor.class);
        accessorMap.put(ToolContainer.class, ToolContainerEventAccessor.class);
        accessorMap.put(ImgLyTitleBar.class, TitleBarEventAccessor.class);
        accessorMap.put(MenuToolPanel.class, MenuToolPanelEventAccessor.class);
        accessorMap.put(EditorSaveButton.class, ToolStateListener.class);
        accessorMap.put(ProgressView.class, ProgressViewListener.class);
        accessorMap.put(EditorRootView.class, ProgressStateEventHandler.class);
        accessorMap.put(EditorPreview.class, EditorStateSynchronizer.class);
    }

    /**
     * Loads the registry for an editor's event dispatcher; the settings argument is not used.
     */
    public CommonEventRegistry(EditorSettings settings) {
    }
}
