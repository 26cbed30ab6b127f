/*
 * An IdItem whose ids are collected one by one with addId.
 */
package com.renratro.android.obfuscated;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * An entry that stands for several ids, for example one button that toggles between related
 * options; a DataSourceIdItemList finds it by each of them.
 */
public abstract class GroupItem implements IdItem {

    /**
     * LinkedHashSet keeps the order ids were added and drops duplicates. getIds returns this live
     * set, so changes made through it change the item.
     */
    private final Set<String> ids = new LinkedHashSet<>();

    public Set<String> getIds() {
        return ids;
    }

    public void addId(String id) {
        ids.add(id);
    }
}
