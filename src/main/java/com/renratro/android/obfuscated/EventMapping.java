/*
 * Keeps a process-wide set of event mappings, each an event name with a list of keys and a value,
 * loaded from a JSON object. loadFromJson empties the shared set and parseJsonObject refills it,
 * while getAllNames and getAllMappings return fresh collections built from it. Every method first
 * asks the crash-shield handler whether this class or instance is flagged as crashing and, if so,
 * returns null or does nothing. Any throwable inside a method is passed to that handler and turns
 * into a null result or a silent return.
 */
package com.renratro.android.obfuscated;

import androidx.annotation.RestrictTo;

import com.facebook.internal.instrument.crashshield.CrashShieldHandler;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public final class EventMapping {

    /**
     * Shared by all callers and emptied on each loadFromJson; EventMapping does not override
     * equals or hashCode, so two mappings with identical content are both kept.
     */
    public static final Set<EventMapping> mappings = new HashSet<>();
    public String name;
    public List<String> keys;
    public String value;

    public EventMapping(String name, List<String> keys, String value) {
        this.name = name;
        this.keys = keys;
        this.value = value;
    }

    /**
     * Names are collected into a set, so mappings that share a name give a single entry.
     */
    public static Set<String> getAllNames() {
        if (CrashShieldHandler.isObjectCrashing(EventMapping.class)) {
            return null;
        }

        try {
            Set<String> event = new HashSet<>();
            for (EventMapping m : mappings) {
                event.add(m.getName());
            }
            return event;
        } catch (Throwable t) {
            CrashShieldHandler.handleThrowable(t, EventMapping.class);
            return null;
        }
    }

    public static Set<EventMapping> getAllMappings() {
        if (CrashShieldHandler.isObjectCrashing(EventMapping.class)) {
            return null;
        }

        try {
            // Returns a copy, so adding to or removing from the result leaves the shared set
            // unchanged.
            return new HashSet<>(mappings);
        } catch (Throwable t) {
            CrashShieldHandler.handleThrowable(t, EventMapping.class);
            return null;
        }
    }

    public List<String> getKeys() {
        if (CrashShieldHandler.isObjectCrashing(this)) {
            return null;
        }

        try {
            // Copies the list; if keys is null the copy throws inside the try and the handler path
            // returns null.
            return new ArrayList<>(keys);
        } catch (Throwable t) {
            CrashShieldHandler.handleThrowable(t, this);
            return null;
        }
    }

    public String getName() {
        if (CrashShieldHandler.isObjectCrashing(this)) {
            return null;
        }

        try {
            return name;
        } catch (Throwable t) {
            CrashShieldHandler.handleThrowable(t, this);
            return null;
        }
    }

    public String getValue() {
        if (CrashShieldHandler.isObjectCrashing(this)) {
            return null;
        }

        try {
            return value;
        } catch (Throwable t) {
            CrashShieldHandler.handleThrowable(t, this);
            return null;
        }
    }

    public static void loadFromJson(String eventJson) {
        if (CrashShieldHandler.isObjectCrashing(EventMapping.class)) {
            return;
        }

        try {
            // The set is cleared before parsing, so when the JSON is malformed the JSONException
            // is swallowed and the set stays empty instead of keeping the previous mappings.
            mappings.clear();
            parseJsonObject(new JSONObject(eventJson));
        } catch (JSONException e) {
            // malformed JSON is ignored
        } catch (Throwable t) {
            CrashShieldHandler.handleThrowable(t, EventMapping.class);
        }
    }

    public static void parseJsonObject(JSONObject eventJSONObject) {
        if (CrashShieldHandler.isObjectCrashing(EventMapping.class)) {
            return;
        }

        try {
            JSONObject eventJson;
            String eventName;
            String keyString;
            String eventValue;
            Iterator<String> events = eventJSONObject.keys();
            while (events.hasNext()) {
                eventName = events.next();
                // Entries whose value is not a JSON object are skipped.
                eventJson = eventJSONObject.optJSONObject(eventName);
                if (eventJson == null) {
                    continue;
                }
                // optString yields an empty string for a missing field, so a missing k skips the
                // entry while a missing v still yields a mapping.
                keyString = eventJson.optString("k");
                eventValue = eventJson.optString("v");
                if (keyString.isEmpty()) {
                    continue;
                }
                // Example: {"buy":{"k":"a,b","v":"x"}} gives name buy, keys [a, b] and value x;
                // split drops trailing empty pieces, so "a,," gives [a], and the Arrays.asList
                // list is fixed-size, so adding to or removing from keys throws.
                mappings.add(
                        new EventMapping(
                                eventName,
                                Arrays.asList(keyString.split(",")),
                                eventValue));
            }
        } catch (Throwable t) {
            CrashShieldHandler.handleThrowable(t, EventMapping.class);
        }
    }
}
