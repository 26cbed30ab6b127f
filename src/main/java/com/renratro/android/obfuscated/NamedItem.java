package com.renratro.android.obfuscated;

/**
 * Adds a display name to a BaseItem.
 */
public interface NamedItem extends BaseItem {
    String getName();
}
