/*
 * Schedules a periodic job on the platform JobScheduler and runs each execution on a worker thread
 * that calls ProfileUpdater.updateMixpanelProfile, reporting back through jobFinished. schedule
 * must be called on each launch because the job is not persisted. onStartJob returns true so the
 * system keeps the job running until the thread reports, and a false result from the updater asks
 * for a retry.
 */
package com.renratro.android.mediabackup.vault.mixpanel;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;

import androidx.annotation.NonNull;

import com.renratro.android.lib.log.Logger;
import com.renratro.android.lib.log.LoggerFactory;
import com.renratro.android.mediabackup.vault.service.JobSchedulerIds;
import com.renratro.android.obfuscated.JobSchedulerHelper;
import com.renratro.android.obfuscated.ProfileUpdater;
import com.renratro.android.obfuscated.SystemServiceProvider;

import java.util.concurrent.TimeUnit;

/**
 * A daily job that sends the device's people profile to Mixpanel, so the profile follows the
 * device also on days without a sync. The work itself is ProfileUpdater.updateMixpanelProfile.
 */
public class MixpanelProfileUpdateJobService extends JobService {

    public static final Logger logger = LoggerFactory.getLogger(MixpanelProfileUpdateJobService.class);

    /**
     * One day, 86,400,000 ms. It serves both as the period and as the interval schedule compares
     * against a pending job, so changing it replaces the existing job on the next launch.
     */
    public static final long UPDATE_INTERVAL_MILLIS = TimeUnit.DAYS.toMillis(1);

    /**
     * Called at every start of the app. A job already pending with the same interval is kept, so
     * its schedule does not restart with each launch; one with another interval is replaced. The
     * job is not persisted across reboots: the next launch schedules it again.
     */
    public static void schedule(@NonNull Context context) {
        // A null scheduler skips scheduling without logging anything.
        JobScheduler jobScheduler = SystemServiceProvider.getSystemService(context, Context.JOB_SCHEDULER_SERVICE);
        if (jobScheduler == null) {
            return;
        }

        int jobId = JobSchedulerIds.MixpanelProfileUpdateJobService.getJobId();
        if (JobSchedulerHelper.isJobPendingWithInterval(jobScheduler, jobId, UPDATE_INTERVAL_MILLIS)) {
            return;
        }

        JobInfo.Builder builder = new JobInfo.Builder(jobId, new ComponentName(context, MixpanelProfileUpdateJobService.class));
        // NETWORK_TYPE_ANY makes each run wait for some connection; no charging or idle condition
        // is set.
        builder.setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY);
        builder.setPeriodic(UPDATE_INTERVAL_MILLIS);

        // A failure is only logged; the next launch tries again, because no job is then pending.
        if (jobScheduler.schedule(builder.build()) == JobScheduler.RESULT_FAILURE) {
            logger.warn("Scheduling the Mixpanel profile update job failed.");
        } else {
            logger.debug("Mixpanel profile update job scheduled: JobId " + jobId);
        }
    }

    /**
     * The update reads the database and the disk, so it runs on a thread of its own. A failed
     * update asks the system to run the job again after a backoff.
     */
    @Override
    public boolean onStartJob(final JobParameters jobParameters) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean updated = ProfileUpdater.updateMixpanelProfile(MixpanelProfileUpdateJobService.this);
                jobFinished(jobParameters, !updated);
            }
        }, "MixpanelProfileUpdate").start();
        return true;
    }

    /**
     * A running update is not stopped; it finishes and its jobFinished is then ignored. Returning
     * true has the system run the job again, since the update may not have been sent.
     */
    @Override
    public boolean onStopJob(JobParameters jobParameters) {
        return true;
    }
}
