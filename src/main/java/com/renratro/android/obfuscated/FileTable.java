/*
 * Maps MediaFile objects to rows of the SQLite table File. It creates and upgrades the schema,
 * writes files after validating them, and reads rows back either in bulk with an optional
 * on-device filter or one cursor row at a time. Writes find their target row through the Id,
 * MediaFile or FilePath columns, and createTable indexes the last two.
 */
package com.renratro.android.obfuscated;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.renratro.android.home.sync.file.model.FileOperation;
import com.renratro.android.home.sync.file.model.FileState;
import com.renratro.android.home.sync.file.model.MediaFile;

import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.List;

public class FileTable {
    public void save(@NonNull MediaFile f, @NonNull SQLiteDatabase db) {
        // Throws InvalidParameterException before anything is written, so an invalid file never
        // touches the table.
        validate(f);
        ContentValues values = new ContentValues();
        values.put("MediaFile", f.fileId);
        values.put("FilePath", f.path);
        values.put("FileName", f.fileName);
        values.put("MimeType", f.fileType);
        values.put("Fingerprint", f.fileFingerPrint);
        values.put("FileSize", f.fileSize);
        values.put("TimeDuration", f.timeDuration);
        values.put("DateModified", f.fileCreationDate);
        values.put("FileState", f.fileState.getOperationCode());
        values.put("FileOperation", f.fileOperation.getOperationCode());
        values.put("MicroVideoOffset", f.microVideoOffset);
        values.put("LinkedFileType", f.linkedFileType);
        // Tries targets in this order: the row with this Id when id is positive, then the row with
        // the same MediaFile value, then the row with the same path, and inserts only when all
        // three update nothing. f.id changes only on insert, where SQLiteDatabase.insert returns
        // -1 on failure.
        if (f.id > 0 && db.update("File", values, "Id = ?", new String[]{Long.toString(f.id)}) > 0) {
        } else if (db.update("File", values, "MediaFile = ?", new String[]{f.fileId}) > 0) {
        } else {
            if (db.update("File", values, "FilePath = ?", new String[]{f.path}) <= 0) {
                f.id = db.insert("File", null, values);
            }
        }
    }

    public void deleteAll(SQLiteDatabase db) {
        // The where clause "1" matches every row, so the whole table is emptied.
        db.delete("File", "1", null);
    }

    @NonNull
    public List<MediaFile> queryFiles(@NonNull SQLiteDatabase db, @Nullable String selection, @Nullable String[] selectionArgs, @Nullable String sortOrder, boolean isOnDeviceOnly, String limit) {
        List<MediaFile> files;
        Cursor c = null;
        try {
            c = db.query("File", null, selection, selectionArgs, null, null, sortOrder, limit);
            files = new ArrayList(0);
            if (c != null && c.moveToFirst()) {
                do {
                    MediaFile f = new MediaFile();
                    f.path = c.getString(c.getColumnIndexOrThrow("FilePath"));
                    f.fileFingerPrint = c.getString(c.getColumnIndexOrThrow("Fingerprint"));
                    f.fileSize = c.getLong(c.getColumnIndexOrThrow("FileSize"));
                    // Only path, fingerprint and size have been read when isOnDevice() is checked.
                    if (!isOnDeviceOnly || f.isOnDevice()) {
                        f.id = c.getLong(c.getColumnIndexOrThrow("Id"));
                        f.fileId = c.getString(c.getColumnIndexOrThrow("MediaFile"));
                        f.fileName = c.getString(c.getColumnIndexOrThrow("FileName"));
                        f.fileType = c.getString(c.getColumnIndexOrThrow("MimeType"));
                        f.timeDuration = c.getLong(c.getColumnIndexOrThrow("TimeDuration"));
                        f.fileState = FileState.parse(c.getInt(c.getColumnIndexOrThrow("FileState")));
                        f.fileOperation = FileOperation.parse(c.getInt(c.getColumnIndexOrThrow("FileOperation")));
                        f.fileCreationDate = c.getLong(c.getColumnIndexOrThrow("DateModified"));
                        f.microVideoOffset = c.getLong(c.getColumnIndexOrThrow("MicroVideoOffset"));
                        f.linkedFileType = c.getString(c.getColumnIndexOrThrow("LinkedFileType"));
                        // A non-zero MicroVideoOffset marks the file as a motion photo.
                        if (f.microVideoOffset != 0) {
                            f.isMotionPhoto = true;
                        }
                        files.add(f);
                    }
                } while (c.moveToNext());
            }
            return files;
        } finally {
            // Closes the cursor even when a column lookup throws.
            CursorUtils.close(c);
        }
    }

