/*
 * A form plugin for a page where deliberation vote records of several people are entered at once.
 * Grid rows come from ids passed by the opening page or from records picked in a list popup after
 * "newentry". The plugin keeps the due, actual and agree counts consistent, and it rejects a
 * meeting time that falls on the same day as any selected record's stored meeting. On a successful
 * save or finish it loads the records again by the grid ids. It then shifts their rows down and
 * writes a new first row from the page, runs the operation on soecadm_discdeci and returns the
 * result to the parent page.
 */
package kd.sihc.soecadm.formplugin.web.discdeci;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.ImmutableMap;

import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.EventObject;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.AppMetadataCache;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.TableValueSetter;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.extplugin.PluginProxy;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowFormHelper;
import kd.bos.form.control.AttachmentPanel;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.list.ListFilterParameter;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.servicehelper.attachment.AttachmentFieldServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRCoreBaseBillEdit;
import kd.sdk.sihc.soecadm.extpoint.InputPageObjectTransferService;
import kd.sihc.soecadm.common.constants.DiscDeciConstants;
import kd.sihc.soecadm.common.utils.ExcludeGeneratedReport;
import kd.sihc.soecadm.formplugin.web.common.AttachmentCheck;

import org.apache.commons.lang3.ObjectUtils;

/**
 * @Description 审议表决记录录入多人编辑插件
 */
public class DiscDeciInputMultiEdit extends HRCoreBaseBillEdit implements DiscDeciConstants, AttachmentCheck {

    /**
     * Custom parameter key; afterCreateNewData reads its value as a JSON array of record ids to
     * pre-fill the grid.
     */
    public static final String PARAM_ID = "multi_id";
    private static final Log LOG = LogFactory.getLog(DiscDeciInputMultiEdit.class);


