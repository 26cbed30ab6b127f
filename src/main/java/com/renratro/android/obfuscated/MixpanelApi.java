/*
 * Wraps Mixpanel's MixpanelAPI, keeping one wrapper per token in a static map, and forwards
 * identify, super properties, flush and tweak declarations. Its inner MixpanelPeople forwards
 * people calls to the same SDK instance. After each set or unset it also updates a string set of
 * property names in private SharedPreferences. getPropertyNames reads those names back later on a
 * single background thread.
 */
package com.renratro.android.obfuscated;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;

import com.mixpanel.android.mpmetrics.MixpanelAPI;
import com.mixpanel.android.mpmetrics.Tweak;

import org.json.JSONObject;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The app's access to the Mixpanel SDK. It passes calls on to the SDK's MixpanelAPI and adds what
 * the SDK does not keep: the names of the people properties this install has set, so that a
 * profile can later be emptied of them.
 */
public final class MixpanelApi {

    /**
     * One instance per project token, as the SDK keeps one MixpanelAPI per token.
     */
    public static final Map<String, MixpanelApi> instances = new HashMap<>();

    public final MixpanelAPI mixpanel;
    public final MixpanelPeople people;

    public MixpanelApi(@NonNull Context context, @NonNull MixpanelAPI mixpanel) {
        this.mixpanel = mixpanel;
        // The application context is kept when there is one, so the long-lived object does not
        // hold on to an activity.
        this.people = new MixpanelPeople(context.getApplicationContext() != null ? context.getApplicationContext() : context);
    }

    /**
     * synchronized guards the plain HashMap. The context of the first call for a token is the one
     * kept.
     */
    public static synchronized MixpanelApi getInstance(@NonNull Context context, @NonNull String token) {
        MixpanelApi instance = instances.get(token);
        if (instance == null) {
            instance = new MixpanelApi(context, MixpanelAPI.getInstance(context, token));
            instances.put(token, instance);
        }
        return instance;
    }

    /**
     * Tweaks are values the Mixpanel dashboard can change remotely. Declaring one registers its
     * name with its default; get() returns the remote value once one has arrived, the default
     * before.
     */
    public static Tweak<Boolean> booleanTweak(@NonNull String name, boolean defaultValue) {
        return MixpanelAPI.booleanTweak(name, defaultValue);
    }

    public static Tweak<Integer> intTweak(@NonNull String name, int defaultValue) {
        return MixpanelAPI.intTweak(name, defaultValue);
    }

    public static Tweak<String> stringTweak(@NonNull String name, String defaultValue) {
        return MixpanelAPI.stringTweak(name, defaultValue);
    }

    public MixpanelPeople getPeople() {
        return people;
    }

    public void identify(String distinctId) {
        mixpanel.identify(distinctId);
    }

    /**
     * A copy: changing it changes nothing until it is registered again.
     */
    public JSONObject getSuperProperties() {
        return mixpanel.getSuperProperties();
    }

    public void registerSuperProperties(JSONObject superProperties) {
        mixpanel.registerSuperProperties(superProperties);
    }

    public void registerSuperPropertiesMap(Map<String, Object> superProperties) {
        mixpanel.registerSuperPropertiesMap(superProperties);
    }

    /**
     * Sends what is queued now instead of with the next batch.
     */
    public void flush() {
        mixpanel.flush();
    }

    /**
     * Receives the names of the people properties set so far.
     */
    public interface PropertyNamesCallback {
        void onPropertyNames(Set<String> propertyNames);
    }

    /**
     * The people profile of this install. Every property set through it is recorded by name in
     * the app's preferences, and forgotten again when it is unset.
     */
    public final class MixpanelPeople {

        public static final String PROPERTY_NAMES_KEY = "PeoplePropertyNames";

        /**
         * One thread, so lookups and the callbacks they run happen in the order they were asked
         * for.
         */
        public final ExecutorService executor = Executors.newSingleThreadExecutor();
        /**
         * Every MixpanelPeople, whatever its token, opens the same preferences file named after
         * MixpanelApi, so the recorded names are shared between tokens.
         */
        public final SharedPreferences preferences;

        public MixpanelPeople(@NonNull Context context) {
            preferences = context.getSharedPreferences(MixpanelApi.class.getName(), Context.MODE_PRIVATE);
        }

        public void identify(String distinctId) {
            mixpanel.getPeople().identify(distinctId);
        }

        public void set(@NonNull String propertyName, Object value) {
            mixpanel.getPeople().set(propertyName, value);
            // The name is recorded after the call is passed on, and the recording does not depend
            // on what the SDK does with it.
            recordNames(Collections.singleton(propertyName), true);
        }

        public void setMap(@NonNull Map<String, Object> properties) {
            mixpanel.getPeople().setMap(properties);
            // Only the map's keys are recorded; the values are not kept here.
            recordNames(properties.keySet(), true);
        }

        public void unset(@NonNull String propertyName) {
            mixpanel.getPeople().unset(propertyName);
            recordNames(Collections.singleton(propertyName), false);
        }

        public void unsetAll(@NonNull Set<String> propertyNames) {
            for (String propertyName : propertyNames) {
                mixpanel.getPeople().unset(propertyName);
            }
            // Each name is unset with the SDK one by one, then all are dropped from the record in
            // a single write.
            recordNames(propertyNames, false);
        }

        /**
         * Enrolls this profile in the experiments running for it on the dashboard, if any.
         */
        public void joinExperimentIfAvailable() {
            mixpanel.getPeople().joinExperimentIfAvailable();
        }

        /**
         * Hands a copy of the recorded names to the callback, on a background thread.
         */
        public void getPropertyNames(@NonNull PropertyNamesCallback callback) {
            // The read runs on the executor, so the callback is never invoked on the calling
            // thread.
            executor.execute(() -> {
                Set<String> propertyNames;
                // Locking preferences makes the read wait for a recordNames call that is in
                // progress.
                synchronized (preferences) {
                    // A missing key gives an empty set. The result is copied, so the callback may
                    // change it freely.
                    propertyNames = new HashSet<>(preferences.getStringSet(PROPERTY_NAMES_KEY, new HashSet<>()));
                }
                callback.onPropertyNames(propertyNames);
            });
        }

        /**
         * The stored set must not be changed in place, so a new set is written each time.
         */
        public final void recordNames(@NonNull Set<String> propertyNames, boolean add) {
            synchronized (preferences) {
                // For example, with {a, b} stored, recordNames({c}, true) writes {a, b, c}, and
                // recordNames({a}, false) then writes {b, c}. Removing a name that is not stored
                // changes nothing.
                Set<String> names = new HashSet<>(preferences.getStringSet(PROPERTY_NAMES_KEY, new HashSet<>()));
                if (add) {
                    names.addAll(propertyNames);
                } else {
                    names.removeAll(propertyNames);
                }
                // apply changes the in-memory value at once and writes to disk in the background,
                // so the next read under the lock already sees it.
                preferences.edit().putStringSet(PROPERTY_NAMES_KEY, names).apply();
            }
        }
    }
}