    /**
     * Reads the cursor's current row without moving or closing the cursor; the caller positions it
     * and closes it. Unlike queryFiles, no on-device filter is applied.
     */
    public static MediaFile fromCursor(Cursor c) {
        MediaFile f = new MediaFile();
        f.path = c.getString(c.getColumnIndexOrThrow("FilePath"));
        f.fileFingerPrint = c.getString(c.getColumnIndexOrThrow("Fingerprint"));
        f.fileSize = c.getLong(c.getColumnIndexOrThrow("FileSize"));
        f.id = c.getLong(c.getColumnIndexOrThrow("Id"));
        f.fileId = c.getString(c.getColumnIndexOrThrow("MediaFile"));
        f.fileName = c.getString(c.getColumnIndexOrThrow("FileName"));
        f.fileType = c.getString(c.getColumnIndexOrThrow("MimeType"));
        f.timeDuration = c.getLong(c.getColumnIndexOrThrow("TimeDuration"));
        f.fileState = FileState.parse(c.getInt(c.getColumnIndexOrThrow("FileState")));
        f.fileOperation = FileOperation.parse(c.getInt(c.getColumnIndexOrThrow("FileOperation")));
        f.fileCreationDate = c.getLong(c.getColumnIndexOrThrow("DateModified"));
        f.microVideoOffset = c.getLong(c.getColumnIndexOrThrow("MicroVideoOffset"));
        f.linkedFileType = c.getString(c.getColumnIndexOrThrow("LinkedFileType"));
        if (f.microVideoOffset != 0) {
            f.isMotionPhoto = true;
        }
        return f;
    }

    // Rules for valid MediaFile entries
    // Path is not null and not empty
    // Path is not a lone / slash.
    // Name is not null and not empty
    // Fingerprint is not null and not empty
    // Type is not null and not empty, and contains a / slash
    // Size is greater than or equal to zero
    // LastModified is greater than or equal to zero
    public final void validate(MediaFile f) throws InvalidParameterException {
        String path = f.path;
        String name = f.fileName;
        String type = f.fileType;
        String fp = f.fileFingerPrint;
        long size = f.fileSize;
        long lastModified = f.fileCreationDate;
        // Checks run in the listed order, and the first failure throws.
        if (TextUtils.isEmpty(path)) {
            throw new InvalidParameterException("Path is null or empty!");
        } else if (path.length() < 2 && path.startsWith("/")) {
            throw new InvalidParameterException("Path is invalid: " + path);
        } else if (TextUtils.isEmpty(name)) {
            throw new InvalidParameterException("Name is null or empty!");
        } else if (name.length() < 1) {
            throw new InvalidParameterException("Name is invalid: " + name);
        } else if (TextUtils.isEmpty(type)) {
            throw new InvalidParameterException("MIME type is null or empty!");
        } else if (type.length() == 0 || !type.contains("/")) {
            throw new InvalidParameterException("MIME type is invalid: " + type);
        } else if (TextUtils.isEmpty(fp)) {
            throw new InvalidParameterException("Fingerprint cannot be both null or empty.");
        } else if (size < 0) {
            throw new InvalidParameterException("Size is less than 0: " + size);
        } else if (lastModified < 0) {
            throw new InvalidParameterException("Last modified is less than 0: " + lastModified);
        }
    }

    public void createTable(SQLiteDatabase db) {
        StringBuilder sb = new StringBuilder();
        // IF NOT EXISTS lets this run against an existing database without error.
        sb.append("CREATE TABLE IF NOT EXISTS ").append("File").append(" (");
        sb.append("Id").append(" INTEGER PRIMARY KEY AUTOINCREMENT, ");
        sb.append("MediaFile").append(" TEXT");
        sb.append(", ");
        sb.append("FilePath").append(" TEXT").append(" NOT NULL");
        sb.append(", ");
        sb.append("FileName").append(" TEXT").append(" NOT NULL");
        sb.append(", ");
        sb.append("MimeType").append(" TEXT").append(" NOT NULL");
        sb.append(", ");
        sb.append("Fingerprint").append(" TEXT").append(" NOT NULL");
        sb.append(", ");
        sb.append("FileSize").append(" INTEGER").append(" NOT NULL");
        sb.append(", ");
        sb.append("TimeDuration").append(" LONG").append(" NOT NULL");
        sb.append(", ");
        sb.append("DateModified").append(" INTEGER").append(" NOT NULL");
        sb.append(", ");
        sb.append("FileState").append(" INTEGER").append(" NOT NULL");
        sb.append(", ");
        sb.append("MicroVideoOffset").append(" LONG").append(" DEFAULT 0");
        sb.append(", ");
        sb.append("LinkedFileType").append(" TEXT").append(" DEFAULT NULL");
        sb.append(", ");
        sb.append("FileOperation").append(" INTEGER").append(" DEFAULT").append(0);
        sb.append("); ");
        db.execSQL(sb.toString());
        // These indexes serve the path and MediaFile lookups in save.
        db.execSQL("CREATE INDEX IF NOT EXISTS FILE_TBL_FILE_PATH_IDX ON File (FilePath ASC);");
        db.execSQL("CREATE INDEX IF NOT EXISTS FILE_TBL_SERVER_ID_IDX ON File (MediaFile ASC);");
    }

    public void upgradeTable(SQLiteDatabase db, int oldVersion) {
        // Any database created at version 5 or earlier receives both columns in a single step.
        if (oldVersion <= 5) {
            db.execSQL("ALTER TABLE File ADD COLUMN MicroVideoOffset LONG DEFAULT 0");
            db.execSQL("ALTER TABLE File ADD COLUMN LinkedFileType TEXT DEFAULT NULL");
        }
    }
}
