/*
 * Keeps an in-memory tree of explore tags and a reverse index from file id strings to the items
 * that list them. The tree has one device item, whose groups are folder and tag groups, and a list
 * of top items, which include merged Videos and Selfies items. Explore API results, tag-removal
 * maps and local sync or favorite broadcasts each become an AsyncTask queued on one single-thread
 * executor, so task work runs one task at a time. Each task changes root and fileIdToItems, prunes
 * empty entries and then reports to a listener on the main thread. A file may be keyed by its
 * server fileId or by String.valueOf of its local id, so most lookups and removals try both keys.
 */
package com.renratro.android.obfuscated;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.renratro.android.home.settings.device.DeviceSetting;
import com.renratro.android.home.sync.file.FileSyncSetting;
import com.renratro.android.home.sync.file.model.MediaFile;
import com.renratro.android.lib.log.Logger;
import com.renratro.android.lib.log.LoggerFactory;
import com.renratro.android.mediabackup.vault.R;
import com.renratro.android.mediabackup.vault.model.ExploreItem;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Objects;
import java.util.Observable;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Observers are notified only from finishLoading, always with a null argument.
 */
public class ExploreManager extends Observable {
    public static final Logger logger = LoggerFactory.getLogger(ExploreManager.class);
    /**
     * Lazily created by getInstance and shared by every caller afterwards.
     */
    public static ExploreManager instance;
    /**
     * These tag and display strings are read from resources once in the constructor; routing
     * compares ExploreItem.tagName against the tag strings.
     */
    public final String deviceTag;
    public final String galleryFolderName;
    public final String selfiesTag;
    public final String videosTag;
    public final String selfiesDisplayName;
    public final String videosDisplayName;
    public final String favoritesTag;
    /**
     * A folder name found in selfieFolders or videoFolders makes isMediaTypeTag true, and
     * videoFolders alone decides which of the two top items getTopItemAndMerge picks;
     * screenshotFolders only stops new device groups from being created in applyOnDeviceTags.
     */
    public final List<String> selfieFolders;
    public final List<String> videoFolders;
    public final List<String> screenshotFolders;
    /**
     * With one worker thread, tasks passed to executeOnExecutor run in submission order; every
     * submit point first checks that the executor is neither shut down nor terminated and
     * otherwise drops the work silently.
     */
    public final ExecutorService executor = Executors.newFixedThreadPool(1);
    public final ExploreRoot root;
    /**
     * Key is a file id string (a server fileId or a local id as text), value is every item listing
     * it; the outer map is synchronized per call, while the inner lists are plain ArrayLists
     * created by registerItem.
     */
    public Map<String, List<ExploreItem>> fileIdToItems = Collections.synchronizedMap(new HashMap<>());
    @Nullable
    public ExploreListener exploreListener;

    @Nullable
    public ExploreListener syncListener;
    public SyncBroadcastReceiver syncReceiver;
    /**
     * Set through setLoading and cleared by finishLoading; none of the tasks touch it.
     */
    public boolean loading;
    public boolean syncPending;
    public boolean favoritesPending;

    /**
     * Needs a context whose resources hold these strings and arrays. The device item's groups list
     * is synchronized because tasks and public methods both iterate and change it.
     */
    public ExploreManager(@NonNull Context context) {
        selfiesTag = context.getString(R.string.explore_tag_selfies);
        videosTag = context.getString(R.string.explore_tag_videos);
        selfiesDisplayName = context.getString(R.string.explore_display_name_selfies);
        videosDisplayName = context.getString(R.string.explore_display_name_videos);
        deviceTag = context.getString(R.string.explore_tag_device_tag);
        favoritesTag = context.getString(R.string.explore_tag_favorites);
        galleryFolderName = context.getString(R.string.gallery_folder_name);
        // Arrays.asList gives fixed-size lists backed by the resource arrays, so contains is a
        // linear scan by equals.
        selfieFolders = Arrays.asList(context.getResources().getStringArray(com.renratro.android.mediabackup.vault.cricket.R.array.explore_tag_map_selfie));
        videoFolders = Arrays.asList(context.getResources().getStringArray(com.renratro.android.mediabackup.vault.cricket.R.array.explore_tag_map_video));
        screenshotFolders = Arrays.asList(context.getResources().getStringArray(com.renratro.android.mediabackup.vault.cricket.R.array.explore_tag_map_screenshot));

        // The device item's tagName is set to deviceTag here, because ExploreApiResultTask and
        // addExploreItem compare incoming tags against it to decide whether to merge into the
        // device item.
        root = new ExploreRoot();
        root.deviceItem.tagName = deviceTag;
        root.deviceItem.displayName = context.getString(R.string.explore_display_name_device_tag);
        root.deviceItem.groups = Collections.synchronizedList(new ArrayList<ExploreItem>());
    }

    @NonNull
    public static ExploreManager getInstance() {
        // Not synchronized; the first call builds the manager from the "AppContext" entry of
        // ServiceLocator2, so that entry must already be registered.
        if (instance == null) {
            instance = new ExploreManager((Context) ServiceLocator2.getInstance().get("AppContext"));
        }

        return instance;
    }

    public boolean isLoading() {
        return loading;
    }

    public boolean hasPendingRefresh() {
        // True when either a sync or a favorites refresh has been marked; within this class both
        // flags are only ever set to true.
        return syncPending || favoritesPending;
    }

