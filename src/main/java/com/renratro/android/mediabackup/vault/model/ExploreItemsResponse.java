package com.renratro.android.mediabackup.vault.model;

import java.util.List;

/**
 * A page of explore groups together with their last modification time.
 */
public class ExploreItemsResponse {
    public long lastModifiedDate;
    public List<ExploreItem> groups;

    @Override
    public String toString() {
        // The values are passed as format arguments, so a literal % in the groups output is
        // printed as is.
        return String.format("lastModifiedDate: %d groups: %s", lastModifiedDate, groups);
    }
}
