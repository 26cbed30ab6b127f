/*
 * Runs sync jobs. doJob reads the source and two flags from the job's extras, has the subclass
 * build a SyncJob, executes it and passes the SyncResult to onSyncCompleted. Every job goes
 * through the single-thread executor that getExecutor returns to the base class. A run whose
 * source is MediaChange registers the jobs again through SyncNotifier once it ends. onStopJob
 * raises the cancel flag on the ScanLogger singleton before passing the stop to the base class.
 */
package com.renratro.android.home.sync.service;

import android.app.job.JobParameters;
import android.os.PersistableBundle;

import com.renratro.android.home.job.JobExecutorService;
import com.renratro.android.home.sync.enums.SyncResult;
import com.renratro.android.lib.log.Logger;
import com.renratro.android.lib.log.LoggerFactory;
import com.renratro.android.obfuscated.ActivityLocator;
import com.renratro.android.obfuscated.ScanLogger;
import com.renratro.android.obfuscated.ServiceKeys;
import com.renratro.android.obfuscated.SyncJob;
import com.renratro.android.obfuscated.SyncNotifier;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The JobService the sync jobs SyncNotifier schedules run in: the one-shot job, the job triggered
 * by changes to the device's media and the periodic job. Each job is one SyncJob run, one at a
 * time on the service's own thread; the app's subclass decides what follows a run.
 */
public abstract class SyncJobService extends JobExecutorService {

    public final Logger syncLogger = LoggerFactory.getLogger(SyncJobService.class);

    /**
     * One thread, so a job scheduled while another runs waits for it instead of syncing the same
     * files at the same time.
     */
    public final ExecutorService executor = Executors.newSingleThreadExecutor();

    /**
     * Creates the run of one job; the notification of the run opens the given screen.
     */
    public abstract SyncJob createSyncJob(Class<?> cls);

    @Override
    public ExecutorService getExecutor() {
        // Returns the one field instance and never a new executor, so every job this service runs
        // shares the same thread.
        return executor;
    }

    /**
     * Runs the sync the job's extras describe and hands its result to onSyncCompleted. Failures
     * end up in the result, so the job is never rescheduled by the system for one.
     */
    @Override
    public void doJob(JobParameters params, long startTime) {
        PersistableBundle extras = params.getExtras();
        // Null when the job was scheduled without a source; the MediaChange check below is then
        // false and the log shows null.
        String source = extras.getString("com.renratro.android.home.intent.sync.extra.Source");
        // Both flags fall back to false when the extra is absent, so a job scheduled with only a
        // source runs unforced and not as a foreground service.
        boolean forceSync = extras.getBoolean("com.renratro.android.home.intent.sync.extra.ForceSync", false);
        boolean runAsForegroundService = extras.getBoolean("com.renratro.android.home.intent.sync.extra.RunAsForegroundService", false);
        syncLogger.debug("[SYNC] Job " + params.getJobId() + " started, source: " + source);

        // The screen class is looked up by key through ActivityLocator again for every job, then
        // handed to the subclass.
        SyncJob syncJob = createSyncJob(ActivityLocator.getInstance().findClass(ServiceKeys.sync_main_activity));
        // Returns only when the sync has ended, so doJob, and with it the executor thread, stays
        // busy for the whole run.
        SyncResult result = syncJob.execute(source, forceSync, runAsForegroundService);
        onSyncCompleted(result);

        // A media change trigger fires only once, so it is set again for the next change.
        if ("MediaChange".equals(source)) {
            // Called after onSyncCompleted, so the new trigger is registered only once this run's
            // result has been handled.
            SyncNotifier.scheduleJobs(this, true);
        }
    }

    /**
     * Called after every run, whatever its result.
     */
    public void onSyncCompleted(SyncResult syncResult) {
        syncLogger.info("[SYNC] Sync completed with result " + syncResult);
    }

    /**
     * The system stops a job when its constraints no longer hold, for example when the network
     * is lost; the running sync is cancelled at its next checkpoint, and the job is scheduled
     * again.
     */
    @Override
    public synchronized boolean onStopJob(JobParameters jobParameters) {
        // The flag is set before the base class handles the stop, so the cancel is raised whatever
        // that call returns.
        ScanLogger.getInstance().setCancelled(true);
        // As with any JobService, the value returned here tells the system whether to reschedule
        // the stopped job.
        return super.onStopJob(jobParameters);
    }

    /**
     * Each run cleans up after itself, so nothing is left to release between jobs.
     */
    @Override
    public void cleanup() {
        syncLogger.debug("[SYNC] Job finished.");
    }
}
