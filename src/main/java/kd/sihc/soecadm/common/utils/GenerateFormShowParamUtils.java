/*
 * Builds the modal show parameters for the platform's operation result page without showing it.
 * The caller hands the returned object to showForm.
 */
package kd.sihc.soecadm.common.utils;

import java.util.List;

import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;

/**
 * 平台操作结果页（bos_operationresult）的打开参数
 */
public class GenerateFormShowParamUtils {
    public static FormShowParameter generateBosOperationResultFormShowParam(String title, List<String> errorMsgs,
        boolean showSuccess) {
        FormShowParameter showParameter = new FormShowParameter();
        showParameter.setFormId("bos_operationresult");
        showParameter.getOpenStyle().setShowType(ShowType.Modal);
        // The title, the message list and the success flag go in as custom parameters under the
        // keys title, errorMsgs and showSuccess.
        showParameter.setCustomParam("title", title);
        showParameter.setCustomParam("errorMsgs", errorMsgs);
        showParameter.setCustomParam("showSuccess", showSuccess);
        return showParameter;
    }
}
