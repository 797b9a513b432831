/*
 * Adjusts a bill form in two ways. If the caller sets the custom parameter already_open_edit_page,
 * the form opens in view status with its title panel hidden. A save_rec operation is cancelled
 * with an error notice when the current user lacks the checked permission on soecadm_appremrec.
 */
package kd.sihc.soecadm.formplugin.web.appremrec;

import java.util.EventObject;

import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.AppMetadataCache;
import kd.bos.form.FormShowParameter;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.servicehelper.permission.PermissionServiceHelper;

public class AppRemRecActivityBillPlugin extends AbstractFormPlugin{
    @Override
    public void preOpenForm(PreOpenFormEventArgs e) {
        FormShowParameter formShowParameter = e.getFormShowParameter();
        Object alreadyOpenEditPage = formShowParameter.getCustomParam("already_open_edit_page");
        // Only presence matters: any non-null value switches the form to view status.
        if(null != alreadyOpenEditPage){
            // The status is set in preOpenForm, before the form is built, so the page opens
            // read-only.
            formShowParameter.setStatus(OperationStatus.VIEW);
        }
    }

    @Override
    public void afterBindData(EventObject e) {
        Object alreadyOpenEditPage = this.getView().getFormShowParameter().getCustomParam("already_open_edit_page");
        if(null != alreadyOpenEditPage){
            this.getView().setVisible(Boolean.FALSE,"titlepanelflex");
        }
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        FormOperate formOperate = (FormOperate) args.getSource();
        String operateKey = formOperate.getOperateKey();
        if("save_rec".equals(operateKey)){
            //判断是否有【任免记录】的修改权限
            boolean modifyPerm =
                    PermissionServiceHelper.checkPermission(RequestContext.get().getCurrUserId(),
                            AppMetadataCache.getAppInfo("soecadm").getId(),
                            "soecadm_appremrec",
                            "4715a0df000000ac");
            if (!modifyPerm) {
                this.getView().showErrorNotification(ResManager.loadKDString("无“选拔任用工作纪实表”的“修改”权限，请联系管理员。","AppRemRecActivityBillPlugin_0","sihc-soecadm-formplugin",new Object[0]));
                // Cancelling after the notification stops the save_rec operation from running.
                args.setCancel(true);
            }
        }
    }
}
