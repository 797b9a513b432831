/*
 * Runs the "terminate appointment" action from the list in three steps. beforeDoOperation blocks
 * the action when more than one row is selected. afterDoOperation opens a modal termination dialog
 * carrying the focused row's id. closedCallBack takes the returned id and explanation, loads that
 * bill, stores the explanation and executes "doappremtermination" on it. The list is refreshed on
 * success, and the operation result is shown on failure.
 */
package kd.sihc.soecadm.formplugin.web.appremreg;

import java.util.Map;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.operate.FormOperate;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRCoreBaseList;
import kd.sihc.soecadm.business.queryservice.AppRemRegQueryService;
import kd.sihc.soecadm.business.servicehelper.ServiceFactory;
import kd.sihc.soecadm.common.constants.AppRemRegConstants;

/**
 * @Description 任免单终止
 */
public class AppRemTerminationPlugin  extends HRCoreBaseList implements AppRemRegConstants {
    /**
     * Static query service used to reload the bill after the dialog closes.
     */
    private static final AppRemRegQueryService QUERY_SERVICE = ServiceFactory.getService(AppRemRegQueryService.class);


    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate formOperate = (FormOperate) args.getSource();
        String operateKey = formOperate.getOperateKey();
        // 终止任免
        if (HRStringUtils.equals("appremtermination", operateKey)){
            // 校验是否只能选择一条任免单终止任免
            if (args.getListSelectedData().size() > 1) {
                this.getView().showErrorNotification(ResManager.loadKDString("只能选择一条任免单终止任免。", "AppRemTerminationPlugin_0",
                        "sihc-soecadm-formplugin", new Object[0]));
                args.setCancel(true);
            }
        }

    }


    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args){
        super.afterDoOperation(args);

        String operateKey = args.getOperateKey();

        if (HRStringUtils.equals("appremtermination", operateKey) && args.getOperationResult().isSuccess()){
            // 弹出任免单终止页面
            FormShowParameter showParameter = new FormShowParameter();
            showParameter.setFormId("soecadm_termination");
            showParameter.getOpenStyle().setShowType(ShowType.Modal);
            // 带入选择的任免id
            showParameter.setCustomParam("id", getSelectedRows().get(0).getPrimaryKeyValue());
            // The action id "soecadm_termination" must match the check in closedCallBack, or the
            // result is ignored.
            showParameter.setCloseCallBack(new CloseCallBack(this, "soecadm_termination"));
            this.getView().showForm(showParameter);
        }
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        String actionId = closedCallBackEvent.getActionId();
        if(HRStringUtils.equals(actionId,"soecadm_termination")){
            // Null return data, such as when the dialog closes without data, ends the callback
            // with no change.
            Map<String, Object> returnData = (Map<String, Object>) closedCallBackEvent.getReturnData();
            if (returnData == null) {
                return;
            }
            // 根据id查询任免单
            DynamicObject appRemReg = QUERY_SERVICE.getAppRemReg((Long) returnData.get("id"));
            // 设置终止说明
            appRemReg.set("terminationexplain", returnData.get("plain"));


            DynamicObjectCollection entryEntity = appRemReg.getDynamicObjectCollection("authorityentry");

            // 无授权组织时跳过数据权限校验
            OperateOption operateOption = OperateOption.create();
            // The permission check is skipped when the bill has no authority entries or the first
            // entry has no authorg; only the first row is examined.
            if(entryEntity == null || entryEntity.size() == 0 || entryEntity.get(0).get("authorg") == null){
                operateOption.setVariableValue("skipCheckDataPermission", String.valueOf(true));
            }


            // The termination runs through the operation service on the loaded object, so the
            // option built above applies to it.
            OperationResult result = OperationServiceHelper.executeOperate("doappremtermination", "soecadm_appremreg", new DynamicObject[]{appRemReg},operateOption);
            if(result.isSuccess()){
                this.getView().showSuccessNotification(ResManager.loadKDString("终止成功。", "AppRemTerminationPlugin_1",
                        "sihc-soecadm-formplugin", new Object[0]));
                // Refreshes the list so the terminated bill's new state is shown.
                this.getView().invokeOperation("refresh");
            } else{
                this.getView().showOperationResult(result);
            }
        }
    }
}
