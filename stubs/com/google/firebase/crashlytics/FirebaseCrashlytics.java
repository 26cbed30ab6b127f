package com.google.firebase.crashlytics;

import android.util.Log;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the Firebase Crashlytics SDK, which no registry serves here. It has only the
 * members the app calls. Nothing is sent anywhere: the user id, the custom keys and the recorded
 * exceptions are kept in memory in the fields below and echoed to logcat.
 */
public class FirebaseCrashlytics {

    public static final String TAG = "FirebaseCrashlytics";

    public static FirebaseCrashlytics instance;

    public volatile String userId;

    /**
     * A later value for the same key replaces the earlier one, as in the real SDK.
     */
    public final Map<String, String> customKeys = Collections.synchronizedMap(new LinkedHashMap<String, String>());

    public final List<Throwable> recordedExceptions = new CopyOnWriteArrayList<>();

    /**
     * Needs no initialised app here; the real getInstance throws IllegalStateException without the
     * default FirebaseApp.
     */
    public static synchronized FirebaseCrashlytics getInstance() {
        if (instance == null) {
            instance = new FirebaseCrashlytics();
        }
        return instance;
    }

    public void setUserId(String identifier) {
        userId = identifier;
        Log.i(TAG, "User id: " + identifier);
    }

    public void setCustomKey(String key, String value) {
        // Unbounded here; the real SDK keeps at most 64 custom keys.
        customKeys.put(key, value);
        Log.i(TAG, "Custom key " + key + ": " + value);
    }

    /**
     * A null throwable is ignored with a warning, as the real SDK does.
     */
    public void recordException(Throwable throwable) {
        if (throwable == null) {
            Log.w(TAG, "A null value was passed to recordException. Ignoring.");
            return;
        }
        recordedExceptions.add(throwable);
        Log.i(TAG, "Recorded exception", throwable);
    }
}
