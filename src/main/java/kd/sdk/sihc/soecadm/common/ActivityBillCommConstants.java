package kd.sdk.sihc.soecadm.common;

/**
 * Constants shared by the activity bills.
 */
public interface ActivityBillCommConstants {
    /** The id of the appoint-type group of removals. */
    long TYPE_ID_REMOVE = 1030L;
}
