/*
 * Groups a validity window and photo collection ids with a list of throwback items.
 */
package com.renratro.android.mediabackup.vault.model;

import java.util.List;

public class ThrowbackOffer {
    public long validFrom;
    public long validUntil;
    public String photoCollectionId;
    public String photoCollectionCode;

    public List<ThrowbackItem> value;
}
