/*
 * Periodic JobScheduler job that refreshes the stored account refresh token.
 * schedulePeriodicRefresh registers the job once under a fixed id, with any network and no
 * charging requirement. onStartJob starts a RefreshTokenTask and returns true, which keeps the job
 * active until onPostExecute calls jobFinished. onStopJob cancels the running task.
 */
package com.renratro.android.mediabackup.vault.service;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;

import androidx.annotation.RequiresApi;

import com.renratro.android.home.account.model.RenratroIdCallResponse;
import com.renratro.android.home.settings.device.DeviceSetting;
import com.renratro.android.lib.log.Logger;
import com.renratro.android.lib.log.LoggerFactory;
import com.renratro.android.obfuscated.RefreshTokenTask;

public class RenratroIdRefreshTokenService extends JobService {

    public static final Logger logger = LoggerFactory.getLogger((Class)RenratroIdRefreshTokenService.class);

    public RefreshTokenTask refreshTokenTask = null;

    /**
     * getPendingJob exists only from API 24, hence the annotation.
     */
    @RequiresApi(api = 24)
    public static void schedulePeriodicRefresh(Context context, long periodicIntervalMillis) {
        JobScheduler jobScheduler = (JobScheduler) context.getSystemService(JOB_SCHEDULER_SERVICE);
        if (jobScheduler == null) return;

        ComponentName cn = new ComponentName(context, RenratroIdRefreshTokenService.class);
        // The same fixed id is checked below. If a job with this id is already pending, it keeps
        // its existing interval and the periodicIntervalMillis passed here is ignored.
        JobInfo.Builder builder = new JobInfo.Builder(10111, cn);
        builder.setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY);
        builder.setRequiresCharging(false);
        builder.setPeriodic( periodicIntervalMillis);
        if (jobScheduler.getPendingJob( 10111) != null) {
            return;
        }

        if (jobScheduler.schedule(builder.build()) == JobScheduler.RESULT_FAILURE) {
            logger.warn("Scheduling refresh token job failed.");
        }
    }

    @Override
    public boolean onStartJob(final JobParameters jobParameters) {
        String token = DeviceSetting.RenratroIdRefreshToken.getValue(this);

        refreshTokenTask = new RefreshTokenTask(this, token, false) {
            @Override
            public void onPostExecute(RenratroIdCallResponse result) {
                super.onPostExecute(result);
                // Passing false means this run is not retried; the periodic job still fires at its
                // next interval.
                jobFinished(jobParameters, false);
            }
        };
        refreshTokenTask.execute();

        return true;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        if (refreshTokenTask != null) {
            refreshTokenTask.cancel(true);
        }
        // Returning true asks JobScheduler to reschedule the stopped job under its backoff policy.
        return true;
    }

}
