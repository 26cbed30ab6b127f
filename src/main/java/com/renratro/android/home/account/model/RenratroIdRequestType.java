/*
 * Plain constants with no fields, naming which of three ID service calls is made.
 */
package com.renratro.android.home.account.model;

/**
 * The ID service calls made through RenratroIdClient: send a code, check it, and get a new access
 * token with the refresh token.
 */
public enum RenratroIdRequestType
{
    SendOtp,
    VerifyOtp,
    RefreshToken
}
