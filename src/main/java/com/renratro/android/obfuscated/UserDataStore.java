/*
 * Gives app code one static call for setting user data. The map goes straight to the SDK's
 * internal event logger, and the class keeps no state of its own and can't be instantiated.
 */
package com.renratro.android.obfuscated;

import com.facebook.appevents.InternalAppEventsLogger;

import java.util.Map;

/**
 * The Facebook SDK's user data store as the copied event logger sets it: the SDK hashes the values
 * and sends them with later events.
 */
public final class UserDataStore {

    private UserDataStore() {
    }

    public static void setUserData(Map<String, String> userData) {
        InternalAppEventsLogger.setInternalUserData(userData);
    }
}
