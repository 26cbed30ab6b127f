package com.renratro.android.obfuscated;

import java.util.HashMap;
import java.util.Map;

/**
 * Plain holder; the four maps are final and start empty, so callers fill them instead of replacing
 * them.
 */
public class AuthenticateParams {
    public String category;
    public String subtype;
    public String suffix;
    public String folder;
    public String prefix;
    public String mimeType;
    public final Map<String, Object> attributes = new HashMap<>(0);
    public final Map<String, Object> options = new HashMap<>(0);
    public final Map<String, Object> metadata = new HashMap<>(0);
    public final Map<String, Object> extras = new HashMap<>(0);

    /**
     * The request type, sent as X-Renratro-RequestType: "EMAIL", "MDN_OTP_VALIDATE" or
     * "CHANGE_PASSWORD_OTP_VALIDATE".
     */
    public String type;

    /**
     * The email address the customer signs in with and the password. Without a phone number the
     * device's own number is sent.
     */
    public String identification;
    public String password;
    public String phoneNumber;
    public String displayName;

    /**
     * Token of a sign-on handed over by another app, and the push sender id of this one.
     */
    public String handshakeToken;
    public String senderId;

    /**
     * Extra values for each level of the request, sent as that level's "params"; empty maps are
     * left out. The phone code goes with the asset, the email code with the customer and the
     * terms acceptance with the application.
     */
    public final Map<String, Object> accountExtras = new HashMap<>(0);
    public final Map<String, Object> customerExtras = new HashMap<>(0);
    public final Map<String, Object> assetExtras = new HashMap<>(0);
    public final Map<String, Object> applicationExtras = new HashMap<>(0);
}
