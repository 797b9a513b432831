/*
 * Backs a single-record edit form for a discussion decision, where the user enters one new meeting
 * for the record whose id comes from the show parameter. Field changes check that the due count is
 * not below the actual count, and that the meeting day is not already on one of the stored
 * record's entry rows. Before save or finish, the form runs the attachment check and, for finish,
 * a server-side finish check. After a successful form operation it saves the panel's attachments,
 * adds the typed meeting as entry row 1 of a freshly queried record, recomputes the final decision
 * and runs the real operation on that record. The result is handed back to the parent form.
 */
package kd.sihc.soecadm.formplugin.web.discdeci;

import com.google.common.collect.ImmutableMap;

import java.security.SecureRandom;
import java.util.Comparator;
import java.util.Date;
import java.util.EventObject;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.FormShowParameter;
import kd.bos.form.control.AttachmentPanel;
import kd.bos.form.control.events.UploadEvent;
import kd.bos.form.control.events.UploadListener;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.AttachmentServiceHelper;
import kd.bos.servicehelper.attachment.AttachmentFieldServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRCoreBaseBillEdit;
import kd.sihc.soecadm.common.constants.DiscDeciConstants;
import kd.sihc.soecadm.common.utils.ExcludeGeneratedReport;
import kd.sihc.soecadm.formplugin.web.common.AttachmentCheck;

/**
 * 讨论决定录入-单个编辑页面
 */
public class DiscDeciInputSingleEdit extends HRCoreBaseBillEdit implements DiscDeciConstants, AttachmentCheck , UploadListener  {

    /**
     * Custom show-parameter key holding the record id; getId reads it, and every attachment and
     * query call in this class depends on it.
     */
    public static final String PARAM_ID="singe_id";
    private static final Log LOG = LogFactory.getLog(DiscDeciInputSingleEdit.class);
    /**
     * Hooks this plugin to the attachment panel so that afterRemove runs when a user deletes a
     * file from it.
     */
    @Override
    public void registerListener(EventObject evt) {
        super.registerListener(evt);
        AttachmentPanel attachPanel =  this.getControl("attachmentpanelap");
        attachPanel.addUploadListener(this);
    }

