/*
 * Prefetches data for the storage-optimize screens in the background. enqueueOptimizePrefetch
 * builds an intent with both fetch flags set and queues it under the OptimizeService job id.
 * onHandleWork reads the flags, runs the matching OptimizeDataPrefetcher calls, and if either flag
 * was set posts a category-change notification to OptimizeStorageCache on the main thread.
 */
package com.renratro.android.mediabackup.vault.service;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.core.app.JobIntentService;

import com.renratro.android.lib.log.Logger;
import com.renratro.android.lib.log.LoggerFactory;
import com.renratro.android.mediabackup.vault.constants.OptimizeStorageCache;
import com.renratro.android.obfuscated.OptimizeDataPrefetcher;
import com.renratro.android.obfuscated.ServiceLocator2;

public class PreFetchOptimizeDataService extends JobIntentService
{

    public final Logger logger = LoggerFactory.getLogger(PreFetchOptimizeDataService.class.getName());

    public final Handler handler = new Handler(Looper.getMainLooper());

    public static void enqueueOptimizePrefetch()
    {
        // The context is looked up in ServiceLocator2 under the AppContext key, so it has to be
        // registered before this is called.
        Context appContext = (Context) ServiceLocator2.getInstance().get("AppContext");
        Intent intent = new Intent();
        intent.putExtra("com.renratro.android.mediabackup.vault.service.extra.FetchDeviceFreeSpace", true);
        intent.putExtra("com.renratro.android.mediabackup.vault.service.extra.FetchOptimizeImage", true);
        enqueueWork(
            appContext.getApplicationContext(),
            PreFetchOptimizeDataService.class,
            JobSchedulerIds.OptimizeService.getJobId(),
            intent);
    }

    @Override
    public void onHandleWork(@NonNull Intent intent)
    {
        // Both flags default to false, so an intent without these extras does no fetching and
        // sends no notification.
        boolean fetchDeviceFreeSpace = intent.getBooleanExtra("com.renratro.android.mediabackup.vault.service.extra.FetchDeviceFreeSpace", false);
        boolean fetchOptimizeImage = intent.getBooleanExtra("com.renratro.android.mediabackup.vault.service.extra.FetchOptimizeImage", false);

        try {
            if (fetchDeviceFreeSpace) {
                OptimizeDataPrefetcher.prefetchFreeSpace(this, false, null);
            }

            if (fetchOptimizeImage) {
                OptimizeDataPrefetcher.prefetchOptimizeImages(this);
            }
        } catch (Exception e) {
            logger.error("[Exception] Unable to pre-fetch data ", e);
        }

        if (fetchDeviceFreeSpace || fetchOptimizeImage) {
            handler.post(() -> OptimizeStorageCache.getInstance().notifyCategoriesChanged());
        }
    }
}
