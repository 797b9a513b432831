/*
 * Drives the edit form of a batch dispatch-draft bill. It fills appointment and removal entry rows
 * from pending-dispatch records, previews a templated dispatch text in an embedded form, and sets
 * toolbar and panel visibility from the form status and the bill's status fields. Data comes in
 * through the "waitdisp" custom parameter or the pending-dispatch picker and goes into
 * generateDispBatchApprem; generateTemplateMap then turns the model into preview parameters, and
 * on save the preview's rich text is written back into "disptxt_tag". The page cache holds state
 * between events: the preview page id, the JSON of the last preview parameters, and a
 * "disptxt_tag" flag recording whether the user confirmed submitting despite a stale preview.
 * After successful save, submit and related operations, openFormSwitchStatus picks view or edit
 * status and refreshes the page.
 */
package kd.sihc.soecadm.formplugin.web.disp;

import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.entity.OrmLocaleValue;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.ArrayUtils;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.TableValueSetter;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.ShowFormHelper;
import kd.bos.form.ShowType;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.Label;
import kd.bos.form.control.RichTextEditor;
import kd.bos.form.control.Toolbar;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.FieldEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.AttachmentServiceHelper;
import kd.bos.servicehelper.coderule.CodeRuleServiceHelper;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.sdk.sihc.soecadm.common.ActivityBillCommConstants;
import kd.sihc.soebs.business.application.service.config.OutParamConfigService;
import kd.sihc.soebs.business.queryservice.TempManageQueryService;
import kd.sihc.soebs.common.constants.TempManageConstants;
import kd.sihc.soebs.common.util.FormBizChangeUtils;
import kd.sihc.soecadm.business.application.external.HrcsBizDataPermissionService;
import kd.sihc.soecadm.business.application.service.disp.AttachmentApplicationService;
import kd.sihc.soecadm.business.application.service.disp.DispActivityBillApplicationService;
import kd.sihc.soecadm.business.application.service.disp.DispMainInfoViewApplicationService;
import kd.sihc.soecadm.business.queryservice.disp.DispBatchQueryService;
import kd.sihc.soecadm.business.queryservice.disp.DispSuSpendQueryService;
import kd.sihc.soecadm.business.queryservice.disp.WaitDispQueryService;
import kd.sihc.soecadm.business.servicehelper.ServiceFactory;
import kd.sihc.soecadm.common.constants.AppRemAffairsConstants;
import kd.sihc.soecadm.common.utils.ExcludeGeneratedReport;

import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * @Description 拟稿发文申请单编辑插件
 */
public class DispBatchEdit extends HRDataBaseEdit implements BeforeF7SelectListener {

    private static final Log LOG = LogFactory.getLog(DispBatchEdit.class);

    /**
     * Each service is looked up once from ServiceFactory when the class loads, and all form
     * instances of this plugin share it.
     */
    private static final WaitDispQueryService waitDispQueryService =
        ServiceFactory.getService(WaitDispQueryService.class);
    private static final DispBatchQueryService dispBatchQueryService =
        ServiceFactory.getService(DispBatchQueryService.class);
    private static final DispSuSpendQueryService dispSuSpendQueryService =
        ServiceFactory.getService(DispSuSpendQueryService.class);
    private static final AttachmentApplicationService attachmentApplicationService =
        ServiceFactory.getService(AttachmentApplicationService.class);
    private static final OutParamConfigService outParamConfigService =
        ServiceFactory.getService(OutParamConfigService.class);
    private static final DispActivityBillApplicationService dispActivityBillApplicationService =
        ServiceFactory.getService(DispActivityBillApplicationService.class);
    private static final DispMainInfoViewApplicationService dispMainInfoViewApplicationService =
        ServiceFactory.getService(DispMainInfoViewApplicationService.class);
    private static final HrcsBizDataPermissionService hrcsBizDataPermissionService =
        ServiceFactory.getService(HrcsBizDataPermissionService.class);
    private static final TempManageQueryService tempManageQueryService =
        ServiceFactory.getService(TempManageQueryService.class);
    /**
     * Maps the postpattern code of an entry to the property that holds its post: "0" to
     * stposition, "1" to position, "2" to job. generateTemplateMap appends ".name" to the mapped
     * property, so pattern "1" reads "position.name".
     */
    private static final ImmutableMap<String, String> POST_PROP_BY_PATTERN =
        ImmutableMap.of("0", "stposition", "1", "position", "2", "job");
    /**
     * 日期格式化处理
     */
    private static final ThreadLocal<SimpleDateFormat> SIMPLE_DATE_FORMAT =
        ThreadLocal.withInitial(() -> new SimpleDateFormat("yyyy-MM-dd"));

    /**
     * 未变更的属性值
     */
    private static final String[] UN_CHANGED_PROPS = new String[] {"dispbillstatus", "oabillstatus", "outmsgexam",
        "outmsgoa", "disptxt", "disptxt_tag", "personnames", "isexistsworkflow", "company", "postpattern", "position",
        "job", "dispbattemplateview"};

    /**
     * Only the presence of the "openfromrec" custom parameter matters, not its value; when it is
     * present the form opens in edit status whatever status the caller set.
     */
    @Override
    public void preOpenForm(PreOpenFormEventArgs e) {
        super.preOpenForm(e);
        BillShowParameter showParameter = (BillShowParameter)e.getFormShowParameter();
        if (showParameter.getCustomParam("openfromrec") != null) {
            showParameter.setStatus(OperationStatus.EDIT);
        }
    }

    /**
     * The toolbar listener is added only if the layout contains "advcontoolbarap". The F7 listener
     * on "dispbattemplate" is what lets beforeF7Select replace the template list filter.
     */
    @Override
    public void registerListener(EventObject object) {
        super.registerListener(object);
        Toolbar toolbar = this.getView().getControl("advcontoolbarap");
        if (Objects.nonNull(toolbar)) {
            toolbar.addItemClickListener(this);
        }
        this.addClickListeners("createdispfile");
        BasedataEdit basedataEdit = this.getControl("dispbattemplate");
        basedataEdit.addBeforeF7SelectListener(this);
    }

    /**
     * Seeds a new bill with the org from the custom parameters and a bill number from the
     * "soecadm_dispbatch" code rule, then builds entry rows from the pending-dispatch ids passed
     * in.
     */
    @Override
    public void afterCreateNewData(EventObject object) {
        super.afterCreateNewData(object);
        this.getModel().setValue("org", this.getView().getFormShowParameter().getCustomParam("org"));
        this.getModel().setValue("billno",
            CodeRuleServiceHelper.getNumber("soecadm_dispbatch", this.getModel().getDataEntity(), null));

        Map<String, Object> customParams = this.getView().getFormShowParameter().getCustomParams();
        // The caller passes the pending-dispatch ids as a List of Long; each id found by the query
        // becomes one "dispbatchapprem" row.
        List<Long> waitDispIds = (List<Long>)customParams.get("waitdisp");
        this.generateDispBatchApprem(waitDispIds);
        // Suspension rows are loaded only when the bill already has a non-zero id; a bill that was
        // never stored skips the query.
        Object id = this.getModel().getValue("id");
        if (!Objects.isNull(id) && (Long)id != 0) {
            DynamicObject[] objects = dispSuSpendQueryService.queryDispSuSpend((Long)id);
            this.generateDispSuSpendApprem(objects);
        }

        OperationStatus status = this.getView().getFormShowParameter().getStatus();

        // The two outgoing-message switches are seeded from configuration only in add-new status;
        // other statuses keep the stored values until the first submit reseeds them in
        // beforeDoOperation.
        if (OperationStatus.ADDNEW.equals(status)) {
            setModelVal("outmsgexam", outParamConfigService.getConfigParamValByType("outmsgexam"));
            setModelVal("outmsgoa", outParamConfigService.getConfigParamValByType("outmsgoa"));
        }

    }

