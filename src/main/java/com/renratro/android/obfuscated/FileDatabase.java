/*
 * Wraps one SQLite file of media records in a singleton SQLiteOpenHelper. FileTable and PartDao
 * handle the File and Part tables, while this class keeps the FileLocation table, keyed by the
 * same row id as File. Every write runs in a transaction under the instance's lock and finds its
 * row through findRowId, which tries the row id, then the cloud file id, then the path. Reads go
 * through the query overloads, which pass the SQL to FileTable.queryFiles and can attach each
 * file's stored location.
 */
package com.renratro.android.obfuscated;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.renratro.android.home.sync.file.model.FileLocation;
import com.renratro.android.home.sync.file.model.FileState;
import com.renratro.android.home.sync.file.model.MediaFile;
import com.renratro.android.lib.log.Logger;
import com.renratro.android.lib.log.LoggerFactory;
import com.google.gson.Gson;

import java.io.File;
import java.security.InvalidParameterException;
import java.util.Collection;
import java.util.List;

/**
 * The local store of media file records: one "File" row per file on the device or on the cloud,
 * the "Part" rows of multipart uploads, and one "FileLocation" row per file with a known place.
 * Application.onCreate calls init, and everything else reaches the single instance through
 * getInstance.
 */
public class FileDatabase extends SQLiteOpenHelper {
    /**
     * The file name under the app's databases folder. ExploreDao reads the same file attached as
     * FileDb.
     */
    public static final String DATABASE_NAME = "FileDatabase";
    /**
     * Version 6 added the MicroVideoOffset and LinkedFileType columns; FileTable.upgradeTable
     * brings older files up to it.
     */
    public static final int DATABASE_VERSION = 6;

    public static FileDatabase instance;

    public final Logger logger = LoggerFactory.getLogger(FileDatabase.class);
    public final Context context;
    public final FileTable fileTable = new FileTable();
    public final PartDao partDao = new PartDao();

    public FileDatabase(Context context) {
        // The null factory gives the default cursors. Opening is lazy, so the file is created or
        // upgraded on the first getReadableDatabase or getWritableDatabase call.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;
    }

    /**
     * Creates the single instance on the application context. A second call keeps the instance
     * that is already there.
     */
    public static synchronized void init(@NonNull Context context) {
        if (instance == null) {
            // Holding the application context keeps this long-lived instance from holding an
            // activity.
            instance = new FileDatabase(context.getApplicationContext());
        }
    }

