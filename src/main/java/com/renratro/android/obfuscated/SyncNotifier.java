/*
 * Schedules background sync work with the Android JobScheduler once setup is complete.
 * scheduleSyncJob queues an immediate one-off job unless the sync service is already running. In
 * that case it does nothing or asks the background service to move to the foreground. startSync
 * and triggerSync both lead into it. scheduleJobs maintains two standing jobs: one triggered by
 * changes to the photo, video and media URIs (Android N and later), and a persisted periodic job
 * that needs charging. Job IDs are hash codes of fixed strings, so scheduling again replaces a
 * pending job with that ID rather than adding another.
 */
package com.renratro.android.obfuscated;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.PersistableBundle;

import androidx.annotation.NonNull;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.renratro.android.home.settings.device.DeviceSetting;
import com.renratro.android.home.sync.SyncDeviceSetting;
import com.renratro.android.home.sync.enums.SyncConnectionType;
import com.renratro.android.home.sync.file.MediaType;
import com.renratro.android.home.sync.service.SyncJobService;
import com.renratro.android.lib.log.Logger;
import com.renratro.android.lib.log.LoggerFactory;

import java.util.concurrent.TimeUnit;

public class SyncNotifier {

    public static Logger logger = LoggerFactory.getLogger(SyncNotifier.class);

    /**
     * Watched without descendants as the third trigger URI of the media-change job.
     */
    public static Uri mediaUri = Uri.parse("content://media/");
    /**
     * Read once when the class loads, from the context registered under "AppContext" in
     * ServiceLocator2, which must be present before this class is first touched.
     */
    public static final long periodicDelayMs = ((Context) ServiceLocator2.getInstance().get("AppContext")).getResources().getInteger(IntegerResources.sync_periodic_delay);

    public static void scheduleSyncJob(@NonNull Context context, String source, boolean runAsForegroundService,
                                       boolean isForceSync) {

        // Until setup is complete, no job is scheduled and no broadcast is sent.
        if (!(boolean) DeviceSetting.SetupCompleted.getValue(context)) {
            return;
        }

        // 1: the sync service is running, -1: it is running in the background
        int syncServiceState = SyncServiceHelper.getServiceStatus(context);
        // State 1 is always left alone; state -1 is left alone for a normal sync but promoted for
        // a forced one; any other state schedules a new job. Example: a forced sync while the
        // state is -1 sends the PromoteServiceForeground broadcast.
        if (syncServiceState == 1
                || (!isForceSync && syncServiceState == -1)) {
            logger.debug("[SYNC] is already running!");
        } else if (syncServiceState == -1) {
            logger.debug("[SYNC] is already running in background promoting to foreground...");

            Intent promoteIntent = new Intent("com.renratro.android.home.intent.sync.action.PromoteServiceForeground");
            // A local broadcast reaches only receivers registered within this app's process.
            LocalBroadcastManager.getInstance(context).sendBroadcast(promoteIntent);
        } else {
            // The ID is the hash of a constant string, so each call uses the same ID and replaces
            // a one-off job still pending under it.
            int MY_BACKGROUND_JOB = String.format("trigger:%s", SyncNotifier.class.getName()).hashCode();


            JobScheduler jobScheduler = (JobScheduler) SystemServiceProvider.getSystemService(context, "jobscheduler");
            Class serviceName = ActivityLocator.getInstance().findClass(ServiceKeys.sync_service);

            JobInfo.Builder builder = new JobInfo.Builder(MY_BACKGROUND_JOB,
                    new ComponentName(context, serviceName));

            // A zero override deadline lets the job run right away, even if the network
            // requirement below is not yet met.
            builder.setOverrideDeadline(0);

            SyncConnectionType connectionType = (SyncConnectionType) SyncDeviceSetting.BackupConnectionType.getValue(context);

            // Forced syncs accept any network; otherwise only the Any setting allows a metered
            // one.
            builder.setRequiredNetworkType(isForceSync || connectionType == SyncConnectionType.Any ? JobInfo.NETWORK_TYPE_ANY : JobInfo.NETWORK_TYPE_UNMETERED);

            PersistableBundle extras = new PersistableBundle();

            // These extras carry the source label and both flags to the sync service that runs the
            // job.
            extras.putString("com.renratro.android.home.intent.sync.extra.Source", source);
            extras.putBoolean("com.renratro.android.home.intent.sync.extra.ForceSync", isForceSync);
            extras.putBoolean("com.renratro.android.home.intent.sync.extra.RunAsForegroundService", runAsForegroundService);
            builder.setExtras(extras);

            jobScheduler.schedule(builder.build());
        }
    }

    public static void startSync(@NonNull Context context, boolean forceSync) {
        if (!(boolean) DeviceSetting.SetupCompleted.getValue(context)) {
            return;
        }

        if (forceSync) {
            if (ConnectivityUtils.isConnected(context)) {
                // The cloud storage settings update runs on its own thread and is not awaited
                // before the job is scheduled.
                new Thread(() -> FileKeys.updateCloudStorageSettings(context, new RemoteFileFetcher(context))).start();
                Intent intent = new Intent("com.renratro.android.home.intent.sync.action.SyncStartRequested");
                // A forced start always asks for the sync to run as a foreground service.
                SyncNotifier.scheduleSyncJob(context, "Start", true, forceSync);
                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
            } else {
                // With no connection, a forced start runs the backup step on a new thread and
                // schedules no one-off job.
                new Thread(() -> BackupStarter.backupEnabledMediaTypes(context)).start();
            }
        }

        // Runs for forced and unforced starts alike, so the standing jobs are checked after every
        // start.
        ensureJobsScheduled(context);
    }

