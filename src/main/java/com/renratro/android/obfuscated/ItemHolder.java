/*
 * Binds one InfoData to the item adapter behavior inherited from BaseItemAdapter.
 */
package com.renratro.android.obfuscated;

public class ItemHolder extends BaseItemAdapter<InfoData> {

    public ItemHolder(InfoData data) {
        super(data);
    }
}
