/*
 * Both methods take the same path. They get the TelephonyManager from the given context and return
 * null when the service is absent. They then read the value inside a try that turns a
 * SecurityException into a logged warning and null. Nothing is cached, so each call asks the
 * system again.
 */
package com.renratro.android.obfuscated;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.renratro.android.lib.log.Logger;
import com.renratro.android.lib.log.LoggerFactory;

/**
 * Reads what the phone knows about its own line and hardware, for the device details sent with
 * the unified account's authentication. Both need the phone-state permission; without it, or on a
 * device without telephony, they return null and the server goes without.
 */
public class DeviceInfo {

    public static final Logger logger = LoggerFactory.getLogger(DeviceInfo.class);

    /**
     * The number of the SIM's line as the carrier stored it, or null when it is unknown.
     */
    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String phoneNumber(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager == null) {
            return null;
        }
        try {
            // The result is passed on as it is, null or empty included.
            return telephonyManager.getLine1Number();
        } catch (SecurityException e) {
            logger.warn("No permission to read the phone number.");
            return null;
        }
    }

    /**
     * The IMEI of a GSM phone, or the MEID of a CDMA one, or null. From Android 10 on the system
     * no longer gives it to ordinary apps.
     */
    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String imei(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager == null) {
            return null;
        }
        try {
            // getMeid and getImei exist only from API 26 on, so older releases fall back to
            // getDeviceId, which returns either id by itself.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Only a CDMA phone takes the MEID; every other phone type, PHONE_TYPE_NONE
                // included, asks for the IMEI.
                return telephonyManager.getPhoneType() == TelephonyManager.PHONE_TYPE_CDMA
                        ? telephonyManager.getMeid() : telephonyManager.getImei();
            }
            return telephonyManager.getDeviceId();
        } catch (SecurityException e) {
            logger.warn("No permission to read the device id.");
            return null;
        }
    }
}
