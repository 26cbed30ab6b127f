/*
 * An ExploreItem that also carries a total count; its toString shows the tag names and that total.
 */
package com.renratro.android.mediabackup.vault.model;

public class SearchTag extends ExploreItem {
    public long total;

    @Override
    public String toString() {
        return "tagName='" + tagName + '\'' +
                ", displayName='" + displayName + '\'' +
                ", groupTagName='" + groupTagName + '\'' +
                ", total=" + total;
    }
}
