/*
 * Holds, as a process-wide singleton, the state of the storage-optimization screen: status flags,
 * a list of ImageGroup entries built from ImageOptimizationInfo results, and a map of free-up
 * statistics. rebuildGroups resolves each info's file ids through FileDatabase, keeping only files
 * whose isOnCloud is true, and turns them into flat or nested groups. The remove methods then
 * shrink those groups' counts and sizes as files are handled, and run only when the
 * feature_optimize flag is on. As an Observable, it notifies observers with a DataType argument:
 * CLOUD_AND_DEVICE_CATEGORIES after group changes and DEVICE_MEDIA after new stats.
 */
package com.renratro.android.mediabackup.vault.constants;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.renratro.android.home.sync.file.model.MediaFile;
import com.renratro.android.mediabackup.vault.cricket.R;
import com.renratro.android.mediabackup.vault.model.ImageOptimizationInfo;
import com.renratro.android.obfuscated.FeatureFlags2;
import com.renratro.android.obfuscated.FileDatabase;
import com.renratro.android.obfuscated.ImageGroup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Observable;

public class OptimizeStorageCache extends Observable {
    /**
     * Created lazily by getInstance; the field is public, so other code can also read or overwrite
     * it directly.
     */
    public static OptimizeStorageCache instance = null;
    public boolean inProgress;
    /**
     * This class only reads deviceScanned and photosChecked, in isReady, which needs both to be
     * true.
     */
    public boolean deviceScanned;
    public boolean photosChecked;
    public boolean dataLoaded;
    /**
     * Raised by setFreeUpStats when the stats hold positive totals; no method here sets it back to
     * false.
     */
    public boolean freeUpNeeded;

    /**
     * Cleared and refilled by rebuildGroups; getGroups hands out this same list object, so callers
     * see later changes to it.
     */
    public ArrayList<ImageGroup> groups = new ArrayList<>();
    /**
     * isFreeUpStatsMissing reads the keys PictureFreeUpSize, VideoFreeUpSize, PictureFreeUpCount
     * and VideoFreeUpCount from this map.
     */
    public HashMap<String, Long> freeUpStats;
    public long timestamp;

    /**
     * Synchronized so that two first calls racing on different threads cannot each create an
     * instance.
     */
    public static synchronized OptimizeStorageCache getInstance() {
        if (instance == null) {
            instance = new OptimizeStorageCache();
        }
        return instance;
    }

    public void setDataLoaded(boolean value) {
        // Only ever sets the flag to true; a false argument is ignored, so once data has loaded
        // the flag stays set.
        if (value) {
            this.dataLoaded = value;
        }
    }

