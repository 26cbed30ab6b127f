/*
 * Rows are keyed by PersonaId and FileId and carry an Operation and a State. removePersonTags
 * marks rows Trashed and Pending, getPendingRemovals reads exactly those back for sending, and
 * delete drops them once they are sent. saveFromServer overwrites rows with the server's view and
 * State None but skips Pending rows, so an untag that has not been sent is not undone. Every
 * method is synchronized on the instance.
 */
package com.renratro.android.obfuscated;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;

import com.renratro.android.home.sync.file.model.MediaFile;
import com.renratro.android.mediabackup.vault.database.tables.PersonaOperation;
import com.renratro.android.mediabackup.vault.database.tables.PersonaStatus;
import com.renratro.android.mediabackup.vault.model.Face;

import java.util.ArrayList;
import java.util.List;

/**
 * The faces found for each person in each file, kept in the FaceTable of DatabaseProvider's
 * database. A face the user untags stays, marked Trashed and Pending, until FaceTaggingSync has
 * told the server; only then is the row dropped.
 */
public class FaceRepository {

    /**
     * Created by the first getInstance call and reused after that.
     */
    public static FaceRepository instance;

    public static synchronized FaceRepository getInstance() {
        if (instance == null) {
            instance = new FaceRepository();
        }
        return instance;
    }

    /**
     * Each call asks DatabaseProvider's helper for the database, so this object keeps no handle.
     */
    public final SQLiteDatabase getDatabase(boolean writable) {
        return DatabaseProvider.getInstance().getDatabaseHelper().getDatabase(writable);
    }

    /**
     * Untags the person from the given files. Files without a cloud file id have no faces, so
     * they are skipped.
     */
    @WorkerThread
    public synchronized void removePersonTags(@NonNull String peopleId, @NonNull List<MediaFile> mediaFiles) {
        SQLiteDatabase db = getDatabase(true);
        // One set of values serves every file, since only the key changes from row to row.
        ContentValues cv = new ContentValues();
        cv.put("Operation", PersonaOperation.Trashed.getOperationCode());
        cv.put("State", PersonaStatus.Pending.getOperationCode());
        try {
            db.beginTransaction();
            for (MediaFile mediaFile : mediaFiles) {
                if (mediaFile.fileId != null) {
                    // Only rows that already exist change; a file with no face of this person is
                    // left alone. The whole list is committed or rolled back together.
                    db.update("FaceTable", cv, "PersonaId = ? AND FileId = ?", new String[]{peopleId, mediaFile.fileId});
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Saves faces as the server lists them, each with the operation its status names. A face
     * untagged on the device and not sent yet keeps its local state.
     */
    @WorkerThread
    public synchronized void saveFromServer(@NonNull List<Face> faces, @NonNull List<PersonaOperation> operations) {
        SQLiteDatabase db = getDatabase(true);
        try {
            db.beginTransaction();
            // faces and operations are matched by index, so operations must be at least as long as
            // faces.
            for (int i = 0; i < faces.size(); i++) {
                Face face = faces.get(i);
                ContentValues cv = new ContentValues();
                cv.put("PersonaId", face.peopleId);
                cv.put("FileId", face.fileId);
                cv.put("FaceBounds", face.faceBounds);
                cv.put("Operation", operations.get(i).getOperationCode());
                // State None marks the row as agreeing with the server.
                cv.put("State", PersonaStatus.None.getOperationCode());
                // The State != Pending clause protects an untag that has not been sent: that row
                // is not overwritten, so the next sendChanges still finds it.
                int updated = db.update("FaceTable", cv, "PersonaId = ? AND FileId = ? AND State != ?",
                        new String[]{face.peopleId, face.fileId, String.valueOf(PersonaStatus.Pending.getOperationCode())});
                if (updated == 0) {
                    // When no row was updated, an insert is tried; CONFLICT_IGNORE turns a
                    // constraint clash into a skipped row rather than an exception that would end
                    // the transaction.
                    db.insertWithOnConflict("FaceTable", null, cv, SQLiteDatabase.CONFLICT_IGNORE);
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * The faces untagged on the device and not sent yet.
     */
    @NonNull
    @WorkerThread
    public synchronized List<Face> getPendingRemovals() {
        List<Face> faces = new ArrayList<>();
        Cursor cursor = null;
        try {
            // Both Operation and State must match, so rows the server marked Trashed, which
            // saveFromServer stores with State None, are not sent back.
            cursor = getDatabase(false).query("FaceTable", new String[]{"PersonaId", "FileId", "FaceBounds"},
                    "Operation = ? AND State = ?",
                    new String[]{String.valueOf(PersonaOperation.Trashed.getOperationCode()),
                            String.valueOf(PersonaStatus.Pending.getOperationCode())},
                    null, null, null);
            while (cursor != null && cursor.moveToNext()) {
                Face face = new Face(cursor.getString(0), cursor.getString(1), cursor.getString(2), null);
                face.fileState = PersonaStatus.Pending;
                faces.add(face);
            }
        } finally {
            CursorUtils.close(cursor);
        }
        return faces;
    }

    /**
     * Drops faces the server no longer has.
     */
    @WorkerThread
    public synchronized void delete(@NonNull List<Face> faces) {
        SQLiteDatabase db = getDatabase(true);
        try {
            db.beginTransaction();
            for (Face face : faces) {
                // Every row for the person and file goes, whatever its state.
                db.delete("FaceTable", "PersonaId = ? AND FileId = ?", new String[]{face.peopleId, face.fileId});
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Forgets every face, as after opting out of face tagging.
     */
    @WorkerThread
    public synchronized void clear() {
        // The always-true where clause matches every row.
        getDatabase(true).delete("FaceTable", "1", null);
    }
}
