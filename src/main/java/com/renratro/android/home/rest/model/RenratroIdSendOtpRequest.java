package com.renratro.android.home.rest.model;

/**
 * Request to RenratroId for Send OTP.
 */
public class RenratroIdSendOtpRequest
{
    /**
     * Field names are the JSON keys; either field may be left null.
     */
    public String mdn;
    public String email;
}
