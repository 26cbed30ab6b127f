/*
 * Reports whether a job id is pending in JobScheduler. If the pending job's repeat interval
 * differs from the requested one, it cancels the job first and reports false, so the caller can
 * schedule it again with the new interval. An interval of -1 skips the comparison.
 */
package com.renratro.android.obfuscated;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.os.Build;

import androidx.annotation.NonNull;

import java.util.List;

public class JobSchedulerHelper
{
    public static boolean isJobPending( @NonNull JobScheduler jobScheduler, int jobId )
    {
        // With -1, any pending job with this id counts, whatever its interval.
        return isJobPendingWithInterval( jobScheduler, jobId, -1 );
    }

    public static boolean isJobPendingWithInterval( @NonNull JobScheduler jobScheduler,
                                                    int jobId,
                                                    long intervalMillis )
    {
        if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.N )
        {
            // From API 24 the job is looked up directly; older levels have no getPendingJob and
            // scan every pending job instead.
            JobInfo jobInfo = jobScheduler.getPendingJob( jobId );

            if ( jobInfo != null
                    && isIntervalChanged( intervalMillis, jobInfo.getIntervalMillis() ) )
            {
                jobScheduler.cancel( jobId );
            }

            // The job is looked up again after a possible cancel, so a cancelled job reports
            // false.
            jobInfo = jobScheduler.getPendingJob( jobId );
            return jobInfo != null;
        }
        else
        {
            List<JobInfo> jobInfoList = jobScheduler.getAllPendingJobs();

            for ( JobInfo jobInfo : jobInfoList )
            {
                if ( jobInfo.getId() == jobId )
                {
                    long jobIntervalMillis = jobInfo.getIntervalMillis();

                    boolean intervalChanged = isIntervalChanged( intervalMillis, jobIntervalMillis );

                    if ( intervalChanged )
                    {
                        jobScheduler.cancel( jobId );

                        return false;
                    }

                    return true;
                }
            }
        }

        return false;
    }

    public static boolean isIntervalChanged( long newInterval, long oldInterval )
    {
        // For example, 900000 against 3600000 is true, and a new interval of -1 is always false.
        return newInterval != -1 && oldInterval != newInterval;
    }
}
