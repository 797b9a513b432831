package kd.sihc.soecadm.common.constants;

/**
 * 任免事务常量
 */
public interface AppRemAffairsConstants {
    /** 岗位类型：全职（编码 1010_S） */
    Long POSTYPE_FULLTIME_ID = 1010L;
    /** 岗位类型：兼职（编码 1020_S） */
    Long POSTYPE_PARTTIME_ID = 1020L;
}