    /**
     * Sets visibility in three branches by form status (add-new, view, edit), then applies the
     * parts that depend on dispatch status in every status. In view and edit, the pair of
     * dispbillstatus and billstatus decides which of the complete, discard or delete buttons
     * reappear after all of them have been hidden. For example, view status with both values "C"
     * shows only "completedisp".
     */
    @Override
    public void beforeBindData(EventObject eventObject) {
        super.beforeBindData(eventObject);

        OperationStatus status = this.getView().getFormShowParameter().getStatus();
        String dispBillStatus = getModelValStr("dispbillstatus");
        Boolean outMsgExam = (Boolean)getModelVal("outmsgexam");
        Boolean outMsgOa = (Boolean)getModelVal("outmsgoa");
        String billStatus = getModelValStr("billstatus");

        if (OperationStatus.ADDNEW.equals(status)) {
            this.getView()
                .setFormTitle(new LocaleString(ResManager.loadKDString("新增拟稿发文申请单", "WaitDispBillList_0",
                    "sihc-soecadm-formplugin", new Object[0])));

            // In add-new status the preview area and the create-file label appear only once a
            // template has been chosen.
            boolean isNull = Objects.isNull(this.getModelVal("dispbattemplate"));
            this.getView().setVisible(!isNull, new String[] {"dispatchpreviewfileflex"});
            this.getView().setVisible(Boolean.FALSE, new String[] {"advconap"});
            this.getView().setVisible(Boolean.FALSE, new String[] {"ndispatchattatchmentflex", "dispatchattatchmentflex"});
            this.getView().setVisible(Boolean.FALSE, new String[] {"bar_discard", "bar_del", "bar_viewflowchart"
                , "completedisp"
                , "syncoa"});// 隐藏作废单据、删除、流程图、完成发文、同步OA
            this.getView().setVisible(Boolean.TRUE, new String[] {"bar_save", "bar_submit"});// 显示保存提交
            this.getView().setVisible(Boolean.TRUE, new String[] {"advcontoolbarap"});

            // 新增状态下不显示必填
            ((FieldEdit)this.getControl("dispbattemplateview")).setMustInput(false);
            this.getView().setVisible(!Objects.isNull(this.getModelVal("dispbattemplate")), new String[] {"createdispfile"});
        } else if (OperationStatus.VIEW.equals(status)) {
            this.getView()
                .setVisible(Boolean.FALSE,
                    new String[] {"bar_discard", "bar_del", "bar_viewflowchart", "bar_save", "bar_submit", "unsubmit", "completedisp"});

            if ("C".equals(dispBillStatus) && "C".equals(billStatus))
                this.getView().setVisible(Boolean.TRUE, new String[] {"completedisp"});
            else if ("B".equals(dispBillStatus) && "B".equals(billStatus))
                this.getView().setVisible(Boolean.TRUE, new String[] {"bar_discard"});

            // In view status the flowchart button shows only when external approval is on and OA
            // sync is off.
            this.getView().setVisible(outMsgExam && !outMsgOa, new String[] {"bar_viewflowchart"});
            this.getView().setVisible(Boolean.FALSE, new String[] {"dispatchpreviewflex"});
            this.getView().setVisible(Boolean.TRUE, new String[] {"dispbattemplateview"});

            // Copies the real template value into its display field so the read-only view shows
            // the chosen template.
            getModel().setValue("dispbattemplateview", getModelVal("dispbattemplate"));
            this.getView().setEnable(Boolean.FALSE,
                new String[] {"advconap", "attachmentpanelapn", "attachmentpanelap", "appointanddismissalflex"});
            this.getView().setVisible(Boolean.FALSE, new String[] {"advcontoolbarap"});
            this.getView().setVisible(Boolean.TRUE, new String[] {"ndispatchattatchmentflex"});

            // 查看状态下拟发文文件必填：用于显示必填 标识
            ((FieldEdit)this.getControl("dispbattemplateview")).setMustInput(true);
        } else if (OperationStatus.EDIT.equals(status)) {
            this.getView().setVisible(Boolean.TRUE, new String[] {"bar_save", "bar_submit"});
            this.getView().setVisible(Boolean.FALSE, new String[] {"unsubmit", "completedisp", "bar_discard", "bar_del", "bar_viewflowchart"});
            // The OA sync button follows the outmsgoa switch of the stored bill.
            this.getView().setVisible(outMsgOa, new String[] {"syncoa"});
            // Dispatch status "A" brings back delete. Dispatch status "B" together with bill
            // status "G" brings back discard, and also the flowchart when external approval is on.
            if ("A".equals(dispBillStatus))
                this.getView().setVisible(Boolean.TRUE, new String[] {"bar_del"});
            else if ("B".equals(dispBillStatus) && "G".equals(billStatus)) {
                this.getView().setVisible(Boolean.TRUE, new String[] {"bar_discard"});
                this.getView().setVisible(outMsgExam, new String[] {"bar_viewflowchart"});
            }

            this.getView().setVisible(Boolean.TRUE, new String[] {"dispatchpreviewfileflex"});
            this.getView().setVisible(Boolean.FALSE, new String[] {"ndispatchattatchmentflex", "dispatchattatchmentflex"});
            // In edit status the preview is rebuilt with generateFlag true, so generateTemplateMap
            // can carry the saved body text into it.
            if (!Objects.isNull(this.getModelVal("dispbattemplate")))
                this.showDispPreview(Boolean.TRUE);

            // The advanced toolbar is hidden only when the bill status is "G".
            this.getView().setVisible(!billStatus.equals("G"), new String[] {"advcontoolbarap"});
            this.getView().setEnable(Boolean.TRUE, new String[] {"appointanddismissalflex"});

            // 编辑时不需要必填 标识
            ((FieldEdit)this.getControl("dispbattemplateview")).setMustInput(false);

            // 启用OA且OA单据状态不为A时隐藏保存按钮
            String oaBillStatus = this.getModel().getDataEntity().getString("oabillstatus");
            // With OA enabled, saving stays available only while the OA bill status is exactly
            // "A"; a null OA status also hides it.
            if (outMsgOa && !"A".equals(oaBillStatus))
                this.getView().setVisible(Boolean.FALSE, new String[] {"bar_save"});

            this.getView().setVisible(!Objects.isNull(this.getModelVal("dispbattemplate")), new String[] {"createdispfile"});
        }

        // The dispatch attachment panel and the actual effective date show only for dispatch
        // status "D", whatever the form status.
        this.getView().setVisible("D".equals(dispBillStatus), new String[] {"dispatchattatchmentflex"});
        this.getView().setVisible("D".equals(dispBillStatus), new String[] {"actuallyeffectdate"});
        this.getView().setVisible(outMsgExam, new String[] {"approvalflex"});
        // 设置创建、修改时间标签
        setTimeLabel();
    }

    /**
     * Reloads suspension rows for stored bills and shows the suspension panel only for dispatch
     * status "D" when the first suspension row has a person. It then syncs the template display
     * field and clears the dirty flag.
     */
    @Override
    public void afterBindData(EventObject object) {
        super.afterBindData(object);
        Object id = this.getModel().getValue("id");
        if (!Objects.isNull(id) && (Long)id != 0) {
            DynamicObject[] objects = dispSuSpendQueryService.queryDispSuSpend((Long)id);
            this.generateDispSuSpendApprem(objects);
        }
        DynamicObjectCollection entryEntity = this.getModel().getEntryEntity("dispbatchsuspend");
        // 发文状态为D且暂停任免条目有人员时显示暂停任免面板
        this.getView()
            .setVisible("D".equals(getModelValStr("dispbillstatus")) && !entryEntity.isEmpty()
                && entryEntity.get(0).getLong("apprempersu_id") != 0, new String[] {"advconap"});

        // dispbattemplateview为界面显示值，dispbattemplate为实际值
        getModel().setValue("dispbattemplateview", getModelVal("dispbattemplate"));

        // The setValue calls above would otherwise leave the bill marked as changed right after it
        // opens.
        this.getModel().setDataChanged(false);
    }

