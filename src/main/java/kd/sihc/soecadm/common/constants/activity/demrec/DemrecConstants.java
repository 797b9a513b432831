package kd.sihc.soecadm.common.constants.activity.demrec;

/**
 * 民主推荐（soecadm_demrec）的常量
 */
public interface DemrecConstants {
}
