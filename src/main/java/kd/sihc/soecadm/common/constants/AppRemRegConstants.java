package kd.sihc.soecadm.common.constants;

/**
 * 任免登记常量
 */
public interface AppRemRegConstants {
    /**
     * 兼职：职务类型的类别 id，也是兼职档案的档案类型 id
     */
    long PARTTIME_CATEGORY_ID = 1020L;
}