    /**
     * Reacts to two fields. A template change clears or shows the create label and re-renders the
     * preview, passing generateFlag true except in add-new status. A date change copies the new
     * header date into every appointment row.
     */
    @Override
    public void propertyChanged(PropertyChangedArgs changedArgs) {
        super.propertyChanged(changedArgs);
        String name = changedArgs.getProperty().getName();
        if ("dispbattemplate".equals(name)) {
            OperationStatus status = this.getView().getFormShowParameter().getStatus();
            Object newValue = changedArgs.getChangeSet()[0].getNewValue();
            // Clearing the template drops the cached preview page id and the stored body text, so
            // getDispRichText returns "" until a new preview is shown.
            if (Objects.isNull(newValue)) {
                this.getPageCache().remove("soebs_tempreview");
                this.getModel().setValue("disptxt_tag", "");
                this.getView().setVisible(Boolean.FALSE, new String[] {"createdispfile"});
            } else
                this.getView().setVisible(Boolean.TRUE, new String[] {"createdispfile"});
            this.showDispPreview(!OperationStatus.ADDNEW.equals(status));

            getModel().setValue("dispbattemplateview", getModelVal("dispbattemplate"));
        }
        // 变更日期回写拟任职条目
        if ("dispbatchdate".equals(name) && !Objects.isNull(getModelVal("dispbatchdate"))) {
            Date dispBatchDate = (Date)getModelVal("dispbatchdate");
            DynamicObjectCollection appremDynamicCollection =
                this.getModel().getDataEntity(true).getDynamicObjectCollection("dispbatchapprem");
            if (!appremDynamicCollection.isEmpty()) {
                // Rows are addressed by index from 0 to size minus 1, so a three-row entry gets
                // three setValue calls on planeffectdate.
                IntStream.range(0, appremDynamicCollection.size()).forEachOrdered(idx -> {
                    this.getModel().setValue("planeffectdate", dispBatchDate, idx);
                });
            }
        }

    }

    /*
     * @Description: 发文模板F7改用管理组织对应的模板过滤
     */
    @Override
    public void beforeF7Select(BeforeF7SelectEvent beforeF7SelectEvent) {
        // Only the template field is handled: any existing "admorg" filter is removed, then the
        // list filter is replaced by the one returned by queryTplByAppAdminOrg.
        String name = beforeF7SelectEvent.getProperty().getName();
        if ("dispbattemplate".equals(name)) {
            ListShowParameter showParameter = (ListShowParameter)beforeF7SelectEvent.getFormShowParameter();
            List<QFilter> qFilters = showParameter.getListFilterParameter().getQFilters();
            qFilters.removeIf(next -> "admorg".equals(next.getProperty()));
            showParameter.getListFilterParameter().setFilter(tempManageQueryService.queryTplByAppAdminOrg());

        }
    }

    /**
     * The create-file label re-renders the preview without the saved body (generateFlag false),
     * then stores the preview editor's text into "disptxt_tag".
     */
    @Override
    public void click(EventObject evt) {
        super.click(evt);
        if (evt.getSource() instanceof Label) {
            Label source = (Label)evt.getSource();
            String key = source.getKey();
            if ("createdispfile".equals(key)) {
                this.showDispPreview(Boolean.FALSE);
                getModel().setValue("disptxt_tag", this.getDispRichText());
            }
        }
    }