    public static void triggerSync(@NonNull Context context, boolean runAsForegroundService) {
        // Never forced, so this schedules nothing while the service runs in either state.
        SyncNotifier.scheduleSyncJob(context, "TriggerSync", runAsForegroundService, false);
    }

    public static void ensureJobsScheduled(@NonNull Context context) {
        // false keeps an already pending media-change job as it is.
        scheduleJobs(context, false);
    }

    public static void scheduleJobs(@NonNull Context context, boolean rescheduleMediaChangeJob) {

        if (!(boolean) DeviceSetting.SetupCompleted.getValue(context)) {
            return;
        }

        SyncConnectionType connectionType = (SyncConnectionType) SyncDeviceSetting.BackupConnectionType.getValue(context);

        JobScheduler jobScheduler = (JobScheduler) SystemServiceProvider.getSystemService(context, "jobscheduler");

        // Content-URI triggers and getPendingJob need API 24, so older devices get only the
        // periodic job.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {

            //Setting a job to trigger when media changes in the phone
            int MY_BACKGROUND_JOB_MEDIA_CHANGE = String.format("mediaChangeTrigger:%s", SyncJobService.class.getName()).hashCode();

            JobInfo existingJob = jobScheduler.getPendingJob(MY_BACKGROUND_JOB_MEDIA_CHANGE);

            // Returning here also skips the periodic check below: with a pending media-change job
            // and no reschedule request, scheduleJobs does nothing further.
            if ((existingJob != null) && !rescheduleMediaChangeJob) {
                return;
            }

            logger.debug("Schedule mediaChangeTrigger Job : JobId " + MY_BACKGROUND_JOB_MEDIA_CHANGE);

            Class serviceNameMediaChange = ActivityLocator.getInstance().findClass(ServiceKeys.sync_service);
            JobInfo.Builder builderMediaTrigger = new JobInfo.Builder(MY_BACKGROUND_JOB_MEDIA_CHANGE,
                    new ComponentName(context, serviceNameMediaChange));

            // The photo and video URIs also fire for changes under them; the general media URI is
            // given no flags, so it does not.
            builderMediaTrigger.addTriggerContentUri(new JobInfo.TriggerContentUri(MediaType.Photo.getUri(), JobInfo.TriggerContentUri.FLAG_NOTIFY_FOR_DESCENDANTS));
            builderMediaTrigger.addTriggerContentUri(new JobInfo.TriggerContentUri(MediaType.Video.getUri(), JobInfo.TriggerContentUri.FLAG_NOTIFY_FOR_DESCENDANTS));
            builderMediaTrigger.addTriggerContentUri(new JobInfo.TriggerContentUri(mediaUri, 0));

            PersistableBundle extras = new PersistableBundle();

            extras.putString("com.renratro.android.home.intent.sync.extra.Source", "MediaChange");
            // Media-change runs stay in the background, unlike the periodic job.
            extras.putBoolean("com.renratro.android.home.intent.sync.extra.RunAsForegroundService", false);

            builderMediaTrigger.setExtras(extras);

            jobScheduler.schedule(builderMediaTrigger.build());
        }

        //Periodic job, skipped when it is already pending with the same interval
        int MY_BACKGROUND_JOB_PERIODIC = String.format("periodic:%s", SyncJobService.class.getName()).hashCode();

        if (!JobSchedulerHelper.isJobPendingWithInterval(jobScheduler, MY_BACKGROUND_JOB_PERIODIC, periodicDelayMs)) {
            logger.debug("[SYNC] Schedule Periodic Job : " + MY_BACKGROUND_JOB_PERIODIC);

            Class serviceNamePeriodic = ActivityLocator.getInstance().findClass(ServiceKeys.sync_service);
            JobInfo.Builder builderPeriodic = new JobInfo.Builder(MY_BACKGROUND_JOB_PERIODIC,
                    new ComponentName(context, serviceNamePeriodic));
            // Unlike scheduleSyncJob, no forced override applies here; only the Any setting allows
            // metered networks.
            builderPeriodic.setRequiredNetworkType(connectionType == SyncConnectionType.Any ? JobInfo.NETWORK_TYPE_ANY
                    : JobInfo.NETWORK_TYPE_UNMETERED);
            builderPeriodic.setPeriodic(periodicDelayMs);
            // A persisted job survives a reboot, which requires the RECEIVE_BOOT_COMPLETED
            // permission.
            builderPeriodic.setPersisted(true);
            builderPeriodic.setRequiresCharging(true);
            // After a failed run, retries wait 5 minutes and then double: 5, 10, 20 minutes and so
            // on.
            builderPeriodic.setBackoffCriteria(TimeUnit.MINUTES.toMillis(5), JobInfo.BACKOFF_POLICY_EXPONENTIAL);

            PersistableBundle extras1 = new PersistableBundle();

            extras1.putString("com.renratro.android.home.intent.sync.extra.Source", "Periodic");
            // Periodic runs ask for the foreground service, unlike media-change runs.
            extras1.putBoolean("com.renratro.android.home.intent.sync.extra.RunAsForegroundService", true);
            builderPeriodic.setExtras(extras1);

            jobScheduler.schedule(builderPeriodic.build());
        }
    }
}
