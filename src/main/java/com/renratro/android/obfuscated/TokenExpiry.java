/*
 * Keeps token lifetimes as epoch-millisecond values in DeviceSetting. saveTokenExpiration reads
 * the exp claim from a dot-separated token body and stores it as the access-token expiry. The two
 * validity checks compare the stored ID-token and access-token expiries with the current time.
 */
package com.renratro.android.obfuscated;

import android.content.Context;
import android.util.Base64;

import androidx.annotation.NonNull;

import com.renratro.android.home.settings.device.DeviceSetting;

public class TokenExpiry {

    public static boolean saveTokenExpiration(@NonNull Context context,String idToken) {

        String[] split_string = idToken.split("\\.");
        String base64EncodedBody = split_string[1];
        String idTokenBody = new String(Base64.decode(base64EncodedBody, 0));

        int startIndex = idTokenBody.indexOf("\"exp\":");
        // Reads exactly 10 characters after the 6-character "exp": label. For example, a body of
        // {"exp":1234567890} yields "1234567890", which is multiplied by 1000 to give
        // milliseconds. A non-numeric slice returns false, and an expiry already in the past is
        // not stored.
        int endIndex = startIndex + 6 + 10;
        String time = idTokenBody.substring(startIndex+6, endIndex);

        long exp = 0;
        try {
            exp = Long.valueOf(time);
        } catch (Exception e) {
            return false;
        }

        long expTime = 1000 * exp;
        if (expTime > System.currentTimeMillis()) {
            DeviceSetting.RenratroIdAccessTokenExpiration.setValue(context, expTime);
            return true;
        }
        return false;
    }

    public static boolean isIdTokenValid(@NonNull Context context) {
        long ID_token_expiration = (long) DeviceSetting.IdTokenExpiration.getValue(context);

        if (ID_token_expiration > System.currentTimeMillis()) {
            return true;
        }
        else {
            return false;
        }
    }

    public static boolean isAccessTokenValid(@NonNull Context context) {
        long ID_access_token_expiration = (long) DeviceSetting.RenratroIdAccessTokenExpiration.getValue(context);

        if (ID_access_token_expiration > System.currentTimeMillis()) {
            return true;
        }
        else {
            return false;
        }
    }
}
