package com.renratro.android.home.account.model;

/**
 * The ID service calls made through RenratroIdClient.
 */
public enum RenratroIdRequestType
{
    VerifyOtp
}
