/*
 * Manages the explore tag cache in its own SQLite database through SqlHelper, acting as the
 * helper's create and upgrade callbacks. Every edit runs inside one transaction: readTagFileIds
 * loads each row of a tag name with its parsed FileIds list, and writeFileIds rewrites each row
 * that changed, so a failure leaves the stored lists as they were. The public methods are
 * synchronized on the instance that getInstance hands out, so edits to the same tag's JSON cannot
 * interleave.
 */
package com.renratro.android.obfuscated;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import androidx.annotation.NonNull;

import com.renratro.android.lib.log.Logger;
import com.renratro.android.lib.log.LoggerFactory;
import com.renratro.android.mediabackup.vault.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Keeps the explore tags cached on the device in the ExploreTable of its own database, which
 * ExploreDao attaches as ExploreDb. Each row is one tag in one tag group, with the cloud file ids
 * of its files as a JSON array in FileIds, the form ExploreDao's queries split apart.
 */
public class ExploreCacheManager implements DatabaseCallbacks {
    public static final String DATABASE_NAME = "ExploreDatabase";
    public static final int DATABASE_VERSION = 1;

    /**
     * Lazily created single shared instance; only getInstance assigns it, under the class lock.
     */
    public static ExploreCacheManager instance;
    public final Logger logger = LoggerFactory.getLogger(ExploreCacheManager.class);
    public final Context context;
    public final SqlHelper dbHelper;

    /**
     * Keeps the context exactly as given; getInstance passes in the application context.
     */
    public ExploreCacheManager(Context context) {
        this.context = context;
        dbHelper = new SqlHelper(context, DATABASE_NAME, DATABASE_VERSION, this);
    }

    public static synchronized ExploreCacheManager getInstance(@NonNull Context context) {
        if (instance == null) {
            // The application context is used so that the shared instance does not keep an
            // activity alive.
            instance = new ExploreCacheManager(context.getApplicationContext());
        }
        return instance;
    }

    public File getDatabaseFile() {
        // Opening the database first makes sure the file exists before its path is returned.
        dbHelper.getDatabase(false);
        return context.getDatabasePath(DATABASE_NAME);
    }

    /**
     * Removes every cached tag. The table stays, so the next explore fetch can fill it again.
     */
    public synchronized void clear() {
        // A where clause of "1" is true for every row. Passing it, and not null, still makes
        // delete report how many rows it removed.
        dbHelper.getDatabase(true).delete("ExploreTable", "1", null);
    }

    public void addFileToTag(String tagName, String fileId) {
        addFilesToTag(tagName, Collections.singletonList(fileId));
    }

