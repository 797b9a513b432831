/*
 * Host platform stand-in: how a scheduled job runs.
 */
package kd.bos.schedule.api;

public enum JobType {
    REALTIME
}
