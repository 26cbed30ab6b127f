/*
 * Builds the body for adding files to or removing them from an album: action is "DELETE" when
 * forRemove is true and "ADD" otherwise, and files holds the server file ids of the given media.
 */
package com.renratro.android.mediabackup.vault.model;

import androidx.annotation.NonNull;

import com.renratro.android.home.sync.file.model.MediaFile;

import java.util.ArrayList;
import java.util.List;

public class AlbumUpdateRequest {
    public final String action;

    public final List<String> files;

    public AlbumUpdateRequest(@NonNull List<MediaFile> mediaFiles, boolean forRemove) {
        action = forRemove ? "DELETE" : "ADD";
        files = new ArrayList<>(mediaFiles.size());
        for (MediaFile mediaFile : mediaFiles) {
            // Media without a server id are skipped, so three files with one null fileId give a
            // list of two.
            if (mediaFile.fileId != null) {
                files.add(mediaFile.fileId);
            }
        }
    }
}
