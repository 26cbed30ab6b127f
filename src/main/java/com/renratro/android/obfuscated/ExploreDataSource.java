/*
 * Each explore page given to saveExploreItems is merged row by row in saveRow, inside one
 * transaction, with rows keyed by TagGroup and TagName. readItems rebuilds the tree by walking all
 * rows in Id order and folding them into one item per TagGroup. File id lists only grow, because
 * saveRow joins the stored ids with the incoming ones. The database and the file-id parsing come
 * from ExploreCacheManager, and getMediaFiles turns an item's ids into local records through
 * FreeUpSizeCalculator.
 */
package com.renratro.android.obfuscated;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;

import com.renratro.android.home.sync.file.model.MediaFile;
import com.renratro.android.lib.log.Logger;
import com.renratro.android.lib.log.LoggerFactory;
import com.renratro.android.mediabackup.vault.model.ExploreItem;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

/**
 * Reads and writes the explore items kept in ExploreCacheManager's ExploreTable, in the shape the
 * explore API sends them. A top item with files is one row whose TagGroup and TagName are both its
 * tag. A top item with groups, such as places, is a row for itself with no files plus one row per
 * group under its tag. Rows another part of the app adds to a tag group, such as favorites under
 * the device tag, read back as groups of that tag.
 */
public class ExploreDataSource {

    /**
     * Set by the first getInstance call and reused after that.
     */
    public static ExploreDataSource instance;
    public final Logger logger = LoggerFactory.getLogger(ExploreDataSource.class);
    public final Context context;

    public ExploreDataSource(Context context) {
        this.context = context;
    }