    /**
     * Validates the head-count fields and the meeting time as they change; an invalid value is
     * cleared and an error shown, rather than the change being blocked.
     */
    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        super.propertyChanged(e);
        String name = e.getProperty().getName();
        // Set by either count branch and checked once below, so both branches share the
        // clear-and-notify handling for the field that just changed.
        boolean dueLessActual = false;
        if(HRStringUtils.equals(name,"duenum")){
            int newValue = getIntValue(e.getChangeSet()[0].getNewValue());
            // When duenum was cleared there is nothing to compare, so no error is raised.
            if(this.getModel().getValue("duenum") == null){
                return;
            }
            // The helper reads actualnum at the current entryentity row index; a missing value
            // counts as 0, so an empty actual count never triggers the error.
            int acturalNum = getIntValue("actualnum");
            // 应到人数 < 实到人数
            if (acturalNum > newValue) {
                dueLessActual = true;
            }
        }
        if(HRStringUtils.equals(name,"actualnum")){
            int newValue = getIntValue(e.getChangeSet()[0].getNewValue());
            int dueNum = getIntValue("duenum");
            // Clearing the actual count also clears agreenum, and returning here skips the
            // comparison.
            if(this.getModel().getValue("actualnum") == null){
                getModel().setValue("agreenum",null);
                return;
            }
            // 实到人数 > 应到人数
            if(newValue > dueNum && Objects.nonNull(getModel().getValue("duenum"))){
                // Reached only when duenum is set, because an empty due count disables the
                // comparison and accepts any actual count.
                dueLessActual = true;
            }else{
                // A valid actual count becomes the default agree count, e.g. actual 7 with due 9
                // sets agreenum to 7.
                getModel().setValue("agreenum",newValue);
            }

        }
        if(dueLessActual){
            // Clearing the field fires propertyChanged again with a null value; for duenum that
            // returns early, and for actualnum it clears agreenum and returns.
            getModel().setValue(name,null);
            this.getView().showErrorNotification(ResManager.loadKDString("应到人数需大于等于实到人数。","DiscDeciBaseEdit_0","sihc-soecadm-formplugin",new Object[0]));
        }
        if(HRStringUtils.equals(name,"meettime")){
            Object newValue = e.getChangeSet()[0].getNewValue();
            if(Objects.isNull(newValue)){
                return;
            }
            // The new time is cut to the minute by the shared helper, but the check compares
            // calendar days, so any stored meeting on the same day rejects it.
            Date newMeetTime = DiscDeciBaseEdit.getDateInMinute((Date) newValue);

            // Entry rows come from the record as stored, not from this form's model.
            DynamicObject discDeciDO = getDiscDeciDO();
            if(discDeciDO.getDynamicObjectCollection("entryentity")
                    .stream()
                    .anyMatch(dy -> HRDateTimeUtils.dayEquals(newMeetTime,dy.getDate("meettime")))){
                getModel().setValue("meettime",null);
                this.getView().showErrorNotification(ResManager.loadKDString("当前会议时间与选择人员的历史会议时间重复，请确认会议时间。","DiscDeciBaseEdit_2","sihc-soecadm-formplugin",new Object[0]));
            }
        }
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        // 置入附件数组
        List<Map<String, Object>> attachments = AttachmentServiceHelper.getAttachments("soecadm_discdeci", getId(), "attachmentfield");
        // Shows attachments already saved against the record id under attachmentfield; with no id
        // parameter the id used is 0.
        AttachmentPanel attachPanel =  this.getControl("attachmentpanelap");
        attachPanel.bindData(attachments);
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        AbstractOperate source = (AbstractOperate)args.getSource();
        source.getOption().setVariableValue("fromBillView","1");
        // Both save and finish go through the attachment check, which is given the event args of
        // this operation.
        if(HRStringUtils.equals(source.getOperateKey(), "save")
                || HRStringUtils.equals(source.getOperateKey(), "finish")) {
            // 上传附件校验
            attachmentUploadCheck(this.getView(),args);
        }
        if (HRStringUtils.equals(source.getOperateKey(),"finish")) {
            // 最近一次会议决议为缓议，无法完成讨论决定
            String decision = this.getModel().getDataEntity().getString("decision");
            // The decision checked is the form's own head value, i.e. the meeting being entered
            // now.
            if(HRStringUtils.equals(decision,"3")) {
                this.getView().showErrorNotification(ResManager.loadKDString("最近一次会议决议为缓议，无法完成讨论决定。","DiscDeciFinishValidator_0","sihc-soecadm-opplugin",new Object[0]));
                args.setCancel(true);
            }
        }
        // Skipped when a check above already cancelled; if the server-side finishcheck fails, its
        // result goes to the parent form and this form closes instead of finishing.
        if (!args.isCancel() && HRStringUtils.equals(source.getOperateKey(),"finish")){
            // 调用后端的finishcheck
            DynamicObject discDeciDO = getDiscDeciDO();
            OperateOption option = OperateOption.create();
            option.setVariableValue("skipCheckDataPermission", String.valueOf(true));
            option.setVariableValue("fromBillView","1");
            OperationResult operationResult = OperationServiceHelper.executeOperate( "finishcheck", "soecadm_discdeci", new DynamicObject[]{discDeciDO}, option);
            if (!operationResult.isSuccess()) {
                this.getView().
                        returnDataToParent(ImmutableMap.of("operationResult", operationResult,
                                "operateName", source.getOperateName().getLocaleValue(),
                                "operateKey", source.getOperateKey()));
                args.setCancel(true);
                this.getView().close();
            }
        }
    }

    /**
     * After a successful save or finish on this form, executeOperate applies the entered meeting
     * to the stored record; a failed result stops here.
     */
    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);
        String operateKey = afterDoOperationEventArgs.getOperateKey();
        AbstractOperate operate  = (AbstractOperate)afterDoOperationEventArgs.getSource();
        if(HRStringUtils.equals(operateKey,"save")
                || HRStringUtils.equals(operateKey, "finish")){
            if(!afterDoOperationEventArgs.getOperationResult().isSuccess()){
                return;
            }
            executeOperate(operate);
        }
    }

    /**
     * Deletes the removed file from the record's stored attachments using the uid of the first
     * removed entry; nothing is deleted when that entry has no uid.
     */
    @Override
    @ExcludeGeneratedReport
    public void afterRemove(UploadEvent evt) {
        UploadListener.super.afterRemove(evt);
        Object[] urls = evt.getUrls();
        if (((LinkedHashMap<String, String>) urls[0]).containsKey("uid")) {
            Object uid = ((LinkedHashMap<String, String>) urls[0]).get("uid");
            AttachmentServiceHelper.remove("soecadm_discdeci", getId(), uid);
        }
    }

    /**
     * Returns 0 when the parameter is absent; a non-numeric value makes Long.parseLong throw
     * NumberFormatException.
     */
    private long getId(){
        FormShowParameter showParameter = getView().getFormShowParameter();
        Object customParam = showParameter.getCustomParam(PARAM_ID);
        if(customParam == null){
            return 0;
        }
        return Long.parseLong(String.valueOf(customParam));
    }

    /**
     * Reads the field at the current entryentity row rather than the head; a null value becomes 0.
     */
    private int getIntValue(String property){
        int currentRowIndex = this.getModel().getEntryCurrentRowIndex("entryentity");
        Object value = this.getModel().getValue(property, currentRowIndex);
        return getIntValue(value);
    }

    /**
     * Null maps to 0; any other value must be an Integer or the cast throws ClassCastException.
     */
    private int getIntValue(Object valueObj){
        if (Objects.isNull(valueObj)) {
            return 0;
        }
        return (int) valueObj;
    }

    /**
     * Attachments are saved first so that their returned objects can be linked to the new meeting
     * row before the operation runs.
     */
    private void executeOperate(AbstractOperate operate){
        List<DynamicObject> attachmentInfoList = saveAttachment();
        DynamicObject discDeciDO = getDiscDeciDO();
        // 将旧数据seq+1
        DynamicObjectCollection entry = discDeciDO.getDynamicObjectCollection("entryentity");
        for (DynamicObject entryRow : entry) {
            int oldSeq = entryRow.getInt("seq");
            entryRow.set("seq",++oldSeq);
        }
        // 添加新数据
        DynamicObject entryRow = entry.addNew();
        entryRow.set("seq",1);
        entryRow.set("meettopic",getModel().getValue("meettopic"));
        entryRow.set("meettime",getModel().getValue("meettime"));
        entryRow.set("meetlocation",getModel().getValue("meetlocation"));
        // Empty counts are written as 0 instead of null.
        entryRow.set("duenum",getIntVal("duenum"));
        entryRow.set("actualnum",getIntVal("actualnum"));
        entryRow.set("agreenum",getIntVal("agreenum"));
        entryRow.set("disagreenum",getIntVal("disagreenum"));
        entryRow.set("deferrednum",getIntVal("deferrednum"));
        entryRow.set("decision",getModel().getValue("decision"));
        // 写入附件
        DynamicObjectCollection attachmentField = entryRow.getDynamicObjectCollection("attachmentfield");
        for (DynamicObject dynamicObject : attachmentInfoList) {
            DynamicObject attach = attachmentField.addNew();
            attach.set("fbasedataid",dynamicObject);
        }
        // 调用保存操作
        String operateKey = operate.getOperateKey();
        // The form's save maps to input_save on the record; finish keeps its own key.
        if (HRStringUtils.equals("save", operateKey))
        {
            operateKey = "input_save";
        }
        OperateOption option = OperateOption.create();
        option.setVariableValue("skipCheckDataPermission", String.valueOf(true));
        option.setVariableValue("fromBillView","1");
        // The final decision follows the row with the latest meeting time, which can be the new
        // row; rows without a time are skipped, and with no dated row finaldecision is left
        // unchanged.
        entry.stream().filter(dy -> Objects.nonNull(dy.getDate("meettime")))
                .max(Comparator.comparing(dy -> dy.getDate("meettime")))
                .ifPresent(dy -> discDeciDO.set("finaldecision",dy.get("decision")));

        // Permission checking is skipped through the option, and the result, success or failure,
        // is passed to the parent rather than shown here.
        OperationResult operationResult = OperationServiceHelper.executeOperate(operateKey, "soecadm_discdeci", new DynamicObject[]{discDeciDO}, option);
        // 将操作处理结果回填到父页面
        this.getView().returnDataToParent(ImmutableMap.of(
                "operationResult", operationResult,
                "operateName", operate.getOperateName().getLocaleValue(),
                "operateKey", operateKey
        ));
    }

    /**
     * Unlike getIntValue, reads the head field and returns the raw value, substituting 0 only for
     * null.
     */
    private Object getIntVal(String property){
        Object value = getModel().getValue(property);
        if(Objects.isNull(value)){
            return 0;
        }
        return value;
    }

    /**
     * Stamps each panel entry with a fresh uid, the entity and the record id, and moves temp-file
     * URLs into the file service; the saved objects returned are what executeOperate links to the
     * new row.
     */
    private List<DynamicObject> saveAttachment(){
        AttachmentPanel attachmentPanel =  this.getControl("attachmentpanelap");
        List<Map<String, Object>> attachmentDatas = attachmentPanel.getAttachmentData();
        attachmentDatas.forEach((attach) -> {
            attach.put("uid", this.getUid());
            attach.put("entityNum", "soecadm_discdeci");
            attach.put("billPkId", String.valueOf(getId()));
            String tempUrl = String.valueOf(attach.get("url"));
            if (HRStringUtils.isNotEmpty(tempUrl) && tempUrl.contains("tempfile")) {
                String url = AttachmentFieldServiceHelper.saveTempToFileService(tempUrl, getId(), String.valueOf(attach.get("name")));
                attach.put("url", url);
            }
        });
        return AttachmentFieldServiceHelper.saveAttachments("soecadm_discdeci", getView().getPageId(), attachmentDatas);
    }

    /**
     * 生成附件uid
     * @return java.lang.String
     */
    @ExcludeGeneratedReport
    private String getUid() {
        StringBuilder uid = new StringBuilder("rc-upload-");
        uid.append(new Date().getTime());
        uid.append("-");
        SecureRandom secureRandom = new SecureRandom();
        // The suffix is drawn from 1 to Integer.MAX_VALUE, so files stamped within the same
        // millisecond do not share a uid.
        int index = 1 + secureRandom.nextInt(Integer.MAX_VALUE);
        uid.append(index);
        return uid.toString();
    }

    /**
     * Loads the stored record by the id from the show parameter each time it is called.
     */
    private DynamicObject getDiscDeciDO(){
        return HRBaseServiceHelper.create("soecadm_discdeci").queryOne(getId());
    }
}
