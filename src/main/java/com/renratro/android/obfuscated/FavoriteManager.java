/*
 * Keeps an in-memory set of favourite local record ids behind a lazily created singleton. load
 * fills it from the explore cache's favourite cloud ids and from FavoriteStore. Every read and
 * write of the set goes through a synchronized method on the instance, so no caller sees load's
 * swap half done.
 */
package com.renratro.android.obfuscated;

import android.content.Context;

import androidx.annotation.NonNull;

import com.renratro.android.home.sync.file.model.MediaFile;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The files the user marked favourite, by local record id, for the screens that ask about one
 * file at a time. The lasting record is elsewhere: the favorites tag in the explore cache for
 * files on the cloud, FavoriteStore for files not uploaded yet. load reads both; setFavorite only
 * changes this set, and ExploreTagUpdateService then writes the change to the lasting record.
 */
public final class FavoriteManager {

    public static FavoriteManager instance;

    public final Context context;
    public final Set<Long> favoriteIds = new HashSet<>();

    public FavoriteManager(Context context) {
        this.context = context;
    }

    /**
     * Created and loaded on first use, so a screen opened before the post-setup work still sees
     * the favourites.
     */
    public static synchronized FavoriteManager getInstance() {
        if (instance == null) {
            // The context comes from ServiceLocator2 under "AppContext", so it must be registered
            // there before first use.
            instance = new FavoriteManager((Context) ServiceLocator2.getInstance().get("AppContext"));
            instance.load();
        }
        return instance;
    }

    /**
     * Reads the favourites again: the cloud files listed under the favorites tag, found by their
     * cloud file id, and the local ids FavoriteStore holds.
     */
    public synchronized void load() {
        // Built in a fresh set and swapped in at the end. A failure part way, such as a stored id
        // that Long.parseLong rejects, therefore leaves the old favourites in place.
        Set<Long> ids = new HashSet<>();
        List<String> fileIds = new ArrayList<>(ExploreCacheManager.getInstance(context).getFavoriteFileIds());
        for (MediaFile mediaFile : new FreeUpSizeCalculator(context).getMediaFilesByIdsBatched(fileIds)) {
            ids.add(mediaFile.id);
        }
        // An id found in both sources counts once, because the set drops the duplicate.
        for (String id : FavoriteStore.getInstance().getAll()) {
            ids.add(Long.parseLong(id));
        }
        favoriteIds.clear();
        favoriteIds.addAll(ids);
    }

    public synchronized boolean isFavorite(long id) {
        return favoriteIds.contains(id);
    }

    public synchronized void setFavorite(long id, boolean favorite) {
        if (favorite) {
            favoriteIds.add(id);
        } else {
            favoriteIds.remove(id);
        }
    }

    /**
     * A copy of the ids, for loading the favourite files.
     */
    @NonNull
    public synchronized List<Long> getFavoriteIds() {
        return new ArrayList<>(favoriteIds);
    }
}