    /**
     * Adds the file ids to every cached tag of that name, skipping ids it already lists. When no
     * such tag is cached yet, it is created in the device tag group, where the app keeps the tags
     * it makes itself, such as favorites.
     */
    public synchronized void addFilesToTag(String tagName, List<String> fileIds) {
        // An empty list returns before the database is opened, so no empty tag gets created.
        if (fileIds.isEmpty()) {
            return;
        }

        SQLiteDatabase db = dbHelper.getDatabase(true);
        try {
            // The transaction begins before the read, so the read and the writes that follow form
            // one unit.
            db.beginTransaction();
            // Several rows can share a tag name in different groups, since the table is unique
            // only on the TagGroup and TagName pair.
            Map<Long, List<String>> tags = readTagFileIds(db, tagName);
            for (Map.Entry<Long, List<String>> tag : tags.entrySet()) {
                List<String> tagFileIds = tag.getValue();
                boolean changed = false;
                for (String fileId : fileIds) {
                    // Each id is checked against the growing list, so a repeat within fileIds is
                    // also added only once.
                    if (!tagFileIds.contains(fileId)) {
                        tagFileIds.add(fileId);
                        changed = true;
                    }
                }
                // A row whose list already held every id is not rewritten.
                if (changed) {
                    writeFileIds(db, tag.getKey(), tagFileIds);
                }
            }

            // For example, adding [a, b, a] to a tag name that has no row inserts one row with
            // FileIds ["a","b"]. The LinkedHashSet drops the repeat and keeps the order in which
            // ids were first seen.
            if (tags.isEmpty()) {
                ContentValues cv = new ContentValues();
                cv.put("TagGroup", context.getString(R.string.explore_tag_device_tag));
                cv.put("DisplayName", tagName);
                cv.put("TagName", tagName);
                cv.put("FileIds", new Gson().toJson(new ArrayList<>(new LinkedHashSet<>(fileIds))));
                db.insert("ExploreTable", null, cv);
                logger.debug("Explore tag created: " + tagName);
            }
            // Without this call, endTransaction rolls back, so an exception thrown above leaves
            // the table untouched.
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Drops the file id from every cached tag of that name. A tag left with no files stays cached.
     */
    public synchronized void removeFileFromTag(String tagName, String fileId) {
        SQLiteDatabase db = dbHelper.getDatabase(true);
        try {
            db.beginTransaction();
            for (Map.Entry<Long, List<String>> tag : readTagFileIds(db, tagName).entrySet()) {
                // removeAll drops every occurrence of the id, not only the first.
                if (tag.getValue().removeAll(Collections.singleton(fileId))) {
                    // Only rows that actually lost the id are written back.
                    writeFileIds(db, tag.getKey(), tag.getValue());
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * The cloud file ids listed under the favorites tag.
     */
    @NonNull
    public synchronized Set<String> getFavoriteFileIds() {
        Set<String> fileIds = new HashSet<>();
        Cursor cursor = null;
        try {
            // Matches on TagName alone, so a favorites tag in several groups contributes all of
            // its ids, and the set merges the repeats.
            cursor = dbHelper.getDatabase(false).query("ExploreTable", new String[]{"FileIds"}, "TagName = ?",
                    new String[]{context.getString(R.string.explore_tag_favorites)}, null, null, null);
            while (cursor != null && cursor.moveToNext()) {
                fileIds.addAll(parseFileIds(cursor.getString(0)));
            }
        } finally {
            CursorUtils.close(cursor);
        }
        return fileIds;
    }

    /**
     * The names of every cached tag that lists this cloud file id.
     */
    @NonNull
    public synchronized Set<String> getTags(String fileId) {
        Set<String> tags = new HashSet<>();
        Cursor cursor = null;
        try {
            // Reads every row and parses each JSON list here, because this query cannot test
            // membership inside the array; the cost grows with the whole table.
            cursor = dbHelper.getDatabase(false).query("ExploreTable", new String[]{"TagName", "FileIds"},
                    null, null, null, null, null);
            while (cursor != null && cursor.moveToNext()) {
                // The match is an exact string comparison against the parsed ids.
                if (parseFileIds(cursor.getString(1)).contains(fileId)) {
                    tags.add(cursor.getString(0));
                }
            }
        } finally {
            CursorUtils.close(cursor);
        }
        return tags;
    }

    /**
     * The file id lists of every cached tag of that name, by row Id. The rows are read in full
     * before the caller writes any of them back.
     */
    @NonNull
    public final Map<Long, List<String>> readTagFileIds(SQLiteDatabase db, String tagName) {
        Map<Long, List<String>> tags = new LinkedHashMap<>();
        Cursor cursor = null;
        try {
            // Selects by tag name across all groups, and each row's Id is kept so writeFileIds can
            // update that exact row.
            cursor = db.query("ExploreTable", new String[]{"Id", "FileIds"}, "TagName = ?",
                    new String[]{tagName}, null, null, null);
            while (cursor != null && cursor.moveToNext()) {
                tags.put(cursor.getLong(0), parseFileIds(cursor.getString(1)));
            }
        } finally {
            CursorUtils.close(cursor);
        }
        return tags;
    }

    /**
     * A NULL or empty column gives a new empty list, so callers can always add to the result.
     */
    @NonNull
    public final List<String> parseFileIds(String json) {
        // The type token asks Gson for an ArrayList, which can be changed, so callers edit the
        // result in place before writing it back.
        List<String> fileIds = new Gson().fromJson(json, new TypeToken<ArrayList<String>>() {}.getType());
        return fileIds != null ? fileIds : new ArrayList<String>();
    }

    public final void writeFileIds(SQLiteDatabase db, long id, List<String> fileIds) {
        ContentValues cv = new ContentValues();
        // Replaces the whole JSON array. Existing ids keep their order, and new ones come at the
        // end.
        cv.put("FileIds", new Gson().toJson(fileIds));
        db.update("ExploreTable", cv, "Id = ?", new String[]{Long.toString(id)});
    }

    @Override
    public void onCreate(SQLiteDatabase db, Context context) {
        // TagGroup is the group a tag is shown under, for example "Location" for places.
        db.execSQL("CREATE TABLE IF NOT EXISTS ExploreTable ("
                + "Id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "TagGroup TEXT NOT NULL, "
                + "DisplayName TEXT, "
                + "TagName TEXT NOT NULL, "
                + "FileIds TEXT NOT NULL DEFAULT '[]', "
                + "UNIQUE (TagGroup, TagName));");
        // The TagName index serves the lookups by name in readTagFileIds and getFavoriteFileIds;
        // getTags scans every row anyway.
        db.execSQL("CREATE INDEX IF NOT EXISTS EXPLORE_TBL_TAG_NAME_IDX ON ExploreTable (TagName ASC);");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion, Context context) {
        // As with create, an upgrade only re-runs the IF NOT EXISTS statements, so existing rows
        // stay and no column is changed.
        onCreate(db, context);
    }
}
