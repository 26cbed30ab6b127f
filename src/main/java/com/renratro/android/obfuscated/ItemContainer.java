/*
 * Lets a search go into nested lists: an entry that returns a list can be searched the way the top
 * level is.
 */
package com.renratro.android.obfuscated;

import ly.img.android.pesdk.ui.utils.DataSourceIdItemList;

/**
 * An entry that holds a list of entries, such as a folder; DataSourceIdItemList.findById can
 * search it.
 */
public interface ItemContainer {
    DataSourceIdItemList getItemList();
}
