/*
 * Two static steps fill the OptimizeStorageCache singleton: one counts the free-up stats with
 * FreeUpSizeCalculator and marks the device scanned, the other fetches results through AlbumApi,
 * rebuilds the groups and marks photos checked. Each flag is set only after its data is stored,
 * and neither step calls the other.
 */
package com.renratro.android.obfuscated;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.renratro.android.home.settings.device.DeviceSetting;
import com.renratro.android.mediabackup.vault.constants.OptimizeStorageCache;
import com.renratro.android.mediabackup.vault.model.ImageOptimizationInfo;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;

/**
 * Fills OptimizeStorageCache ahead of the storage screens: what freeing up space would remove
 * from the device, counted locally, and the optimisation categories the server found for the
 * account. Both run on the calling thread, which must not be the main one.
 */
public final class OptimizeDataPrefetcher
{
    /**
     * Told the free-up counts once they are in the cache.
     */
    public interface FreeSpaceListener
    {
        void onFreeSpaceCounted(@NonNull HashMap<String, Long> freeUpStats);
    }

    /**
     * Counts the backed-up photos and videos that are still on the device, under the keys
     * PictureFreeUpCount, PictureFreeUpSize, VideoFreeUpCount and VideoFreeUpSize, and stores the
     * counts in the cache. With useCached, counts the cache already holds are used instead.
     */
    @WorkerThread
    @NonNull
    public static HashMap<String, Long> prefetchFreeSpace(@NonNull Context context, boolean useCached,
                                                          @Nullable FreeSpaceListener listener)
    {
        OptimizeStorageCache cache = OptimizeStorageCache.getInstance();
        // With useCached false the cache is not read and the device is always counted; with true,
        // a cache holding no stats also leads to a count.
        HashMap<String, Long> freeUpStats = useCached ? cache.getFreeUpStats() : null;
        if (freeUpStats == null)
        {
            freeUpStats = new FreeUpSizeCalculator(context).getFreeUpCounts();
            cache.setFreeUpStats(freeUpStats);
            // Set only after a fresh count, never when cached stats were used.
            cache.deviceScanned = true;
        }
        if (listener != null)
        {
            // The listener runs on this worker thread and gets the map that is also returned.
            listener.onFreeSpaceCounted(freeUpStats);
        }
        return freeUpStats;
    }

    /**
     * Asks the server for the account's optimisation categories and rebuilds the cache's groups
     * from them. Nothing is asked before the account is set up.
     */
    @WorkerThread
    public static void prefetchOptimizeImages(@NonNull Context context) throws IOException
    {
        // Before setup the method returns without touching the cache, so inProgress and
        // photosChecked keep their values.
        if (!(Boolean) DeviceSetting.SetupCompleted.getValue(context))
        {
            return;
        }
        OptimizeStorageCache cache = OptimizeStorageCache.getInstance();
        // Reset in finally, so an IOException from the request or a failure in rebuildGroups still
        // clears inProgress before propagating; photosChecked then stays as it was.
        cache.setInProgress(true);
        try
        {
            List<ImageOptimizationInfo> results = new AlbumApi(context).getOptimizeImageResults();
            cache.rebuildGroups(context, results);
            cache.photosChecked = true;
        }
        finally
        {
            cache.setInProgress(false);
        }
    }

    private OptimizeDataPrefetcher()
    {
    }
}