    /**
     * Runs per-operation checks in a fixed order: the data-permission skip flag, the stale-preview
     * check for submit and syncoa, the add-person, main-info and delete-row branches, value sync
     * before persisting, status seeding on the first submit, the discard-reason form, and the
     * complete-dispatch check. Several branches cancel the operation; later branches still run
     * after an earlier cancel.
     */
    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs evt) {
        super.beforeDoOperation(evt);

        AbstractOperate operate = (AbstractOperate)evt.getSource();
        String itemKey = operate.getOperateKey();

        DynamicObjectCollection authEntry = this.getModel().getEntryEntity("dispbatchapprem");
        // When the entry has no rows, or any row lacks an admin org, the "skipCheckDataPermission"
        // option variable tells the operation to bypass the data-permission check.
        if(authEntry.isEmpty() || authEntry.stream().anyMatch(entry -> HRObjectUtils.isEmpty(entry.getDynamicObject("adminorg")))){
            operate.getOption().setVariableValue("skipCheckDataPermission", String.valueOf(true));
        }

        // showDispPreview sets the cached flag to "false", and confirmCallBack sets it to "true"
        // after the user agrees. Only "false" triggers the comparison, so a confirmed submit
        // passes straight through, and a missing cache entry also skips the check.
        String dispTxtFlag = getView().getPageCache().get("disptxt_tag");
        if (StringUtils.isNotEmpty(dispTxtFlag) && !Boolean.parseBoolean(dispTxtFlag)
            && ("submit".equals(itemKey) || "syncoa".equals(itemKey))) {
            // Rebuilds the template parameters from the current data and compares them with the
            // JSON cached when the preview was last shown. Any difference outside richtext asks
            // the user to confirm and cancels this run; on Yes, confirmCallBack invokes the
            // operation again.
            JSONObject previewParams = JSONObject.parseObject(getView().getPageCache().get("dispatchpreviewflex"));

            // 页面数据变更后比对页面数据和预览数据
            Object template = this.getModelVal("dispbattemplate");
            Map<String, Object> currentParams;
            if (Objects.isNull(template)) {
                currentParams = this.generateTemplateMap(0L, false);
            } else {
                currentParams = this.generateTemplateMap(((DynamicObject)template).getLong("id"), false);
            }
            if (!compareMaps(previewParams, currentParams)) {
                this.getView()
                    .showConfirm(
                        ResManager.loadKDString(
                            "检测到基本信息/任免信息发生变化，若不点击发文模板的“刷新”按钮，则无法生成最新的拟稿发文信息，确定提交吗？",
                            "DispBatchEdit_7", "sihc-soecadm-formplugin", new Object[0]),
                        MessageBoxOptions.OKCancel, new ConfirmCallBackListener("disptxt_tag"));
                evt.setCancel(true);
            }

        }

        // Picking more people is refused once the entry holds 200 rows; otherwise the
        // pending-dispatch picker opens. The operation itself is not cancelled in either case.
        if ("addperson".equals(itemKey)) {

            DynamicObjectCollection entryEntity = this.getModel().getEntryEntity("dispbatchapprem");
            List<DynamicObject> appremPers = entryEntity.stream().map(entry -> entry.getDynamicObject("appremper"))
                .collect(Collectors.toList());
            // 人员信息
            int size = appremPers.size();
            if (size >= 200) {
                this.getView().showTipNotification(ResManager.loadKDString("最多可选择200条数据执行。",
                    "OperateExecutionApplicationService_0", "sihc-soecadm-business", new Object[0]));
            } else
                this.openWaitDispForm(entryEntity);
        }

        if ("maininfo".equals(itemKey)) {
            EntryGrid entryGrid = this.getView().getControl("dispbatchapprem");
            int[] selectRows = entryGrid.getSelectRows();
            if (ArrayUtils.isEmpty(selectRows)) {
                this.getView().showTipNotification(ResManager.loadKDString("请选择要执行的数据。",
                    "InpConvoMultiPlugin_0", "sihc-soecadm-formplugin", new Object[0]));
                evt.setCancel(true);
            }

            DynamicObjectCollection entryEntity = this.getModel().getEntryEntity("dispbatchapprem");
            // Only selected rows with a non-empty apositionname go to the main-info form,
            // identified by their pending-dispatch id. If rows are selected but none has a
            // position name, a tip is shown and the operation is cancelled.
            List<Long> waitDispIds = Arrays.stream(selectRows)
                .filter(selectRow -> StringUtils
                    .isNotEmpty(entryEntity.get(selectRow).getString("apositionname")))
                .mapToObj(selectRow -> entryEntity.get(selectRow).getLong("waitdisp"))
                .collect(Collectors.toCollection(() -> Lists.newArrayListWithCapacity(selectRows.length)));
            if (!waitDispIds.isEmpty())
                showMainInfoView(waitDispIds);
            else if (selectRows.length > 0) {
                this.getView().showTipNotification(ResManager.loadKDString("请选择拟任职待发文人员进行信息维护。",
                    "DispBatchEdit_6", "sihc-soecadm-formplugin", new Object[0]));
                evt.setCancel(true);
            }
        }

        // 删除分录时至少保留一行
        if ("deleteentry".equals(itemKey)) {
            EntryGrid entryGrid = this.getView().getControl("dispbatchapprem");
            int[] selectRows = entryGrid.getSelectRows();
            DynamicObjectCollection entryEntity = this.getModel().getEntryEntity("dispbatchapprem");
            List<DynamicObject> appremPers = entryEntity.stream().map(entry -> entry.getDynamicObject("appremper"))
                .collect(Collectors.toList());
            int size = appremPers.size();
            // Deleting every row is refused: with 3 rows, selecting 3 cancels the operation, while
            // selecting 2 lets it proceed.
            if (selectRows.length == size) {
                this.getView().showTipNotification(ResManager.loadKDString("请至少保留一行数据。",
                    "DelConvoApplicationService_0", "sihc-soecadm-formplugin", new Object[0]));
                evt.setCancel(true);
            }
        }

        // 保存、提交前同步模板显示值和人员姓名
        if ("save".equals(itemKey) || "submit".equals(itemKey) || "syncoa".equals(itemKey)) {

            // Before persisting, the template display field is synced and personnames becomes the
            // distinct, non-empty person names joined with commas. Because they pass through a
            // Set, the names need not follow row order.
            getModel().setValue("dispbattemplateview", getModelVal("dispbattemplate"));

            DynamicObjectCollection entryEntity = this.getModel().getEntryEntity("dispbatchapprem");
            Set<String> personNames = entryEntity.stream()
                .map(entry -> entry.getString("appremper.name")).filter(StringUtils::isNotEmpty)
                .collect(Collectors.toSet());
            this.getModel().setValue("personnames", String.join(",", personNames));

            // 回写预览页面的发文正文
            if (!Objects.isNull(this.getModelVal("dispbattemplate")) && !Objects.isNull(getDispRichText()))
                this.getModel().setValue("disptxt_tag", this.getDispRichText());

        }

        String billStatus = this.getModelValStr("billstatus");
        // On submit from bill status "A", both outgoing-message switches are reread from
        // configuration. isexistsworkflow takes the same value as outmsgexam.
        if ("A".equals(billStatus) && "submit".equals(itemKey)) {
            setModelVal("outmsgexam", outParamConfigService.getConfigParamValByType("outmsgexam"));
            setModelVal("isexistsworkflow", outParamConfigService.getConfigParamValByType("outmsgexam"));
            setModelVal("outmsgoa", outParamConfigService.getConfigParamValByType("outmsgoa"));
        }

        // Discarding a bill in status "G" opens the reason form modally without cancelling the
        // operation and with no close callback.
        if ("discard".equals(itemKey) && "G".equals(billStatus)) {
            FormShowParameter formShowParameter = new FormShowParameter();
            formShowParameter.setFormId("soecadm_disablereason");
            formShowParameter.getOpenStyle().setShowType(ShowType.Modal);
            this.getView().showForm(formShowParameter);
        }

        // 完成发文操作
        OperateOption option = operate.getOption();
        // 校验拟发文单据状态
        boolean dbRunFlag = dbStatusCheck(itemKey, evt);

        // 完成发文时弹出完成发文页面
        if (dbRunFlag && "completedisp".equals(itemKey) && !option.containsVariable("op_is_pop")) {
            // The complete-dispatch form opens only when dbStatusCheck passed and the option has
            // no "op_is_pop" variable. This run is cancelled, and the form's close callback
            // refreshes the page.
            FormShowParameter formShowParameter = new FormShowParameter();
            formShowParameter.setFormId("soecadm_completedisp");
            formShowParameter.setCustomParam("paramDispBatchId", getModel().getValue("id"));
            formShowParameter.getOpenStyle().setShowType(ShowType.Modal);
            formShowParameter.setCloseCallBack(new CloseCallBack(this, "soecadm_completedisp"));
            this.getView().showForm(formShowParameter);
            evt.setCancel(true);
        }
    }

    /**
     * Does nothing unless the operation result exists and succeeded. Save, submit and syncoa store
     * the body as an attachment; customdiscard opens the reason form; delete notifies the root
     * page and closes this one; the listed keys then switch the form status.
     */
    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);
        OperationResult operationResult = afterDoOperationEventArgs.getOperationResult();
        String operateKey = afterDoOperationEventArgs.getOperateKey();
        if(operationResult == null || !operationResult.isSuccess()){
            return;
        }
        if ("save".equals(operateKey) || "submit".equals(operateKey) || "syncoa".equals(operateKey)) {
            Object template = this.getModelVal("dispbattemplate");
            String entityId = this.getView().getEntityId();
            String pkId = this.getModel().getDataEntity().getPkValue().toString();
            if (!Objects.isNull(template)) {
                String dispTxt = this.getModelValStr("disptxt_tag");
                LocalDate currentDate = LocalDate.now();
                DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyyMMdd");
                String dateString = currentDate.format(formatter);
                String billNo = this.getModelValStr("billno");
                // The attachment name is title, date and sequence joined by hyphens plus ".pdf",
                // where the sequence is the bill number after its last hyphen. For example, title
                // "T" and bill number "ab-0012" give "T-yyyyMMdd-0012.pdf" with today's date. A
                // number without a hyphen is used whole, because lastIndexOf returns -1.
                String num = billNo.substring(billNo.lastIndexOf("-") + 1);
                Object titleValue = this.getModelVal("dispbatchtitle");
                String dispTitle = "";
                // The title is used only when it is an OrmLocaleValue; otherwise the name starts
                // with an empty segment and a hyphen.
                if (!Objects.isNull(titleValue) && titleValue instanceof OrmLocaleValue) {
                    dispTitle = ((OrmLocaleValue)titleValue).getLocaleValue();
                }
                String fileName = String.join("-", new String[] {dispTitle, dateString, num}) + ".pdf";
                attachmentApplicationService.uploadFile(dispTxt, fileName, entityId, pkId, "attachmentpanelapn");
            } else {
                // Without a template, AttachmentServiceHelper.remove is called for this entity and
                // primary key instead of uploading anything.
                AttachmentServiceHelper.remove(entityId, pkId, pkId);
            }

        }

        if ("customdiscard".equals(operateKey)) {
            List<Object> successPkIds = operationResult.getSuccessPkIds();
            // The success message is suppressed and the reason form opened only when at least one
            // bill was discarded.
            if (!successPkIds.isEmpty()) {
                operationResult.setShowMessage(false);// 不显示成功提示
                showDiscardRsnForm();
            }
        }

        if ("donothing_discard".equals(operateKey) && operationResult.isSuccess()) {
            this.getView().invokeOperation("refresh");
        }

        // 删除成功后通知主页面并关闭当前页面
        if ("delete".equals(operateKey) && operationResult.isSuccess()) {

            // The root page is looked up by its page id; if it is still open it gets the success
            // notice and a form action, and this page closes either way.
            IFormView rootView = this.getView().getView(this.getView().getFormShowParameter().getRootPageId());
            if (rootView != null) {
                rootView.showSuccessNotification(
                    ResManager.loadKDString("删除成功。", "DispBatchEdit_3", "sihc-soecadm-formplugin", new Object[0]));
                this.getView().sendFormAction(rootView);
            }

            this.getView().close();
        }

        // Switches the form status after the listed successful operations; the status is derived
        // from the stored flags in openFormSwitchStatus.
        if (operationResult.isSuccess()
            && ("unsubmit".equals(operateKey) || "save".equals(operateKey) || "submit".equals(operateKey)
                || "customdiscard".equals(operateKey) || "completedisp".equals(operateKey))
            || "syncoa".equals(operateKey)) {
            openFormSwitchStatus(operateKey);
        }
    }

    @Override
    public void beforeClosed(BeforeClosedEvent event) {
        // Passes the properties in UN_CHANGED_PROPS to FormBizChangeUtils.setBizChanged on the
        // data entity before the close check runs. Skip-no-field is set so that properties absent
        // from the form do not raise an error.
        super.beforeClosed(event);
        //true 无字段抛异常 则忽略
        event.setSkipNoField(true);

        DynamicObject dataEntity = this.getModel().getDataEntity();
        FormBizChangeUtils.setBizChanged(dataEntity, UN_CHANGED_PROPS);
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        // Routes by action id. Picker results become new entry rows, main-info results are applied
        // row by row through changePositionName, and closing the complete-dispatch form refreshes
        // the page whatever it returns.
        Object returnData = closedCallBackEvent.getReturnData();
        String actionId = closedCallBackEvent.getActionId();
        if (!Objects.isNull(returnData) && returnData instanceof ListSelectedRowCollection
            && "soecadm_waitdisp".equals(actionId)) {
            Object[] idValues = ((ListSelectedRowCollection)returnData).getPrimaryKeyValues();
            // The picker's primary keys are cast to Long, matching the ids that
            // generateDispBatchApprem queries.
            List<Long> ids = Arrays.stream(idValues).map(obj -> ((Long)obj)).collect(Collectors.toList());
            this.generateDispBatchApprem(ids);
        }

        if (!Objects.isNull(returnData) && "soecadm_dispmaininfoview".equals(actionId)
            && returnData instanceof DynamicObjectCollection) {
            ((DynamicObjectCollection)returnData).forEach(this::changePositionName);
        }

        if ("soecadm_completedisp".equals(actionId))
            this.getView().invokeOperation("refresh");
    }

    @Override
    public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
        // Yes stores "true" so the stale-preview check in beforeDoOperation is skipped, then
        // invokes syncoa when outmsgoa is on and submit otherwise. Any other answer stores
        // "false", so the next submit compares the preview again.
        super.confirmCallBack(messageBoxClosedEvent);
        if ("disptxt_tag".equals(messageBoxClosedEvent.getCallBackId())) {
            if (MessageBoxResult.Yes.equals(messageBoxClosedEvent.getResult())) {
                this.getView().getPageCache().put("disptxt_tag", String.valueOf(true));
                this.getView().invokeOperation((Boolean)this.getModelVal("outmsgoa") ? "syncoa" : "submit");
            } else {
                this.getView().getPageCache().put("disptxt_tag", String.valueOf(false));
            }
        }
    }

    /**
     * 拟发文单据状态仅【发文状态】为“待发文”可操作【完成发文】
     *
     * @param itemKey itemKey
     * @param evt evt
     * @return dbRunFlag
     */
    @ExcludeGeneratedReport
    private boolean dbStatusCheck(final String itemKey,final BeforeDoOperationEventArgs evt) {

        // Applies only to completedisp: the bill is reloaded by id and the operation is blocked
        // when the stored dispbillstatus differs from the page value and is not "C". A matching
        // status, a stored "C", or no stored bill all pass. On a block the event is cancelled as
        // well as false returned, so the caller skips the popup.
        boolean dbRunFlag = true;
        if ("completedisp".equals(itemKey)) {
            // 获取当拟发文单据ID
            DynamicObject dbBatchObj =
                dispBatchQueryService.queryDispBatchById(getModel().getDataEntity().getLong("id"));
            if (dbBatchObj != null) {
                String dbStatus = dbBatchObj.getString("dispbillstatus");
                String curPageStatus = getModel().getDataEntity().getString("dispbillstatus");
                // 查询到的单据状态不等于页面状态并且不等于待发文
                if (!HRStringUtils.equals(dbStatus, curPageStatus) && !dbStatus.equals("C")) {
                    getView().showTipNotification(
                        ResManager.loadKDString("仅拟稿发文状态为待发文的单据允许完成发文。", "DispBatchEdit_4", "sihc-soecadm-formplugin", new Object[0]));
                    dbRunFlag = false;
                    evt.setCancel(true);
                }
            }
        }
        return dbRunFlag;
    }

    /**
     * 打开待发文人员选择列表
     *
     * @param entryEntity 拟任职条目
     */
    @ExcludeGeneratedReport
    private void openWaitDispForm(DynamicObjectCollection entryEntity) {
        // Builds the picker filter: activitystatus "0", the same org as the bill, and the same
        // isacrpersonnel class as the first row. A first row of "1" lists only "1"; any other
        // value lists everything except "1". The filter also requires the user's permitted admin
        // orgs or admin org 0, and excludes ids already in the entry.
        List<Long> excludeParam =
            entryEntity.stream().map(entry -> entry.getLong("waitdisp")).collect(Collectors.toList());
        // 取首行条目isacrpersonnel的值
        String isAcrPersonnel = entryEntity.get(0).getString("isacrpersonnel");
        // 过滤数据
        QFilter qFilter = new QFilter("activitystatus", "=", "0").and("org", "=", this.getModel().getDataEntity().getLong("org.id"));
        // 按与首行一致的isacrpersonnel过滤
        if (isAcrPersonnel.equals("1")) {
            qFilter.and("isacrpersonnel", "=", "1");
        } else {
            qFilter.and("isacrpersonnel", "!=", "1");
        }
        // 权限
        QFilter userAdminOrgsF74View = hrcsBizDataPermissionService.getUserAdminOrgsF74View("soecadm_waitdisp", "adminorg");
        LOG.info("returnQFilter getUserAdminOrgsF74View is{} ", userAdminOrgsF74View);
        // The permission filter is OR-ed with admin org 0, so records with no admin org stay
        // selectable whatever the user's permissions.
        qFilter.and(userAdminOrgsF74View.or(new QFilter("adminorg", "=", 0L)));
        // 不展示已经选择过的数据
        QFilter qFilterExclude = new QFilter("id", "not in", excludeParam);
        // The "not in" condition is added only when the entry already references some ids.
        if (!excludeParam.isEmpty()) {
            qFilter.and(qFilterExclude);
        }

        int f7Style = 2;
        // The list parameter is created for "soecadm_waitdisp" with the filter applied, then its
        // form id is switched to "soebs_listf7maxselectn"; the selection comes back through
        // closedCallBack under action id "soecadm_waitdisp".
        ListShowParameter showParameter = ShowFormHelper.createShowListForm("soecadm_waitdisp", true, f7Style);
        LOG.info("returnQFilter getDataRule qFilter is{} ", qFilter);
        showParameter.getListFilterParameter().setFilter(qFilter);
        showParameter.setCaption(ResManager.loadKDString("待发文人员", "WaitDispBillList_4", "sihc-soecadm-formplugin", new Object[0]));
        showParameter.setFormId("soebs_listf7maxselectn");
        showParameter.setCloseCallBack(new CloseCallBack(this, "soecadm_waitdisp"));
        this.getView().showForm(showParameter);
    }

    private void showMainInfoView(List<Long> waitDispIds) {
        // Opens the main-info form modally with the qualifying pending-dispatch ids; its returned
        // collection is handled in closedCallBack under "soecadm_dispmaininfoview".
        FormShowParameter formShowParameter = new FormShowParameter();
        formShowParameter.setFormId("soecadm_dispmaininfoview");
        formShowParameter.setCustomParam("waitdisp", waitDispIds);
        formShowParameter.getOpenStyle().setShowType(ShowType.Modal);
        formShowParameter.setCloseCallBack(new CloseCallBack(this, "soecadm_dispmaininfoview"));
        this.getView().showForm(formShowParameter);

    }

    /**
     * 作废 打开作废原因页面
     *
     */
    @ExcludeGeneratedReport
    private void showDiscardRsnForm() {
        // Opened without a close callback, so nothing the reason form returns reaches this plugin.
        FormShowParameter formShowParameter = new FormShowParameter();
        formShowParameter.setFormId("soecadm_disablereason");
        formShowParameter.getOpenStyle().setShowType(ShowType.Modal);
        this.getView().showForm(formShowParameter);
    }

    /**
     * @Description: 根据待发文记录生成拟任职条目
     * @Param: waitDispIds
     **/
    private void generateDispBatchApprem(List<Long> waitDispIds) {
        // Adds one "dispbatchapprem" row per pending-dispatch record found, after any rows already
        // present. The order of addField calls fixes the value order of every row. waitdisp takes
        // the record id, planeffectdate takes the header date, and every other field is copied
        // from the same-named property through getValue, so reference fields arrive as ids.
        AbstractFormDataModel model = (AbstractFormDataModel)this.getModel();
        model.beginInit();
        // 先设置field
        TableValueSetter tableValueSetter = new TableValueSetter();
        // 从待发文取值的字段
        tableValueSetter.addField("appremper");
        tableValueSetter.addField("isacrpersonnel");
        tableValueSetter.addField("apositionname");
        tableValueSetter.addField("rpositionname");
        tableValueSetter.addField("postype");
        tableValueSetter.addField("ismainpost");
        tableValueSetter.addField("waitdisp");
        tableValueSetter.addField("appremid");
        tableValueSetter.addField("appremregid");
        // 取单头发文日期
        tableValueSetter.addField("planeffectdate");
        // 管理组织
        tableValueSetter.addField("adminorg");
        // 岗位对应字段
        tableValueSetter.addField("joblevel");
        tableValueSetter.addField("jobgrade");
        tableValueSetter.addField("appremmethod");
        tableValueSetter.addField("cadrecategory");
        tableValueSetter.addField("company");
        tableValueSetter.addField("postpattern");
        tableValueSetter.addField("position");
        tableValueSetter.addField("job");
        tableValueSetter.addField("stposition");
        // 是否新增记录
        tableValueSetter.addField("isaddrecord");
        // 后设置Row
        DynamicObject[] waitDispResult = waitDispQueryService.queryByIds(waitDispIds);
        List<String> fields = tableValueSetter.getFields();
        Arrays.stream(waitDispResult)
            .map(dy -> fields.stream()
                .map(field -> "waitdisp".equals(field) ? dy.get("id")
                    : "planeffectdate".equals(field) ? this.getModelVal("dispbatchdate") : getValue(dy, field))
                .toArray())
            .forEachOrdered(tableValueSetter::addRow);
        // Rows are created between beginInit and endInit, and the grid is refreshed with
        // updateView once at the end.
        model.batchCreateNewEntryRow("dispbatchapprem", tableValueSetter);
        model.endInit();
        getView().updateView("dispbatchapprem");
    }

    /**
     * Builds the preview parameters: header values as strings and an appreminfo list with one map
     * per pending-dispatch record, in entry order. isedit is "1" only for bill status "A" or "G".
     * richtext is added only when generateFlag is true and the stored bill already has a template.
     * Each record map holds the person name, the post type, and either removal fields (appremtype
     * "2", keys prefixed r) or appointment fields (appremtype "1", keys prefixed a).
     */
    private Map<String, Object> generateTemplateMap(Long templateId, Boolean generateFlag) {
        Map<String, Object> map = Maps.newHashMapWithExpectedSize(16);
        String status = getModelValStr("billstatus");
        map.put("isedit", "A".equals(status) || "G".equals(status) ? "1" : "0");
        map.put("parusescene", TempManageConstants.OUTMESSAGE_KEY);
        map.put("partemmanage", templateId);
        Object pkValue = this.getModel().getDataEntity().getPkValue();
        Object storedTemplate = null;
        // The stored template is read only when the primary key is a Long; otherwise storedTemplate
        // stays null and richtext is never added.
        if (!Objects.isNull(pkValue) && pkValue instanceof Long) {
            DynamicObject storedBatch = dispBatchQueryService.queryDispBaseInfoBatchById((Long)pkValue);
            storedTemplate = HRObjectUtils.isEmpty(storedBatch) ? null : storedBatch.get("dispbattemplate");
        }

        if (generateFlag && !HRObjectUtils.isEmpty(storedTemplate)) {
            // 已保存的单据设置了发文模板时带上已有正文
            map.put("richtext", getModelValStr("disptxt_tag"));
        }
        map.put("dispbatchnumber", getModelLocaleString("dispbatchnumber"));
        map.put("dispbatchtitle", getModelLocaleString("dispbatchtitle"));
        map.put("dispbatchorg", getModelLocaleString("dispbatchorg"));
        map.put("dispbatchdate", getModelDateString());

        DynamicObjectCollection entryEntity = this.getModel().getEntryEntity("dispbatchapprem");
        List<Map<String, String>> appremInfo = Lists.newArrayListWithCapacity(entryEntity.size());

        List<Long> waitDispIds = entryEntity.stream().map(entry -> entry.getLong("waitdisp"))
            .collect(Collectors.toList());

        int index = 0;

        DynamicObject[] waitDispResult = waitDispQueryService.queryByIds(waitDispIds);
        DynamicObject[] mainInfo4Template =
            dispMainInfoViewApplicationService.queryDispMainInfo4Template(waitDispIds);
        // Sorting by each id's position in waitDispIds restores entry order. index can then pair
        // each record with the entry row at the same position when reading planeffectdate.
        List<DynamicObject> sortedWaitDisps = Arrays.stream(waitDispResult)
            .sorted(Comparator.comparingLong(result -> waitDispIds.indexOf(result.getLong("id"))))
            .collect(Collectors.toList());
        // 重复姓名获取
        List<String> repeatAppRemPer = getRepeatAppRemPer(sortedWaitDisps);
        for (DynamicObject waitDisp : sortedWaitDisps) {
            long waitDispId = waitDisp.containsProperty("waitdisp") ? waitDisp.getLong("waitdisp") : waitDisp.getLong("id");
            Optional<DynamicObject> first =
                Arrays.stream(mainInfo4Template).filter(mainInfoItem -> mainInfoItem.getLong("waitdisp") == waitDispId)
                    .findFirst();
            DynamicObject mainInfo = null;
            if (first.isPresent()) {
                mainInfo = first.get();
            }
            Map<String, String> param = Maps.newHashMapWithExpectedSize(11);
            // 当存在重名时，在姓名后填写员工编号
            String fullName = waitDisp.getString("appremper.name");
            String fullNumber = waitDisp.getString("appremper.person.number");
            // When two records share a name with different numbers, the number is appended to the
            // name and fullnumber is cleared. For example, "Zhang" with 001 and "Zhang" with 002
            // become "Zhang001" and "Zhang002", each with an empty fullnumber.
            if (repeatAppRemPer.contains(fullName)) {
                fullName = fullName + fullNumber;
                fullNumber = "";
            }
            param.put("fullname", fullName);
            param.put("fullnumber", fullNumber);

            DynamicObject appointType = waitDisp.getDynamicObject("appointtype");
            // 基础信息页面维护 优先取基础信息页面值
            Long posTypeId = Objects.isNull(mainInfo) ? waitDisp.getLong("postype.id") : mainInfo.getLong("postype.id");

            param.put("postype", String.valueOf(posTypeId));
            if (!Objects.isNull(appointType)) {
                long groupId = appointType.getLong("group.id");

                // 基础信息页面维护 优先取基础信息页面值
                String postPattern = Objects.isNull(mainInfo) ? waitDisp.getString("postpattern") : mainInfo.getString("postpattern");

                // The removal group sets appremtype "2" and fills rcompany, rorg and rposition,
                // with an empty string when there is no post pattern. Every other group sets
                // appremtype "1", replaces a post type of 0 with the full-time id, and leaves
                // aposition null when there is no post pattern, so filterNullValues drops it
                // during comparison.
                if (groupId == ActivityBillCommConstants.TYPE_ID_REMOVE)// 免职
                {
                    param.put("appremtype", "2");
                    param.put("rcompany", Objects.isNull(mainInfo) ? waitDisp.getString("company.name") : mainInfo.getString("company.name"));
                    param.put("rorg", Objects.isNull(mainInfo) ? waitDisp.getString("adminorg.name") : mainInfo.getString("department.name"));
                    param.put("rposition", StringUtils.isEmpty(postPattern) ? ""
                        : Objects.isNull(mainInfo) ? waitDisp.getString(POST_PROP_BY_PATTERN.get(postPattern) + ".name") : mainInfo.getString(POST_PROP_BY_PATTERN.get(postPattern) + ".name"));
                } else {
                    // 职务类型为空时默认全职
                    param.put("postype", String.valueOf(posTypeId == 0 ? AppRemAffairsConstants.POSTYPE_FULLTIME_ID
                        : posTypeId));
                    param.put("appremtype", "1");
                    param.put("acompany", Objects.isNull(mainInfo) ? waitDisp.getString("company.name") : mainInfo.getString("company.name"));
                    // 基础信息页面维护的取基础信息值
                    param.put("aorg", Objects.isNull(mainInfo) ? waitDisp.getString("adminorg.name") : mainInfo.getString("department.name"));
                    param.put("aposition", StringUtils.isEmpty(postPattern) ? null
                        : Objects.isNull(mainInfo) ? waitDisp.getString(POST_PROP_BY_PATTERN.get(postPattern) + ".name") : mainInfo.getString(POST_PROP_BY_PATTERN.get(postPattern) + ".name"));
                }
                // The effective date is added only for records that have an appoint type and a
                // planned date on the matching row.
                Date date = entryEntity.get(index).getDate("planeffectdate");
                if (date != null)
                    param.put("acteffdate", SIMPLE_DATE_FORMAT.get().format(date));
            }
            appremInfo.add(param);
            index++;
        }

        map.put("appreminfo", appremInfo);
        return map;
    }

    /**
     * @Description: 生成暂停任免条目
     * @Param: objects
     **/
    private void generateDispSuSpendApprem(DynamicObject[] objects) {
        // Adds one "dispbatchsuspend" row per suspension record. Each target field ends in "su",
        // and its value is read from the same name with those two letters removed, so "companysu"
        // reads "company" and "apprempersu" reads "appremper".
        AbstractFormDataModel model = (AbstractFormDataModel)this.getModel();
        model.beginInit();
        // 先设置field
        TableValueSetter tableValueSetter = new TableValueSetter();
        tableValueSetter.addField("apprempersu");
        tableValueSetter.addField("ismainpostsu");
        tableValueSetter.addField("companysu");
        tableValueSetter.addField("departmentsu");
        tableValueSetter.addField("positionsu");
        tableValueSetter.addField("stpositionsu");
        tableValueSetter.addField("jobsu");
        tableValueSetter.addField("postpatternsu");
        tableValueSetter.addField("joblevelsu");
        tableValueSetter.addField("jobgradesu");
        tableValueSetter.addField("cadrecategorysu");
        // 后设置Row，源字段名为去掉末尾"su"的字段名
        List<String> fields = tableValueSetter.getFields();
        Arrays.stream(objects).forEachOrdered(
            dy -> tableValueSetter.addRow(fields.stream()
                .map(field -> getValue(dy, field.substring(0, field.length() - 2))).toArray()));
        model.batchCreateNewEntryRow("dispbatchsuspend", tableValueSetter);
        model.endInit();
        getView().updateView("dispbatchsuspend");
    }

    private void showDispPreview(Boolean generateFlag) {
        // Embeds the preview form into "dispatchpreviewfileflex", records its page id for
        // getDispRichText, and resets the confirmation flag to "false". Without a template it
        // passes template id 0 and generateFlag true, and caches no JSON. With a template it
        // caches the parameter JSON that beforeDoOperation later compares against.
        Object template = getModelVal("dispbattemplate");

        if (Objects.isNull(template)) {
            this.getView().setVisible(Boolean.TRUE, new String[] {"dispatchpreviewfileflex"});

            FormShowParameter formShowParameter = new FormShowParameter();
            formShowParameter.setFormId("soebs_tempreview");
            // 重置正文确认标记
            this.getView().getPageCache().put("disptxt_tag", String.valueOf(false));
            formShowParameter.setCustomParams(this.generateTemplateMap(0L, true));
            formShowParameter.getOpenStyle().setTargetKey("dispatchpreviewfileflex");
            formShowParameter.getOpenStyle().setShowType(ShowType.InContainer);
            this.getView().getPageCache().put("soebs_tempreview", formShowParameter.getPageId());

            this.getView().showForm(formShowParameter);
        } else {
            this.getView().setVisible(Boolean.TRUE, new String[] {"dispatchpreviewfileflex"});

            FormShowParameter formShowParameter = new FormShowParameter();
            formShowParameter.setFormId("soebs_tempreview");
            // 重置正文确认标记
            this.getView().getPageCache().put("disptxt_tag", String.valueOf(false));
            Map<String, Object> map = this.generateTemplateMap(((DynamicObject)template).getLong("id"), generateFlag);
            formShowParameter.setCustomParams(map);
            this.getView().getPageCache().put("dispatchpreviewflex", JSONObject.toJSONString(map));
            formShowParameter.getOpenStyle().setTargetKey("dispatchpreviewfileflex");
            formShowParameter.getOpenStyle().setShowType(ShowType.InContainer);
            this.getView().getPageCache().put("soebs_tempreview", formShowParameter.getPageId());

            this.getView().showForm(formShowParameter);
        }
    }

    // 刷新页面切换状态
    private void openFormSwitchStatus(String operationKey) {

        // Picks the next status from the stored flags. With OA off and approval on, the form is
        // editable only for bill status "A" or "G". With OA off and approval off, it is editable
        // only for dispatch status "A". With OA on, it is read-only only for dispatch status "F"
        // or "D". The listed operations then refresh the page, and cacheFormShowParameter stores
        // the chosen status on the cached show parameter.
        DynamicObject batch = this.getModel().getDataEntity();
        boolean outMsgExam = batch.getBoolean("outmsgexam");
        boolean outMsgOa = batch.getBoolean("outmsgoa");
        String billStatus = batch.getString("billstatus");
        FormShowParameter parameter = this.getView().getFormShowParameter();
        String dispBillStatus = batch.getString("dispbillstatus");
        if (!outMsgOa) {
            if (outMsgExam) {
                if (!"A".equals(billStatus) && !"G".equals(billStatus))
                    parameter.setStatus(OperationStatus.VIEW);
                else
                    parameter.setStatus(OperationStatus.EDIT);
            } else {
                if ("A".equals(dispBillStatus))
                    parameter.setStatus(OperationStatus.EDIT);
                else
                    parameter.setStatus(OperationStatus.VIEW);
            }
        } else {
            parameter
                .setStatus(("F".equals(dispBillStatus) || "D".equals(dispBillStatus)) ? OperationStatus.VIEW : OperationStatus.EDIT);

        }

        if ("unsubmit".equals(operationKey) || "save".equals(operationKey) || "submit".equals(operationKey)
            || "customdiscard".equals(operationKey) || "completedisp".equals(operationKey)
            || "syncoa".equals(operationKey))
            this.getView().invokeOperation("refresh");

        this.getView().cacheFormShowParameter();
    }

    /**
     * Returns the current-locale text of a multilingual field, or "" when the value holds no text.
     */
    private String getModelLocaleString(String propName) {
        OrmLocaleValue localeString = (OrmLocaleValue)getModelVal(propName);
        if (!localeString.isEmpty())
            return localeString.getLocaleValue();
        return "";
    }

    /**
     * Formats the header dispatch date as yyyy-MM-dd, or returns "" when no date is set.
     */
    private String getModelDateString() {
        Date val = (Date)getModelVal("dispbatchdate");
        if (Objects.isNull(val))
            return "";
        return SIMPLE_DATE_FORMAT.get().format(val);
    }

    private String getDispRichText() {
        // Reads the text of the "emailrichtext" editor on the embedded preview page. This works
        // only when a preview page id is cached and that page's entity is "soebs_tempreview";
        // otherwise it returns "".
        String pageId = this.getPageCache().get("soebs_tempreview");
        if (StringUtils.isNotBlank(pageId)) {
            IFormView view = this.getView().getView(pageId);
            if ("soebs_tempreview".equals(view.getEntityId())) {
                RichTextEditor richTextEditor =
                    this.getView().getView(pageId).getControl("emailrichtext");
                LOG.info("getDispRichText context is {}", richTextEditor.getText());
                return richTextEditor.getText();
            }
        }
        return "";
    }

    /**
     * Reference values are replaced by their id, so a "company" reference yields the value of
     * "company.id", while plain values pass through unchanged.
     */
    private Object getValue(DynamicObject dy, String field) {
        if (dy.get(field) instanceof DynamicObject)
            return dy.get(field + ".id");
        else
            return dy.get(field);
    }

    /**
     * Builds the position name through the activity-bill service, then updates every entry row
     * whose waitdisp matches the returned record. seq is 1-based, so seq 3 is row index 2. Only
     * the post field named by postpattern ("1" position, "2" job, "0" stposition) is written; the
     * others keep their values.
     */
    private void changePositionName(DynamicObject returnDatum) {

        // 岗位名字段set
        StringBuilder builder = new StringBuilder();
        dispActivityBillApplicationService.generatePositionName(builder, returnDatum);
        String aPositionName = builder.toString();
        long waitDispId = returnDatum.getLong("waitdisp");
        DynamicObjectCollection entryEntity = this.getModel().getEntryEntity("dispbatchapprem");
        entryEntity.forEach(entry -> {
            long waitDispIdOfApprem = entry.getLong("waitdisp");
            if (waitDispId == waitDispIdOfApprem) {
                int seq = entry.getInt("seq") - 1;
                this.getModel().setValue("apositionname", aPositionName, seq);
                this.getModel().setValue("postype", returnDatum.get("postype"), seq);
                this.getModel().setValue("ismainpost", returnDatum.getString("ismainpost"), seq);
                this.getModel().setValue("company", returnDatum.getDynamicObject("company"), seq);
                this.getModel().setValue("adminorg", returnDatum.getDynamicObject("adminorg"), seq);
                String postpattern = returnDatum.getString("postpattern");
                this.getModel().setValue("postpattern", postpattern, seq);
                if ("1".equals(postpattern))
                    this.getModel().setValue("position", returnDatum.getDynamicObject("position"), seq);
                else if ("2".equals(postpattern))
                    this.getModel().setValue("job", returnDatum.getDynamicObject("job"), seq);
                else if ("0".equals(postpattern))
                    this.getModel().setValue("stposition", returnDatum.getDynamicObject("stposition"), seq);
                this.getModel().setValue("joblevel", returnDatum.getDynamicObject("joblevel"), seq);
                this.getModel().setValue("jobgrade", returnDatum.getDynamicObject("jobgrade"), seq);
                this.getModel().setValue("cadrecategory", returnDatum.getDynamicObject("cadrecategory"), seq);
            }
        });
    }

    // 比较发文模板
    // 其中richtext和appreminfo需要特殊处理
    private boolean compareMaps(Map<String, Object> map1, Map<String, Object> map2) {

        // Walks only the keys of map1, the cached JSON, so keys present only in map2 are ignored
        // and richtext is skipped. Scalars match on equals or on equal toString, so a Long 5
        // rebuilt from the model matches an Integer 5 or a String "5" parsed from JSON.
        for (Map.Entry<String, Object> entry : map1.entrySet()) {
            String key = entry.getKey();
            Object value = entry.getValue();
            // richtext不参与比较
            if ("richtext".equals(key))
                continue;

            if ("appreminfo".equals(key)) {
                List<Map<String, String>> value1 = (List<Map<String, String>>)value;
                List<Map<String, String>> value2 = (List<Map<String, String>>)map2.get(key);
                // Person lists are compared element by element after dropping null values, so
                // entry order matters.
                if (!compareLists(value1, value2))
                    return false;

            } else {

                if (!map2.containsKey(key) || (!map2.get(key).equals(value)
                    && !map2.get(key).toString().equals(value.toString())))
                    return false;
            }

        }
        return true;
    }

    private boolean compareLists(List<Map<String, String>> list1, List<Map<String, String>> list2) {
        // Two null lists are equal and a single null list is unequal. Otherwise nulls are removed
        // first, so a map with aposition null equals one without that key; after that, sizes and
        // each map in position must match.
        if (list1 == null && list2 == null) {
            return true;
        } else if (list1 == null || list2 == null) {
            return false;
        } else {

            // 过滤掉所有值为null的键值对
            List<Map<String, String>> flist1 = filterNullValues(list1);
            List<Map<String, String>> flist2 = filterNullValues(list2);

            // 比较两个列表的大小
            if (flist1.size() != flist2.size()) {
                return false;
            }

            // 逐个比较列表中的每个元素
            return IntStream.range(0, flist1.size())
                .allMatch(i -> mapEquals(flist1.get(i), flist2.get(i)));
        }
    }

    // 过滤掉所有值为null的键值对
    private List<Map<String, String>> filterNullValues(List<Map<String, String>> list) {
        // Copies each map without its null-valued entries, keeping the list order and length.
        List<Map<String, String>> filteredList = Lists.newArrayListWithCapacity(10);
        list.forEach(map -> {
            Map<String, String> filteredMap = map.entrySet().stream().filter(entry -> entry.getValue() != null)
                .collect(Collectors.toMap(Map.Entry::getKey, Map.Entry::getValue, (first, second) -> second,
                    () -> Maps.newHashMapWithExpectedSize(16)));
            filteredList.add(filteredMap);
        });
        return filteredList;
    }

    // 逐个比较两个Map中的键值对是否相等
    private boolean mapEquals(Map<String, String> map1, Map<String, String> map2) {
        // Two maps are equal when they have the same key set and each value of map1 equals the
        // value in map2 under the same key.
        return map1.keySet().equals(map2.keySet())
            && map1.entrySet().stream().allMatch(entry -> entry.getValue().equals(map2.get(entry.getKey())));
    }

    /**
     * Formats the create and modify times as yyyy-MM-dd HH:mm into their two labels.
     */
    private void setTimeLabel() {
        // 设置创建日期Label
        Date createTime = (Date)this.getModel().getValue("createtime");
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        String createTimeString = sdf.format(createTime);
        Label createtimelabel = this.getView().getControl("createtimelabel");
        createtimelabel.setText(createTimeString);

        // 设置修改日期Label
        Date modifyTime = (Date)this.getModel().getValue("modifytime");
        String modifyTimeString = sdf.format(modifyTime);
        Label modifylabel = this.getView().getControl("modifytimelabel");
        modifylabel.setText(modifyTimeString);

    }

    /**
     * Returns the names that belong to records with different person numbers. The first number
     * seen for a name is kept, and records with an empty number are skipped. For example,
     * Zhang/001 and Zhang/002 give ["Zhang"], two Zhang/001 records give [], and three different
     * numbers for one name list it twice.
     */
    private List<String> getRepeatAppRemPer(List<DynamicObject> waitDispList) {
        if (ObjectUtils.isEmpty(waitDispList)) {
            return Collections.emptyList();
        }

        List<String> resList = new ArrayList<>(waitDispList.size());
        Map<String, String> fullNameMap = new HashMap<>(waitDispList.size());
        for (DynamicObject waitDisp : waitDispList) {
            String fullName = waitDisp.getString("appremper.name");
            String fullNumber = waitDisp.getString("appremper.person.number");

            // 人员编号为空的数据忽略
            if (ObjectUtils.isEmpty(fullNumber)) {
                continue;
            }

            if (fullNameMap.containsKey(fullName)) {
                // 姓名相同，人员编号不同
                if (!fullNameMap.get(fullName).equals(fullNumber)) {
                    resList.add(fullName);
                }
                continue;
            }
            fullNameMap.put(fullName, fullNumber);
        }
        return resList;
    }

}