    /**
     * Any context will do: the instance always holds the application context.
     */
    public static synchronized FileDatabase getInstance(@NonNull Context context) {
        init(context);
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        fileTable.createTable(db);
        partDao.createTable(db);
        createLocationTable(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // The File table is brought up from oldVersion before onCreate runs, so its columns are
        // updated first and missing tables are added after.
        fileTable.upgradeTable(db, oldVersion);
        // Every statement in onCreate uses IF NOT EXISTS, so it only adds what an old file lacks.
        onCreate(db);
    }

    public final void createLocationTable(SQLiteDatabase db) {
        // The row id is the File row id; the location itself is kept as JSON text.
        db.execSQL("CREATE TABLE IF NOT EXISTS FileLocation (Id INTEGER PRIMARY KEY, Location TEXT NOT NULL);");
    }

    /**
     * Opens the database first, so the file exists before its path is handed out.
     */
    public File getDatabaseFile() {
        // getReadableDatabase creates or upgrades the file as a side effect; the database it
        // returns is not used here.
        getReadableDatabase();
        return context.getDatabasePath(DATABASE_NAME);
    }

    /**
     * Inserts the file, or updates its row when one matches by Id, MediaFile id or path (see
     * FileTable.save). A new row's id is written back into file.id. An invalid file throws
     * InvalidParameterException and nothing is written.
     */
    public synchronized void saveFile(@NonNull MediaFile file) {
        SQLiteDatabase db = getWritableDatabase();
        try {
            // Ended in finally: if writeFile throws, setTransactionSuccessful is skipped and
            // endTransaction rolls back the row and its location together.
            db.beginTransaction();
            writeFile(db, file);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Saves every file in one transaction. An invalid file is logged and skipped, so one bad
     * record does not lose the rest of the batch.
     */
    public synchronized void saveFiles(@NonNull Collection<MediaFile> files) {
        SQLiteDatabase db = getWritableDatabase();
        try {
            db.beginTransaction();
            for (MediaFile file : files) {
                // The catch sits inside the loop so the transaction stays marked for success. Any
                // other exception leaves the loop and rolls back the whole batch.
                try {
                    writeFile(db, file);
                } catch (InvalidParameterException e) {
                    logger.warn("Skipped saving invalid file record " + file + ": " + e.getMessage());
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Writes the file over its stored row, and never inserts one: a file whose row was deleted in
     * the meantime, for example after its upload found it missing, stays deleted.
     */
    public synchronized void updateFile(@NonNull MediaFile file) {
        SQLiteDatabase db = getWritableDatabase();
        try {
            db.beginTransaction();
            writeExisting(db, file);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * The same as updateFile for each file, in one transaction. An invalid file is logged and
     * skipped.
     */
    public synchronized void updateFiles(@NonNull Collection<MediaFile> files) {
        SQLiteDatabase db = getWritableDatabase();
        try {
            db.beginTransaction();
            for (MediaFile file : files) {
                try {
                    writeExisting(db, file);
                } catch (InvalidParameterException e) {
                    logger.warn("Skipped updating invalid file record " + file + ": " + e.getMessage());
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Saves the file's row, and its location when it carries one, so a location found later, for
     * example by reverse geocoding, is kept with the record.
     */
    public final void writeFile(SQLiteDatabase db, MediaFile file) {
        fileTable.save(file, db);
        if (file.fileLocation != null) {
            // findRowId runs after save, so the row exists by now and its id is found even for a
            // new file.
            writeLocation(db, findRowId(db, file), file.fileLocation);
        }
    }

    /**
     * Saves the file over the row findRowId finds for it, and does nothing when there is none.
     */
    public final void writeExisting(SQLiteDatabase db, MediaFile file) {
        long rowId = findRowId(db, file);
        // 0 means no row matched. Nothing is written, which is what keeps updateFile from
        // inserting.
        if (rowId <= 0) {
            logger.debug("No stored record to update for " + file);
            return;
        }
        // Pinning file.id to the found row makes save update that row. For example, a file known
        // only by its path gets the id of the row with that path.
        file.id = rowId;
        writeFile(db, file);
    }

    /**
     * Deletes the files' rows together with their parts and locations. A file is matched by its
     * row id, or by its MediaFile id when it has no row id.
     */
    public synchronized void deleteFiles(@NonNull Collection<MediaFile> files) {
        SQLiteDatabase db = getWritableDatabase();
        try {
            db.beginTransaction();
            for (MediaFile file : files) {
                // A file with no matching row has nothing to delete, and it is skipped instead of
                // failing the batch.
                long rowId = findRowId(db, file);
                if (rowId <= 0) {
                    continue;
                }
                String[] idArgs = new String[]{Long.toString(rowId)};
                // Part and FileLocation rows share the File row id, so one id removes all three.
                db.delete("File", "Id = ?", idArgs);
                db.delete("Part", "Id = ?", idArgs);
                db.delete("FileLocation", "Id = ?", idArgs);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Empties every table, for an app reset. The tables themselves stay.
     */
    public synchronized void clear() {
        SQLiteDatabase db = getWritableDatabase();
        try {
            db.beginTransaction();
            fileTable.deleteAll(db);
            partDao.deleteAllParts(db);
            // The "1" where clause matches every row.
            db.delete("FileLocation", "1", null);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Stores file.fileLocation for the file's row, replacing an earlier one. Nothing is stored
     * when the file has no location or no row yet.
     */
    public synchronized void saveLocation(@NonNull MediaFile file) {
        if (file.fileLocation == null) {
            return;
        }
        SQLiteDatabase db = getWritableDatabase();
        // Runs without its own transaction, as a single insert-or-replace statement.
        writeLocation(db, findRowId(db, file), file.fileLocation);
    }

    public final void writeLocation(SQLiteDatabase db, long rowId, FileLocation location) {
        // Called with findRowId's result, so a file that has no row yet gets no stored location;
        // the location stays only on the MediaFile until the file is saved.
        if (rowId <= 0) {
            logger.debug("No stored record to attach the location to: " + location);
            return;
        }
        ContentValues values = new ContentValues();
        values.put("Id", rowId);
        values.put("Location", new Gson().toJson(location));
        // CONFLICT_REPLACE replaces an existing row with the same Id, so each file keeps one
        // location.
        db.insertWithOnConflict("FileLocation", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * Returns the stored location of the file's row, or null when none was saved.
     */
    @Nullable
    public FileLocation getFileLocation(@NonNull MediaFile file) {
        SQLiteDatabase db = getReadableDatabase();
        long rowId = findRowId(db, file);
        // A file with no row returns null without querying FileLocation.
        return rowId > 0 ? readLocation(db, rowId) : null;
    }

    @Nullable
    public final FileLocation readLocation(SQLiteDatabase db, long rowId) {
        Cursor cursor = null;
        try {
            cursor = db.query("FileLocation", new String[]{"Location"}, "Id = ?",
                    new String[]{Long.toString(rowId)}, null, null, null);
            if (cursor == null || !cursor.moveToFirst()) {
                return null;
            }
            return new Gson().fromJson(cursor.getString(0), FileLocation.class);
        } finally {
            // Closed in finally, which also covers the early null return.
            CursorUtils.close(cursor);
        }
    }

    /**
     * The row id of the file: file.id when set, otherwise the row with the same MediaFile id, and
     * then the row with the same path. Returns 0 when no row matches.
     */
    public final long findRowId(SQLiteDatabase db, MediaFile file) {
        if (file.id > 0) {
            // When an id is set but its row is gone, the result is 0 without trying the cloud id
            // or the path, so a deleted row stays deleted for updateFile.
            return DatabaseUtils.queryNumEntries(db, "File", "Id = ?",
                    new String[]{Long.toString(file.id)}) > 0 ? file.id : 0L;
        }
        if (file.fileId != null) {
            // Example: a file with no id and fileId "abc" matches the row whose MediaFile is
            // "abc". If there is none, its path is tried next, and with no match at all the result
            // is 0.
            long rowId = queryRowId(db, "MediaFile = ?", file.fileId);
            if (rowId > 0) {
                return rowId;
            }
        }
        return file.path != null ? queryRowId(db, "FilePath = ?", file.path) : 0L;
    }

    public final long queryRowId(SQLiteDatabase db, String selection, String value) {
        Cursor cursor = null;
        try {
            cursor = db.query("File", new String[]{"Id"}, selection, new String[]{value},
                    null, null, "Id ASC", "1");
            return (cursor != null && cursor.moveToFirst()) ? cursor.getLong(0) : 0L;
        } finally {
            CursorUtils.close(cursor);
        }
    }

    /**
     * Files matching the selection. With onDeviceOnly, only files whose local copy exists and
     * still matches are returned.
     */
    @NonNull
    public List<MediaFile> query(@Nullable String selection, @Nullable String[] selectionArgs,
                                 @Nullable String orderBy, boolean onDeviceOnly) {
        return query(selection, selectionArgs, orderBy, onDeviceOnly, false, null);
    }

    /**
     * As query, and with withLocation each file also gets its stored location.
     */
    @NonNull
    public List<MediaFile> query(@Nullable String selection, @Nullable String[] selectionArgs,
                                 @Nullable String orderBy, boolean onDeviceOnly, boolean withLocation) {
        return query(selection, selectionArgs, orderBy, onDeviceOnly, withLocation, null);
    }

    /**
     * As query, for one page of rows. The limit uses SQLite's "offset, count" or "count" form. The
     * on-device check runs after the limit, so a page can come back shorter than count.
     */
    @NonNull
    public List<MediaFile> query(@Nullable String selection, @Nullable String[] selectionArgs,
                                 @Nullable String orderBy, boolean onDeviceOnly, boolean withLocation,
                                 @Nullable String limit) {
        SQLiteDatabase db = getReadableDatabase();
        // withLocation costs one extra query per file, since each location is read by its row id.
        List<MediaFile> files = fileTable.queryFiles(db, selection, selectionArgs, orderBy, onDeviceOnly, limit);
        if (withLocation) {
            for (MediaFile file : files) {
                file.fileLocation = readLocation(db, file.id);
            }
        }
        return files;
    }

    /**
     * The file with this row id, or null.
     */
    @Nullable
    public MediaFile getMediaFile(long id) {
        return first("Id = ?", new String[]{Long.toString(id)}, null);
    }

    /**
     * The file with this cloud file id (the MediaFile column), or null.
     */
    @Nullable
    public MediaFile getMediaFile(@Nullable String fileId) {
        // Checked first, because a null value cannot be bound as a selection argument.
        if (fileId == null) {
            return null;
        }
        return first("MediaFile = ?", new String[]{fileId}, null);
    }

    /**
     * The most recently recorded file that is on the cloud, or null when there is none.
     */
    @Nullable
    public MediaFile getMediaFile() {
        // FileState is stored as its operation code, so the code is passed as a text argument. Id
        // DESC picks the highest row id.
        return first("MediaFile IS NOT NULL AND FileState = ?",
                new String[]{String.valueOf(FileState.COMPLETE.getOperationCode())}, "Id DESC");
    }

    @Nullable
    public final MediaFile first(String selection, String[] selectionArgs, @Nullable String orderBy) {
        // The "1" limit stops after one row. onDeviceOnly is off, so a file whose local copy is
        // gone is still returned.
        List<MediaFile> files = query(selection, selectionArgs, orderBy, false, false, "1");
        return files.isEmpty() ? null : files.get(0);
    }

    /**
     * Every stored file record, whatever its state.
     */
    public long getFileCount() {
        return DatabaseUtils.queryNumEntries(getReadableDatabase(), "File");
    }

    /**
     * Files the device scan has recorded that are not on the cloud yet: pending, or incomplete.
     */
    public long getScannedFileCount() {
        // Each state is matched by its stored operation code, passed as text.
        return DatabaseUtils.queryNumEntries(getReadableDatabase(), "File", "FileState = ? OR FileState = ?",
                new String[]{String.valueOf(FileState.PENDING.getOperationCode()),
                        String.valueOf(FileState.INCOMPLETE.getOperationCode())});
    }

    /**
     * Files whose backup is complete, duplicates included, since they need no upload either.
     */
    public long getUploadedFileCount() {
        return DatabaseUtils.queryNumEntries(getReadableDatabase(), "File", "FileState = ?",
                new String[]{String.valueOf(FileState.COMPLETE.getOperationCode())});
    }
}
