/*
 * Data holder for one photo book offer: offer and collection ids and code, status, whether it is
 * new or awaiting checkout, title, cover file, theme and a playground URL; toString prints every
 * field except theme.
 */
package com.renratro.android.mediabackup.vault.model;

import androidx.annotation.NonNull;

public class PhotoBookOffer {
    public enum Status {
        EXPIRED, REDEEMED, ORDERED, VALID, NEW
    }

    public String offerId;
    public String photoCollectionId;
    public String photoCollectionCode;
    public Status status;
    public boolean isNew;
    public boolean checkoutPending;
    public String title;
    public String coverFileId;
    public String playgroundUrl;
    public String theme;

    @NonNull
    @Override
    public String toString() {
        return String.format("offerId: %s photoCollectionId: %s photoCollectionCode: %s status: %s isNew: %s checkoutPending:  %s title:  %s coverFileId: %s playgroundUrl: %s",
                offerId, photoCollectionId, photoCollectionCode, status, isNew, checkoutPending, title, coverFileId, playgroundUrl);
    }
}
