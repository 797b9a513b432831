/*
 * Builds the summary line shown after a batch operation.
 */
package kd.sihc.soecadm.common.utils;

/**
 * 批量操作的提示语
 */
public class CommonErrorMsgUtils {
    public static String getPartSuccessMsg(int totalCount, String operateName, int successCount) {
        // Failures are taken as total minus successes; 5 total and 3 successes report 2 failed.
        return String.format("共%1$s条数据，%2$s成功%3$s条，失败%4$s条。", totalCount, operateName, successCount,
            totalCount - successCount);
    }
}
