/*
 * Persists Album objects in one SQLite table and resolves their member files through the
 * FileDatabase. save and delete each run inside a transaction. save, delete, clearAll,
 * getPendingAlbums and queryAlbums are synchronized on the shared instance. List fields of an
 * album are stored as JSON text and rebuilt into lists with Gson when rows are read back.
 * getFilesForAlbum and loadMediaFiles look files up in batches of up to 50 ids, and
 * refreshAlbumFiles combines both lookups to fill an album, saving it when new local ids were
 * added.
 */
package com.renratro.android.obfuscated;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import androidx.annotation.NonNull;

import com.renratro.android.home.sync.file.model.MediaFile;
import com.renratro.android.lib.log.Logger;
import com.renratro.android.lib.log.LoggerFactory;
import com.renratro.android.mediabackup.vault.model.Album;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stores albums in a local SQLite database.
 */
public class AlbumRepository implements DatabaseCallbacks {
    /**
     * Shared instance, created on the first getInstance call and never reset here.
     */
    public static AlbumRepository instance;
    public final Logger log = LoggerFactory.getLogger(AlbumRepository.class);
    public SqlHelper dbHelper;

    public AlbumRepository() {
        // The service locator must already hold the application context under "AppContext" before
        // the first instance is built.
        Context context = (Context) ServiceLocator2.getInstance().get("AppContext");
        // The helper gets this repository as its DatabaseCallbacks, so schema creation and
        // upgrades run through onCreate and onUpgrade below.
        dbHelper = new SqlHelper(context, "AlbumDatabase", 2, this);
    }

    /**
     * Synchronized on the class so that two threads calling at once cannot each build a repository
     * with its own helper.
     */
    public static synchronized AlbumRepository getInstance() {
        if (instance == null) {
            instance = new AlbumRepository();
        }
        return instance;
    }

