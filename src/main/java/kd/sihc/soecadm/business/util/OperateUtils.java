/*
 * Runs a named operation through the form view and reduces its result to a success flag.
 */
package kd.sihc.soecadm.business.util;

import kd.bos.form.IFormView;

/**
 * 操作工具
 */
public class OperateUtils {
    /**
     * 在页面上执行操作（平台先校验操作的权限项），返回是否成功
     */
    public static boolean invokeOperate(IFormView view, String operateKey) {
        return view.invokeOperation(operateKey).isSuccess();
    }
}
