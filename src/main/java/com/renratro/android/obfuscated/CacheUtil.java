/*
 * Keeps the explore tab's data in step with the server and the device. The fetch side pages tag
 * groups from AlbumApi into ExploreDataSource and records in a UISetting how far it got. The build
 * side, loadExploreData, puts device files, favourites and those stored groups into
 * ExploreManager. That stored date is the state shared between fetches: each fetch starts where
 * the last one finished.
 */
package com.renratro.android.obfuscated;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;

import com.renratro.android.home.settings.device.DeviceSetting;
import com.renratro.android.home.sync.file.model.MediaFile;
import com.renratro.android.lib.log.Logger;
import com.renratro.android.lib.log.LoggerFactory;
import com.renratro.android.mediabackup.vault.model.ExploreItem;
import com.renratro.android.mediabackup.vault.model.ExploreItemsResponse;
import com.renratro.android.mediabackup.vault.service.PreFetchExploreDataService;
import com.renratro.android.mediabackup.vault.ui.UISetting;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Fills the explore tree. The server's tags are fetched page by page into the explore cache,
 * from where they are merged into ExploreManager together with the device's folders and
 * favourites. The cache keeps the tags between launches, so the explore tab has them before the
 * next fetch.
 */
public class CacheUtil {

    public static final Logger logger = LoggerFactory.getLogger(CacheUtil.class);

    /**
     * Files per explore page.
     */
    public static final int PAGE_LIMIT = 500;

    /**
     * A bound on the pages of one fetch, in case the server keeps answering with the same date.
     */
    public static final int MAX_PAGES = 50;

    /**
     * Starts a background fetch of the server's tags, once the account is set up and a network is
     * there. ExploreManager reports loading until PreFetchExploreDataService has merged the result.
     */
    public static void prefetch(@NonNull Context context) {
        // Before setup is complete, or without a connection, nothing is queued and the loading
        // flag stays as it was.
        if (!(Boolean) DeviceSetting.SetupCompleted.getValue(context) || !ConnectivityUtils.isConnected(context)) {
            return;
        }
        // The flag is set before the work is queued, so the tab shows loading even when the
        // service starts late.
        ExploreManager.getInstance().setLoading(true);
        PreFetchExploreDataService.enqueueExplorePrefetch();
    }

    /**
     * Fetches the tags of the files changed since the last fetch into the explore cache. Each page
     * asks from the date the previous one ended at, which is kept so the next fetch goes on from
     * there.
     */
    @WorkerThread
    public static void cacheExploreTags(@NonNull Context context) throws IOException {
        AlbumApi api = new AlbumApi(context);
        long lastModifiedDate = UISetting.LastModifiedDateExploreServer.getValue(context);
        // Example: with the stored date at 100, a page ending at 200 is saved and 200 is stored.
        // The next page asks from 200; if it also ends at 200, its groups are saved but the loop
        // stops. At most 50 pages of 500 files run per fetch, and the rest waits for the next
        // fetch.
        for (int page = 0; page < MAX_PAGES; page++) {
            ExploreItemsResponse response = api.getExploreItems(lastModifiedDate, PAGE_LIMIT);
            // A null response, or one without groups, means nothing newer is left.
            if (response == null || response.groups == null || response.groups.isEmpty()) {
                break;
            }
            ExploreDataSource.getInstance(context).saveExploreItems(response.groups);
            logger.debug("Cached " + response.groups.size() + " explore items up to " + response.lastModifiedDate);
            if (response.lastModifiedDate <= lastModifiedDate) {
                break;
            }
            lastModifiedDate = response.lastModifiedDate;
            // The date is stored after each page, so when a later page throws, the next fetch
            // still goes on from the last saved page.
            UISetting.LastModifiedDateExploreServer.setValue(context, lastModifiedDate);
        }
    }

    /**
     * Merges the cached server tags into the explore tree. The merge runs on ExploreManager's
     * executor, after any load already queued there.
     */
    @WorkerThread
    public static void cacheExploreItems(@NonNull Context context) {
        List<ExploreItem> items = ExploreDataSource.getInstance(context).getExploreItems();
        // An empty cache leaves the tree untouched instead of passing an empty list on.
        if (!items.isEmpty()) {
            ExploreManager.getInstance().loadExploreResults(context, items);
        }
    }

    /**
     * Builds the explore tree from what the device already has: a folder group for each device
     * folder, the favourites, then the cached server tags. It runs on ExploreManager's executor,
     * so nothing else changes the tree meanwhile.
     */
    @WorkerThread
    public static void loadExploreData(@NonNull Context context) {
        ExploreManager manager = ExploreManager.getInstance();

        List<MediaFile> deviceFiles = new ArrayList<>();
        for (MediaFile mediaFile : FileDatabase.getInstance(context).query(null, null, "DateModified DESC", true)) {
            // A folder is named after the parent directory, which a file without a path lacks.
            if (mediaFile.path != null && new File(mediaFile.path).getParentFile() != null) {
                deviceFiles.add(mediaFile);
            }
        }
        manager.applyOnDeviceTags(deviceFiles);

        List<MediaFile> favorites = new ArrayList<>();
        for (long id : FavoriteManager.getInstance().getFavoriteIds()) {
            // A favourite id with no row in the file database is left out.
            MediaFile mediaFile = FileDatabase.getInstance(context).getMediaFile(id);
            if (mediaFile != null) {
                favorites.add(mediaFile);
            }
        }
        if (!favorites.isEmpty()) {
            manager.addFavorites(favorites);
        }

        // The server tags come last, after the device folders and the favourites, and pruning runs
        // only once all three are in the tree.
        cacheExploreItems(context);
        manager.pruneEmptyItems();
    }
}
