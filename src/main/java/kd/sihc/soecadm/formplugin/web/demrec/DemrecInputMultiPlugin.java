/*
 * Runs a popup form that collects meeting and talk recommendation results for several pending
 * bills at once and hands them to the parent list's batch operation. beforeBindData unpacks the
 * bills passed in by the parent and creates matching rows in three entries. propertyChanged keeps
 * the recommendation ratios up to date and shows or hides the meeting and talk panels. Unchecking
 * either type asks for confirmation, and a page-cache flag stops the restored checkbox from
 * re-running the panel logic. After a successful local save or complete, the form's data and
 * meeting attachments are packed into an OperateOption, the parent's selection is set to these
 * bills, and batch_save or batch_complete runs on the parent.
 */
package kd.sihc.soecadm.formplugin.web.demrec;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.EventObject;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.control.AttachmentPanel;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.events.CellClickEvent;
import kd.bos.form.control.events.CellClickListener;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.mvc.list.ListView;
import kd.bos.servicehelper.AttachmentServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.sihc.soebs.common.util.OperateResultRecordLog;
import kd.sihc.soecadm.common.constants.activity.demrec.DemrecConstants;
import kd.sihc.soecadm.formplugin.web.attach.SoeCadmMaintainAttachUtils;
import kd.sihc.soecadm.formplugin.web.common.AttachmentCheck;
import kd.sihc.soecadm.formplugin.web.common.OperateResultNumberConvertName;

public class DemrecInputMultiPlugin extends AbstractFormPlugin implements CellClickListener, AttachmentCheck, OperateResultRecordLog, DemrecConstants {
    private static final OperateResultNumberConvertName RESULT_CONVERT = new OperateResultNumberConvertName();

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // Needed so cellClick receives clicks from the talk grid, where the operation column opens
        // each bill's attachment form.
        getEntryGrid("talkentryentity").addCellClickListener(this);
    }

    @Override
    public void beforeBindData(EventObject evt) {
        super.beforeBindData(evt);
        // The parent passes the pending bills as a Base64-serialized list under "pendingBills";
        // each bill must carry id, fullname and fullnumber.
        String pendingBillStr = getView().getFormShowParameter().getCustomParam("pendingBills");
        List<DynamicObject> pendingBills = (List<DynamicObject>) SerializationUtils.deSerializeFromBase64(pendingBillStr);
//        循环创建分录
        for(DynamicObject pendingBill : pendingBills){
            // Each loop pass adds one row for the bill to each of the three entries in the same
            // order, so 3 bills give 3 rows per entry.
            int newEntryRowIndexRes = getModel().createNewEntryRow("resentryentity");
            // The bill id fills the row's reference field, and the full name and number are copied
            // in for display.
            getModel().setValue("resdemrec", (pendingBill.getLong("id")), newEntryRowIndexRes);
            getModel().setValue("resname", pendingBill.getString("fullname"), newEntryRowIndexRes);
            getModel().setValue("resnumber", pendingBill.getString("fullnumber"), newEntryRowIndexRes);

//            "推荐" - "会议"分录
            int newEntryRowIndexMeet = getModel().createNewEntryRow("meetentryentity");
            getModel().setValue("meetdemrec", (pendingBill.getLong("id")), newEntryRowIndexMeet);
            getModel().setValue("meetname", pendingBill.getString("fullname"), newEntryRowIndexMeet);
            getModel().setValue("meetnumber", pendingBill.getString("fullnumber"), newEntryRowIndexMeet);

//            "推荐" - "谈话"分录
            int newEntryRowIndexTalk = getModel().createNewEntryRow("talkentryentity");
            getModel().setValue("talkdemrec", (pendingBill.getLong("id")), newEntryRowIndexTalk);
            getModel().setValue("talkname", pendingBill.getString("fullname"), newEntryRowIndexTalk);
            getModel().setValue("talknumber", pendingBill.getString("fullnumber"), newEntryRowIndexTalk);
        }
    }


    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        AbstractOperate operate = (AbstractOperate) args.getSource();

        // Only the two local operations save and complete go through the attachment upload check
        // from AttachmentCheck, which is given the event args.
        if (HRStringUtils.equals(operate.getOperateKey(), "donothing_save")
                || HRStringUtils.equals(operate.getOperateKey(), "donothing_complete")) {
            attachmentUploadCheck(this.getView(), args);
        }
    }

    @Override
    public void afterDoOperation(final AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);
        String operateKey = afterDoOperationEventArgs.getOperateKey();
        OperationResult operationResult = afterDoOperationEventArgs.getOperationResult();
        AbstractOperate operate = (AbstractOperate) afterDoOperationEventArgs.getSource();
        String operateName = operate.getOperateName().getLocaleValue();
