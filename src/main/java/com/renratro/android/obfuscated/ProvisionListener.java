package com.renratro.android.obfuscated;

import com.renratro.android.home.account.model.ProvisionResponse;

/**
 * Told how a provisioning request started through ProvisionHelper ended. The screens that start
 * one implement it to show the server's answer in place.
 */
public interface ProvisionListener {

    /**
     * The account was provisioned and its settings stored. Sign-in and verification requests
     * move on to the next screen by themselves, so they never call this.
     */
    void onProvisionSuccess();

    /**
     * The server refused the request. The response carries the status to show, for example
     * Blocked or UserDataNotFound; a request that got no answer at all may pass null.
     */
    void onProvisionError(ProvisionResponse response);
}
