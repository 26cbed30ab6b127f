package com.renratro.android.home.job;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.os.SystemClock;

import com.renratro.android.lib.log.Logger;
import com.renratro.android.lib.log.LoggerFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * Lollipop+ service to run async tasks.
 */
public abstract class JobExecutorService extends JobService
{

    public final Logger logger = LoggerFactory.getLogger(JobExecutorService.class);
    /**
     * Futures are only added, never removed, so the list grows for the life of the service and
     * onStopJob cancels every future ever submitted.
     */
    public List<Future> futures = new ArrayList<>();
    /**
     * Uptime of the most recent stop; zero until onStopJob runs, so no start time can match before
     * the first stop.
     */
    public long stopTime;

    /** @returns the {@link ExecutorService} to run the job */
    public abstract ExecutorService getExecutor();

    /** Performs the actual job and throws exception on error */
    public abstract void doJob(JobParameters jobParameters, long startTime) throws Exception;

    /** Perform any clean up and release resources */
    public abstract void cleanup();

    @Override
    public synchronized boolean onStartJob(final JobParameters jobParameters)
    {
        // Uses uptime, which never goes backwards, so the comparison with stopTime cannot be
        // broken by wall clock changes.
        final long startTime = SystemClock.uptimeMillis();

        final ExecutorService executor = getExecutor();
        futures.add(executor.submit(() -> {
            // A task queued before a stop is ended without running doJob, and is not rescheduled.
            if (isStartedBeforeStop(startTime))
            {
                logger.debug("JobExecutorService isCancelled - Call jobFinished JobId " + jobParameters.getJobId());
                JobExecutorService.this.jobFinished(jobParameters, false);
                cleanup();
                return;
            }

            try
            {
                doJob(jobParameters, startTime);
                // jobFinished must be called exactly once per path, or the system keeps the job
                // slot held until it times out.
                jobFinished(jobParameters, false);
                logger.debug("JobExecutor Completed -  jobFinished called JobId " + jobParameters.getJobId());
            }
            catch (Exception e)
            {
                // reschedule, but back off
                jobFinished(jobParameters, true);
                logger.error("JobExecutor Exception -  jobFinished called jobId " + jobParameters.getJobId(), e);
            }

            // Runs after both success and failure, but not if doJob throws an Error rather than an
            // Exception.
            cleanup();
        }));

        // return true which means "I'm still running this" while the work runs on the executor
        return true;
    }

    @Override
    public synchronized boolean onStopJob(final JobParameters jobParameters)
    {
        // Set before cancelling, so tasks that start later see a start time at or before this
        // value and bail out.
        stopTime = SystemClock.uptimeMillis();

        final ExecutorService executor = getExecutor();

        for (Future future : futures)
        {
            future.cancel(true);

        }

        // Removes cancelled tasks from the queue so they do not keep pool slots.
        if (executor instanceof ThreadPoolExecutor)
        {
            ((ThreadPoolExecutor) executor).purge();
        }

        // return true = reschedule on backoff
        return true;
    }

    public boolean isStartedBeforeStop(long jobStartTime)
    {
        // Equal times count as cancelled, so a job started in the same millisecond as a stop is
        // skipped.
        return jobStartTime <= stopTime;
    }
}
