/*
 * Represents one explore or search entry, named by tagName and displayName, which can hold child
 * items in groups and the server file ids it covers. MediaFile objects resolved for those ids are
 * cached in a map keyed by file id. The get, set, remove and has methods share that map, and
 * subclasses override them to draw on other data.
 */
package com.renratro.android.mediabackup.vault.model;

import android.view.View;

import androidx.annotation.NonNull;

import com.renratro.android.home.sync.file.model.MediaFile;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ExploreItem {
    public String tagName;
    public String displayName;
    public String groupTagName;
    public List<ExploreItem> groups;
    public List<String> fileIds;
    public boolean isPlaceHolder;

    public Map<String, MediaFile> mMediaFileMap = new HashMap<>();

    public static void setDelayedOnclickListener(View view, Runnable runnable) {
        // The click does not run the runnable at once; it only posts it to run 150 ms later on the
        // view's message queue.
        view.setOnClickListener(v -> view.postDelayed(runnable, 150L));
    }

    /**
     * The copy shares groups and fileIds by reference, but gets its own media map, so adding or
     * removing entries on one item does not affect the other; the MediaFile objects themselves are
     * still shared.
     */
    public ExploreItem createCopy() {
        ExploreItem exploreItem = new ExploreItem();
        exploreItem.tagName = tagName;
        exploreItem.displayName = displayName;
        exploreItem.groupTagName = groupTagName;
        exploreItem.groups = groups;
        exploreItem.fileIds = fileIds;
        exploreItem.isPlaceHolder = isPlaceHolder;

        for (Map.Entry<String, MediaFile> entry : mMediaFileMap.entrySet()) {
            exploreItem.setMediaFile(entry.getKey(), entry.getValue());
        }
        return exploreItem;
    }

    public MediaFile getMediaFile(String fileId) {
        return mMediaFileMap.get(fileId);
    }

    public int getMediaFileCount() {
        return mMediaFileMap.size();
    }

    @NonNull
    public List<MediaFile> getMediaFiles() {
        // Order follows HashMap iteration, not the order of fileIds.
        List<MediaFile> mediaFiles = new ArrayList<>(mMediaFileMap.size());
        for (Map.Entry<String, MediaFile> entry : mMediaFileMap.entrySet()) {
            mediaFiles.add(entry.getValue());
        }
        return mediaFiles;
    }

    public boolean hasFileIds() {
        return (fileIds != null && fileIds.size() > 0);
    }

    public boolean hasMediaFiles() {
        return (mMediaFileMap.size() > 0);
    }

    public boolean hasSubItems() {
        return groups != null && groups.size() > 0;
    }

    public MediaFile removeMediaFile(String fileId) {
        return mMediaFileMap.remove(fileId);
    }

    public void setMediaFile(String fileId, MediaFile mediaFile) {
        mMediaFileMap.put(fileId, mediaFile);
    }

    @NonNull
    @Override
    public String toString() {
        return String.format("tagName: %s groupTagName: %s isPlaceHolder: %s displayName:  %s ", tagName, groupTagName, isPlaceHolder, displayName);
    }
}
