/*
 * Customises the appointment/removal registration list: its query filters, pinned columns,
 * selection limits, per-row operation buttons and follow-up pages. setFilter hides other users'
 * drafts (status A) and widens organisation data-permission filters. beforePackageData runs once
 * per page and fills viewPerm and affairsTypeMap. packageData then reads that shared state for
 * each row to show or hide the confirmtran, viewflow and openappremrec buttons. After a successful
 * run of one of those operations, afterDoOperation opens the matching page. For confirmtran it
 * first re-checks the stored registration. closedCallBack reports success and refreshes the list
 * when the confirm-transfer page closes with its flag set.
 * A successful attbchdl_list opens the batch attachment download page for the chosen rows.
 */
package kd.sihc.soecadm.formplugin.web.appremreg;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.AppMetadataCache;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.events.BeforePackageDataEvent;
import kd.bos.entity.datamodel.events.PackageDataEvent;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeCreateListColumnsArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.form.operatecol.OperationColItem;
import kd.bos.list.BillList;
import kd.bos.list.IListView;
import kd.bos.list.column.ListOperationColumnDesc;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRCollUtil;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.sihc.soebs.business.servicehelper.ServiceFactory;
import kd.sihc.soecadm.business.application.service.appremcoll.AppRemCollApplicationServiceImpl;
import kd.sihc.soecadm.business.domain.repository.appremaffair.AppRemAffairRepository;
import kd.sihc.soecadm.business.formservice.AppRemRegFormService;
import kd.sihc.soecadm.business.queryservice.AppRemRegQueryService;
import kd.sihc.soecadm.common.utils.ExcludeGeneratedReport;
import kd.sihc.soecadm.formplugin.web.common.ListSelectCountCheck;
import kd.sihc.soecadm.formplugin.web.common.OperateResultNumberConvertName;

import org.apache.commons.lang3.ObjectUtils;

public class OperationColPlugin extends AbstractListPlugin implements ListSelectCountCheck {
    
    private static final AppRemRegFormService APP_REM_REG_FORM_SERVICE = ServiceFactory.getService(
        AppRemRegFormService.class);
    private static final AppRemRegQueryService APP_REM_REG_QUERY_SERVICE = ServiceFactory.getService(
        AppRemRegQueryService.class);
    
    /**
     * Maps registration id to affairstype for the page being rendered. packageData depends on
     * beforePackageData having filled it for the same page.
     */
    private Map<Long, String> affairsTypeMap = null;
    private static final AppRemCollApplicationServiceImpl appRemCollApplicationService = kd.sihc.soecadm.business.servicehelper.ServiceFactory.getService(AppRemCollApplicationServiceImpl.class);
    /**
     * Whether the current user may view the approval record. It is set per page and gates the
     * openappremrec button.
     */
    private boolean viewPerm = false;


    @Override
    @ExcludeGeneratedReport
    public void setFilter(SetFilterEvent event) {
        // 首先，全局过滤掉他人暂存的单子
        QFilter statusFilter = new QFilter("appremstatus", QCP.not_equals, "A");
        QFilter saveStatus = new QFilter("appremstatus", QCP.equals, "A");
        saveStatus.and("creator", QCP.equals, RequestContext.get().getCurrUserId());
        statusFilter.or(saveStatus);
        event.getCustomQFilters().add(statusFilter);
        // 数据权限过滤同时放开任免方式为0的数据和本人暂存的数据
        List<QFilter> dataPermQFilters = event.getDataPermQFilters();
        // Any data-permission filter on authorityentry.authorg, whether direct or nested, is ORed
        // with appremmethod = "0" and with the user's own drafts. Those rows therefore show
        // regardless of organisation permission.
        if (dataPermQFilters.size() > 0) {
            for (QFilter dataPermQFilter : dataPermQFilters) {
                if (dataPermQFilter == null) {
                    continue;
                }
                String property = dataPermQFilter.getProperty();
                if (HRStringUtils.equals("authorityentry.authorg", property) ) {
                    dataPermQFilter.or("appremmethod", QCP.equals, "0");
                    // 任免处理单暂存状态数据
                    dataPermQFilter.or(saveStatus);
                    continue;
                }
                // 针对或过滤的，进行嵌套过滤器判断
                List<QFilter.QFilterNest> nests = dataPermQFilter.getNests(true);
                if (HRCollUtil.isNotEmpty(nests)) {
                    for (QFilter.QFilterNest nest : nests) {
                        QFilter nestFilter = nest.getFilter();
                        if (nestFilter != null && HRStringUtils.equals(nestFilter.getProperty(), "authorityentry.authorg")) {
                            dataPermQFilter.or("appremmethod", QCP.equals, "0");
                            // 任免处理单暂存状态数据
                            dataPermQFilter.or(saveStatus);
                        }
                    }
                }
            }

        }
    }
    