    public void finishLoading() {
        this.loading = false;
        // Observable.notifyObservers does nothing unless setChanged has been called first, so this
        // order is required.
        this.setChanged();
        notifyObservers(null);
    }

    public void markSyncPending() {
        syncPending = true;
    }

    public void markFavoritesPending() {
        favoritesPending = true;
    }

    /**
     * Empties the tree and the index only; loading, the pending flags and observers are left
     * alone, and no removal broadcasts are sent.
     */
    public void clearAll() {
        root.topItems.clear();
        root.deviceItem.groups.clear();
        fileIdToItems.clear();
    }

    /**
     * Called at the end of every task. Device groups without file ids are dropped, but the device
     * item itself is never removed. For top items, empty sub-groups are pruned before the item's
     * own emptiness check, so that check sees the pruned groups.
     */
    public final void pruneEmptyItems() {
        // first remove empty tags(groups)
        Iterator<ExploreItem> groupIterator = root.deviceItem.groups.iterator();
        while (groupIterator.hasNext()) {
            ExploreItem tagGroup = groupIterator.next();
            if (!tagGroup.hasFileIds()) {
                logger.debug("mLoadExploreItemsResult.deviceTag: remove empty group " + tagGroup);
                groupIterator.remove();
            }
        }

        Iterator<ExploreItem> itemIterator = root.topItems.iterator();
        while (itemIterator.hasNext()) {
            ExploreItem exploreItem = itemIterator.next();
            if (exploreItem.hasSubItems()) {
                Iterator<ExploreItem> subGroupIterator = exploreItem.groups.iterator();
                while (subGroupIterator.hasNext()) {
                    ExploreItem tagGroup = subGroupIterator.next();
                    if (!tagGroup.hasFileIds()) {
                        logger.debug("TopExploreItems: remove empty group " + tagGroup);
                        subGroupIterator.remove();
                    }
                }
            }
            if (!exploreItem.hasFileIds() && !exploreItem.hasSubItems()) {
                logger.debug("TopExploreItems: remove empty item " + exploreItem);

                // Each removed top item triggers a local broadcast carrying its tagName, sent
                // before the item leaves the list.
                Context context = (Context) ServiceLocator2.getInstance().get("AppContext");
                Intent intent = new Intent("com.renratro.android.mediabackup.vault.activity.action.ExploreItemRemoved");
                intent.putExtra("com.renratro.android.mediabackup.vault.activity.extra.ExploreTag", exploreItem.tagName);
                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);

                itemIterator.remove();
            }
        }
    }

    /**
     * Only sync tasks created after this call receive the new listener.
     */
    public void setSyncListener(@Nullable ExploreListener syncListener) {
        this.syncListener = syncListener;
    }

    public String getDeviceTag() {
        return deviceTag;
    }

    public ExploreRoot getRoot() {
        return root;
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    public void setExploreListener(@Nullable ExploreListener exploreListener) {
        this.exploreListener = exploreListener;
    }

    /**
     * Each call creates and registers a new receiver and stores it in syncReceiver, replacing any
     * earlier reference. The filter covers four actions, and each matching broadcast becomes a
     * SyncIntentTask.
     */
    public void registerSyncReceiver(@NonNull Context context) {
        syncReceiver = new SyncBroadcastReceiver();
        IntentFilter intentFilter = new IntentFilter("com.renratro.android.home.intent.sync.action.NewItemScanned");
        intentFilter.addAction("com.renratro.android.home.intent.sync.action.SyncItemDeletedFromDevice");
        intentFilter.addAction("com.renratro.android.home.intent.sync.action.SyncItemDeleted");
        intentFilter.addAction("com.renratro.android.mediabackup.vault.service.action.FavoriteTagChanged");
        LocalBroadcastManager.getInstance(context).registerReceiver(syncReceiver, intentFilter);
    }

    /**
     * Queues a merge of API explore items into the tree; the list is read later on the executor
     * thread, not copied here.
     */
    public void loadExploreResults(@NonNull Context context, @NonNull List<ExploreItem> exploreItems) {
        if (!(executor.isShutdown() || executor.isTerminated())) {
            newExploreApiTask(this, context, exploreItems).executeOnExecutor(executor);
        }
    }

    /**
     * tagMap is keyed by file id string, and each value holds the device group tags that file
     * should be removed from.
     */
    public void applyTagMap(@NonNull Context context, @NonNull Map<String, Set<String>> tagMap) {
        if (!(executor.isShutdown() || executor.isTerminated())) {
            newTagMapTask(this, context, tagMap).executeOnExecutor(executor);
        }
    }

    /**
     * Each factory passes in the listener current at call time.
     */
    public SyncIntentTask newSyncTask(ExploreManager manager, Context context, Intent intent) {
        return new SyncIntentTask(manager, context, intent, syncListener);
    }

    public ExploreApiResultTask newExploreApiTask(ExploreManager manager, Context context, List<ExploreItem> items) {
        return new ExploreApiResultTask(manager, context, items, exploreListener);
    }

    public TagMapTask newTagMapTask(ExploreManager manager, Context context, Map<String, Set<String>> tagMap) {
        return new TagMapTask(manager, context, tagMap);
    }

    public ExecutorService getExecutor() {
        return executor;
    }

    public interface ExploreListener {
        /**
         * Receives the task's Boolean result on the main thread.
         */
        void onResult(boolean requiresUiUpdate);
    }

    public static class ExploreRoot {
        /**
         * Both lists are synchronized for single calls; loops that iterate them still rely on the
         * executor running one task at a time.
         */
        public final List<ExploreItem> topItems = Collections.synchronizedList(new ArrayList<ExploreItem>());
        public final ExploreItem deviceItem = new ExploreItem();
    }

    /**
     * Turns one sync or favorite broadcast into tree changes and reports whether the UI should
     * refresh.
     */
    public static class SyncIntentTask extends AsyncTask<Void, Void, Boolean> {
        public final WeakReference<Context> contextRef;
        public final Intent intent;
        public ExploreListener listener;
        public final ExploreManager manager;

        public SyncIntentTask(ExploreManager manager, Context context, Intent intent, ExploreListener listener) {
            // A weak reference keeps the task from holding the context alive; if the context is
            // collected, doInBackground changes nothing and returns false.
            contextRef = new WeakReference<>(context);
            this.intent = intent;
            this.manager = manager;
            this.listener = listener;
        }

        @SuppressLint("WrongThread")
        @Override
        public Boolean doInBackground(Void... params) {
            MediaFile mediaFile = null;
            List<MediaFile> mediaFiles = new ArrayList<>();
            boolean requiresUiUpdate = false;

            try {
                // The boolean extra selects between a list payload and a single item under the
                // same key name. A single item that is missing or null adds nothing.
                if (intent.getBooleanExtra("com.renratro.android.home.intent.sync.extra.ParcelableSyncItemList", false)) {
                    ArrayList<MediaFile> parcelables = intent.getParcelableArrayListExtra("com.renratro.android.home.intent.sync.extra.ParcelableSyncItem");
                    if (parcelables != null) {
                        mediaFiles.addAll(parcelables);
                    }
                } else {
                    mediaFile = intent.getParcelableExtra("com.renratro.android.home.intent.sync.extra.ParcelableSyncItem");
                    if (mediaFile != null) {
                        mediaFiles.add(mediaFile);
                    }
                }
            } catch (ClassCastException e) {
                // extras of an unexpected type are ignored
            }

            // Nothing changes and nothing is pruned when the context is gone or no media file
            // could be read from the intent; the result is then false.
            Context context = contextRef.get();
            if (context != null && !mediaFiles.isEmpty()) {
                // Files with a non-null fileId that already have explore items in
                // ExploreDataSource get those items merged through a new ExploreApiResultTask;
                // other files go to applyOnDeviceTags. Example: one file whose fileId maps to 3
                // items and one file with a null fileId send 3 items to the merge and 1 file to
                // folder tagging.
                if ("com.renratro.android.home.intent.sync.action.NewItemScanned".equals(intent.getAction())) {
                    List<ExploreItem> newExploreItems = new ArrayList<>(mediaFiles.size());
                    List<MediaFile> mediaFilesOnDevice = new ArrayList<>(mediaFiles.size());

                    if (mediaFiles.isEmpty()) {
                        return false;
                    }

                    for (MediaFile item : mediaFiles) {
                        if (item == null) {
                            continue;
                        }

                        if (item.fileId != null) {
                            List<ExploreItem> exploreItems = ExploreDataSource.getInstance(context).getExploreItems(item.fileId);
                            if (exploreItems.size() > 0) {
                                newExploreItems.addAll(exploreItems);

                                if (!item.isOnDevice()) {
                                    // Files that are not on the device also have their cloud
                                    // record passed to CloudMediaHelper.update.
                                    CloudMediaHelper.update(context, item);
                                }

                                continue;
                            }
                            mediaFilesOnDevice.add(item);
                        } else {
                            mediaFilesOnDevice.add(item);
                        }
                    }

                    boolean updateApiResult = false;

                    if (!newExploreItems.isEmpty() &&
                            !(manager.getExecutor().isShutdown() || manager.getExecutor().isTerminated())) {
                        logger.debug("NewItemScanned: firing getOnExploreApiResultAsyncTask for updatedItems: " + newExploreItems.size());
                        // This runs on the same single-thread executor that is running the current
                        // task, so the merge starts only after this task, including its pruning,
                        // has returned.
                        manager.newExploreApiTask(manager, context, newExploreItems).executeOnExecutor(manager.getExecutor());
                        updateApiResult = true;
                    }

                    // applyOnDeviceTags returns true on every path, even for an empty list, so
                    // requiresUiUpdate is true here.
                    requiresUiUpdate = manager.applyOnDeviceTags(mediaFilesOnDevice) || updateApiResult;
                } else if ("com.renratro.android.home.intent.sync.action.SyncItemDeleted".equals(intent.getAction())) {
                    // deleted from cloud
                    for (MediaFile item : mediaFiles) {
                        // removeFile comes before the || so it runs for every file, even once the
                        // flag is already true.
                        if (manager.removeFile(item) || requiresUiUpdate) {
                            requiresUiUpdate = true;
                        }
                    }
                } else if ("com.renratro.android.home.intent.sync.action.SyncItemDeletedFromDevice".equals(intent.getAction())) {
                    for (MediaFile item : mediaFiles) {
                        List<MediaFile> mediaFileList = new ArrayList<>(1);
                        mediaFileList.add(item);
                        // For a file still on the cloud, assigning the result of applyOnDeviceTags
                        // sets the flag to true, because that method returns true on every path.
                        if (item.isOnCloud()) {
                            // if file was also in cloud and has been removed from device, re applyOnDeviceTags
                            requiresUiUpdate = manager.applyOnDeviceTags(mediaFileList);
                        } else if (manager.removeFile(item) || requiresUiUpdate) {
                            requiresUiUpdate = true;
                        }
                    }
                } else if ("com.renratro.android.home.intent.sync.action.SyncItemUpdated".equals(intent.getAction())) {
                    // SyncItemUpdated re-runs folder tagging for all files in the payload and so
                    // always reports true.
                    requiresUiUpdate = manager.applyOnDeviceTags(mediaFiles);
                } else if ("com.renratro.android.mediabackup.vault.service.action.FavoriteTagChanged".equals(intent.getAction())) {
                    // Without this extra, no favorites change is made; pruning still runs below.
                    if (intent.hasExtra("com.renratro.android.mediabackup.vault.service.extra.IsAddedToFavoriteTag")) {
                        boolean favorited = intent.getBooleanExtra("com.renratro.android.mediabackup.vault.service.extra.IsAddedToFavoriteTag", false);
                        if (favorited) {
                            // addFavorites returns true on every path.
                            requiresUiUpdate = manager.addFavorites(mediaFiles);
                        } else {
                            for (MediaFile item : mediaFiles) {
                                // The tag name is read from the context's resources, and the
                                // removal call sits before the || so every file is processed.
                                if (manager.removeFileFromTag(item, context.getString(R.string.explore_tag_favorites)) || requiresUiUpdate) {
                                    requiresUiUpdate = true;
                                }
                            }
                        }
                    }
                }

                // Pruning runs for every action handled here, including actions that matched no
                // branch.
                manager.pruneEmptyItems();
                return requiresUiUpdate;
            }
            return false;
        }

        @Override
        public void onPostExecute(Boolean result) {
            super.onPostExecute(result);

            // The callback is skipped if the context was collected or no listener was set when the
            // task was created.
            if (contextRef.get() != null && listener != null) {
                listener.onResult(result);
            }
        }
    }

    /**
     * Merges explore items returned by an API into the tree, or adds them as new entries when
     * nothing merged.
     */
    public static class ExploreApiResultTask extends AsyncTask<Void, Void, Boolean> {
        public final ExploreManager manager;
        public final List<ExploreItem> items;
        public final WeakReference<Context> contextRef;
        /**
         * Set by removeUndisplayable when the data source returns no media files for a leaf item;
         * once set it stays true for this task, and onPostExecute reads it.
         */
        public boolean noLocalFiles;
        public ExploreListener listener;

        public ExploreApiResultTask(ExploreManager manager, Context context, List<ExploreItem> items, ExploreListener listener) {
            this.contextRef = new WeakReference<>(context);
            this.items = items;
            this.manager = manager;
            this.listener = listener;
        }

        @Override
        public Boolean doInBackground(Void... params) {
            Context context = contextRef.get();
            // For each item, ids without a displayable local file are stripped first. The item is
            // then merged into every top item with the same tag, and into the device item when its
            // tag is the device tag. If no merge reported a change, it goes through
            // addExploreItem.
            if (context != null && items != null && !items.isEmpty()) {
                for (ExploreItem item : items) {
                    removeUndisplayable(context, item);
                    final String newTagName = item.tagName;

                    boolean updatedGroup = false;
                    for (int i = 0; i < manager.root.topItems.size(); i++) {
                        ExploreItem existingItem = manager.root.topItems.get(i);
                        if (existingItem.tagName.equals(newTagName)) {
                            // merge item -> existing group
                            if (mergeItemInto(item, existingItem)) {
                                updatedGroup = true;
                            }
                        }
                    }

                    if (item.tagName.equals(manager.root.deviceItem.tagName)) {
                        if (mergeItemInto(item, manager.root.deviceItem)) {
                            updatedGroup = true;
                        }
                    }

                    // add item as a new group
                    if (!updatedGroup) {
                        logger.debug("Adding new explore item: " + newTagName);
                        manager.addExploreItem(item);
                    }
                }

                // move Videos and Selfies from device tag to its own subtag(group)
                ListIterator<ExploreItem> deviceGroupIterator = manager.root.deviceItem.groups.listIterator();
                while (deviceGroupIterator.hasNext()) {
                    ExploreItem item = deviceGroupIterator.next();
                    if (manager.isMediaTypeTag(item.tagName)) {
                        // Passing the group as the API item copies its displayable files into the
                        // chosen top item.
                        manager.getTopItemAndMerge(item.tagName, item, null);
                        deviceGroupIterator.remove();
                    }
                }

                manager.pruneEmptyItems();
                // Returns true whenever the context is alive and the list is non-empty, even if no
                // item changed.
                return true;
            }

            return false;
        }

        @Override
        @CallSuper
        public void onPostExecute(Boolean result) {
            super.onPostExecute(result);

            // If no local files were found and sync is not running, kick the file filter API to get any potential new fileIds from the server
            Context context = contextRef.get();
            // The remote filter task runs only when some leaf had no local files, sync is not
            // running, both settings are true and the manager's executor is still live. It runs on
            // AsyncTask.THREAD_POOL_EXECUTOR, not on the manager's executor.
            if (context != null && noLocalFiles && !SyncServiceHelper.isServiceRunning(context) &&
                    (Boolean) FileSyncSetting.AccountFileRecordsFetched.getValue(context) &&
                    (Boolean) DeviceSetting.SetupCompleted.getValue(context) &&
                    !(manager.getExecutor().isShutdown() || manager.getExecutor().isTerminated())) {
                logger.debug("OnExploreApiResultAsyncTask Calling filter API for potential new fileIds from the server");
                new RemoteFileFilterTask(context).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }

            if (context != null) {
                if (listener != null) {
                    listener.onResult(result);
                }
            }
        }

        // returns true if any action was made
        public final boolean mergeItemInto(ExploreItem fromItem, ExploreItem toItem) {
            boolean updatedItem = false;

            if (fromItem.hasFileIds()) {
                for (String fileId : fromItem.fileIds) {
                    // The stored media file may be missing or not displayable, so file.id is read
                    // only after isAvailableMediaFile accepts it.
                    MediaFile file = fromItem.getMediaFile(fileId);

                    if (AppUtils.isAvailableMediaFile(file)) {
                        String fileIdString = String.valueOf(file.id);
                        // move from serverId to fileId
                        if (toItem.fileIds.contains(fileIdString)) {
                            toItem.fileIds.remove(fileIdString);
                            toItem.removeMediaFile(fileIdString);
                        }

                        if (!toItem.fileIds.contains(fileId)) {
                            toItem.fileIds.add(fileId);
                        }

                        toItem.setMediaFile(fileId, file);
                        manager.registerItem(fileId, toItem);

                        logger.debug("OnExploreApiResultAsyncTask: added " + fileId + " to existing group: " + toItem.tagName);
                        // Counts as a change for every displayable file, even one toItem already
                        // listed.
                        updatedItem = true;
                    } else {
                        logger.debug("OnExploreApiResultAsyncTask mediaFile is not displayable for new explore item: " + fromItem.tagName + " : " + file);
                    }
                }
            } else if (fromItem.hasSubItems()) {
                for (int i = 0; i < fromItem.groups.size(); i++) {
                    boolean newItemsExistInGroup = false;
                    ExploreItem fromGroup = fromItem.groups.get(i);
                    for (int j = 0; j < toItem.groups.size(); j++) {
                        ExploreItem toGroup = toItem.groups.get(j);
                        if (fromGroup.tagName.equals(toGroup.tagName)) {
                            newItemsExistInGroup = true;
                            // The recursive merge comes before the || so it runs for every
                            // matching group.
                            if (mergeItemInto(fromGroup, toGroup) || updatedItem) {
                                updatedItem = true;
                            }
                        }
                    }

                    if (!newItemsExistInGroup) {
                        logger.debug("Adding new tag group to " + toItem.tagName + ": " + fromGroup.tagName);
                        // The incoming group object is placed into toItem as-is, then all its file
                        // ids are indexed against it.
                        toItem.groups.add(fromGroup);
                        manager.registerItemFiles(fromGroup);
                        updatedItem = true;
                    }
                }
            }

            return updatedItem;
        }

        // drops file ids whose local media file is missing or not displayable
        public final void removeUndisplayable(Context context, ExploreItem item) {
            if (item.hasFileIds()) {

                List<MediaFile> existingFiles = ExploreDataSource.getInstance(context).getMediaFiles(item);

                boolean deleted;
                Iterator<String> iterator = item.fileIds.iterator();

                // An empty result marks the whole task, which may later ask the server for new
                // file ids.
                if (existingFiles.isEmpty()) {
                    noLocalFiles = true;
                }

                while (iterator.hasNext()) {
                    String fileId = iterator.next();
                    // Each id is assumed gone until a matching displayable file is found.
                    deleted = true;

                    for (MediaFile file : existingFiles) {
                        if (fileId.equals(file.fileId) && AppUtils.isAvailableMediaFile(file)) {
                            item.setMediaFile(file.fileId, file);
                            deleted = false;
                            break;
                        }
                    }

                    if (deleted) {
                        logger.debug("Removing unDisplayable file id from " + item + " : " + fileId);
                        iterator.remove();
                    }
                }
            } else if (item.hasSubItems()) {
                for (ExploreItem group : item.groups) {
                    removeUndisplayable(context, group);
                }
            }
        }
    }

    /**
     * Removes files from device groups as listed in a file-id-to-tags map, then prunes.
     */
    public static class TagMapTask extends AsyncTask<Void, Void, Boolean> {
        public final Map<String, Set<String>> tagMap;
        public final WeakReference<Context> contextRef;
        public final ExploreManager manager;

        public TagMapTask(ExploreManager manager, Context context, Map<String, Set<String>> tagMap) {
            this.contextRef = new WeakReference<>(context);
            this.tagMap = tagMap;
            this.manager = manager;
        }

        @Override
        public Boolean doInBackground(Void... params) {
            Context context = contextRef.get();
            if (context != null && tagMap != null && !tagMap.isEmpty()) {
                // remove each file from the tag groups mapped to it
                for (Map.Entry<String, Set<String>> entry : tagMap.entrySet()) {
                    String fileId = entry.getKey();
                    for (String tagToRemove : entry.getValue()) {
                        // removeFromGroup searches device groups only, so top items are untouched,
                        // and a tag with no matching group changes nothing.
                        manager.removeFromGroup(fileId, tagToRemove);
                    }
                }
                manager.pruneEmptyItems();
                // Returns true for any non-empty map, whether or not a removal happened.
                return true;
            }

            return false;
        }

        @Override
        @CallSuper
        public void onPostExecute(Boolean result) {
            super.onPostExecute(result);

            // Pruning already ran on the executor thread in doInBackground.
        }
    }

    /**
     * Routes by tag. A device-tag item adds its groups to the device item, and an item without
     * groups is ignored and not indexed. A selfie or video folder tag merges into the matching top
     * item. Any other tag is appended to topItems.
     */
    public void addExploreItem(@NonNull ExploreItem exploreItem) {
        if (deviceTag.equals(exploreItem.tagName)) {
            if (!exploreItem.hasSubItems()) {
                return;
            }
            root.deviceItem.groups.addAll(exploreItem.groups);
        } else if (isMediaTypeTag(exploreItem.tagName)) {
            // The variable is reassigned to the top item, so the indexing below covers that top
            // item, not the incoming one.
            exploreItem = getTopItemAndMerge(exploreItem.tagName, exploreItem, null);
        } else {
            root.topItems.add(exploreItem);
        }
        registerItemFiles(exploreItem);
    }

    /**
     * For each file, the folder name is the name of its parent directory, for example
     * "/x/Trips/a.jpg" gives "Trips". Stored copies under the fileId are refreshed first. A
     * media-type folder goes to its top item, and an on-device file joins the device group with
     * that folder name. If no place was found, a new device group may be created.
     */
    public boolean applyOnDeviceTags(@NonNull List<MediaFile> mediaFiles) {
        for (int mediaFileIndex = 0; mediaFileIndex < mediaFiles.size(); mediaFileIndex++) {
            MediaFile mediaFile = mediaFiles.get(mediaFileIndex);

            // mediaFile.path must be non-null and must have a parent directory.
            String folderName = (new File(mediaFile.path)).getParentFile().getName();
            String fileIdString = String.valueOf(mediaFile.id);

            // Becomes true once the file has a place, either a media-type top item or an existing
            // device group; while false, a new group may be created below.
            boolean newFolder = false;

            if (mediaFile.fileId != null && fileIdToItems.containsKey(mediaFile.fileId)) {
                // update mediafile in explore file map;
                for (ExploreItem item : Objects.requireNonNull(fileIdToItems.get(mediaFile.fileId))) {
                    if (item.hasFileIds() && item.fileIds.contains(mediaFile.fileId)) {
                        item.setMediaFile(mediaFile.fileId, mediaFile);
                    }
                }
            }

            if (isMediaTypeTag(folderName)) {
                newFolder = true;
                getTopItemAndMerge(folderName, null, mediaFile);
            } else if (mediaFile.isOnDevice()) {
                // we want to move any file that has been renamed or moved. So lets check OnDevice.

                // a renamed file will have the same id but new tag. So we need to remove it from old tag.
                if (fileIdToItems.containsKey(fileIdString)
                        && !Objects.requireNonNull(fileIdToItems.get(fileIdString)).isEmpty()) {
                    // Only the first item indexed under the local id is compared with the current
                    // folder name.
                    ExploreItem existingItem = Objects.requireNonNull(fileIdToItems.get(fileIdString)).get(0);
                    if (existingItem.hasFileIds() && existingItem.fileIds.contains(fileIdString)
                            && !folderName.equals(existingItem.tagName)) {
                        // remove this file from the other item/group it used to belong to
                        logger.debug("addOnDeviceTags: Removed renamed/moved file from folder :"
                                + existingItem + " for : [" + mediaFile.id + "] : " + mediaFile.fileId);
                        // Drops the local id from every item and from the index; the loop below
                        // adds it back under the new folder.
                        removeFileById(fileIdString);
                    }
                }

                for (int j = 0; j < root.deviceItem.groups.size(); j++) {
                    ExploreItem existingGroup = root.deviceItem.groups.get(j);
                    if (folderName.equals(existingGroup.tagName)) {
                        newFolder = true;
                        // If the group already lists the server fileId, the loop stops before the
                        // media file is stored again.
                        if (mediaFile.fileId != null && existingGroup.fileIds.contains(mediaFile.fileId)) {
                            break;
                        } else if (!existingGroup.fileIds.contains(fileIdString)) {
                            existingGroup.fileIds.add(fileIdString);
                            registerItem(fileIdString, existingGroup);
                            logger.debug("addOnDeviceTags: Added new file to folder :"
                                    + folderName + " for: [" + mediaFile.id + "] : " + mediaFile.fileId);
                        }
                        existingGroup.setMediaFile(fileIdString, mediaFile);
                        break;
                    }
                }
            }

            // No new group is created for the gallery folder, screenshot folders or files not on
            // the device, so such files get no device folder tag here.
            if (!newFolder && !folderName.equals(galleryFolderName)
                    && !screenshotFolders.contains(folderName) // exclude screenshots if new media files
                    && mediaFile.isOnDevice()) {
                ExploreItem newItem = new ExploreItem();
                newItem.tagName = folderName;
                newItem.displayName = folderName;
                newItem.fileIds = new ArrayList<>();
                newItem.fileIds.add(fileIdString);
                newItem.setMediaFile(fileIdString, mediaFile);
                root.deviceItem.groups.add(newItem);
                registerItem(fileIdString, newItem);
                logger.debug("addOnDeviceTags: Added new folder: " + folderName + " : " + fileIdString);
            }
        }

        return true;
    }

    /**
     * Same flow as applyOnDeviceTags, but with the single favorites device group. When that group
     * exists, a file is added only if FavoriteStore or FavoriteManager lists its id. When none
     * exists, a new favorites group is created holding this file.
     */
    public final boolean addFavorites(@NonNull List<MediaFile> mediaFiles) {
        for (int mediaFileIndex = 0; mediaFileIndex < mediaFiles.size(); mediaFileIndex++) {
            MediaFile mediaFile = mediaFiles.get(mediaFileIndex);

            String fileIdString = String.valueOf(mediaFile.id);

            boolean newFolder = false;

            if (mediaFile.fileId != null && fileIdToItems.containsKey(mediaFile.fileId)) {
                // update mediafile in explore file map;
                for (ExploreItem item : Objects.requireNonNull(fileIdToItems.get(mediaFile.fileId))) {
                    if (item.hasFileIds() && item.fileIds.contains(mediaFile.fileId)) {
                        item.setMediaFile(mediaFile.fileId, mediaFile);
                    }
                }
            }

            for (int j = 0; j < root.deviceItem.groups.size(); j++) {
                ExploreItem existingGroup = root.deviceItem.groups.get(j);
                if (favoritesTag.equals(existingGroup.tagName)) {
                    newFolder = true;

                    if (!FavoriteStore.getInstance().contains(Long.valueOf(mediaFile.id))
                            && !FavoriteManager.getInstance().isFavorite(mediaFile.id)) {
                        break;
                    }
                    if (mediaFile.fileId != null && existingGroup.fileIds.contains(mediaFile.fileId)) {
                        break;
                    } else if (!existingGroup.fileIds.contains(fileIdString)) {
                        existingGroup.fileIds.add(fileIdString);
                        registerItem(fileIdString, existingGroup);
                        logger.debug("addOnDeviceTags: Added new file to folder : Favorites for: ["
                                + mediaFile.id + "] : " + mediaFile.fileId);
                    }
                    existingGroup.setMediaFile(fileIdString, mediaFile);
                    break;
                }
            }

            if (!newFolder) {
                ExploreItem newItem = new ExploreItem();
                newItem.tagName = favoritesTag;
                // The display name is the tag string itself, not a separate resource.
                newItem.displayName = favoritesTag;
                newItem.fileIds = new ArrayList<>();
                newItem.fileIds.add(fileIdString);
                newItem.setMediaFile(fileIdString, mediaFile);
                root.deviceItem.groups.add(newItem);
                registerItem(fileIdString, newItem);
                logger.debug("addOnDeviceTags: Added new folder: Favorites : " + fileIdString);
            }
        }

        return true;
    }

    /**
     * Recursive: a leaf is indexed under each of its ids, and an item with neither ids nor groups
     * adds nothing.
     */
    public final void registerItemFiles(@NonNull ExploreItem item) {
        if (item.hasFileIds()) {
            for (String fileId : item.fileIds) {
                registerItem(fileId, item);
            }
        } else if (item.hasSubItems()) {
            for (ExploreItem groupItem : item.groups) {
                registerItemFiles(groupItem);
            }
        }
    }

    /**
     * The list starts with capacity 1, and contains uses ExploreItem.equals, so an item is indexed
     * at most once per key.
     */
    public final void registerItem(String key, ExploreItem item) {
        if (!fileIdToItems.containsKey(key)) {
            fileIdToItems.put(key, new ArrayList<>(1));
        }
        List<ExploreItem> list = Objects.requireNonNull(fileIdToItems.get(key));
        if (!list.contains(item)) {
            list.add(item);
        }
    }

    /**
     * Screenshot folders do not count, so screenshots stay out of the Videos and Selfies items.
     */
    public boolean isMediaTypeTag(String tagName) {
        return selfieFolders.contains(tagName)
                || videoFolders.contains(tagName);
    }

    @NonNull
    public ExploreItem getTopItemAndMerge(String folderName, @Nullable ExploreItem exploreApiItemToMerge, @Nullable MediaFile mediaFile) {
        ExploreItem topItem = null;
        String tagName = videoFolders.contains(folderName)
                ? videosTag : selfiesTag;
        for (ExploreItem existingItem : root.topItems) {
            if (tagName.equals(existingItem.tagName)) {
                topItem = existingItem;
                logger.debug("getTopItemAndMergeVideosOrSelfies using existing top item " + existingItem.tagName
                        + " for merging with tag: " + folderName);
                break;
            }
        }

        if (topItem == null) {
            topItem = new ExploreItem();
            topItem.tagName = tagName;
            // tagName here is videosTag or selfiesTag, not a folder name.
            topItem.displayName = videosTag.equals(tagName)
                    ? videosDisplayName : selfiesDisplayName;
            topItem.fileIds = new ArrayList<>(1);
            root.topItems.add(topItem);
            logger.debug("getTopItemAndMergeVideosOrSelfies no top item for tagName "
                    + folderName + " yet. creating one and adding to top bottom for tagName: " + topItem);
        }

        // The display name becomes the API item's tagName when that equals the videos or selfies
        // tag, and the resource display name otherwise. Example: merging a device group with a
        // folder tag into Videos gives videosDisplayName.
        if (exploreApiItemToMerge != null) {
            String newVideosTagName = videosTag.equals(
                    exploreApiItemToMerge.tagName) ? exploreApiItemToMerge.tagName : videosDisplayName;
            String newSelfiesTagName = selfiesTag.equals(
                    exploreApiItemToMerge.tagName) ? exploreApiItemToMerge.tagName : selfiesDisplayName;

            topItem.displayName = videosTag.equals(tagName)
                    ? newVideosTagName : newSelfiesTagName;

            // Only displayable files not already listed under their fileId are added.
            for (String fileId : exploreApiItemToMerge.fileIds) {
                MediaFile file = exploreApiItemToMerge.getMediaFile(fileId);

                if (!topItem.fileIds.contains(fileId) && AppUtils.isAvailableMediaFile(file)) {
                    topItem.fileIds.add(fileId);
                    topItem.setMediaFile(fileId, file);

                    String fileIdString = String.valueOf(file.id);
                    // rm by fileId string
                    topItem.fileIds.remove(fileIdString);
                    topItem.removeMediaFile(fileIdString);
                    logger.debug("getTopItemAndMergeVideosOrSelfies Added fileId [" + fileId + "] from  " + topItem.tagName);
                    registerItem(fileId, topItem);
                }
            }
        }

        // A local media file is added under its local id string unless its fileId is already
        // listed, and its stored copy is then refreshed.
        if (mediaFile != null && (mediaFile.fileId == null || !topItem.fileIds.contains(mediaFile.fileId))) {
            String fileIdString = String.valueOf(mediaFile.id);
            if (!topItem.fileIds.contains(fileIdString)) {
                topItem.fileIds.add(fileIdString);
                registerItem(fileIdString, topItem);
                logger.debug("getTopItemAndMergeVideosOrSelfies Added file in "
                        + topItem.tagName + ": [" + mediaFile.id + "] : " + mediaFile.fileId);
            }
            topItem.setMediaFile(fileIdString, mediaFile);
        }

        return topItem;
    }

    // this removes the file from all possible tags and group tags
    public final boolean removeFile(MediaFile file) {
        // Both keys are tried. For example, a file with fileId "abc" and id 42 is removed under
        // "abc" and under "42", and the result is true if either removal changed anything.
        boolean modifiedAnyItem = false;
        if (file.fileId != null) {
            modifiedAnyItem = removeFileById(file.fileId);
        }
        return removeFileById(String.valueOf(file.id)) || modifiedAnyItem;
    }

    public final boolean removeFileById(String fileIdToRemove) {
        boolean fileRemoved = false;
        // The index entry is removed before the items are changed, so the key is gone even if no
        // item actually held the id.
        List<ExploreItem> list = fileIdToItems.remove(fileIdToRemove);
        if (list != null && !list.isEmpty()) {
            for (ExploreItem item : list) {
                // Each removal call sits before the || so every listed item is changed, and the
                // flag stays true once set.
                if (item.removeMediaFile(fileIdToRemove) != null || fileRemoved) {
                    fileRemoved = true;
                }

                if (item.fileIds.remove(fileIdToRemove) || fileRemoved) {
                    fileRemoved = true;
                }

                if (fileRemoved) {
                    logger.debug("Deleted [" + fileIdToRemove + "] from " + item);
                }
            }
        }
        return fileRemoved;
    }

    // this removes the file only from the given group
    public final boolean removeFileFromTag(MediaFile file, String tagToRemove) {
        // Like removeFile, this tries the fileId and the local id string, but only inside the
        // device group with the given tag.
        boolean removed = false;
        if (file.fileId != null) {
            if (removeFromGroup(file.fileId, tagToRemove)) {
                removed = true;
            }
        }
        return removeFromGroup(String.valueOf(file.id), tagToRemove) || removed;
    }

    // this merely removes the fileid from the given group
    public final boolean removeFromGroup(String fileIdToRemove, String tagToRemove) {
        // Only the first device group with the tag is changed. The result is true whenever such a
        // group exists, even if the file was not in it. The index keeps its key even when the list
        // becomes empty.
        boolean removed = false;
        for (int j = 0; j < root.deviceItem.groups.size(); j++) {
            ExploreItem tagGroup = root.deviceItem.groups.get(j);
            if (tagGroup.tagName.equals(tagToRemove)) {
                removed = true;
                List<ExploreItem> groups = fileIdToItems.get(fileIdToRemove);
                if (groups != null) {
                    groups.remove(tagGroup);
                    fileIdToItems.put(fileIdToRemove, groups);
                }
                tagGroup.removeMediaFile(fileIdToRemove);
                tagGroup.fileIds.remove(fileIdToRemove);
                logger.debug("Removed [" + fileIdToRemove + "] from " + tagGroup);
                break;
            }
        }
        return removed;
    }

    /**
     * An inner class, so it uses this manager's executor and queues a SyncIntentTask for each
     * broadcast, with the sync listener current at that moment.
     */
    public class SyncBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (!(executor.isShutdown() || executor.isTerminated())) {
                newSyncTask(ExploreManager.this, context, intent).executeOnExecutor(executor);
            }
        }
    }
}
