/*
 * Gson model of an auth token reply, with account, device, expiry and status fields.
 */
package com.renratro.android.home.rest.model;

import com.google.gson.annotations.SerializedName;

public class AuthToken
{
    public static final String STATUS_LOCKED = "locked";
    public static final String DATA_NOT_FOUND = "DATA_NOT_FOUND";

    public String accountId;
    /**
     * This field is filled from the JSON key loginId, not duid.
     */
    @SerializedName("loginId")
    public String duid;
    public String authToken;
    public Long expirationTime;
    public String deviceId;
    public String status;
}