    @Override
    @ExcludeGeneratedReport
    public void beforeCreateListColumns(BeforeCreateListColumnsArgs args) {
        super.beforeCreateListColumns(args);
        BillList billList = this.getView().getControl("billlistap");
        List<Map<String, Object>> listColumn = billList.getListFieldsControlColumns();
        List<Map<String, Object>> fixListCol = new ArrayList<>(16);
        // Column order is kept; only the fixed flag of the photo and name columns changes. A
        // column map without listFieldKey would throw NullPointerException at equals.
        for (Map<String, Object> map : listColumn) {
            String fieldKey = (String)map.get("listFieldKey");
            // 固定列
            if (fieldKey.equals("headsculpture") || fieldKey.equals("appremper.name")) {
                // Map.replace sets the flag only when the column map already has a "fixed" entry.
                map.replace("fixed", true);
            }
            fixListCol.add(map);
        }
        billList.setListFieldsControlColumns(fixListCol);
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        AbstractOperate operate = (AbstractOperate)args.getSource();
        String operateKey = operate.getOperateKey();
        // Every operation except the listed ones goes through the shared listSelectCountCheck
        // before running.
        if (!"refresh".equals(operateKey) && !"new".equals(operateKey) && !"close".equals(
            operateKey)
            && !"exportappoint".equals(operateKey)
            && !"attbchdl_list".equals(operateKey)) {
            this.listSelectCountCheck(this.getView(), args, this.getSelectedRows());
        }
        // 该批量操作最多选择20条数据
        if ("attbchdl_list".equals(operateKey)) {
            ListSelectedRowCollection selectedRows = ((IListView)this.getView()).getSelectedRows();
            // The attbchdl_list batch operation allows at most 20 rows; selecting 21 cancels it.
            if (selectedRows.size() > 20) {
                this.getView().showTipNotification(String.format(
                        ResManager.loadKDString("最多可选择20条数据执行。", "OperationColPlugin_1",
                                "sihc-soecadm-formplugin")));
                args.setCancel(true);

            }
        }
    }

    @Override
    public void beforePackageData(BeforePackageDataEvent e){
        // The permission check runs once per page instead of once per row. Its result only affects
        // the openappremrec button.
        viewPerm= PermissionServiceHelper.checkPermission(RequestContext.get().getCurrUserId(),
                AppMetadataCache.getAppInfo("soecadm").getId(), "soecadm_appremrec", "47150e89000000ac");//任免审批表查看权限

        DynamicObjectCollection pageData = e.getPageData();
        if (ObjectUtils.isNotEmpty(pageData)) {
            affairsTypeMap = new HashMap<>(pageData.size());
            List<Long> appRemRegIdList =
                    pageData.stream().map(dynamicObject -> dynamicObject.getLong("id")).collect(Collectors.toList());
            // A single batch query loads affairstype for all rows on the page, so packageData
            // never queries per row.
            DynamicObject[] appRemRegInfos =
                    APP_REM_REG_QUERY_SERVICE.getAppRemRegInfos(appRemRegIdList, "affairstype");
            for (DynamicObject appRemRegDy : appRemRegInfos) {
                affairsTypeMap.put(appRemRegDy.getLong("id"), appRemRegDy.getString("affairstype"));
            }
        }
    }

