/*
 * Runs the geo-zone update as a JobScheduler job that targets the service component. Each job is
 * built with the same job id from the job id provider and needs some network, so a newly scheduled
 * job replaces any pending one and stop cancels it by that id. The three scheduling methods differ
 * only in their extras, latency and persistence.
 */
package com.pushwoosh.location.scheduler;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;

import com.pushwoosh.internal.utils.PWLog;
import com.pushwoosh.location.manager.LocationComponents;
import com.pushwoosh.location.network.GeoLocationServiceApi21;

class JobSchedulerScheduler implements Scheduler {
    private void scheduleJob(Context context, JobInfo jobInfo) {
        // Starts at -1 so that a missing context or a missing JobScheduler is reported like a
        // failed schedule.
        int result = -1;
        if (context != null) {
            JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
            if (jobScheduler != null) {
                result = jobScheduler.schedule(jobInfo);
            }
        }
        // schedule returns 1 on success and 0 on failure, so any value of 0 or less is logged.
        if (result <= 0) {
            PWLog.error("PushwooshLocation", "Can't run job scheduler");
        }
    }

    private JobInfo.Builder createJobBuilder(Context context) {
        // All jobs share one id, so scheduling a new job replaces the pending one rather than
        // adding a second.
        return new JobInfo.Builder(LocationComponents.getJobIdProvider().getJobId(), new ComponentName(context, GeoLocationServiceApi21.class))
                .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY); // only with network, on all data plans
    }

    @Override
    public void scheduleDelayed(Context context, long delay) {
        JobInfo jobInfo = createJobBuilder(context)
                .setMinimumLatency(delay)
                .setExtras(GeoLocationServiceApi21.createExtras(false))
                .setPersisted(true)
                .build();
        scheduleJob(context, jobInfo);
    }

    @Override
    public void startImmediate(Context context) {
        JobInfo jobInfo = createJobBuilder(context)
                .setExtras(GeoLocationServiceApi21.createExtras(true))
                .build();
        scheduleJob(context, jobInfo);
    }

    @Override
    public void stop(Context context) {
        if (context == null) {
            return;
        }

        JobScheduler jobScheduler = (JobScheduler)context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        if (jobScheduler != null) {
            jobScheduler.cancel(LocationComponents.getJobIdProvider().getJobId());
        }
    }

    @Override
    public void restart(Context context) {
    }

    @Override
    public void startUpdates(Context context) {
        JobInfo jobInfo = createJobBuilder(context)
                .setExtras(GeoLocationServiceApi21.createDefaultExtras())
                .build();
        scheduleJob(context, jobInfo);
    }
}
