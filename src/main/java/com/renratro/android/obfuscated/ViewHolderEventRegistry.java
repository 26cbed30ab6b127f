/*
 * Maps the image filter view holder class to its event accessor class in a shared accessor map,
 * after the registries it depends on have initialized.
 */
package com.renratro.android.obfuscated;

import java.util.HashMap;

import ly.img.android.events.$EventAccessorMap;
import ly.img.android.pesdk.ui.viewholder.ImageFilterViewHolder;

public final class ViewHolderEventRegistry {

    public static final HashMap<Class<?>, Class<?>> accessorMap = $EventAccessorMap.a;

    static {
        // Make sure the registries this one builds on are loaded first
        CommonEventRegistry.accessorMap.size();
        $EventAccessorMap.a.size();
        ToolPanelEventRegistry.accessorMap.size();
        accessorMap.put(ImageFilterViewHolder.class, ImageFilterViewHolderEventAccessor.class);
    }
}