    @Override
    public void packageData(PackageDataEvent event) {
        super.packageData(event);
        DynamicObject rowData = event.getRowData();
        String billStatus = rowData.getString("appremstatus");
        String moveStatus = rowData.getString("movestatus");
        String appRemType = rowData.getString("appremtype");
        String validStatus = rowData.getString("validstatus");
        // The lookup runs for every column before the source check. An id missing from the map
        // gives null, which counts as "not 0" in the confirmtran rule below.
        String affairsType = affairsTypeMap.get(rowData.getLong("id"));

        // Only the operation column holds buttons to show or hide; other columns are left as
        // formatted.
        if (!(event.getSource() instanceof ListOperationColumnDesc)) {
            return;
        }

        List<OperationColItem> operationColItems = (List)event.getFormatValue();
        // 确认调动:待调动、有效状态非1和2、事务类型非0时显示
        operationColItems.stream()
                .filter(operationColItem -> "confirmtran".equals(operationColItem.getOperationKey()))
                .forEach(operationColItem -> operationColItem.setVisible(
                        HRStringUtils.equals("A", moveStatus) && !"1".equals(validStatus)
                                && !"2".equals(validStatus) && !"0".equals(affairsType)));
    
        // The flow view is hidden for drafts (status A), which have no submitted flow.
        operationColItems.stream().filter(operationColItem -> "viewflow".equals(operationColItem.getOperationKey()))
            .forEach(operationColItem -> operationColItem.setVisible(!HRStringUtils.equals(billStatus, "A")));

        // 任免审批表:任免类型非2、非暂存且有查看权限时显示
        operationColItems.stream()
                .filter(operationColItem -> "openappremrec".equals(operationColItem.getOperationKey()))
                .forEach(operationColItem -> operationColItem.setVisible(!"2".equals(appRemType)&&!HRStringUtils.equals(billStatus, "A")&&viewPerm));
    }
    
