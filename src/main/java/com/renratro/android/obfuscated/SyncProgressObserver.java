/*
 * Shifts sync progress so that a resumed sync continues from a persisted done count, and saves the
 * last completed item's thumbnail path for the UI. onSyncStarted picks the offset and, for backups
 * only, creates a list of completed file ids and registers a local-broadcast receiver.
 * notifyObservers updates the settings and rewrites each event before passing it on.
 * onSyncCompleted and onSyncStopped drop the list and unregister the receiver. A deletion
 * broadcast for a completed file lowers the offset, so deleted uploads stop counting as done.
 */
package com.renratro.android.obfuscated;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.renratro.android.home.sync.SyncSetting;
import com.renratro.android.home.sync.enums.SyncDirection;
import com.renratro.android.home.sync.file.FileSyncSetting;
import com.renratro.android.home.sync.file.model.MediaFile;
import com.renratro.android.mediabackup.vault.ui.UISetting;

import java.util.ArrayList;
import java.util.List;

public class SyncProgressObserver extends SyncProgressObservable {
    /**
     * Done count carried over from an earlier run in the same direction; it is added to every
     * event's counts.
     */
    public int initialDoneCount;
    public List<String> completedFileIds;
    public SyncItemDeletedReceiver deletionReceiver;

    public SyncProgressObserver(Context context) {
        super(context);
    }

    @Override
    public void onSyncCompleted() {
        super.onSyncCompleted();
        // Completion resets the saved done count and thumbnail path so the next sync starts fresh.
        // onSyncStopped leaves them in place, so a later sync in the same direction can resume.
        UISetting.LastSyncProgressDoneCount.setValue(context, 0);
        UISetting.LastCompletedThumbnailPath.setValue(context, null);

        completedFileIds = null;
        if (deletionReceiver != null) {
            LocalBroadcastManager.getInstance(context).unregisterReceiver(deletionReceiver);
        }
    }

    @Override
    public void notifyObservers(Object object) {
        // only SyncProgress objects are accepted
        if (!(object instanceof SyncProgressEvent)) {
            throw new IllegalArgumentException("notify observers with SyncProgress class only!");
        }
        SyncProgressEvent progress = (SyncProgressEvent) object;
        // For type 2 events, the saved done count becomes the offset plus currentCount, and the
        // payload must be a MediaFile.
        if (progress.type == 2) {
            UISetting.LastSyncProgressDoneCount.setValue(context, initialDoneCount + progress.currentCount);
            MediaFile syncItem = (MediaFile) progress.payload;
            // update completed file ids, if applicable
            if (progress.operation == 0) {
                // Only backups create this list, so in other directions nothing is recorded here.
                if (completedFileIds != null) {
                    completedFileIds.add(syncItem.fileId);
                }
            }
            // Items on the device use their own path; other items use the thumbnail file from
            // CloudSyncScheduler.
            String thumbnailPath = syncItem.isOnDevice() ?
                    syncItem.path :
                    CloudSyncScheduler.getThumbnailFile(context, syncItem).getPath();
            UISetting.LastCompletedThumbnailPath.setValue(context, thumbnailPath);
        }
        // The event object itself is changed before it is forwarded. With an offset of 10,
        // currentCount 3 and totalCount 20 become 13 and 30, and for a type 2 event 13 is also the
        // count saved above.
        progress.currentCount += initialDoneCount;
        progress.totalCount += initialDoneCount;
        super.notifyObservers(object);
    }

    public class SyncItemDeletedReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (completedFileIds == null) {
                // not tracking uploaded files, nothing to update
                return;
            }
            List<MediaFile> deletedItemList;
            // When the boolean under the list key is true, the items are read as a list from the
            // item key, and a missing list becomes empty. Otherwise a single item is read from
            // that key, and a missing item adds nothing.
            if (intent.getBooleanExtra("com.renratro.android.home.intent.sync.extra.ParcelableSyncItemList", false)) {
                deletedItemList = intent.getParcelableArrayListExtra("com.renratro.android.home.intent.sync.extra.ParcelableSyncItem");
                if (deletedItemList == null) {
                    deletedItemList = new ArrayList<>(0);
                }
            } else {
                deletedItemList = new ArrayList<>(1);
                MediaFile deletedItem = intent.getParcelableExtra("com.renratro.android.home.intent.sync.extra.ParcelableSyncItem");
                if (deletedItem != null) deletedItemList.add(deletedItem);
            }
            for (MediaFile deletedItem : deletedItemList) {
                // The offset drops only when an id was actually removed, so repeated or unknown
                // deletions leave it unchanged. For example, an offset of 10 with one completed
                // file deleted gives 9. List.remove(Object) removes only one occurrence.
                if (completedFileIds.remove(deletedItem.fileId)) {
                    --initialDoneCount;
                }
            }
        }
    }

    @Override
    public void onSyncStarted(SyncDirection direction) {
        super.onSyncStarted(direction);
        if (direction == SyncDirection.Backup) {
            // A new receiver is created on each start, and the list's initial capacity comes from
            // FilePostBatchSize.
            deletionReceiver = new SyncItemDeletedReceiver();
            int filePostBatchSize = (Integer) FileSyncSetting.FilePostBatchSize.getValue(context);
            completedFileIds = new ArrayList<>(filePostBatchSize);
            LocalBroadcastManager.getInstance(context).registerReceiver(
                    deletionReceiver, new IntentFilter("com.renratro.android.home.intent.sync.action.SyncItemDeleted"));
        } else {
            deletionReceiver = null;
            completedFileIds = null;
        }
        // Progress resumes from the saved count only when the direction matches the last recorded
        // one. Otherwise the offset restarts at zero and the saved count is cleared.
        if (direction == SyncSetting.LastSyncDirection.getValue(context)) {
            initialDoneCount = (Integer) UISetting.LastSyncProgressDoneCount.getValue(context);
        } else {
            initialDoneCount = 0;
            UISetting.LastSyncProgressDoneCount.setValue(context, 0);
        }
    }

    @Override
    public void onSyncStopped() {
        super.onSyncStopped();
        completedFileIds = null;
        if (deletionReceiver != null) {
            LocalBroadcastManager.getInstance(context).unregisterReceiver(deletionReceiver);
        }
    }
}
