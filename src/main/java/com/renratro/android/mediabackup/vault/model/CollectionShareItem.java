/*
 * Plain data holder for one shared collection: its ids, name, type, share URL, cover and highlight
 * files, member files and timestamps.
 */
package com.renratro.android.mediabackup.vault.model;

import java.util.List;

public class CollectionShareItem {
    public String type;
    public long lastModifiedDate;
    public String highlightVideoFileId;
    public String shareUrl;
    public long createdDate;
    public String collectionShareName;
    public String collectionShareId;
    public List<String> files;
    public String coverFileId;
}