    public void setInProgress(boolean value) {
        this.inProgress = value;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public ArrayList<ImageGroup> getGroups() {
        return groups;
    }

    /**
     * Returns true for a null or empty list, and also when every group has zero count and zero
     * size; e.g. two groups of count 0 and size 0 are empty, while one group of count 0 and size
     * 1024 is not.
     */
    public boolean isGroupsEmpty() {
        boolean empty = true;
        if (groups != null && !groups.isEmpty()) {
            long totalCount = 0;
            long totalSize = 0;
            for (ImageGroup g : groups) {
                totalCount += g.getCount();
                totalSize += g.getSize();
            }
            if (totalCount != 0 || totalSize != 0) {
                empty = false;
            }
        }
        return empty;
    }

    public boolean isDataLoaded() {
        return dataLoaded;
    }

    /**
     * Returns false only when the map exists and both the picture+video size total and the
     * picture+video count total are positive; e.g. sizes 0+500 and counts 0+2 give 500 and 2, so
     * stats are present. A null map counts as missing.
     */
    public boolean isFreeUpStatsMissing() {
        boolean isValid = false;
        if (null != freeUpStats) {
            long freeUpTotalSize = freeUpStats.get("PictureFreeUpSize") + freeUpStats.get("VideoFreeUpSize");
            long freeUpTotalCount = freeUpStats.get("PictureFreeUpCount") + freeUpStats.get("VideoFreeUpCount");
            isValid = freeUpTotalSize > 0 && freeUpTotalCount > 0;
        }

        return !isValid;
    }

    public boolean isFreeUpNeeded() {
        return freeUpNeeded;
    }

    public boolean isInProgress() {
        return inProgress;
    }

    public boolean isReady() {
        return deviceScanned && photosChecked;
    }

    public void notifyCategoriesChanged() {
        setChanged();
        notifyObservers(DataType.CLOUD_AND_DEVICE_CATEGORIES);
    }

    public void clearGroups() {
        groups.clear();
    }


    @Nullable
    public HashMap<String, Long> getFreeUpStats() {
        return freeUpStats;
    }

    public void addGroup(ImageGroup grp) {
        groups.add(grp);
    }

    /**
     * Marks data loaded only for a non-empty input, then replaces the whole list. An info with
     * fileIds becomes a flat group; otherwise one with groupedFileIds becomes a nested group; one
     * with neither is still added, carrying only its tag and display name. The ImageGroup
     * constructor flag is whether groupedFileIds is non-null, taken before either branch runs.
     */
    public void rebuildGroups(final Context context, List<ImageOptimizationInfo> groupsInfo) {
        if (null != groupsInfo) {
            if (!groupsInfo.isEmpty()) {
                setDataLoaded(true);
            }
        }

        clearGroups();
        for (ImageOptimizationInfo info : groupsInfo) {
            ImageGroup imageGrp = new ImageGroup(info.getGroupedFileIds() != null);
            imageGrp.setTagName(info.getTagName());
            imageGrp.setDisplayName(info.getDisplayName());
            if (info.getFileIds() != null) {

                List<String> fileIds = info.getFileIds();
                // Skips before any database lookup when fewer than three ids are listed, since
                // resolving can only shrink the set.
                if (fileIds.size() < 3) {
                    continue;
                }

                ArrayList<MediaFile> imagesInGroup = new ArrayList<>(0);
                long totalSize = 0;
                for (String id : fileIds) {
                    // Ids that resolve to null, or to a file that is not on the cloud, are dropped
                    // and add nothing to the size.
                    MediaFile file = FileDatabase.getInstance(context).getMediaFile(id);
                    if (file != null && file.isOnCloud()) {
                        imagesInGroup.add(file);
                        totalSize += file.fileSize;
                    }
                }
                //Filter groups less than 3
                if (imagesInGroup.size() < 3) {
                    continue;
                }
                imageGrp.setFiles(imagesInGroup);
                imageGrp.setSize(totalSize);
                imageGrp.setCount(imagesInGroup.size());
            } else if (info.getGroupedFileIds() != null) {
                // Each inner id list becomes one subgroup; the group's count and size sum only
                // subgroups that keep at least two resolved files, e.g. inner lists resolving to
                // 3, 1 and 2 files give a count of 5.
                ArrayList<ArrayList<MediaFile>> nestedImageList = new ArrayList<>(0);
                long totalSize = 0;
                int totalImages = 0;
                for (List<String> fileGroupedIds : info.getGroupedFileIds()) {
                    ArrayList<MediaFile> imagesInGroup = new ArrayList<>(0);
                    long groupSize = 0;
                    for (String id : fileGroupedIds) {
                        MediaFile file = FileDatabase.getInstance(context).getMediaFile(id);
                        if (file != null && file.isOnCloud()) {
                            imagesInGroup.add(file);
                            groupSize += file.fileSize;
                        }
                    }
                    //Filter groups less than 2
                    if (imagesInGroup.size() > 1) {
                        nestedImageList.add(imagesInGroup);
                        totalSize += groupSize;
                        totalImages += imagesInGroup.size();
                    }
                }

                // Unlike the flat branch, a nested group is added even when no subgroup survives,
                // with count 0 and size 0.
                imageGrp.setGroupedFiles(nestedImageList);
                imageGrp.setSize(totalSize);
                imageGrp.setCount(totalImages);
            }

            addGroup(imageGrp);
        }
    }

    /**
     * Matches case-insensitively by lower-casing both sides and returns the first match. Returns
     * null for a null tag or no match, and skips null entries and entries without a tag.
     */
    public ImageGroup findGroup(String tag) {
        ImageGroup selectedGroup = null;
        if (tag == null) {
            return selectedGroup;
        }


        for (ImageGroup grp : groups) {
            if (grp == null || grp.getTagName() == null) {
                continue;
            }

            if (grp.getTagName().toLowerCase().equals(tag.toLowerCase())) {
                selectedGroup = grp;
                break;
            }
        }

        return selectedGroup;
    }

    /**
     * Does nothing when feature_optimize is off. Otherwise strips each file from every group
     * except the one tagged groupTag, then notifies observers once for the whole batch rather than
     * once per file.
     */
    public synchronized void removeFiles(@NonNull Context context, List<MediaFile> fileList, String groupTag) {
        if (!FeatureFlags2.isEnabled(context, R.bool.feature_optimize)) {
            return;
        }

        for (MediaFile file : fileList) {
            removeFileFromGroups(file, groupTag);
        }
        setChanged();
        notifyObservers(DataType.CLOUD_AND_DEVICE_CATEGORIES);
    }

    /**
     * Here groups are skipped by exact, case-sensitive tag equality, unlike findGroup. Files match
     * by fileId, and at most one copy is removed per flat list or per inner list; each removal
     * lowers the group's count by one and its size by the passed file's fileSize, and marks the
     * group modified.
     */
    public final void removeFileFromGroups(MediaFile f, String groupTag) {
        for (ImageGroup g : groups) {
            if (g.getTagName().equals(groupTag)) {
                continue;
            }

            if (g.isNested()) {
                //Nested group
                ArrayList<ArrayList<MediaFile>> nestedFiles = g.getGroupedFiles();
                if (nestedFiles == null || nestedFiles.isEmpty()) {
                    continue;
                }

                Iterator<ArrayList<MediaFile>> inerIterator = nestedFiles.iterator();
                while (inerIterator.hasNext()) {
                    ArrayList<MediaFile> files = inerIterator.next();
                    int initialCount = files.size();
                    boolean fileFound = false;
                    Iterator<MediaFile> it = files.iterator();
                    while (it.hasNext()) {
                        MediaFile file = it.next();
                        if (file.fileId.equals(f.fileId)) {
                            g.setSize(g.getSize() - f.fileSize);
                            g.setCount(g.getCount() - 1);
                            g.setModified(true);
                            fileFound = true;
                            it.remove();
                            break;
                        }
                    }

                    // initialCount is read before removal, so only an inner list emptied by this
                    // call is dropped; a list left holding one file stays.
                    if (initialCount == 1 && fileFound) {
                        //remove the group if the removed file was its only one
                        inerIterator.remove();
                    }
                }
            } else {
                ArrayList<MediaFile> files = g.getFiles();
                if (files == null || files.isEmpty()) {
                    continue;
                }
                Iterator<MediaFile> it = files.iterator();
                while (it.hasNext()) {
                    MediaFile file = it.next();
                    if (file.fileId.equals(f.fileId)) {
                        g.setSize(g.getSize() - f.fileSize);
                        g.setCount(g.getCount() - 1);
                        g.setModified(true);
                        it.remove();
                        break;
                    }
                }
            }

        }
    }

    /**
     * Subtracts caller-supplied amounts from a flat group found by findGroup. If either result
     * would go negative, nothing changes and no notification is sent; e.g. count 4 minus 5 leaves
     * the group untouched. Only the totals change, not the group's file list.
     */
    public synchronized void removeFromGroup(@NonNull Context context, String groupTag, int countVal, long sizeVal) {
        if (!FeatureFlags2.isEnabled(context, R.bool.feature_optimize)) {
            return;
        }

        ImageGroup removeGroup = findGroup(groupTag);
        if (removeGroup != null) {
            if (removeGroup.getFiles() != null) {
                int count = removeGroup.getCount() - countVal;
                long size = removeGroup.getSize() - sizeVal;
                if (count >= 0 && size >= 0) {
                    removeGroup.setCount(count);
                    removeGroup.setSize(size);
                    removeGroup.setModified(true);
                    setChanged();
                    notifyObservers(DataType.CLOUD_AND_DEVICE_CATEGORIES);
                }
            }

        }
    }

    /**
     * Same subtraction rule for a nested group, except the group is marked modified only when
     * adjust is true, while observers are notified either way.
     */
    public synchronized void removeFromNestedGroup(@NonNull Context context, String groupTag, int countVal, long sizeVal, boolean adjust) {
        if (!FeatureFlags2.isEnabled(context, R.bool.feature_optimize)) {
            return;
        }

        ImageGroup removeGroup = findGroup(groupTag);
        if (removeGroup == null) {
            return;
        }

        if (removeGroup.getGroupedFiles() != null) {
            long size = removeGroup.getSize() - sizeVal;
            int count = removeGroup.getCount() - countVal;
            if (count >= 0 && size >= 0) {
                removeGroup.setCount(count);
                removeGroup.setSize(size);

                if (adjust) {
                    removeGroup.setModified(true);
                }
                setChanged();
                notifyObservers(DataType.CLOUD_AND_DEVICE_CATEGORIES);
            }
        }
    }

    public void setTimestamp(long time) {
        this.timestamp = time;
    }

    /**
     * freeUpNeeded is only raised here and never lowered, so new stats with zero totals leave an
     * earlier true in place. Observers get DEVICE_MEDIA whatever the stats contain.
     */
    public synchronized void setFreeUpStats(@NonNull HashMap<String, Long> statsData) {
        this.freeUpStats = statsData;
        if (!isFreeUpStatsMissing()) {
            freeUpNeeded = true;
        }
        setChanged();
        notifyObservers(DataType.DEVICE_MEDIA);
    }

    /**
     * Passed to notifyObservers so observers can tell which data changed; each constant also
     * carries a fixed integer, 0 or 1.
     */
    public enum DataType {
        DEVICE_MEDIA(0),
        CLOUD_AND_DEVICE_CATEGORIES(1);

        public final int mValue;

        DataType(int value) {
            mValue = value;
        }

        public int getValue() {
            return mValue;
        }
    }
}