    @Override
    public void afterDoOperation(AfterDoOperationEventArgs eventArgs) {
        super.afterDoOperation(eventArgs);
        // Each operation result passes through OperateResultNumberConvertName. The lookup loads
        // id, name, number, bill number and person for the given ids under the aliases fullname,
        // fullnumber and person.
        OperateResultNumberConvertName.processOperateInfoMessage(eventArgs.getOperationResult(), ids -> HRBaseServiceHelper.create(
            "soecadm_appremreg").queryOriginalArray(
            "id,appremper.name fullname,employee.person.number fullnumber,billno,hrperson.id person",
            new QFilter[] {new QFilter("id", QCP.in, ids)}));

        if ("viewflow".equalsIgnoreCase(eventArgs.getOperateKey())) {
            boolean success = eventArgs.getOperationResult().isSuccess();
            if (success) {
                ListSelectedRow currentSelectedRowInfo = ((IListView)this.getView()).getCurrentSelectedRowInfo();
                // The primary key is cast directly to Long, so this list's keys must be Long
                // values.
                Long pk = (Long)currentSelectedRowInfo.getPrimaryKeyValue();
                CloseCallBack closeCallBack = new CloseCallBack(this, "flowflag");
                APP_REM_REG_FORM_SERVICE.showFlowConfirm(this.getView(), "billList", pk, closeCallBack);
            }
        }else if("confirmtran".equalsIgnoreCase(eventArgs.getOperateKey())){
            boolean success = eventArgs.getOperationResult().isSuccess();
            if(!success){
                return;
            }
            ListSelectedRow currentSelectedRowInfo = ((IListView)this.getView()).getCurrentSelectedRowInfo();
            Long pk = (Long)currentSelectedRowInfo.getPrimaryKeyValue();

            //过滤状态
            DynamicObject appRemReg = APP_REM_REG_QUERY_SERVICE.getAppRemReg(pk);
            String validStatus = appRemReg.getString("validstatus");
            // Valid statuses "1" and "2" are refused, as the button rule hides the button for them.
            if ("1".equals(validStatus) || "2".equals(validStatus)) {
                this.getView().showErrorNotification(
                        ResManager.loadKDString("仅任免流程中或待生效的单据允许确认调动。", "ConfirmTraPlugin_6",
                                "sihc-soecadm-formplugin"));
                return;
            }

            String moveStatus = appRemReg.getString("movestatus");
            if (!"A".equals(moveStatus)) {
                this.getView().showErrorNotification(
                        ResManager.loadKDString("仅待调动的单据允许确认调动。", "ConfirmTraPlugin_2",
                                "sihc-soecadm-formplugin"));
                return;
            }

            // 判断是否主任职已生效，有则不允许发起调动
            Date mainPostEffectiveDate = APP_REM_REG_QUERY_SERVICE.getAppRemRegMainPostEffectiveDate(appRemReg);
            Date currDate = new Date();
            if (null != mainPostEffectiveDate) {
                try {
                    // Formatting to yyyy-MM-dd and parsing back drops the time of day, so only
                    // calendar days are compared. A ParseException is rethrown unchecked.
                    mainPostEffectiveDate = HRDateTimeUtils.parseDate(HRDateTimeUtils.format(mainPostEffectiveDate, "yyyy-MM-dd"));
                    currDate = HRDateTimeUtils.parseDate(HRDateTimeUtils.format(currDate, "yyyy-MM-dd"));
                } catch (ParseException e) {
                    throw new RuntimeException(e);
                }
                // Example: a main post effective today or earlier blocks the transfer; one
                // effective tomorrow lets it continue.
                if (!currDate.before(mainPostEffectiveDate)) {
                    this.getView().showErrorNotification(
                            ResManager.loadKDString("该人员主任职已生效，无需发起调动。", "ConfirmTraPlugin_3",
                                    "sihc-soecadm-formplugin"));
                    return;
                }

            }

            // 判断该人员是否存在未免去的全职任职，存在则阻断确认调动
            Long appRemPerId = appRemReg.getLong("appremper.id");
            // Gathers every record for the registration's person so the full-time removal check
            // sees all of their posts.
            DynamicObject[] appRemDys = APP_REM_REG_QUERY_SERVICE.getAllRecPerRemInfo(appRemPerId);
            boolean allFullTimeExemptCollFinish =
                    AppRemAffairRepository.allFullTimeExemptCollFinish(appRemReg.getLong("hrperson.id"), appRemDys);
            if (!allFullTimeExemptCollFinish) {
                this.getView().showErrorNotification(
                        ResManager.loadKDString("该人员存在未被免去的全职任职，暂无法确认调动。", "ConfirmTraPlugin_0",
                                "sihc-soecadm-formplugin"));
                return;
            }
            // This plugin is passed as the callback target, so closedCallBack handles the page
            // when it closes.
            APP_REM_REG_FORM_SERVICE.showConfirmTraPage(this.getView(), pk, this);

        }else if("openappremrec".equalsIgnoreCase(eventArgs.getOperateKey())){
            boolean success = eventArgs.getOperationResult().isSuccess();
            if(!success){
                return;
            }
            ListSelectedRow currentSelectedRowInfo = ((IListView)this.getView()).getCurrentSelectedRowInfo();
            Long pk = (Long)currentSelectedRowInfo.getPrimaryKeyValue();
            // showAppRemRecPreView receives only the view, so the registration id travels as the
            // appremregid custom parameter.
            this.getView().getFormShowParameter().setCustomParam("appremregid", pk);
            APP_REM_REG_FORM_SERVICE.showAppRemRecPreView(this.getView());

        }else if("attbchdl_list".equalsIgnoreCase(eventArgs.getOperateKey()) && eventArgs.getOperationResult().isSuccess()){
            FormShowParameter fs = new FormShowParameter();
            fs.setFormId("soecadm_attbchdl_fm");
            fs.getOpenStyle().setShowType(ShowType.Modal);
            fs.setCaption(ResManager.loadKDString("附件批量下载", "AppRemRegAttBchDownPlugin_0", "sihc-soecadm-formplugin"));
            fs.setCustomParam("appremregids", this.getSelectedRows().stream().map(row -> (Long) row.getPrimaryKeyValue()).collect(Collectors.toList()));
            this.getView().showForm(fs);
        }
        
    }



    @ExcludeGeneratedReport
    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        String key = closedCallBackEvent.getActionId();
        if ("soecadm_confirmtra".equals(key)) {
            // Success is reported only when the confirmtran custom parameter on the list's show
            // parameter is non-empty. The refresh then reloads rows so their new move status and
            // buttons appear.
            if (ObjectUtils.isNotEmpty(this.getView().getFormShowParameter().getCustomParam("confirmtran"))) {
                this.getView().showSuccessNotification(
                        ResManager.loadKDString("确认调动成功。", "ConfirmTraPlugin_1",
                                "sihc-soecadm-formplugin"));
                this.getView().invokeOperation("refresh");
            }
        }
    }
}
