/*
 * Runs a data-entry dialog. The dialog gets a list of soecadm_appremcoll record ids in the custom
 * parameter "id", copies shared fields from those records into the form, and keeps an attachment
 * panel. After the dialog's own operation succeeds, the panel's attachments are stored under the
 * first id. The form values are then written onto freshly loaded records, and an extension point
 * may adjust each one. Next, the mapped operation runs on all the records and its result goes back
 * to the parent view.
 */
package kd.sihc.soecadm.formplugin.web.appremcoll;

import com.google.common.collect.ImmutableMap;

import java.util.Arrays;
import java.util.EventObject;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.extplugin.PluginProxy;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.control.AttachmentPanel;
import kd.bos.form.control.events.UploadEvent;
import kd.bos.form.control.events.UploadListener;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.mvc.form.ClientViewProxy;
import kd.bos.servicehelper.AttachmentServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;
import kd.sdk.sihc.soecadm.extpoint.InputPageObjectTransferService;
import kd.sihc.soecadm.business.application.service.appremcoll.AppRemCollApplicationServiceImpl;
import kd.sihc.soecadm.business.domain.repository.appremcoll.AppRemCollRepository;
import kd.sihc.soecadm.business.servicehelper.ServiceFactory;
import kd.sihc.soecadm.common.enums.personnelaffairs.AppRemTypeEnum;
import kd.sihc.soecadm.common.utils.ExcludeGeneratedReport;

import org.apache.commons.collections4.CollectionUtils;

public class InputAppRemCollZRPlugin extends HRDynamicFormBasePlugin implements UploadListener {

    /**
     * Maps the dialog's operation key to the operation run on the loaded records: "save" stays
     * "save" and "finish" becomes "multi_finish". A key not in the map makes get return null.
     */
    private static final Map<String, String> OPERATE_MAP = new HashMap<>();

