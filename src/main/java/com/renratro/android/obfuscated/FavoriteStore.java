/*
 * Keeps favourite local ids as decimal strings in a synchronized set, loaded once from
 * SharedPreferences when getInstance first builds the store. add and remove change only that set,
 * and save writes a copy of it back. Changes made without a following save last only as long as
 * the process.
 */
package com.renratro.android.obfuscated;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Files marked favourite before they reach the cloud, kept by their local record id. A favourite
 * needs a cloud file id to be tagged on the server, so such files wait here until their backup
 * posts them with the favourites tag. Changes are kept in memory until save is called.
 */
public final class FavoriteStore {

    public static FavoriteStore instance;

    /**
     * Lazily creates the instance, loading the saved ids, on first use; synchronized so two
     * threads cannot each create one.
     */
    public static synchronized FavoriteStore getInstance() {
        if (instance == null) {
            instance = new FavoriteStore((Context) ServiceLocator2.getInstance().get("AppContext"));
        }
        return instance;
    }

    public final SharedPreferences preferences;

    /**
     * The ids as strings, the form SharedPreferences keeps a set in and the form the file queries
     * take them in.
     */
    public final Set<String> ids;

    public FavoriteStore(Context context) {
        preferences = context.getSharedPreferences("FavoriteStore", Context.MODE_PRIVATE);
        // A copy, because the set SharedPreferences returns must not be changed.
        ids = new HashSet<>(preferences.getStringSet("FavoriteIds", new HashSet<String>()));
    }

    public synchronized boolean contains(long id) {
        // Ids are compared as Long.toString text, so 42 matches the stored "42" and no other
        // spelling would.
        return ids.contains(Long.toString(id));
    }

    public synchronized void add(long id) {
        ids.add(Long.toString(id));
    }

    public synchronized void remove(long id) {
        ids.remove(Long.toString(id));
    }

    /**
     * A copy of the ids, so the caller may keep it while the store changes.
     */
    public synchronized List<String> getAll() {
        return new ArrayList<>(ids);
    }

    /**
     * Writes the current ids in the background; a later save replaces an earlier one.
     */
    public synchronized void save() {
        // The copy keeps later add or remove calls from reaching the set handed to the editor.
        // apply writes asynchronously.
        preferences.edit().putStringSet("FavoriteIds", new HashSet<>(ids)).apply();
    }
}