//            记录失败日志
        recordFailLog(afterDoOperationEventArgs, operate, getView());
        // Everything below runs only when the local operation succeeded.
        if (operationResult.isSuccess()) {
//             参数拼接
            OperateOption operateOption = OperateOption.create();
            // The whole data entity of this form goes to the parent under "batchDataEntity", so
            // the parent's batch operation sees every value entered here.
            operateOption.setVariableValue("batchDataEntity", SerializationUtils.serializeToBase64(this.getModel().getDataEntity()));

//            会议附件面板数据传给父页面
            AttachmentPanel meetingAttachmentPanel = this.getControl("meetingattachmentpanel");
            // Meeting attachments are passed from the panel's current data, not from stored bill
            // attachments.
            operateOption.setVariableValue("meetingattachmentpanel", SerializationUtils.serializeToBase64(meetingAttachmentPanel.getAttachmentData()));

            DynamicObjectCollection entryEntity = this.getModel().getEntryEntity("resentryentity");
//            获取每行的推荐单据id
            List<Long> entryBillIds = entryEntity.stream()
                    .map(entry -> entry.getLong("resdemrec")).collect(Collectors.toList());
//              父页面是列表
            ListView parentView = (ListView) this.getView().getParentView();
//           清空父页面列表的选中行
            parentView.getSelectedRows().clear();
//将上面的单据设为父页面列表的选中行
            for (Long entryBillId : entryBillIds) parentView.getSelectedRows().add(new ListSelectedRow(entryBillId));

            // Any other operation key stops here, after the selection update.
            if ("donothing_save".equals(operateKey) || "donothing_complete".equals(operateKey)) {
                String parentOperateKey = "";
                String succMsg = "";
                // Save maps to batch_save with a success text appended to the operation name.
                // Complete maps to batch_complete with only a full stop appended.
                if ("donothing_save".equals(operateKey)) {
                    parentOperateKey = "batch_save";
                    succMsg = operateName + ResManager.loadKDString("成功。", "DemrecBillList_0", "sihc-soecadm-formplugin");
                }
                if ("donothing_complete".equals(operateKey)) {
                    parentOperateKey = "batch_complete";
                    succMsg = operateName + "。";
                }
                // The parent's operation runs with the option carrying this form's data and
                // meeting attachments.
                final OperationResult opResult = this.getView().getParentView().invokeOperation(parentOperateKey, operateOption);
//                转移谈话附件
                SoeCadmMaintainAttachUtils.transferAttach(this.getView().getPageId(), entryBillIds.stream().collect(Collectors.toSet()), "soecadm_demrec", "talkattachmentpanel");

                // The parent result's messages are processed for the soecadm_demrec entity before
                // the success check.
                OperateResultNumberConvertName.processOperateInfoMessage(opResult, "soecadm_demrec");
                // The notification and list refresh happen only when the parent's batch operation
                // succeeded.
                if (opResult.isSuccess()) {
                    this.getView().getParentView().showSuccessNotification(succMsg);
                    this.getView().getParentView().invokeOperation("refresh");
                }
                // The parent view was changed during this page's request, so its pending actions
                // are sent explicitly to reach the client.
                this.getView().sendFormAction(this.getView().getParentView());
            }
        }
    }


    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        super.propertyChanged(e);
        String propName = e.getProperty().getName();
        // Both meeting branches below work on the same meeting entry collection.
        DynamicObjectCollection meetEntryEntity = getModel().getEntryEntity("meetentryentity");

