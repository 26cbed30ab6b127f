/*
 * Adds one entry, mapping the layer base class to its listener class, into a shared accessor map
 * when this class is first initialized.
 */
package com.renratro.android.obfuscated;

import java.util.HashMap;

import ly.img.android.events.$EventAccessorMap;
import ly.img.android.pesdk.backend.layer.base.LayerBase;

public final class EventAccessorRegistry {

    public static final HashMap<Class<?>, Class<?>> accessorMap = $EventAccessorMap.a;

    static {
        accessorMap.size();
        accessorMap.put(LayerBase.class, EditorShowStateListener.class);
    }
}
