/*
 * Flattens a throwback item into a fresh string map for an analytics event, a new map on every
 * call, so callers may add their own keys.
 */
package com.renratro.android.obfuscated;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.renratro.android.mediabackup.vault.model.ThrowbackItem;

import java.util.HashMap;

/**
 * The analytics properties that tell which throwback an event on a throwback's files belongs to.
 */
public final class ThrowbackParams {

    /**
     * The throwback's id and campaign group, where it came from and how many files it holds. No
     * throwback, as when the screen was opened otherwise, gives no properties.
     */
    @NonNull
    public static HashMap<String, String> fromItem(@Nullable ThrowbackItem item) {
        HashMap<String, String> params = new HashMap<>(4);
        if (item == null) {
            return params;
        }
        params.put("throwbackId", item.getId());
        params.put("campaignGroup", item.getCampaignGroup());
        // Origin and file count are left out when the item lacks them, while id and campaign group
        // are put as they are, null included, which HashMap accepts.
        if (item.origin != null) {
            params.put("throwbackOrigin", item.origin.toString());
        }
        if (item.mediaFiles != null) {
            params.put("throwbackItemCount", String.valueOf(item.mediaFiles.size()));
        }
        return params;
    }

    private ThrowbackParams() {
    }
}