//        会议参与人数变化时重算每行的推荐比例
        if (HRStringUtils.equals(propName, "meetingpernum")) {
//            参与人数为空时清空所有比例
            if (null == this.getModel().getDataEntity().get("meetingpernum")) {
                for (int i = 0; i < meetEntryEntity.size(); i++) {
                    this.getModel().setValue("meetingrecper", null, i);
                }
                return;
            }
            for (int i = 0; i < meetEntryEntity.size(); i++) {
                DynamicObject entry = meetEntryEntity.get(i);
//                该行推荐人数为空
                if (null == entry.get("meetingrecnum")) {
                    this.getModel().setValue("meetingrecper", null, i);
                } else {
                    Long meetingPerNum = this.getModel().getDataEntity().getLong("meetingpernum");
                    Long meetingRecNum = entry.getLong("meetingrecnum");
//                    参与人数为0时比例为0
                    if(Long.valueOf(0L).compareTo(meetingPerNum) == 0){
                        getModel().setValue("meetingrecper", 0, i);
                    }else {
                        // Ratio is recommended divided by participants, rounded half-up to 3
                        // decimals: 2 of 3 gives 0.667, and 1 of 16 (0.0625) gives 0.063.
                        BigDecimal meetingRecPer = new BigDecimal(meetingRecNum).divide(new BigDecimal(meetingPerNum),3, RoundingMode.HALF_UP);
                        this.getModel().setValue("meetingrecper", meetingRecPer, i);
                    }
                }
            }
        }

//            分录中会议推荐人数变化时重算该行比例
        if(HRStringUtils.equals(propName, "meetingrecnum")){

//            取变更集第一个元素的行号
            ChangeData[] changeSet = e.getChangeSet();
            // Only the first change record's row is used, which for a single cell edit is the
            // edited row.
            ChangeData changeData = changeSet[0];
            int changeRowIndex = changeData.getRowIndex();

            // The row's ratio is cleared when either the header participant count or the row's
            // recommended count is empty.
            if(null == this.getModel().getDataEntity().get("meetingpernum")
                    || null == meetEntryEntity.get(changeRowIndex).get("meetingrecnum")){
                getModel().setValue("meetingrecper", null, changeRowIndex);
                return;
            }

            Long meetingPerNum = this.getModel().getDataEntity().getLong("meetingpernum");
            Long meetingRecNum = meetEntryEntity.get(changeRowIndex).getLong("meetingrecnum");
            // Same zero guard and 3-decimal half-up division as the header branch, but applied to
            // the single changed row.
            if(Long.valueOf(0L).compareTo(meetingPerNum) == 0){
                getModel().setValue("meetingrecper", 0, changeRowIndex);
            }else {
                BigDecimal meetingRecPer = new BigDecimal(meetingRecNum).divide(new BigDecimal(meetingPerNum),3, RoundingMode.HALF_UP);
                getModel().setValue("meetingrecper", meetingRecPer, changeRowIndex);
            }
        }

        DynamicObjectCollection talkEntryEntity = getModel().getEntryEntity("talkentryentity");
        // The change row is read for any property, but it is used only when a talk field changed.
        ChangeData[] changeSet = e.getChangeSet();
        ChangeData changeData = changeSet[0];
        int changeRowIndex = changeData.getRowIndex();
        // Both talk counts live on the row itself, so only the edited row is recomputed; 5 of 7
        // gives 0.714.
        if(HRStringUtils.equals(propName, "talkpernum")
            || HRStringUtils.equals(propName, "talkrecnum")
            ){
//            若其中一个分录字段为空则比例置空
            if(null == talkEntryEntity.get(changeRowIndex).get("talkpernum")
                    || null == talkEntryEntity.get(changeRowIndex).get("talkrecnum") ){
                getModel().setValue("talkrecper", null, changeRowIndex);
                return;
            }else{
                Long talkPerNum = talkEntryEntity.get(changeRowIndex).getLong("talkpernum");
                Long talkRecNum = talkEntryEntity.get(changeRowIndex).getLong("talkrecnum");
                // A zero talk participant count sets the ratio to 0 rather than dividing.
                if(Long.valueOf(0L).compareTo(talkPerNum) == 0){
                    getModel().setValue("talkrecper", 0, changeRowIndex);
                }else {
                    BigDecimal talkRecPer = new BigDecimal(talkRecNum).divide(new BigDecimal(talkPerNum),3, RoundingMode.HALF_UP);
                    getModel().setValue("talkrecper", talkRecPer, changeRowIndex);
                }
            }
        }

