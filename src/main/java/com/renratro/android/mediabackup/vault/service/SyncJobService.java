/*
 * Extends the shared sync job service so that sync runs only after setup and so that follow-up
 * work is chained when a sync ends. After every sync it queues a profile update. After a
 * successful one it also queues the explore tag refresh and, unless the last direction was
 * Restore, a cloud download. createSyncJob supplies a SyncJob bound to this service.
 */
package com.renratro.android.mediabackup.vault.service;

import android.app.job.JobParameters;
import android.content.Intent;

import androidx.core.app.JobIntentService;

import com.renratro.android.home.settings.device.DeviceSetting;
import com.renratro.android.home.sync.SyncSetting;
import com.renratro.android.home.sync.enums.SyncDirection;
import com.renratro.android.home.sync.enums.SyncResult;
import com.renratro.android.mediabackup.vault.mixpanel.MixpanelProfileUpdateService;
import com.renratro.android.obfuscated.SyncJob;

public class SyncJobService extends com.renratro.android.home.sync.service.SyncJobService
{
    @Override
    public void doJob(JobParameters params, long delayInMin)
    {
        // Before setup completes the job is never handed to the parent; the cast and unboxing need
        // the setting to hold a non-null Boolean.
        if ((Boolean) DeviceSetting.SetupCompleted.getValue(this))
        {
            super.doJob(params, delayInMin);
        }
    }

    @Override
    public void onSyncCompleted(SyncResult syncResult)
    {
        super.onSyncCompleted(syncResult);

        // Queued for every result, failures included, after the parent's own handling has run.
        JobIntentService.enqueueWork(
            this,
            MixpanelProfileUpdateService.class,
            JobSchedulerIds.MixpanelProfileUpdateService.getJobId(),
            new Intent(this, MixpanelProfileUpdateService.class));

        if (syncResult == SyncResult.Success
            && SyncSetting.LastSyncDirection.getValue(this) != SyncDirection.Restore)
        {

            JobIntentService.enqueueWork(
                SyncJobService.this,
                CloudDownloadService.class,
                JobSchedulerIds.MediaCloudDownloadService.getJobId(),
                new Intent(SyncJobService.this, CloudDownloadService.class));
        }

        if (syncResult == SyncResult.Success)
        {
            JobIntentService.enqueueWork(
                SyncJobService.this,
                ExploreTagUpdateService.class,
                JobSchedulerIds.ExploreTagUpdateService.getJobId(),
                new Intent(SyncJobService.this, ExploreTagUpdateService.class));
        }
    }

    @Override
    public SyncJob createSyncJob(Class<?> cls)
    {
        return new SyncJob(SyncJobService.this, cls);
    }
}