    /**
     * When the opener passed ids, they are parsed and loaded, keeping only records with
     * activitystatus "0", newest createtime first, and one grid row is appended per record.
     * Without the parameter nothing is added here.
     */
    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        FormShowParameter showParameter = this.getView().getFormShowParameter();
        Object id = showParameter.getCustomParam(PARAM_ID);
        // 已经勾选的人员先回写到列表
        if (Objects.nonNull(id)) {
            // The value is turned into text and parsed, so a parameter holding "[101,102]" yields
            // a two-element id list.
            JSONArray jsonArray = JSONObject.parseArray(String.valueOf(id));
            DynamicObject[] dynamicObjects = this.getDiscDeciDOArr(jsonArray.toJavaList(Object.class));
            this.updateEntry(dynamicObjects);
        }
    }

    /**
     * Keeps header counts consistent and checks the meeting date. Example: actualnum is 5 and the
     * user sets duenum to 3, so duenum is cleared with an error. Setting actualnum to 4 while
     * duenum is 6 sets agreenum to 4 on every grid row.
     */
    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        super.propertyChanged(e);
        String name = e.getProperty().getName();

        boolean dueLessActual = false;

        // 控制应到人数不能小于实到人数
        if (HRStringUtils.equals(name, "duenum")) {
            int newValue = this.getIntValue(e.getChangeSet()[0].getNewValue());
            // 应到人数为空时不校验
            if (this.getModel().getValue("duenum") == null) {
                return;
            }
            // Read through the row-indexed getIntValue, so an empty actualnum counts as 0 and
            // never blocks duenum.
            if (this.getIntValue("actualnum") > newValue) {
                dueLessActual = true;
            }
        }

        // 控制实到人数不能大于应到人数
        if (HRStringUtils.equals(name, "actualnum")) {
            int newValue = this.getIntValue(e.getChangeSet()[0].getNewValue());
            int dueNum = this.getIntValue("duenum");
            // 如果清空实到人数，把赞成人数也清空
            if (this.getModel().getValue("actualnum") == null) {
                for (int i = 0; i < getEntryGrid().getEntryData().getDataEntitys().length; i++) {
                    this.getModel().setValue("agreenum", null, i);
                }
                return;
            }

            // The limit only applies when duenum has a value; with duenum empty, any actual count
            // is accepted and copied to agreenum.
            if (newValue > dueNum && Objects.nonNull(this.getModel().getValue("duenum"))) {
                dueLessActual = true;
            } else {
                // 实到人数=赞成人数
                for (int i = 0; i < getEntryGrid().getEntryData().getDataEntitys().length; i++) {
                    // Overwrites each row's agree count with the new actual count, replacing any
                    // value typed into the row.
                    this.getModel().setValue("agreenum", newValue, i);
                }
            }
        }

        if (dueLessActual) {
            // Clearing the field fires propertyChanged again with null. For both fields that pass
            // returns early on the null check, so the error is not shown twice.
            this.getModel().setValue(name, null);
            this.getView().showErrorNotification(ResManager.loadKDString("应到人数需大于等于实到人数。", "DiscDeciBaseEdit_0", "sihc-soecadm-formplugin"));
        }

        // 控制表头会议时间与被选人员的历史会议时间不能在同一天
        if (HRStringUtils.equals(name, "meettime")) {
            Object newValue = e.getChangeSet()[0].getNewValue();
            if (Objects.isNull(newValue)) {
                return;
            }
            // Both the new time and each stored time are cut to the minute by
            // DiscDeciBaseEdit.getDateInMinute, then compared by calendar day only.
            Date newMeetTime = DiscDeciBaseEdit.getDateInMinute((Date) newValue);
            // Records are loaded by the grid ids, so the history is their stored entry rows, not
            // anything unsaved on this page.
            DynamicObject[] discDeciDOArr = this.getEntryDiscDeciDOArr();
            if (Arrays.stream(discDeciDOArr)
                    .map(dy -> dy.getDynamicObjectCollection("entryentity"))
                    .flatMap(Collection::stream)
                    .filter(dy -> Objects.nonNull(dy.get("meettime")))
                    .map(dy -> DiscDeciBaseEdit.getDateInMinute(dy.getDate("meettime")))
                    .anyMatch(date -> HRDateTimeUtils.dayEquals(date, newMeetTime))) {
                // Setting meettime to null re-enters this method, which stops at the null check
                // above.
                this.getModel().setValue("meettime", null);
                this.getView().showErrorNotification(ResManager.loadKDString("当前会议时间与选择人员的历史会议时间重复，请确认会议时间。", "DiscDeciBaseEdit_2", "sihc-soecadm-formplugin"));
            }
        }

    }

    /**
     * Tags every operation option with fromBillView "1". It then guards row deletion, runs the
     * attachment check for save and finish, and runs "finishcheck" before finish unless that check
     * cancelled it.
     */
    @ExcludeGeneratedReport
    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        AbstractOperate source = (AbstractOperate) args.getSource();
        source.getOption().setVariableValue("fromBillView", "1");
        // 删除分录时至少保留一行
        if (HRStringUtils.equals(source.getOperateKey(), "deleteentry")) {
            int entryLength = getEntryGrid().getEntryData().getDataEntitys().length;
            // Example: with 3 rows and all 3 selected the delete is cancelled; with 2 selected it
            // proceeds.
            if (entryLength == getEntryGrid().getSelectRows().length) {
                args.setCancel(true);
                this.getView().showTipNotification(ResManager.loadKDString("请至少保留一行数据。", "AnnounceInputMultiPlugin_0", "sihc-soecadm-formplugin"));
            }
        }

        // 保存、录入完成时校验附件上传
        if (HRStringUtils.equals(source.getOperateKey(), "save") || HRStringUtils.equals(source.getOperateKey(), "finish")) {
            // Delegates to the AttachmentCheck interface method with the current view and the
            // event args.
            this.attachmentUploadCheck(getView(), args);
        }

        // 录入完成前执行校验操作
        if (!args.isCancel() && HRStringUtils.equals(source.getOperateKey(), "finish")) {
            DynamicObject[] discDeciDOArr = this.getEntryDiscDeciDOArr();
            OperateOption option = OperateOption.create();
            option.setVariableValue("skipCheckDataPermission", String.valueOf(true));
            option.setVariableValue("fromBillView", "1");
            // Runs "finishcheck" on the records behind the grid rows with the data-permission
            // check skipped.
            OperationResult operationResult = OperationServiceHelper.executeOperate("finishcheck", "soecadm_discdeci", discDeciDOArr, option);
            // 校验全部不通过时，返回结果并关闭页面

            if (!operationResult.isSuccess()) {
                List<Object> successPkIds = operationResult.getSuccessPkIds();
                // If some records pass, finish continues to afterDoOperation. Only when none pass
                // is the result handed to the parent, finish cancelled and the page closed.
                if (ObjectUtils.isEmpty(successPkIds)) {
                    this.getView().returnDataToParent(ImmutableMap.of("operationResult", operationResult, "operateName", source.getOperateName().getLocaleValue(), "operateKey", source.getOperateKey()));
                    args.setCancel(true);
                    this.getView().close();
                }
            }
        }
    }

    /**
     * The "entryentity" grid control; its entry data rows are what the other methods count, read
     * ids from and loop over.
     */
    private EntryGrid getEntryGrid() {
        return this.getControl("entryentity");
    }

    /**
     * 获取分录当前行的整数值
     *
     * @param property 属性名
     * @return 属性值，为空时返回0
     */
    private int getIntValue(String property) {
        // 获取分录当前行索引
        int currentRowIndex = this.getModel().getEntryCurrentRowIndex("entryentity");
        // 取当前行的属性值
        Object value = this.getModel().getValue(property, currentRowIndex);
        // The value is cast to Integer, so the property must hold an integer or null.
        return this.getIntValue(value);
    }

    /**
     * Null becomes 0; any other value is cast to Integer.
     */
    private int getIntValue(Object valueObj) {
        if (Objects.isNull(valueObj)) {
            return 0;
        }
        return (Integer) valueObj;
    }

    /**
     * Returns the raw header value, replacing only null with 0; used for duenum and actualnum in
     * written-back rows.
     */
    private Object getIntVal(String property) {
        Object value = this.getModel().getValue(property);
        if (Objects.isNull(value)) {
            return 0;
        }
        return value;
    }

    /**
     * 录入完成、录入草稿、新增分录的操作回调
     *
     * @param afterDoOperationEventArgs 回调事件
     */
    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);
        String operateKey = afterDoOperationEventArgs.getOperateKey();
        AbstractOperate operate = (AbstractOperate) afterDoOperationEventArgs.getSource();
        // 录入完成、录入草稿，操作成功后回写审议表决记录
        if (HRStringUtils.equals(operateKey, "save") || HRStringUtils.equals(operateKey, "finish")) {
            // Records are written back only after the page's own save or finish has succeeded.
            if (!afterDoOperationEventArgs.getOperationResult().isSuccess()) {
                return;
            }

            this.executeOperate(operate);
        }

        // 新增分录：弹出审议表决记录选择列表
        if (HRStringUtils.equals(operateKey, "newentry")) {
            OperationResult operationResult = afterDoOperationEventArgs.getOperationResult();
            if (!operationResult.isSuccess()) {
                return;
            }
            // 构建查询列表页面
            ListShowParameter showParameter = ShowFormHelper.createShowListForm("soecadm_discdecif7",true, 2,true);
            // 当前已选行数
            int alreadySelectRow = this.getEntryGrid().getEntryData().getDataEntitys().length;
            // The current row count is passed to the list page under "alreadySelectRow".
            showParameter.setCustomParam("alreadySelectRow", alreadySelectRow);
            ListFilterParameter filterParameter = new ListFilterParameter();
            // 只查询activitystatus为0的数据
            filterParameter.getQFilters().add(new QFilter("activitystatus", "=", "0"));
            // 排除已选人员
            filterParameter.getQFilters().add(new QFilter("id", "not in",  this.getModel().getDataEntity().getDynamicObjectCollection("entryentity").stream().map(dy -> dy.get("id")).collect(Collectors.toList())));
            // 人员列表 数据规则
            Object[] params = {
                    RequestContext.get().getCurrUserId(), AppMetadataCache.getAppInfo("soecadm").getId(), "soecadm_discdeci", "47150e89000000ac", Collections.emptyMap()};
            // Asks the HRCS data-permission service, through HRMServiceHelper, for a data rule for
            // the current user, this app and entity soecadm_discdeci, passing the permission item
            // string as is. A null reply adds no rule.
            QFilter qFilter = (QFilter)HRMServiceHelper.invokeHRMPService("hrcs", "IHRCSDataPermissionService", "getDataRule", params);
            if (qFilter != null) {
                // 同时保留管理组织为0的数据
                qFilter.or(new QFilter("perpositionentity.adminorg", "=", 0L));
                filterParameter.getQFilters().add(qFilter);
            }
            // 人员列表，设置权限组织
            HasPermOrgResult orgPerm = PermissionServiceHelper.getAllPermOrgs(RequestContext.get().getCurrUserId(),
                    null, "soecadm_discdeci", "47150e89000000ac");
            // The org filter is added only when the user lacks permission on all orgs.
            if (!orgPerm.hasAllOrgPerm()) {
                filterParameter.getQFilters().add(new QFilter("org", "in", orgPerm.getHasPermOrgs()));
            }
            showParameter.setListFilterParameter(filterParameter);
            // 设置弹窗关闭回调
            CloseCallBack closeCallBack = new CloseCallBack(this, "soecadm_discdecif7");
            showParameter.setCloseCallBack(closeCallBack);

            this.getView().showForm(showParameter);
        }
    }


    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        String actionId = closedCallBackEvent.getActionId();
        if (HRStringUtils.equals(actionId, "soecadm_discdecif7")) {
            ListSelectedRowCollection listSelectedRows = (ListSelectedRowCollection)closedCallBackEvent.getReturnData();
            if (CollectionUtils.isEmpty(listSelectedRows)) {
                return;
            }
            // 按选中的数据新增分录
            DynamicObject[] discDeciDOArr = this.getDiscDeciDOArr(Arrays.asList(listSelectedRows.getPrimaryKeyValues()));
            updateEntry(discDeciDOArr);
            // 更新分录界面
            this.getView().updateView("entryentity");
        }
    }

    /**
     * Appends one grid row per record in array order, after the existing rows, with decision "1".
     */
    private void updateEntry(DynamicObject[] dynamicObjects) {
        AbstractFormDataModel model = (AbstractFormDataModel) this.getModel();
        TableValueSetter tableValueSetter = new TableValueSetter();
        // Read once before the loop. Null becomes 0 here, but agreenum is only set when actualnum
        // has a value, so an empty actualnum leaves agreenum empty.
        int actualNum = this.getIntValue(this.getModel().getValue("actualnum"));
        for (DynamicObject dynamicObject : dynamicObjects) {
            tableValueSetter.addField("id", dynamicObject.get("id"))
                    .addField("fullname", dynamicObject.get("fullname"))
                    .addField("fullnumber", dynamicObject.get("fullnumber"))
                    .addField("decision", "1");
            if (this.getModel().getValue("actualnum") != null) {
                // 赞成票数
                tableValueSetter.addField("agreenum", actualNum);
            }
        }
        model.batchCreateNewEntryRow("entryentity", tableValueSetter);
    }

    /**
     * 执行录入操作
     *
     * @param operate 当前操作
     */
    private void executeOperate(AbstractOperate operate) {
        // 1. 加载分录对应的审议表决记录
        DynamicObject[] discDeciDOArr = this.getEntryDiscDeciDOArr();
        // 2. 保存流程附件，返回附件集合（用于继承到新增的数据）
        List<DynamicObject> attachmentInfoList = this.saveAttachment(discDeciDOArr);
        for (DynamicObject discDeciDO : discDeciDOArr) {
            DynamicObjectCollection entry = discDeciDO.getDynamicObjectCollection("entryentity");
            // 1.1 序号 + 1
            for (DynamicObject entryRow : entry) {
                // Example: stored rows with seq 1 and 2 become 2 and 3, freeing seq 1 for the new
                // row.
                int oldSeq = entryRow.getInt("seq");
                oldSeq ++;
                entryRow.set("seq", oldSeq);
            }
            // 1.2 新增一行序号为1的分录数据
            DynamicObject dyEntryRow = entry.addNew();
            this.getModel().getDataEntity().getDynamicObjectCollection("entryentity").stream()
                    // 根据id取对应的分录进行回写
                    .filter(modelRow -> discDeciDO.getLong("id") == modelRow.getLong("id"))
                    .findFirst()
                    .ifPresent(modelRow -> {
                        dyEntryRow.set("seq", 1);
                        dyEntryRow.set("meettopic", this.getModel().getValue("meettopic"));
                        dyEntryRow.set("meettime", this.getModel().getValue("meettime"));
                        dyEntryRow.set("meetlocation", this.getModel().getValue("meetlocation"));
                        // Header counts replace null with 0, and row counts are read from the
                        // matching grid row with null as 0.
                        dyEntryRow.set("duenum", this.getIntVal("duenum"));
                        dyEntryRow.set("actualnum", this.getIntVal("actualnum"));
                        dyEntryRow.set("agreenum", this.getIntValue(modelRow.get("agreenum")));
                        dyEntryRow.set("disagreenum", this.getIntValue(modelRow.get("disagreenum")));
                        dyEntryRow.set("deferrednum", this.getIntValue(modelRow.get("deferrednum")));
                        dyEntryRow.set("decision", modelRow.get("decision"));

                        // Builds a proxy for the InputPageObjectTransferService extension point,
                        // with an empty anonymous implementation as the default.
                        PluginProxy<InputPageObjectTransferService> pluginProxy = PluginProxy.create(
                                new InputPageObjectTransferService(){}, InputPageObjectTransferService.class,
                                "kd.sdk.sihc.soecadm.extpoint.InputPageObjectTransferService#transfer");

                        // Lets an implementation of the extension point receive the page data
                        // entity and the new row, so it can copy more values into the row.
                        pluginProxy.callReplaceIfPresent(transferPlugin -> {
                            transferPlugin.transfer(this.getModel().getDataEntity(), dyEntryRow);
                            return null;
                        });

                        // 录入流程附件遍历回写到新增的数据
                        DynamicObjectCollection attachmentField = dyEntryRow.getDynamicObjectCollection("attachmentfield");
                        // Every saved attachment is added to the new row's attachmentfield as
                        // fbasedataid, so each record gets the same attachment set.
                        for (DynamicObject dynamicObject : attachmentInfoList) {
                            DynamicObject attach = attachmentField.addNew();
                            attach.set("fbasedataid", dynamicObject);
                        }

                    });
            // 对表头决策字段赋值
            entry.stream()
                    // 过滤出meettime不为空的分录行
                    .filter(dy -> Objects.nonNull(dy.getDate("meettime")))
                    // 从这些分录行中找到meettime值最大的行
                    .max(Comparator.comparing(dy -> dy.getDate("meettime")))
                    // 如果找到了这样的行，将表头决策的值进行更新
                    .ifPresent(dy -> discDeciDO.set("finaldecision", dy.get("decision")));
        }

        // 3. 执行操作并将结果返回给父页面
        String operateKey = operate.getOperateKey();
        // Save is run as "input_save" on soecadm_discdeci; finish keeps its own key.
        if (HRStringUtils.equals("save", operateKey)) {
            operateKey = "input_save";
        }
        OperateOption option = OperateOption.create();
        option.setVariableValue("skipCheckDataPermission", String.valueOf(true));
        option.setVariableValue("fromBillView", "1");
        OperationResult operationResult = OperationServiceHelper.executeOperate(operateKey, "soecadm_discdeci", discDeciDOArr, option);
        // The parent receives the result, the operation name and the key actually run, such as
        // "input_save" for save.
        this.getView().returnDataToParent(ImmutableMap.of("operationResult", operationResult, "operateName", operate.getOperateName().getLocaleValue(), "operateKey", operateKey));
    }

    /**
     * 需要对协作流程的附件信息进行存储，并且用于继承到原来选中的人员的附件中去
     *
     * @param discDeciDOArr 审议表决记录数据集
     * @return 跟附件组件同款数据库数据，用于填入即将生成的分录中
     */
    private List<DynamicObject> saveAttachment(DynamicObject[] discDeciDOArr) {
        // 当前流程的附件
        AttachmentPanel attachmentPanel = this.getControl("attachmentpanelap");
        List<Map<String, Object>> attachmentDatas = attachmentPanel.getAttachmentData();

        // 构建保存中间变量
        for (DynamicObject dynamicObject : discDeciDOArr) {
            attachmentDatas.forEach(attach -> {
                attach.put("uid", this.getUid());
                attach.put("entityNum", "soecadm_discdeci");
                String billId = dynamicObject.getString("id");
                attach.put("billPkId", String.valueOf(billId));

                String tempUrl = String.valueOf(attach.get("url"));
                // Only urls containing "tempfile" are moved; other urls are kept.
                if (HRStringUtils.isNotEmpty(tempUrl) && tempUrl.contains("tempfile")) {
                    String url = AttachmentFieldServiceHelper.saveTempToFileService(tempUrl, billId, String.valueOf(attach.get("name")));
                    attach.put("url", url);
                }
            });
        }
        // 调用api保存
        return AttachmentFieldServiceHelper.saveAttachments("soecadm_discdeci", getView().getPageId(), attachmentDatas);
    }

    @ExcludeGeneratedReport
    private String getUid() {
        // 由时间戳和随机数组成的上传标识
        StringBuilder uid = new StringBuilder("rc-upload-");
        uid.append(new Date().getTime());
        uid.append("-");
        SecureRandom secureRandom = new SecureRandom();
        int index = 1 + secureRandom.nextInt(Integer.MAX_VALUE);
        uid.append(index);
        return uid.toString();
    }

    /**
     * Loads records whose id is in the list and whose activitystatus is "0", sorted by createtime
     * newest first.
     */
    private DynamicObject[] getDiscDeciDOArr(List<Object> idList) {
        QFilter idQFilter = new QFilter("id", "in", idList);
        QFilter statusQF = new QFilter("activitystatus", "=", "0");

        DynamicObject[] dynamicObjects = HRBaseServiceHelper.create("soecadm_discdeci").loadDynamicObjectArray(new QFilter[]{idQFilter, statusQF});

        // 按创建时间倒序
        return Arrays.stream(dynamicObjects)
                .sorted(Collections.reverseOrder(Comparator.comparing(dy -> dy.getDate("createtime"))))
                .toArray(DynamicObject[]::new);
    }

    /**
     * 按页面分录中的id加载审议表决记录
     *
     * @return 审议表决记录数组
     */
    private DynamicObject[] getEntryDiscDeciDOArr() {
        // Unlike getDiscDeciDOArr, there is no status filter and no sorting; all records behind
        // the grid ids are loaded in the order the loader returns.
        QFilter idQFilter = new QFilter("id", "in", Arrays.stream(this.getEntryGrid().getEntryData().getDataEntitys())
                .map(dy -> dy.get("id"))
                .collect(Collectors.toList()));
        return HRBaseServiceHelper.create("soecadm_discdeci").loadDynamicObjectArray(new QFilter[]{idQFilter});
    }



}
