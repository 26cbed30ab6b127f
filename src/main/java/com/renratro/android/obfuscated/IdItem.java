/*
 * Lets list entries be looked up by a string id.
 */
package com.renratro.android.obfuscated;

/**
 * An entry of an editor list that is known by a string id, so a DataSourceIdItemList can find it.
 */
public interface IdItem extends ListItemBase.ListItem {
    String getId();
}
