/*
 * A static initializer maps FrameOptionToolPanel and FrameToolPanel to their event accessor
 * classes in the map from EditorEventDispatcher.accessorMap(). It first reads the sizes of that
 * map and of two registry maps, and it runs when the class is loaded.
 */
package com.renratro.android.obfuscated;

import java.util.Map;

import ly.img.android.pesdk.backend.model.state.manager.EditorEventDispatcher;
import ly.img.android.pesdk.ui.panels.FrameOptionToolPanel;
import ly.img.android.pesdk.ui.panels.FrameToolPanel;

public final class FrameEventRegistration {
    public static final Map<Class<?>, Class<?>> accessorMap = EditorEventDispatcher.accessorMap();

    static {
        // touch the shared maps so their classes are initialized first
        accessorMap.size();
        FrameOptionRegistry.registry.size();
        ToolRegistry.registry.size();
        accessorMap.put(FrameOptionToolPanel.class, FrameOptionEventAccessor.class);
        accessorMap.put(FrameToolPanel.class, FrameToolEventAccessor.class);
    }
}
