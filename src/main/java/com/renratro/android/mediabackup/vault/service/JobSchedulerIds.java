/*
 * Holds the fixed integer job ids passed to JobIntentService.enqueueWork, one constant per
 * scheduled service, read through getJobId by the services in this package.
 */
package com.renratro.android.mediabackup.vault.service;

public enum JobSchedulerIds
{
    MixpanelProfileUpdateService(10001),
    MixpanelProfileUpdateJobService(10002),
    MediaCloudDownloadService(10003),
    FreeUpSpaceService(10004),
    MixpanelNotificationService(10005),
    MixpanelCommandProcessorService(10006),
    DBAccessService(10007),
    ExploreTagUpdateService(10008),
    AlbumSyncService(10009),
    OptimizeService(100010),
    ExploreService(100011),
    FaceTaggingService(100012);

    public final int mJobId;

    private JobSchedulerIds(int jobId)
    {
        mJobId = jobId;
    }

    /**
     * Returns the same value as the public mJobId field.
     */
    public int getJobId()
    {
        return mJobId;
    }
}
