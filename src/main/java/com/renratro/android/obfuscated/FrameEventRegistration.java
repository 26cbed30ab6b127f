package com.renratro.android.obfuscated;

import java.util.HashMap;

import ly.img.android.events.$EventAccessorMap;
import ly.img.android.pesdk.ui.panels.FrameOptionToolPanel;
import ly.img.android.pesdk.ui.panels.FrameToolPanel;

public final class FrameEventRegistration {
    public static final HashMap<Class<?>, Class<?>> accessorMap = $EventAccessorMap.a;

    static {
        // touch the shared maps so their classes are initialized first
        accessorMap.size();
        // Reading these sizes forces their classes to initialize before the accessor entries are
        // added.
        FrameOptionRegistry.registry.size();
        ToolRegistry.registry.size();
        // Maps each frame panel class to the accessor used to deliver its events.
        accessorMap.put(FrameOptionToolPanel.class, FrameOptionEventAccessor.class);
        accessorMap.put(FrameToolPanel.class, FrameToolEventAccessor.class);
    }
}
