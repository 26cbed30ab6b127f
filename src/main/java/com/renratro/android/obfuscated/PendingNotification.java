/*
 * Holds a message's title, body, image URL and push data, and only the list gets any handling. The
 * list is copied on construction, so later changes to the caller's list don't show here. A null
 * list becomes an empty one, so getPushData never sees null.
 */
package com.renratro.android.obfuscated;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * An in-app message that arrived and waits to be shown: its title, body and image, and the push
 * data entries that came with it. MixpanelManager.parseNotification turns one into a
 * MixpanelNotification shown as a popup.
 */
public class PendingNotification
{
    public final String title;
    public final String body;
    public final String imageUrl;
    public final List<PushData> pushData;

    public PendingNotification(String title, String body, String imageUrl, @Nullable List<PushData> pushData)
    {
        this.title = title;
        this.body = body;
        this.imageUrl = imageUrl;
        this.pushData = pushData != null ? new ArrayList<>(pushData) : Collections.<PushData>emptyList();
    }

    public String getTitle()
    {
        return title;
    }

    public String getBody()
    {
        return body;
    }

    public String getImageUrl()
    {
        return imageUrl;
    }

    /**
     * @return the push data entry at the given position, or null when there is none there
     */
    @Nullable
    public PushData getPushData(int index)
    {
        // For example, with two entries, index 1 returns the second entry, while index 2 or -1
        // returns null.
        return index >= 0 && index < pushData.size() ? pushData.get(index) : null;
    }
}
