/*
 * Input dialog for one or more soecadm_appremcoll records whose ids arrive in the "id" custom
 * parameter. On creation it loads those records, fills the name, rpositionname, effectdate and
 * dispbatchnumber fields, and hides "t_flex" unless a REMOVE-type record is present. The
 * attachment panel shows and deletes stored files only when exactly one id was passed. When a form
 * operation succeeds, panel files are saved to the first record, the edited values are copied onto
 * every loaded record, the same operation key runs on them as a batch, and the result goes to the
 * parent page.
 */
package kd.sihc.soecadm.formplugin.web.appremcoll;

import com.google.common.collect.ImmutableMap;

import java.util.Arrays;
import java.util.EventObject;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.extplugin.PluginProxy;
import kd.bos.form.FormShowParameter;
import kd.bos.form.control.AttachmentPanel;
import kd.bos.form.control.events.UploadEvent;
import kd.bos.form.control.events.UploadListener;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.operate.AbstractOperate;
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

public class InputAppRemCollFZMPlugin extends HRDynamicFormBasePlugin implements BeforeF7SelectListener, UploadListener {

    @Override
    public void beforeF7Select(BeforeF7SelectEvent e) {}

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        AttachmentPanel attachmentPanel = this.getView().getControl("attachmentpanelap");
        attachmentPanel.addUploadListener(this);
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        // These two fields only display loaded values; executeOperate still copies whatever they
        // hold back onto the records.
        this.getView().setEnable(Boolean.FALSE, "name", "rpositionname");
        final DynamicObject[] appRemCollDOArr = getAppRemCollDOArr();
        if (appRemCollDOArr == null) {
            return;
        }
        // "t_flex" stays visible only if at least one record has the REMOVE type number; an empty
        // array gives false and hides it.
        boolean isRemoveExists = Arrays.stream(appRemCollDOArr)
            .anyMatch(appRemCollDO -> AppRemTypeEnum.REMOVE.getNumber().equals(appRemCollDO.getString("type")));
        if (!isRemoveExists) {
            this.getView().setVisible(Boolean.FALSE, "t_flex");
        }
        AppRemCollApplicationServiceImpl appRemCollApplicationService =
            ServiceFactory.getService(AppRemCollApplicationServiceImpl.class);
        appRemCollApplicationService.isNeedTempPosition(appRemCollDOArr);
        // 拼装信息设置值
        for (DynamicObject appRemCollDO : appRemCollDOArr) {
            // Each iteration overwrites the same four fields, so with several ids the form shows
            // the last record's values; an empty array leaves the defaults.
            this.getModel().setValue("name",appRemCollDO.getString("fullname"));
            this.getModel().setValue("rpositionname",appRemCollDO.getString("rpositionname"));
            this.getModel().setValue("effectdate",appRemCollDO.get("effectdate"));
            this.getModel().setValue("dispbatchnumber",appRemCollDO.get("dispbatchnumber"));
        }
    }

    @Override
    public void afterBindData(EventObject e) {
        // 加载已有附件
        super.afterBindData(e);
        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        List<Object> ids = formShowParameter.getCustomParam("id");
        // Stored attachments are loaded only for a single record; with several ids the panel
        // starts empty.
        if (ids.size() == 1) {
            Long id = (Long) ids.get(0);
            AttachmentPanel attachmentPanel = this.getControl("attachmentpanelap");
            // The entity key and the "attachmentpanel" key match those used by uploadAttachments,
            // so files saved earlier reappear here.
            List<Map<String, Object>> listAttachmentData = AttachmentServiceHelper.getAttachments("soecadm_appremcoll", id, "attachmentpanel", true);
            attachmentPanel.bindData(listAttachmentData);
        }
    }

    @Override
    @ExcludeGeneratedReport
    public void afterRemove(final UploadEvent evt) {
        UploadListener.super.afterRemove(evt);
        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        List<Object> ids = formShowParameter.getCustomParam("id");
        // As in afterBindData, stored files are touched only for a single record; with several ids
        // a removal affects only the panel.
        if (ids.size() == 1) {
            Long id = (Long) ids.get(0);
            Object[] urls = evt.getUrls();
            // Only the first removed entry is read, and the stored attachment is deleted only when
            // that entry has a "uid" key.
            if (((LinkedHashMap)urls[0]).containsKey("uid")) {
                Object uid = ((LinkedHashMap)urls[0]).get("uid");
                AttachmentServiceHelper.remove("soecadm_appremcoll", id, uid);
            }
        }
    }

     /**
      * 功能描述: 操作执行成功后，上传附件并对数据包执行同一操作
      *
      * @param afterDoOperationEventArgs
      * @return void
      */
     @Override
     public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
         super.afterDoOperation(afterDoOperationEventArgs);
         // The triggering operation's key and name are reused in executeOperate.
         AbstractOperate operate = (AbstractOperate)afterDoOperationEventArgs.getSource();
         OperationResult operationResult = afterDoOperationEventArgs.getOperationResult();
         // Failed or missing results leave records and attachments untouched. Attachments are
         // saved first because executeOperate may close the view on success.
         if (operationResult != null && operationResult.isSuccess()) {
           uploadAttachments();
           executeOperate(operate);
         }
     }

     /**
      * Records are reloaded from the repository here rather than taken from afterCreateNewData.
      * The form values are written onto each record, the extension point may adjust it, and then
      * the whole array is submitted in one OperationServiceHelper call. The result is always
      * returned to the parent and shown.
      */
     private void executeOperate(AbstractOperate operate) {
         //根据id获取数据包
         DynamicObject[] appRemCollDOArr = getAppRemCollDOArr();
         for (DynamicObject appRemCollDO : appRemCollDOArr) {

             //给字段赋值
             appRemCollDO.set("fullname", this.getModel().getValue("name"));
             appRemCollDO.set("rpositionname", this.getModel().getValue("rpositionname"));
             appRemCollDO.set("effectdate", this.getModel().getValue("effectdate"));
             appRemCollDO.set("dispbatchnumber", this.getModel().getValue("dispbatchnumber"));

             // The anonymous default does nothing. When an extension of the transfer point is
             // registered, callReplaceIfPresent invokes it with the form's data entity and the
             // record, so extra fields can be mapped.
             PluginProxy<InputPageObjectTransferService> pluginProxy =
                     PluginProxy.create(new InputPageObjectTransferService() {
                     }, InputPageObjectTransferService.class, "kd.sdk.sihc.soecadm.extpoint.InputPageObjectTransferService#transfer");
             pluginProxy.callReplaceIfPresent(transferService -> {
                 transferService.transfer(this.getModel().getDataEntity(), appRemCollDO);
                 return null;
             });
         }
         //根据operateKey 执行操作
         String operateKey = operate.getOperateKey();
         //操作参数
         OperateOption option = OperateOption.create();
         //执行操作
         OperationResult operationResult = OperationServiceHelper
                 .executeOperate(operateKey, "soecadm_appremcoll", appRemCollDOArr, option);
         //将操作结果返回父页面
         this.getView().returnDataToParent(ImmutableMap.of("operationResult",
                 operationResult, "operateName", operate.getOperateName().getLocaleValue(), "operateKey", operateKey));
         //展示操作结果信息
         this.getView().showOperationResult(operationResult);
         //成功后关闭当前页面
         if (operationResult.isSuccess()) {
             // After a failure the dialog stays open with the messages shown, although the parent
             // has already received the result.
             this.getView().close();
         }
     }

    /**
     * 功能描述: 获取数据包
     *
     * @return kd.bos.dataentity.entity.DynamicObject[]
     */
    private DynamicObject[] getAppRemCollDOArr() {
        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        List<Object> ids = formShowParameter.getCustomParam("id");
        // 校验参数
        if (CollectionUtils.isEmpty(ids)) {
            // A null or empty id list yields an empty array. Callers' loops then do nothing, and
            // executeOperate submits an empty batch.
            return new DynamicObject[0];
        }
        // All ids are passed at once, so a single repository load returns every record.
        return AppRemCollRepository.getInstance().loadDynamicObjectArray(ids.toArray());
    }

    /**
     * 功能描述: 附件上传
     *
     * @return void
     */
    private void uploadAttachments() {
        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        List<Object> ids = formShowParameter.getCustomParam("id");
        // 校验参数
        if (ids.isEmpty()) {
            return;
        }

        // Files are attached only to the first id, even when several records were passed.
        Long id = (Long) ids.get(0);
        AttachmentPanel attachmentpanel = this.getControl("attachmentpanelap");
        List<Map<String, Object>> attachmentData = attachmentpanel.getAttachmentData();
        // Files already stored (bound in afterBindData) are neither saved nor uploaded again.
        attachmentData.removeIf(attachmentDatum -> !attachmentDatum.get("url").toString().contains("tempfile"));
        for (Map<String, Object> attachmentDatum : attachmentData) {
            // Each entry's temporary url is saved to the file service under the record id. The
            // returned path replaces the url before the list is uploaded.
            String filePath = AttachmentServiceHelper.saveTempToFileService(attachmentDatum.get("url").toString(), "soecadm",
                    "soecadm_appremcoll", id, attachmentDatum.get("name").toString());
            attachmentDatum.put("url", filePath);
        }
        // The "attachmentpanel" key is the one afterBindData reads back.
        AttachmentServiceHelper.upload("soecadm_appremcoll", id, "attachmentpanel", attachmentData);
    }
}
