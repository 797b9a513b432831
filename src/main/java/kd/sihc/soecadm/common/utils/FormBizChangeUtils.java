package kd.sihc.soecadm.common.utils;

/**
 * 标记不算业务变更的字段，由兄弟应用的同名工具完成
 */
public class FormBizChangeUtils extends kd.sihc.soebs.common.util.FormBizChangeUtils {
}
