/*
 * Holds one album in two forms: a Gson-mapped record (name, server id, file ids, action) and local
 * bookkeeping (a local row id, the pending Operation, a rename flag and lists of local file ids to
 * add or remove). Media files loaded for the album are kept in a LongSparseArray keyed by
 * MediaFile.id. addMediaFile, getMediaFile, removeMediaFile and getMediaFiles all share that map,
 * and getMediaFiles returns its files in ascending id order.
 */
package com.renratro.android.mediabackup.vault.model;

import android.util.LongSparseArray;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.renratro.android.home.sync.file.model.MediaFile;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class Album {

    @Expose
    @SerializedName(value = "albumName")
    public String name;

    @Expose
    public String albumId;

    public long id;

    public Operation operation;

    public boolean forRename;

    @Expose
    @SerializedName(value = "files")
    public List<String> fileIds = new ArrayList<>();

    public List<Long> fileLocalIds = new ArrayList<>();

    public List<Long> fileAddLocalIds = new ArrayList<>();

    public List<Long> fileRemoveLocalIds = new ArrayList<>();

    @Expose
    public List<String> action;

    @Expose(serialize = false)
    public long lastModifiedDate;

    @Expose(serialize = false)
    public long createdDate;

    /**
     * Keyed by MediaFile.id, so adding a second file with the same id replaces the first.
     */
    public LongSparseArray<MediaFile> mMediaFileArray = new LongSparseArray<>();

    public void addMediaFile(MediaFile mediaFile) {
        // append is cheapest when ids arrive in increasing order, but it still inserts at the
        // sorted position otherwise.
        mMediaFileArray.append(mediaFile.id, mediaFile);
    }

    @Nullable
    public MediaFile getMediaFile(long mediaId) {
        return mMediaFileArray.get(mediaId);
    }

    public int getMediaFileCount() {
        return mMediaFileArray.size();
    }

    @NonNull
    public List<MediaFile> getMediaFiles() {
        // Walks the keys by index, so the list is sorted by id; an empty album yields an empty
        // list, not null.
        List<MediaFile> mediaFiles = new ArrayList<>(mMediaFileArray.size());
        for (int i = 0; i < mMediaFileArray.size(); i++) {
            mediaFiles.add(mMediaFileArray.get(mMediaFileArray.keyAt(i)));
        }
        return mediaFiles;
    }

    public boolean hasNoFileLocalIds() {
        return fileLocalIds == null || fileLocalIds.isEmpty();
    }

    public void removeMediaFile(long id) {
        mMediaFileArray.remove(id);
    }

    @Override
    public String toString() {
        return String.format("albumName: %s albumId: %s id %s operation: %s forRename: %s fileIds: %s fileLocalIds: %s fileAddLocalIds: %s fileRemoveLocalIds: %s lastModifiedDate: %s createdDate: %s",
                name, albumId, id, operation, forRename, fileIds.size(), fileLocalIds.size(),
                fileAddLocalIds.size(), fileRemoveLocalIds.size(), lastModifiedDate, createdDate);
    }

    public enum Operation {
        None,
        Create,
        Update,
        Delete;

        public static Operation parse(int operation) {
            // The int must be an ordinal from 0 (None) to 3 (Delete); any other value throws
            // ArrayIndexOutOfBoundsException.
            return values()[operation];
        }
    }
}
