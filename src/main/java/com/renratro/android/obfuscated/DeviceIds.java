/*
 * Static helpers that read device and telephony identity from Android system services.
 * getDeviceIdentifier builds a per-app identifier from a hash of the hardware serial (before
 * Android P) or of ANDROID_ID, and falls back to a hashed random UUID. formatWithDeviceId and
 * getUserKey append ANDROID_ID to a value. The telephony helpers query TelephonyManager afresh on
 * each call.
 */
package com.renratro.android.obfuscated;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.renratro.android.home.settings.device.DeviceSetting;

import java.util.Locale;
import java.util.UUID;

public class DeviceIds {
    public static String formatWithDeviceId(Context context, String value) {
        String androidId = getAndroidId(context);

        // For value "abc" and ANDROID_ID "x1" the result is "abc_x1"; Locale.US keeps the
        // formatting independent of the device locale.
        return String.format(Locale.US, "%s_%s", value, androidId);
    }

    public static String getUserKey(Context context) {
        // The stored user setting is cast to String; a null setting is formatted as "null_<id>".
        String value = (String) DeviceSetting.User.getValue(context);

        return formatWithDeviceId(context, value);
    }

    public static String randomUuid(Context context) {
        return UUID.randomUUID().toString();
    }

    public static String getDeviceIdentifier(Context context) {
        String id;
        // Build.SERIAL is used only below Android P; from P onward ANDROID_ID takes its place.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            id = Build.SERIAL;
        } else {
            id = getAndroidId(context);
        }

        // A null, empty or Build.UNKNOWN id takes the else branch, which hashes a fresh random
        // UUID, so the result then changes on every call.
        if (id != null && id.length() > 0 && !id.equalsIgnoreCase(Build.UNKNOWN))
            return String.format("%s_%s", HashUtils.hash(id), context.getPackageName());
        else {
            return String.format("%s_%s", HashUtils.hash(randomUuid(context)), context.getPackageName());
        }
    }


    public static String getAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String getOperatorName(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return telephonyManager.getNetworkOperatorName();
    }

    public static boolean hasCellularPhone(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        int phoneType = telephonyManager.getPhoneType();
        // Only GSM and CDMA count as cellular; every other phone type gives false.
        return phoneType == TelephonyManager.PHONE_TYPE_GSM || phoneType == TelephonyManager.PHONE_TYPE_CDMA;
    }

    public static boolean isSimAbsent(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return telephonyManager.getSimState() == TelephonyManager.SIM_STATE_ABSENT;
    }
}
