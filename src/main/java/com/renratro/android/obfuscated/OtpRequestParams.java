/*
 * A plain mutable holder with no checks: phoneNumber may stay null, and extras accepts any key and
 * value the caller puts in.
 */
package com.renratro.android.obfuscated;

import java.util.HashMap;
import java.util.Map;

/**
 * What a "MDN_OTP" request sends: the phone number the code goes to, as digits only, and any
 * extra values for the asset. The extras map is final and starts empty, so callers fill it.
 */
public class OtpRequestParams {
    public String phoneNumber;
    public final Map<String, Object> extras = new HashMap<>(0);
}
