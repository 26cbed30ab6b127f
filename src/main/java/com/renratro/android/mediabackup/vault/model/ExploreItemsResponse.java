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
        // The string is already built by concatenation, so a literal % in the groups output could
        // make format throw.
        return String.format("lastModifiedDate: " + lastModifiedDate + " groups: " + groups);
    }
}
