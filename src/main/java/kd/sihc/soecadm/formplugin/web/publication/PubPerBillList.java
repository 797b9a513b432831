/*
 * Restricts a list of publication persons to the registration and org passed by the opening form,
 * and presets the matching filter columns. The input-publication operation is checked before it
 * runs: the selection is capped at MAX_SELECTED_LIST rows, and rows whose records span more than
 * one org are refused. After the operation, any success hides the default message and opens
 * "soecadm_pubbat_inppub" modally with the successful ids. If nothing succeeded, the validation
 * messages are reformatted instead. The "close" button closes the parent view.
 */
package kd.sihc.soecadm.formplugin.web.publication;

import com.google.common.base.Joiner;
import com.google.common.collect.Lists;

import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.filter.FilterColumn;
import kd.bos.form.IFormView;
import kd.bos.form.OpenStyle;
import kd.bos.form.ShowType;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.FilterContainerInitArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.formplugin.web.HRDataBaseList;
import kd.sihc.soecadm.business.queryservice.publication.IPubQueryService;
import kd.sihc.soecadm.business.queryservice.publication.impl.PubQueryService;
import kd.sihc.soecadm.common.enums.publication.PubOperateEnum;
import kd.sihc.soecadm.formplugin.web.common.OperateResultNumberConvertName;

public class PubPerBillList extends HRDataBaseList {

    /**
     * 最多可选数据
     */
    private static final Integer MAX_SELECTED_LIST = 200;

    /**
     * Static, so one query service instance is shared by every list plugin instance.
     */
    private static final IPubQueryService pubQueryService = new PubQueryService();

    @Override
    public void setFilter(SetFilterEvent event) {
        super.setFilter(event);
        // 按照环节id，过滤当前环节下的人员
        Object appRemRegId = getView().getFormShowParameter().getCustomParam("appremregid");
        if (Objects.nonNull(appRemRegId)) {
            // Keeps rows of the given registration whose activitystatus is one of the four codes 0
            // to 3; filterContainerInit presets the same codes so the filter panel agrees with
            // this filter.
            QFilter qFilter = new QFilter("appremregid", "=", appRemRegId)
                .and("activitystatus", "in", Lists.newArrayList("0", "1", "2", "3"));
            event.getQFilters().add(qFilter);
        }

        // 根据组织过滤数据
        Object org = getView().getFormShowParameter().getCustomParam("org");
        // The org filter is added only when the param arrives as a Long or Integer; a value of any
        // other type adds no org restriction here.
        if (Objects.nonNull(org) && (org instanceof Long || org instanceof Integer)) {
            QFilter qFilter = new QFilter("org", "=", org);
            event.getQFilters().add(qFilter);
        }
    }

    @Override
    public void filterContainerInit(FilterContainerInitArgs args) {
        super.filterContainerInit(args);

        // 初始化过滤页签
        Object org = getView().getFormShowParameter().getCustomParam("org");
        if (Objects.nonNull(org)) {
            FilterColumn filterColumn = args.getFilterColumn("org.number");
            // The org.number column gets the string form of the param as its default.
            filterColumn.setDefaultValue(String.valueOf(org));
        }

        Object appRemRegId = getView().getFormShowParameter().getCustomParam("appremregid");
        if (Objects.nonNull(appRemRegId)) {
            FilterColumn filterColumn = args.getFilterColumn("activitystatus");
            filterColumn.setDefaultValues(new Object[] {"0", "1", "2", "3"});
        }
    }

    @Override
    public void itemClick(ItemClickEvent evt) {
        super.itemClick(evt);
        // The parent is a different view, so after closing it the action is pushed to the client
        // through this view with sendFormAction.
        if ("close".equals(evt.getOperationKey())) {
            IFormView parentView = this.getView().getParentView();
            parentView.close();
            this.getView().sendFormAction(parentView);
        }
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        AbstractOperate operate = (AbstractOperate)args.getSource();

        // 录入公示
        if (PubOperateEnum.TBL_INPPUB.getCode().equals(operate.getOperateKey())) {
            inputHandle(args);
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);

        // 录入公示
        if (PubOperateEnum.TBL_INPPUB.getCode().equals(args.getOperateKey())) {

            // 是否成功的数据
            if (0 != args.getOperationResult().getSuccessPkIds().size()) {
                // The platform message is hidden because the opened form takes over feedback.
                args.getOperationResult().setShowMessage(false);

                // 操作执行后提示信息处理
                showFormHandle(args);
            } else {
                // 处理校验信息显示格式
                OperateResultNumberConvertName.processOperateInfoMessage(args, "soecadm_pubper");
            }
        }
    }

    /**
     * 选择模板的页面展示
     */
    private void showFormHandle(AfterDoOperationEventArgs args) {
        OperationResult operationResult = args.getOperationResult();
        List<Object> successPkIdList = operationResult.getSuccessPkIds();

        ListView listView = (ListView)this.getView();
        ListSelectedRowCollection selectedRowList = listView.getSelectedRows();
        // Primary keys are cast to Long, so the list rows must have Long keys.
        List<Long> selectedIdList = selectedRowList.stream().map(t -> (Long)t.getPrimaryKeyValue())
            .collect(Collectors.toList());

        BillShowParameter showParameter = new BillShowParameter();
        OpenStyle openStyle = showParameter.getOpenStyle();
        // If there is no open style, the default show type is kept.
        Optional.ofNullable(openStyle).ifPresent(style -> style.setShowType(ShowType.Modal));
        // Passes this list's page id to the opened form.
        showParameter.setCustomParam("pageId", this.getView().getPageId());
        showParameter.setStatus(OperationStatus.EDIT);
        // When only part of the selection succeeded, for example 5 selected and 3 succeeded,
        // is_filter is set to true; when all succeed it is left unset.
        if (selectedIdList.size() != successPkIdList.size()) {
            showParameter.setCustomParam("is_filter", Boolean.TRUE);
        }
        showParameter.setFormId("soecadm_pubbat_inppub");

        // Successful ids are joined with commas, so [11, 12] becomes "11,12".
        showParameter.setCustomParam("pubper_id", Joiner.on(",").join(successPkIdList));
        this.getView().showForm(showParameter);
    }

    private void inputHandle(BeforeDoOperationEventArgs args) {
        ListView listView = (ListView)this.getView();
        ListSelectedRowCollection selectedRowList = listView.getSelectedRows();

        // 数量验证
        if (MAX_SELECTED_LIST < selectedRowList.size()) {
            listView.showTipNotification(
                ResManager.loadKDString("最多可选择200条数据执行。", "OperateExecutionApplicationService_0", "sihc-soecadm-business"));
            args.setCancel(true);
            return;
        }

        List<Long> selectedIdList = selectedRowList.stream().map(t -> (Long)t.getPrimaryKeyValue())
            .collect(Collectors.toList());

        // Loads the publication person records for the selected ids so their orgs can be compared.
        List<DynamicObject> pubPerList = pubQueryService.getPubPerByIdList(selectedIdList);

        // 所有选中的组织个数，统计个数大于1就只能不能批量执行
        long orgCount = pubPerList.stream().map(pubPer -> pubPer.get("org.id")).distinct().count();
        if (orgCount > 1) {
            // The placeholder in the message is filled with the operation name.
            this.getView().showErrorNotification(ResManager.loadKDString("待公示人员的人事管理组织不同，无法%s。",
                "InpPubPerApplicationService_0", "sihc-soecadm-business", "录入公示"));
            args.setCancel(true);
        }
    }

}
