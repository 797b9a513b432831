package kd.sihc.soecadm.business.formservice;

import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.plugin.AbstractFormPlugin;

/**
 * 任免登记的页面服务：打开流程图、确认调动页面和任免审批表预览
 */
public class AppRemRegFormService {
    /**
     * 以弹窗打开单据的流程图（soecadm_viewflow，参数 source、businesskey）
     */
    public void showFlowConfirm(IFormView view, String source, Long pk, CloseCallBack closeCallBack) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("soecadm_viewflow");
        parameter.getOpenStyle().setShowType(ShowType.Modal);
        parameter.setCustomParam("source", source);
        parameter.setCustomParam("businesskey", pk);
        parameter.setCloseCallBack(closeCallBack);
        view.showForm(parameter);
    }

    /**
     * 以弹窗打开确认调动页面（soecadm_confirmtra，参数 id），关闭时回调插件（soecadm_confirmtra）
     */
    public void showConfirmTraPage(IFormView view, Long pk, AbstractFormPlugin plugin) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("soecadm_confirmtra");
        parameter.getOpenStyle().setShowType(ShowType.Modal);
        parameter.setCustomParam("id", pk);
        parameter.setCloseCallBack(new CloseCallBack(plugin, "soecadm_confirmtra"));
        view.showForm(parameter);
    }

    /**
     * 在新页签预览页面参数 appremregid 所指任免登记的任免审批表（soecadm_appremrecpreview）
     */
    public void showAppRemRecPreView(IFormView view) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("soecadm_appremrecpreview");
        parameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        parameter.setCustomParam("appremregid", view.getFormShowParameter().getCustomParam("appremregid"));
        view.showForm(parameter);
    }
}
