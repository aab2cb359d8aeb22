/*
 * Returns the same constant job id from every instance, so scheduling with it replaces any pending
 * geo-zone job.
 */
package com.pushwoosh.location.scheduler;

/**
 * The one job id that every geo-zone job uses, so a new job replaces a pending one.
 */
public class JobIdProvider {
    private static final int JOB_ID = 0x6E6F;

    public int getJobId() {
        return JOB_ID;
    }
}