    static {
        OPERATE_MAP.put("save", "save");
        OPERATE_MAP.put("finish", "multi_finish");
    }

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // Registering here is what makes afterRemove below receive the panel's removal events.
        AttachmentPanel attachmentPanel = this.getView().getControl("attachmentpanelap");
        attachmentPanel.addUploadListener(this);
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        FormShowParameter showParameter = this.getView().getFormShowParameter();
        List<Object> ids = showParameter.getCustomParam("id");
        // Existing attachments are shown only when exactly one record was passed; with several ids
        // the panel starts empty.
        if(ids.size() == 1){
            Long id = (Long) ids.get(0);
            AttachmentPanel attachmentPanel = this.getControl("attachmentpanelap");
            List<Map<String, Object>> attachmentDatas = AttachmentServiceHelper.getAttachments("soecadm_appremcoll", id, "attachmentpanel", true);
            attachmentPanel.bindData(attachmentDatas);
            if(attachmentDatas==null || attachmentDatas.size()==0){
                return;
            }
            for(Map<String, Object> attachmentMap : attachmentDatas){
                // After bindData, every attachment map gets a "visible" entry and the changed list
                // is pushed to the client as the panel's "v" property.
                attachmentMap.put("visible", "1111");
            }
            ClientViewProxy cvp = (ClientViewProxy)this.getView().getService(IClientViewProxy.class);
            cvp.setFieldProperty("attachmentpanelap","v",attachmentDatas);
        }
    }


    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        // These two fields are filled from the records below and cannot be edited by the user.
        getView().setEnable(Boolean.FALSE, "name", "apositionname");
        DynamicObject[] appRemCollDOArr = getAppRemCollDOArr();
        if (appRemCollDOArr == null) {
            return;
        }

        // True as soon as one record's type equals the REMOVE number, so a single removal record
        // keeps t_flex shown.
        boolean isRemoveExists = Arrays.stream(appRemCollDOArr)
                .anyMatch(appRemCollDO -> AppRemTypeEnum.REMOVE.getNumber()
                        .equals(appRemCollDO.getString("type")));
        // 任免类型均不为免职时，隐藏t_flex
        if (!isRemoveExists) {
            getView().setVisible(Boolean.FALSE, "t_flex");
        }

        // 任免临时职务
        ServiceFactory.getService(AppRemCollApplicationServiceImpl.class)
                .isNeedTempPosition(appRemCollDOArr);

        // 带值
        for (DynamicObject appRemCollDO : appRemCollDOArr) {
            // Each pass overwrites the same fields, so with several records the form shows the
            // values of the last record in the array.
            getModel().setValue("name", appRemCollDO.getString("fullname"));
            getModel().setValue("apositionname", appRemCollDO.getString("apositionname"));
            getModel().setValue("effectdate", appRemCollDO.get("effectdate"));
            getModel().setValue("dispbatchnumber", appRemCollDO.get("dispbatchnumber"));
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);
        AbstractOperate operate = (AbstractOperate)afterDoOperationEventArgs.getSource();
        OperationResult operationResult = afterDoOperationEventArgs.getOperationResult();
        // A failed or missing result stops here, so nothing is uploaded and no record operation
        // runs.
        if(operationResult==null || !operationResult.isSuccess()){
            return;
        }
        // Attachments are stored first, because executeOperate may close the view once its
        // operation succeeds.
        uploadAttachments();
        // 执行按钮动作
        executeOperate(operate);

    }


    @Override
    @ExcludeGeneratedReport
    public void afterRemove(UploadEvent evt) {
        UploadListener.super.afterRemove(evt);
        FormShowParameter showParameter = this.getView().getFormShowParameter();
        List<Object> ids = showParameter.getCustomParam("id");
        // Removal is passed on to the attachment service only for a single record; the first
        // removed entry's uid identifies the stored file.
        if(ids.size() == 1){
            Long id = (Long) ids.get(0);
            Object[] urls = evt.getUrls();
            if(((LinkedHashMap) urls[0]).containsKey("uid")) {
                Object uid = ((LinkedHashMap) urls[0]).get("uid");
                AttachmentServiceHelper.remove("soecadm_appremcoll", id, uid);
            }
        }
    }


    private void executeOperate(AbstractOperate operate) {
        // Records are loaded again from the repository, so the form values are set on current data
        // and not on the copies read in afterCreateNewData.
        DynamicObject[] appRemCollDOArr = getAppRemCollDOArr();
        for (DynamicObject appRemCollDO : appRemCollDOArr) {
            appRemCollDO.set("fullname", getModel().getValue("name"));
            appRemCollDO.set("apositionname", getModel().getValue("apositionname"));
            appRemCollDO.set("effectdate", getModel().getValue("effectdate"));
            appRemCollDO.set("dispbatchnumber", getModel().getValue("dispbatchnumber"));

            // The anonymous instance is the default; callReplaceIfPresent runs a registered
            // extension instead, giving it the dialog's data entity and the record so it can copy
            // further fields.
            PluginProxy<InputPageObjectTransferService> pluginProxy =
                    PluginProxy
                            .create(new InputPageObjectTransferService() {
                                    },
                                    InputPageObjectTransferService.class,
                                    "kd.sdk.sihc.soecadm.extpoint.InputPageObjectTransferService#transfer");
            pluginProxy.callReplaceIfPresent(plugin -> {
                plugin.transfer(getModel().getDataEntity(), appRemCollDO);
                return null;
            });
        }
        String operateKey = operate.getOperateKey();
        OperateOption option = OperateOption.create();
        // One call covers all records; for example, dialog key "finish" runs "multi_finish" on
        // every loaded record.
        OperationResult operationResult =
                OperationServiceHelper.executeOperate(OPERATE_MAP.get(operateKey), "soecadm_appremcoll", appRemCollDOArr,
                        option);
        // The parent receives the result, the localized operation name and the mapped key, so it
        // can act on what ran.
        getView().returnDataToParent(ImmutableMap.of("operationResult", operationResult, "operateName",
                operate.getOperateName().getLocaleValue(), "operateKey", OPERATE_MAP.get(operateKey)));

        getView().showOperationResult(operationResult);
        // The dialog stays open on failure, so the shown result remains visible.
        if (operationResult.isSuccess()) {
            getView().close();
        }
    }

    private DynamicObject[] getAppRemCollDOArr() {
        FormShowParameter showParameter = this.getView().getFormShowParameter();
        List<Object> ids = showParameter.getCustomParam("id");
        if (CollectionUtils.isEmpty(ids)) {
            // With no ids, the empty array makes the copy loop and the operation run over no
            // records.
            return new DynamicObject[0];
        }
        return AppRemCollRepository.getInstance().loadDynamicObjectArray(ids.toArray());
    }


    //将附件面板中的附件从临时路径保存到文件服务，并上传到第一条数据上
    private void uploadAttachments() {

        FormShowParameter showParameter = this.getView().getFormShowParameter();
        List<Object> ids = showParameter.getCustomParam("id");
        // Unlike afterBindData, this uploads even when several ids were passed, and always stores
        // the files under the first one.
        if(ids.isEmpty()){
            return;
        }
        Long id = (Long) ids.get(0);
        AttachmentPanel attachmentPanel = this.getControl("attachmentpanelap");
        List<Map<String, Object>> attachmentData = attachmentPanel.getAttachmentData();
        // Files already stored (bound in afterBindData) are neither saved nor uploaded again.
        attachmentData.removeIf(attachmentDatum -> !attachmentDatum.get("url").toString().contains("tempfile"));
        for(Map<String, Object> attachmentDatum : attachmentData){
            // Each temporary url is replaced by the file-service path before the list is uploaded,
            // so the stored records point at saved files.
            String filePath = AttachmentServiceHelper.saveTempToFileService(
                    attachmentDatum.get("url").toString(), "soecadm", "soecadm_appremcoll", id, attachmentDatum.get("name").toString());
            attachmentDatum.put("url",filePath);
        }
        AttachmentServiceHelper.upload("soecadm_appremcoll", id, "attachmentpanel", attachmentData);
    }

}
