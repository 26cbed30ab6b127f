/*
 * Warms the explore caches in the background: enqueueExplorePrefetch schedules this
 * JobIntentService with the application context and the ExploreService job id, and onHandleWork
 * caches explore tags, then explore items, before telling ExploreManager on the main thread that
 * loading has finished.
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
import com.renratro.android.obfuscated.CacheUtil;
import com.renratro.android.obfuscated.ExploreManager;
import com.renratro.android.obfuscated.ServiceLocator2;

public class PreFetchExploreDataService extends JobIntentService
{

    public static final Logger logger = LoggerFactory.getLogger(PreFetchExploreDataService.class.getName());
    /**
     * Bound to the main looper so the completion callback runs on the UI thread instead of the
     * job's worker thread.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());

    public static void enqueueExplorePrefetch()
    {
        Context appContext = (Context) ServiceLocator2.getInstance().get("AppContext");
        Intent intent = new Intent();
        enqueueWork(
            appContext.getApplicationContext(),
            PreFetchExploreDataService.class,
            JobSchedulerIds.ExploreService.getJobId(),
            intent);
    }

    @Override
    public void onHandleWork(@NonNull Intent intent)
    {
        try {
            CacheUtil.cacheExploreTags(this);
            CacheUtil.cacheExploreItems(this);
        } catch (Exception e) {
            logger.error("[Exception] Unable to pre-fetch explore data ", e);
        }

        // Posted after the catch, so it runs whether or not either caching step threw an
        // Exception.
        handler.post(() -> ExploreManager.getInstance().finishLoading());
    }
}
