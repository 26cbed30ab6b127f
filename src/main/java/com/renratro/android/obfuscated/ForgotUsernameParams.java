/*
 * Plain mutable holder; nothing here checks that only one of the two fields is filled.
 */
package com.renratro.android.obfuscated;

/**
 * What a "FORGOT_USERNAME" request sends: the email address (identification) or the phone number
 * the user remembers. Only one of the two is set.
 */
public class ForgotUsernameParams {
    public String identification;
    public String phoneNumber;
}
