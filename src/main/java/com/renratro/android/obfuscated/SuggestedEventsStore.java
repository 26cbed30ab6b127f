/*
 * Keeps an in-memory map from a view's hashed identity to an event label, and saves it in shared
 * preferences as a JSON string. loadHistory fills the map once per process, and saveEvent loads it
 * first if needed. buildViewTreeHash produces the key: a SHA-256 of the button text plus the class
 * names from the view up through its parents. getSuggestedEvent looks a key up in memory only.
 * Every method first asks CrashShieldHandler whether the class is flagged as crashing and returns
 * early if so; any throwable inside is handed to that handler rather than rethrown.
 */
package com.renratro.android.obfuscated;

import android.content.SharedPreferences;
import android.view.View;

import androidx.annotation.Nullable;

import com.facebook.FacebookSdk;
import com.facebook.appevents.codeless.internal.ViewHierarchy;
import com.facebook.internal.Utility;
import com.facebook.internal.instrument.crashshield.CrashShieldHandler;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class SuggestedEventsStore {

    /**
     * Set by loadHistory; saveEvent writes through it, so it must be loaded before any write.
     */
    public static SharedPreferences preferences;
    /**
     * Keys are view-tree hashes and values are the saved labels; it is shared by all static
     * methods.
     */
    public static final Map<String, String> history = new HashMap<>();
    /**
     * Turns true once the stored history has been merged into the map; later loads return at once.
     */
    public static final AtomicBoolean loaded = new AtomicBoolean(false);

    public static void loadHistory() {
        if (CrashShieldHandler.isObjectCrashing(SuggestedEventsStore.class)) {
            return;
        }
        try {
            if (loaded.get()) {
                return;
            }
            // Mode 0 is MODE_PRIVATE, so the file is readable only by this app.
            preferences = FacebookSdk.getApplicationContext().getSharedPreferences("com.facebook.internal.SUGGESTED_EVENTS_HISTORY", 0);
            // Stored entries are merged into the map, so entries already in memory stay unless a
            // stored key replaces them.
            history.putAll(Utility.JsonStrToMap(preferences.getString("SUGGESTED_EVENTS_HISTORY", "")));
            loaded.set(true);
        } catch (Throwable th) {
            CrashShieldHandler.handleThrowable(th, SuggestedEventsStore.class);
        }
    }

    public static void saveEvent(String buttonText, String presentation) {
        if (CrashShieldHandler.isObjectCrashing(SuggestedEventsStore.class)) {
            return;
        }
        try {
            // Loading first makes sure preferences is set and stored entries are merged, so the
            // write below does not drop them.
            if (!loaded.get()) {
                loadHistory();
            }
            history.put(buttonText, presentation);
            // The whole map is written back as one JSON string each time; apply writes to disk in
            // the background.
            preferences.edit().putString("SUGGESTED_EVENTS_HISTORY", Utility.mapToJsonStr(history)).apply();
        } catch (Throwable th) {
            CrashShieldHandler.handleThrowable(th, SuggestedEventsStore.class);
        }
    }

    /**
     * Returns null when the class is flagged as crashing or any throwable occurs; otherwise it
     * returns a hash even if building the JSON failed partway.
     */
    @Nullable
    public static String buildViewTreeHash(View target, String buttonText) {
        if (CrashShieldHandler.isObjectCrashing(SuggestedEventsStore.class)) {
            return null;
        }
        try {
            JSONObject json = new JSONObject();
            try {
                json.put("text", buttonText);
                JSONArray classNameArray = new JSONArray();
                // Walks from the target up through each parent until none is left, so the array
                // runs from the view itself to the root. For example, a button inside a layout
                // yields its own class name first, then the layout's.
                for (View view = target; view != null; view = ViewHierarchy.getParentOfView(view)) {
                    classNameArray.put(view.getClass().getSimpleName());
                }
                json.put("classname", classNameArray);
            } catch (JSONException e) {
                // hash whatever was collected
            }
            // Equal text and an equal class chain give the same hash, which is the key saveEvent
            // and getSuggestedEvent use.
            return Utility.sha256hash(json.toString());
        } catch (Throwable th) {
            CrashShieldHandler.handleThrowable(th, SuggestedEventsStore.class);
            return null;
        }
    }

    @Nullable
    public static String getSuggestedEvent(String viewTreeHash) {
        if (CrashShieldHandler.isObjectCrashing(SuggestedEventsStore.class)) {
            return null;
        }
        try {
            // Reads only the in-memory map and never loads it, so entries on disk appear only
            // after loadHistory or saveEvent has run; an unknown key gives null.
            return history.containsKey(viewTreeHash) ? history.get(viewTreeHash) : null;
        } catch (Throwable th) {
            CrashShieldHandler.handleThrowable(th, SuggestedEventsStore.class);
            return null;
        }
    }
}
