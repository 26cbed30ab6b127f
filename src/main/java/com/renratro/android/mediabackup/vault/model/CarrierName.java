/*
 * Pairs each carrier constant with its lowercase id, which toString returns, and finds a constant
 * from that id.
 */
package com.renratro.android.mediabackup.vault.model;

import androidx.annotation.Nullable;

public enum CarrierName {
    Sprint("sprint"),
    Att("att"),
    Verizon("verizon"),
    TMobile("tmobile"),
    Metro("metro"),
    Cricket("cricket"),
    Telus("telus"),
    Aff("aff");
    public final String mId;

    CarrierName(String id) {
        mId = id;
    }

    @Nullable
    public static CarrierName getCarrierNameFromId(String id) {
        // Linear search with an exact, case-sensitive match, so "ATT" or a null id matches nothing
        // and the method returns null.
        for (CarrierName carrierName : CarrierName.values()) {
            if(carrierName.mId.equals(id)) {
                return carrierName;
            }
        }

        return null;
    }

    @Override
    public String toString() {
        return mId;
    }
}