    /**
     * Chooses among three paths: a positive local id updates that row; otherwise a row with the
     * same AlbumId is updated; failing both, a new row is inserted and its row id is written back
     * into album.id. Lists go in as JSON strings and operation as its enum ordinal, so the order
     * of the Operation constants decides what stored rows mean.
     */
    public synchronized void save(Album album) {
        SQLiteDatabase db = dbHelper.getDatabase(true);
        try {
            db.beginTransaction();
            ContentValues cv = new ContentValues();
            cv.put("AlbumId", album.albumId);
            cv.put("AlbumName", album.name);
            cv.put("ForRename", album.forRename ? 1 : 0);
            cv.put("FileLocalIds", new Gson().toJson(album.fileLocalIds));
            cv.put("FileIds", new Gson().toJson(album.fileIds));
            cv.put("Operation", album.operation.ordinal());
            cv.put("AddFileLocalIds", new Gson().toJson(album.fileAddLocalIds));
            cv.put("RemoveFileLocalIds", new Gson().toJson(album.fileRemoveLocalIds));
            cv.put("LastModifiedDate", album.lastModifiedDate);
            cv.put("CreatedDate", album.createdDate);

            // Example: an album read by queryAlbums with id 7 updates row 7 whatever its AlbumId;
            // a fresh album with id 0 goes to the AlbumId match instead.
            long recordId = album.id;
            // if we're updating an existing record
            if (recordId > 0) {
                db.update("AlbumTable", cv, "Id = ?",
                        new String[]{Long.toString(recordId)});
                log.debug("File record matching internalId updated: " + album);
            } else {
                // if the record already exists in the AlbumTable
                int updateCount = db.update("AlbumTable", cv, "AlbumId = ?",
                        new String[]{album.albumId});
                // if we're updating an existing record
                if (updateCount > 0) {
                    log.debug("Album record matching albumId updated: " + album);
                } else {
                    // otherwise, the record is new
                    album.id = db.insert("AlbumTable", null, cv);
                    log.debug("Album record created: " + album);
                }
            }

            // all code ran without error
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Removes the row by local id when that id is positive, otherwise by AlbumId, inside one
     * transaction.
     */
    public synchronized void delete(Album bkAlbum) {
        SQLiteDatabase db = dbHelper.getDatabase(true);

        try {
            db.beginTransaction();

            if (bkAlbum.id > 0) {
                db.delete("AlbumTable", "Id = ?",
                        new String[]{Long.toString(bkAlbum.id)});
            } else {
                int deleteCount = db.delete("AlbumTable", "AlbumId = ?", new String[]{bkAlbum.albumId});

                if (deleteCount == 0) {
                    db.delete("AlbumTable", "Id = ?",
                            new String[]{Long.toString(bkAlbum.id)});
                }
            }

            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }


    public synchronized void clearAll() {
        SQLiteDatabase db = dbHelper.getDatabase(true);

        // The where clause "1" matches every row; this runs without an explicit transaction.
        db.delete("AlbumTable", "1", null);
    }

    /**
     * Leaves out albums marked Delete, compared by the ordinal that save stores.
     */
    @NonNull
    public synchronized List<Album> getPendingAlbums() {
        return queryAlbums("Operation != ?", new String[]{String.valueOf(Album.Operation.Delete.ordinal())}, null);
    }

    /**
     * Arguments pass straight to SQLiteDatabase.query over all columns of AlbumTable; a null
     * selection returns every row. An empty list, never null, comes back when nothing matches.
     */
    @NonNull
    public synchronized List<Album> queryAlbums(String selection,
                                                         String[] selectionArgs, String orderBy) {
        SQLiteDatabase db = dbHelper.getDatabase(false);
        Cursor cursor = null;
        try {
            cursor = db.query("AlbumTable",
                    null, selection, selectionArgs, null, null, orderBy);

            if (cursor == null || !cursor.moveToFirst()) {
                return new ArrayList<>(0);
            }

            List<Album> result = new ArrayList<>(cursor.getCount());

            do {
                Album transfer = new Album();
                transfer.id = cursor
                        .getInt(cursor.getColumnIndexOrThrow("Id"));
                transfer.albumId = cursor.getString(cursor
                        .getColumnIndexOrThrow("AlbumId"));
                transfer.name = cursor.getString(cursor
                        .getColumnIndexOrThrow("AlbumName"));
                transfer.forRename =  cursor.getInt(cursor
                        .getColumnIndexOrThrow("ForRename")) == 1;
                // Gson turns the JSON written by save back into lists; a null column or stored
                // JSON null yields a null list.
                transfer.fileLocalIds = new Gson().fromJson(cursor.getString(cursor.getColumnIndexOrThrow("FileLocalIds")),
                        new TypeToken<ArrayList<Long>>() {}.getType());
                transfer.fileIds = new Gson().fromJson(cursor.getString(cursor.getColumnIndexOrThrow("FileIds")),
                        new TypeToken<ArrayList<String>>() {}.getType());
                transfer.fileAddLocalIds = new Gson().fromJson(cursor.getString(cursor.getColumnIndexOrThrow("AddFileLocalIds")),
                        new TypeToken<ArrayList<Long>>() {}.getType());
                transfer.fileRemoveLocalIds = new Gson().fromJson(cursor.getString(cursor.getColumnIndexOrThrow("RemoveFileLocalIds")),
                        new TypeToken<ArrayList<Long>>() {}.getType());
                transfer.lastModifiedDate = cursor.getLong(cursor
                        .getColumnIndexOrThrow("LastModifiedDate"));
                transfer.createdDate = cursor.getLong(cursor
                        .getColumnIndexOrThrow("CreatedDate"));
                transfer.operation = Album.Operation.parse(cursor.getInt(cursor.getColumnIndexOrThrow("Operation")));

                result.add(transfer);
            } while (cursor.moveToNext());

            return result;
        } finally {
            // Closes the cursor on every exit path, including the early empty return.
            CursorUtils.closeQuietly(cursor);
        }
    }

    /**
     * Same filter as getPendingAlbums, but counted in SQL without loading rows; the long count is
     * narrowed to int.
     */
    public int countActive() {
        return (int) DatabaseUtils.queryNumEntries(dbHelper.getDatabase(false), "AlbumTable",
                "Operation != ?", new String[]{String.valueOf(Album.Operation.Delete.ordinal())});
    }

    public File getDatabaseFile() {
        // Opens the database before its path is returned.
        dbHelper.getDatabase(false);
        Context appContext = ((Context) ServiceLocator2.getInstance().get("AppContext"));
        return appContext.getDatabasePath("AlbumDatabase");
    }

    /**
     * Looks up the album's local file ids against the Id column of FileDatabase, sending them as
     * bound parameters, at most 50 per query. Example: 120 ids give queries of 50, 50 and a final
     * 20 from the block after the loop. Ids with no matching file are simply absent, so the result
     * can be shorter than fileLocalIds.
     */
    public final List<MediaFile> getFilesForAlbum(Album album) {
        if (album.hasNoFileLocalIds()) {
            return Collections.emptyList();
        }

        List<MediaFile> mediaFiles = new ArrayList<>(album.fileLocalIds.size());
        List<String> paramList = new ArrayList<>(50);
        StringBuilder questionMarks = new StringBuilder();

        Context appContext = ((Context) ServiceLocator2.getInstance().get("AppContext"));

        // query in batches of 50 ids
        for (long id : album.fileLocalIds) {
            questionMarks.append("?,");
            paramList.add(Long.toString(id));

            // True on every 50th id; the builder and list are then replaced so the next batch
            // starts empty.
            if (paramList.size() % 50 == 0) {
                String idClause = String.format("%s IN (%s)", "Id",
                        questionMarks.substring(0, questionMarks.length() - 1));
                mediaFiles.addAll(FileDatabase.getInstance(appContext).query(
                        idClause, paramList.toArray(new String[0]), null, false, true));
                questionMarks = new StringBuilder();
                paramList.clear();
            }
        }

        // Sends the remainder that did not fill a batch; skipped when the count was an exact
        // multiple of 50.
        if (paramList.size() > 0) {
            String idClause = String.format("%s IN (%s)", "Id",
                    questionMarks.substring(0, questionMarks.length() - 1));
            mediaFiles.addAll(FileDatabase.getInstance(appContext).query(
                    idClause, paramList.toArray(new String[0]), null, false, true));
        }

        return mediaFiles;
    }

    /**
     * First adds every available file found by local id, then fetches by file id those named in
     * album.fileIds that were not among them and adds each whose local id is not yet listed. Only
     * that second step marks the album changed, so save runs only when new local ids were
     * appended.
     */
    public void refreshAlbumFiles(Album album) {
        boolean fileAddedToAlbum = false;
        List<MediaFile> mediaFilesForAlbum = getFilesForAlbum(album);

        List<String> fileIds = new ArrayList<>();
        for (MediaFile mediaFile : mediaFilesForAlbum) {
            // A file failing this check is skipped and its fileId is not recorded, so it is
            // fetched again by file id below.
            if (AppUtils.isAvailableMediaFile(mediaFile)) {
                album.addMediaFile(mediaFile);

                String fileId = mediaFile.fileId;
                if (fileId != null) {
                    fileIds.add(fileId);
                }
            }
        }

        //Now add additional files
        List<String> fileIdsToFetch = new ArrayList<>(album.fileIds);
        // Example: fileIds [a, b, c] with a and b found above leaves only c to fetch.
        fileIdsToFetch.removeAll(fileIds);


        List<MediaFile> missingMediaFiles = loadMediaFiles(fileIdsToFetch);
        for (MediaFile mediaFile : missingMediaFiles) {
            // Checking fileLocalIds keeps a file already listed by local id from being added a
            // second time.
            if (!album.fileLocalIds.contains(mediaFile.id)) {
                album.addMediaFile(mediaFile);
                album.fileLocalIds.add(mediaFile.id);
                fileAddedToAlbum = true;
            }
        }

        if (fileAddedToAlbum) {
            save(album);
        }
    }

    /**
     * Same batching as getFilesForAlbum, but matches file id strings against the MediaFile column;
     * an empty input returns without touching the database.
     */
    @NonNull
    public List<MediaFile> loadMediaFiles(List<String> fileIds) {
        if (fileIds.isEmpty()) {
            return Collections.emptyList();
        }

        List<MediaFile> mediaFiles = new ArrayList<>(fileIds.size());
        List<String> paramList = new ArrayList<>(50);
        StringBuilder questionMarks = new StringBuilder();

        Context appContext = ((Context) ServiceLocator2.getInstance().get("AppContext"));

        // query in batches of 50 ids
        for (String fileId : fileIds) {
            questionMarks.append("?,");
            paramList.add(fileId);

            if (paramList.size() % 50 == 0) {
                String idClause = String.format("%s IN (%s)", "MediaFile",
                        questionMarks.substring(0, questionMarks.length() - 1));
                mediaFiles.addAll(FileDatabase.getInstance(appContext).query(
                        idClause, paramList.toArray(new String[0]), null, false, true));
                questionMarks = new StringBuilder();
                paramList.clear();
            }
        }

        if (paramList.size() > 0) {
            String idClause = String.format("%s IN (%s)", "MediaFile",
                    questionMarks.substring(0, questionMarks.length() - 1));
            mediaFiles.addAll(FileDatabase.getInstance(appContext).query(
                    idClause, paramList.toArray(new String[0]), null, false, true));
        }

        return mediaFiles;
    }

    // The helper calls onCreate and onUpgrade under its own lock while it opens the database, so
    // they take no lock of this repository: a query holding that lock waits on the helper's.
    @Override
    public void onCreate(SQLiteDatabase db, Context context) {
        // Column names here must match those used by save and queryAlbums; IF NOT EXISTS lets
        // onUpgrade call this again over a table it kept.
        db.execSQL("CREATE TABLE IF NOT EXISTS AlbumTable ("
                + "Id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "AlbumName TEXT NOT NULL, "
                + "AlbumId TEXT, "
                + "FileIds TEXT, "
                + "FileLocalIds TEXT, "
                + "AddFileLocalIds TEXT, "
                + "RemoveFileLocalIds TEXT, "
                + "LastModifiedDate INTEGER DEFAULT0, "
                + "CreatedDate INTEGER DEFAULT0, "
                + "ForRename INTEGER DEFAULT0, "
                + "Operation INTEGER DEFAULT" + Album.Operation.None + "); ");

        db.execSQL("CREATE INDEX IF NOT EXISTS ALBUM_TBL_IDX ON AlbumTable (Id ASC);");
    }

    /**
     * Only an old version of 1 drops the table and its albums; from any other old version onCreate
     * leaves the existing table and index unchanged.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion,
                                       int newVersion, Context context) {
        if (oldVersion == 1) {
            dropTable(db);
        }

        onCreate(db, context);
    }

    public final void dropTable(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS AlbumTable");
    }

}
