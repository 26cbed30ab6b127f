/*
 * Plain mutable request holder with public fields and no checks; any field may stay null.
 */
package com.renratro.android.obfuscated;

import java.util.HashMap;
import java.util.Map;

/**
 * What a "FORGOT_USERNAME_OTP_VALIDATE" request sends: the same email address (identification) or
 * phone number as the code request, and the entered code under "EmailCode" in the extras, which
 * go with the customer. The extras map is final and starts empty, so callers fill it.
 */
public class ForgotUsernameOtpParams {
    public String identification;
    public String phoneNumber;
    /**
     * A capacity of 0 only sizes the initial table; the map grows on the first put.
     */
    public final Map<String, Object> extras = new HashMap<>(0);
}
