package kd.sihc.soecadm.common.utils;

/**
 * 属性名工具
 */
public class PropUtils {
    /**
     * 引用字段的 id 路径，如 tcompany → tcompany.id
     */
    public static String getIdDot(String prop) {
        return prop + ".id";
    }
}
