/*
 * Request carrying an OTP value and the transaction id it verifies.
 */
package com.renratro.android.home.rest.model;

public class RenratroIdVerifyOtpRequest
{

    public String value;
    public String transactionId;
}