//        控制会议和谈话信息展示
        if (HRStringUtils.equals(propName, "demrectypemeet") || HRStringUtils.equals(propName, "demrectypetalk")) {
            boolean demrecTypeMeet = (Boolean) this.getModel().getValue("demrectypemeet");
            boolean demrecTypeTalk = (Boolean) this.getModel().getValue("demrectypetalk");
            // The flag is set in confirmCallBack just before a cancelled uncheck restores the
            // checkbox. It is consumed here, so that restoring change neither prompts nor clears
            // any data.
            boolean isPopCancelOp = HRStringUtils.equals("true", this.getPageCache().get("isPopCancelOp"));

            if (isPopCancelOp) {
                this.getPageCache().put("isPopCancelOp", "false");
                return;
            }

            // Unchecking a type only asks for confirmation and returns; the clearing happens in
            // confirmCallBack on Yes. Checking a box goes straight to initDemrecType.
            if (!demrecTypeMeet && HRStringUtils.equals(propName, "demrectypemeet")) {
                this.getView().showConfirm(
                        ResManager.loadKDString("取消勾选后，将同步清空会议推荐信息，确定要继续吗？", "DemrecInputMultiPlugin_0", "sihc-soecadm-formplugin"),
                        MessageBoxOptions.OKCancel, new ConfirmCallBackListener("demrecTypeMeetCancel"));
                return;
            }
            if (!demrecTypeTalk && HRStringUtils.equals(propName, "demrectypetalk")) {
                this.getView().showConfirm(
                        ResManager.loadKDString("取消勾选后，将同步清空谈话推荐信息，确定要继续吗？", "DemrecInputMultiPlugin_1", "sihc-soecadm-formplugin"),
                        MessageBoxOptions.OKCancel, new ConfirmCallBackListener("demrecTypeTalkCancel"));
                return;
            }
            initDemrecType(demrecTypeMeet, demrecTypeTalk);
        }
    }

    @Override
    public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
        super.confirmCallBack(messageBoxClosedEvent);
        // The callback id tells which checkbox was unchecked. On Yes, the current values, with the
        // unchecked one already false, drive the panels and the clearing.
        String callBackId = messageBoxClosedEvent.getCallBackId();
        if ("demrecTypeMeetCancel".equals(callBackId)) {
            if (MessageBoxResult.Yes.equals(messageBoxClosedEvent.getResult())) {
                boolean demrecTypeMeet = (Boolean) this.getModel().getValue("demrectypemeet");
                boolean demrecTypeTalk = (Boolean) this.getModel().getValue("demrectypetalk");
                initDemrecType(demrecTypeMeet, demrecTypeTalk);
            }
            if (MessageBoxResult.Cancel.equals(messageBoxClosedEvent.getResult())) {
                // The flag must be set before setValue, because setValue fires propertyChanged
                // again, and that call must return early.
                this.getPageCache().put("isPopCancelOp", "true");
                this.getModel().setValue("demrectypemeet", true);
            }
        }
        if ("demrecTypeTalkCancel".equals(callBackId)) {
            if (MessageBoxResult.Yes.equals(messageBoxClosedEvent.getResult())) {
                boolean demrecTypeMeet = (Boolean) this.getModel().getValue("demrectypemeet");
                boolean demrecTypeTalk = (Boolean) this.getModel().getValue("demrectypetalk");
                initDemrecType(demrecTypeMeet, demrecTypeTalk);
            }
            if (MessageBoxResult.Cancel.equals(messageBoxClosedEvent.getResult())) {
                // Same restore path for the talk checkbox: set the flag first, then re-check the
                // box.
                this.getPageCache().put("isPopCancelOp", "true");
                this.getModel().setValue("demrectypetalk", true);
            }
        }
    }

    /**
     * The four combinations of the two checkboxes each set the visibility of both panels. After
     * that, the data of each unchecked type is cleared: for meetings the header fields, the row
     * counts, the ratios and the panel's attachments; for talks the row counts, the ratios and the
     * attachments.
     */
    private void initDemrecType(boolean demrecTypeMeet, boolean demrecTypeTalk) {
        if (demrecTypeMeet && !demrecTypeTalk) {
            this.getView().setVisible(false, "talkinfoflexpanelap");
            this.getView().setVisible(true, "meetinfoflexpanelap");
        }
        if (!demrecTypeMeet && demrecTypeTalk) {
            this.getView().setVisible(true, "talkinfoflexpanelap");
            this.getView().setVisible(false, "meetinfoflexpanelap");
        }
        if (demrecTypeMeet && demrecTypeTalk) {
            this.getView().setVisible(true, "talkinfoflexpanelap");
            this.getView().setVisible(true, "meetinfoflexpanelap");
        }

        if (!demrecTypeMeet && !demrecTypeTalk) {
            this.getView().setVisible(false, "talkinfoflexpanelap");
            this.getView().setVisible(false, "meetinfoflexpanelap");
        }
        if (!demrecTypeMeet) {
            this.getModel().setValue("meetingtheme", null);
            this.getModel().setValue("meetingdate", null);
            this.getModel().setValue("meetinglocation", null);
            this.getModel().setValue("meetingpernum", null);
            DynamicObjectCollection meetEntryEntityCol = getModel().getEntryEntity("meetentryentity");
            for (int i = 0; i < meetEntryEntityCol.size(); i++) {
                getModel().setValue("meetingrecnum", null, i);
                getModel().setValue("meetingrecper", null, i);
            }
            AttachmentPanel meetingAttachmentPanel = this.getControl("meetingattachmentpanel");
            // The attachment list is read first and each entry is then removed from the panel.
            List<Map<String, Object>> attachmentData = meetingAttachmentPanel.getAttachmentData();
            attachmentData.stream().forEach(attachment -> meetingAttachmentPanel.remove(attachment));
        }
        if (!demrecTypeTalk) {
            DynamicObjectCollection talkEntryEntityCol = getModel().getEntryEntity("talkentryentity");
            for (int i = 0; i < talkEntryEntityCol.size(); i++) {
                getModel().setValue("talkpernum", null, i);
                getModel().setValue("talkrecnum", null, i);
                getModel().setValue("talkrecper", null, i);

                // Each talk row's bill id keys the attachments already stored for that bill under
                // the talk panel; each one is removed by its uid.
                Long id = talkEntryEntityCol.get(i).getLong("talkdemrec");
                List<Map<String, Object>> oldAttachments = AttachmentServiceHelper.getAttachments("soecadm_demrec", id, "talkattachmentpanel");
                oldAttachments.forEach(oldAttachment -> AttachmentServiceHelper.remove("soecadm_demrec", id, oldAttachment.get("uid")));
            }
                // After the loop, talk attachments held under this page id are deleted once; this
                // is the same store that transferAttach moves from after a save.
                SoeCadmMaintainAttachUtils.deleteAttach(getView().getPageId(), "soecadm_demrec", "talkattachmentpanel");
        }
    }

    private EntryGrid getEntryGrid(String entryEntity) {
        // getControl returns the control typed by the caller, here an EntryGrid.
        return this.getControl(entryEntity);
    }

    @Override
    public void cellClick(CellClickEvent evt) {
        String fieldKey = evt.getFieldKey();
        // Only the operation column responds; it opens the talk attachment form for the clicked
        // row's bill.
        if (fieldKey.equals("operationcolumnap")) {
            SoeCadmMaintainAttachUtils.openForm(getView(), getEntryRowBillId(evt.getRow()), "soecadm_demrec", "talkattachmentpanel");
        }
    }

    private Object getEntryRowBillId(int row) {
        // The click's row index selects the grid's entry data, and the row's talkdemrec bill
        // reference is returned.
        DynamicObject dataEntity = getEntryGrid("talkentryentity").getEntryData().getDataEntitys()[row];
        return dataEntity.get("talkdemrec");
    }

    @Override
    public void cellDoubleClick(CellClickEvent cellClickEvent) {
    }
}
