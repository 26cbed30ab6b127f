/*
 * Pairs each offer kind with a fixed lower camel case string, which getApiPath returns for API
 * requests.
 */
package com.renratro.android.mediabackup.vault.http;

public enum OfferType {
    Photobook("photobook"),
    Throwback("throwback"),
    StyleTransfer("styleTransfer"),
    FreePhotoPrint("freePhotoPrint");

    public String mApiPath;

    private OfferType(String apiPath) {
        this.mApiPath = apiPath;
    }

    public String getApiPath() {
        return mApiPath;
    }
}
