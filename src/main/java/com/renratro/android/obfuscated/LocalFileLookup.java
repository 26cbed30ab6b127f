/*
 * Wraps the FileDatabase singleton for this context, and each method makes its own query or write.
 * The MediaFile column holds a record's cloud file id, so IS NULL and IS NOT NULL separate
 * local-only records from linked ones.
 */
package com.renratro.android.obfuscated;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.renratro.android.home.sync.file.MediaType;
import com.renratro.android.home.sync.file.model.FileOperation;
import com.renratro.android.home.sync.file.model.MediaFile;

import java.util.List;

/**
 * The sync side's view of the stored file records: the lookups that scanning, backup, download and
 * trash need, and the writes they make while a file moves through them. Everything goes through
 * FileDatabase.
 */
public class LocalFileLookup {
    public final Context context;

    public LocalFileLookup(Context context) {
        this.context = context;
    }

    /**
     * Every stored record of this media type, whatever its state, matched on the MIME type's main
     * type.
     */
    @NonNull
    public List<MediaFile> getFiles(@NonNull MediaType type) {
        // Example: if getMainType returns "image", the pattern "image%" matches both "image/jpeg"
        // and "image/png"; no order is given.
        return FileDatabase.getInstance(context).query("MimeType LIKE ?",
                new String[]{type.getMainType() + "%"}, null, false);
    }

    /**
     * The cloud files marked for download, newest first.
     */
    @NonNull
    public List<MediaFile> getFiles() {
        // Selection arguments are text, so the operation code goes in as its decimal string;
        // marked rows without a cloud id are left out.
        return FileDatabase.getInstance(context).query("MediaFile IS NOT NULL AND FileOperation = ?",
                new String[]{String.valueOf(FileOperation.Download.getOperationCode())}, "DateModified DESC", false);
    }

    /**
     * The cloud files marked for trashing on the server.
     */
    @NonNull
    public List<MediaFile> queryFilesToTrash() {
        return FileDatabase.getInstance(context).query("MediaFile IS NOT NULL AND FileOperation = ?",
                new String[]{String.valueOf(FileOperation.Trash.getOperationCode())}, null, false);
    }

    /**
     * The stored record for an account file: the one with its cloud file id, or else the oldest
     * record not yet on the cloud with the same fingerprint, size and name. The match carries its
     * stored location.
     */
    @Nullable
    public MediaFile findMatch(@NonNull MediaFile remoteFile) {
        FileDatabase db = FileDatabase.getInstance(context);
        List<MediaFile> matches;
        // The cloud id is the exact link, so it is tried first; the fallback runs when the id is
        // missing or no row carries it.
        if (remoteFile.fileId != null) {
            matches = db.query("MediaFile = ?", new String[]{remoteFile.fileId}, null, false, true, "1");
            if (!matches.isEmpty()) {
                return matches.get(0);
            }
        }

        // A null selection argument can't be bound, so without a fingerprint or a name there is no
        // fallback; fileSize is a primitive and always present.
        if (remoteFile.fileFingerPrint == null || remoteFile.fileName == null) {
            return null;
        }
        // Only unlinked rows are candidates, and Id ASC puts the oldest first; example: unlinked
        // rows 4 and 9 with the same fingerprint, size and name give row 4.
        matches = db.query("MediaFile IS NULL AND Fingerprint = ? AND FileSize = ? AND FileName = ?",
                new String[]{remoteFile.fileFingerPrint, Long.toString(remoteFile.fileSize), remoteFile.fileName},
                "Id ASC", false, true, "1");
        return matches.isEmpty() ? null : matches.get(0);
    }

    /**
     * True when the record has been superseded: its row is gone from the store, or another record
     * with the same fingerprint, size and name is already on the cloud.
     */
    public boolean isStale(@NonNull MediaFile file) {
        FileDatabase db = FileDatabase.getInstance(context);
        // A record with an id of 0 or less skips this check and is judged by the copy search
        // alone.
        if (file.id > 0 && db.getMediaFile(file.id) == null) {
            return true;
        }
        if (file.fileFingerPrint == null || file.fileName == null) {
            return false;
        }
        // Id != ? keeps the record from matching itself; example: record 7 and a linked record 12
        // with equal fingerprint, size and name make record 7 stale.
        List<MediaFile> copies = db.query("MediaFile IS NOT NULL AND Id != ? AND Fingerprint = ? AND FileSize = ? AND FileName = ?",
                new String[]{Long.toString(file.id), file.fileFingerPrint, Long.toString(file.fileSize), file.fileName},
                null, false, false, "1");
        return !copies.isEmpty();
    }

    /**
     * Saves the record, inserting it when it is not stored yet.
     */
    public void store(@NonNull MediaFile file) {
        FileDatabase.getInstance(context).saveFile(file);
    }

    /**
     * Writes the record over its stored row; a record no longer stored is not added back.
     */
    public void update(@NonNull MediaFile file) {
        FileDatabase.getInstance(context).updateFile(file);
    }
}