    /**
     * Keeps the application context, not the caller's, so the shared instance keeps no activity or
     * service alive.
     */
    public static synchronized ExploreDataSource getInstance(@NonNull Context context) {
        if (instance == null) {
            instance = new ExploreDataSource(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Adds the items of one explore page to the cache. The file ids of a tag already cached are
     * joined with the new ones, since a page only lists the files changed since the last one.
     */
    @WorkerThread
    public synchronized void saveExploreItems(@NonNull List<ExploreItem> items) {
        SQLiteDatabase db = ExploreCacheManager.getInstance(context).dbHelper.getDatabase(true);
        // Every item of the page is written in one transaction. If any query or insert throws,
        // setTransactionSuccessful is skipped and endTransaction rolls back the whole page, so no
        // half page is cached.
        try {
            db.beginTransaction();
            for (ExploreItem item : items) {
                // An item or tag without a name cannot form a row key, so it is skipped.
                if (item == null || item.tagName == null) {
                    continue;
                }
                if (item.hasSubItems()) {
                    // The header row passes null ids, so its stored ids are kept as they are; each
                    // group then gets a row keyed by the parent tag and its own tag.
                    saveRow(db, item.tagName, item.tagName, item.displayName, null);
                    for (ExploreItem group : item.groups) {
                        if (group != null && group.tagName != null) {
                            saveRow(db, item.tagName, group.tagName, group.displayName, group.fileIds);
                        }
                    }
                } else {
                    saveRow(db, item.tagName, item.tagName, item.displayName, item.fileIds);
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Runs inside the caller's transaction. It reads any ids stored for the key, adds the new ones
     * after them and writes the union back. For stored [a, b] and new [b, c], the row ends with
     * [a, b, c]; no id is ever removed here.
     */
    public final void saveRow(SQLiteDatabase db, String tagGroup, String tagName, String displayName, List<String> fileIds) {
        String[] whereArgs = new String[]{tagGroup, tagName};
        LinkedHashSet<String> allFileIds = new LinkedHashSet<>();
        boolean cached = false;
        Cursor cursor = null;
        try {
            cursor = db.query("ExploreTable", new String[]{"FileIds"}, "TagGroup = ? AND TagName = ?",
                    whereArgs, null, null, null);
            // Only the first matching row is read; cached then decides between update and insert
            // below.
            if (cursor != null && cursor.moveToFirst()) {
                cached = true;
                allFileIds.addAll(ExploreCacheManager.getInstance(context).parseFileIds(cursor.getString(0)));
            }
        } finally {
            CursorUtils.close(cursor);
        }
        if (fileIds != null) {
            allFileIds.addAll(fileIds);
        }

        ContentValues cv = new ContentValues();
        // A missing display name falls back to the tag, so the row never stores null there.
        cv.put("DisplayName", displayName != null ? displayName : tagName);
        cv.put("FileIds", new Gson().toJson(new ArrayList<>(allFileIds)));
        // An update keeps the row's Id, so the items keep the order they were first cached in.
        if (cached) {
            db.update("ExploreTable", cv, "TagGroup = ? AND TagName = ?", whereArgs);
        } else {
            // The key columns are set only on insert, since an update already matches them.
            cv.put("TagGroup", tagGroup);
            cv.put("TagName", tagName);
            db.insert("ExploreTable", null, cv);
        }
    }

    /**
     * Every cached item, in the order its tag group was first cached.
     */
    @NonNull
    @WorkerThread
    public List<ExploreItem> getExploreItems() {
        return readItems(null);
    }

    /**
     * The cached items that list this cloud file id. Each holds only the rows that list it, with
     * all of their files, so merging them again brings the file back to those tags.
     */
    @NonNull
    @WorkerThread
    public List<ExploreItem> getExploreItems(@NonNull String fileId) {
        return readItems(fileId);
    }

    @NonNull
    public final synchronized List<ExploreItem> readItems(String withFileId) {
        Map<String, ExploreItem> itemsByGroup = new LinkedHashMap<>();
        SQLiteDatabase db = ExploreCacheManager.getInstance(context).dbHelper.getDatabase(false);
        Cursor cursor = null;
        try {
            cursor = db.query("ExploreTable", new String[]{"TagGroup", "TagName", "DisplayName", "FileIds"},
                    null, null, null, null, "Id ASC");
            while (cursor != null && cursor.moveToNext()) {
                String tagGroup = cursor.getString(0);
                String tagName = cursor.getString(1);
                String displayName = cursor.getString(2);
                List<String> fileIds = ExploreCacheManager.getInstance(context).parseFileIds(cursor.getString(3));
                // A row whose TagName equals its TagGroup is the item itself; any other row is one
                // of its groups.
                boolean isHeader = tagGroup.equals(tagName);
                if (withFileId != null && !fileIds.contains(withFileId) && !isHeader) {
                    continue;
                }

                ExploreItem item = itemsByGroup.get(tagGroup);
                // The tag stands in for the display name until the group's header row is read; a
                // group with no header row keeps it.
                if (item == null) {
                    item = new ExploreItem();
                    item.tagName = tagGroup;
                    item.displayName = tagGroup;
                    itemsByGroup.put(tagGroup, item);
                }
                if (isHeader) {
                    item.displayName = displayName;
                    // Header ids are taken only when there are some and, while filtering, only
                    // when they list the id, so a header cannot add files that did not match.
                    if (!fileIds.isEmpty() && (withFileId == null || fileIds.contains(withFileId))) {
                        item.fileIds = fileIds;
                    }
                } else {
                    ExploreItem group = new ExploreItem();
                    group.tagName = tagName;
                    group.displayName = displayName;
                    group.groupTagName = tagGroup;
                    group.fileIds = fileIds;
                    if (item.groups == null) {
                        item.groups = new ArrayList<>();
                    }
                    item.groups.add(group);
                }
            }
        } finally {
            CursorUtils.close(cursor);
        }

        // A header row that matched nothing leaves an item with neither files nor groups.
        List<ExploreItem> items = new ArrayList<>(itemsByGroup.size());
        for (ExploreItem item : itemsByGroup.values()) {
            if (item.hasFileIds() || item.hasSubItems()) {
                items.add(item);
            }
        }
        return items;
    }

    /**
     * The records of the item's files that this device knows, by cloud file id. Files still
     * unknown here, for example backed up from another device and not fetched yet, are missing
     * from the result.
     */
    @NonNull
    @WorkerThread
    public List<MediaFile> getMediaFiles(@NonNull ExploreItem item) {
        // An item with no file ids needs no lookup.
        if (!item.hasFileIds()) {
            return Collections.emptyList();
        }
        // The lookup gets its own copy of the ids, so it never touches the item's list.
        return new FreeUpSizeCalculator(context).getMediaFilesByIdsBatched(new ArrayList<>(item.fileIds));
    }
}
