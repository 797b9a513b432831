/*
 * Lists position-based activity bills. It uses the same column setup and SLA calculation as the
 * other activity list, through DynamicCalcColumn. Rows are limited to operatestatus "1", and the
 * close buttons are hidden for tracking views. Unlike the other list, permission handling here
 * rests on the bill's header "adminorg" field. The permission filter is widened to admit adminorg
 * 0, and the data-permission check is skipped when no selected bill has an org.
 */
package kd.sihc.soecadm.formplugin.web.common;

import java.util.EventObject;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.events.PackageDataEvent;
import kd.bos.form.events.BeforeCreateListColumnsArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.formplugin.web.HRCoreBaseBillList;

public class ActivityPosBillCommonList extends HRCoreBaseBillList implements DynamicCalcColumn {
    @Override
    public void beforeCreateListColumns(BeforeCreateListColumnsArgs args) {
        fixColumn(args);
    }

    @Override
    public void packageData(PackageDataEvent e) {
        calcSlaColumn(e);
    }

    public void afterCreateNewData(EventObject evt) {
        // A missing parameter yields null, which the nonNull check guards before unboxing.
        Boolean isFromTrackPage = getView().getFormShowParameter().getCustomParam("isTrackDetails");
        // 处理跟踪列表传参
        if (Objects.nonNull(isFromTrackPage) && isFromTrackPage) {
            getView().setVisible(Boolean.FALSE, "tblclose", "tbl_close", "close");
        }
    }

    @Override
    public void setFilter(SetFilterEvent event) {
        event.getQFilters().add(new QFilter("operatestatus", "=", "1"));
        List<QFilter> dataPermQFilters = event.getDataPermQFilters();
        // 处理默认拼接的不校验权限
        if (dataPermQFilters.size() > 0) {
            // Only filters on the "adminorg" property are widened. Their objects are changed in
            // place to also accept adminorg = 0.
            dataPermQFilters.stream()
                    .filter(filter -> filter != null && filter.getProperty().equals("adminorg"))
                    .forEach(qFilter -> qFilter.or(new QFilter("adminorg", "=", 0L)));
        }
    }
    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate formOperate = (FormOperate)args.getSource();
        ListSelectedRowCollection listSelectedData = formOperate.getListSelectedData();
        // The cast assumes Long primary keys. Other key types fail here.
        List<Long> idList = listSelectedData.stream().map(row -> (Long) row.getPrimaryKeyValue()).collect(Collectors.toList());
        String billFormId = ((ListShowParameter) this.getView().getFormShowParameter()).getBillFormId();
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper(billFormId);
        QFilter idFilter = new QFilter("id", "in", idList);
        DynamicObject[] dynamicObjects = serviceHelper.loadDynamicObjectArray(new QFilter[]{idFilter});
        // An empty selection gives false, so no skip is requested.
        boolean allWithoutOrg = dynamicObjects.length > 0;
        for (DynamicObject dynamicObject : dynamicObjects) {
            // One bill with a non-empty adminorg ends the loop. Example: among three bills, if
            // only the second has an org, the check still runs.
            DynamicObject org = dynamicObject.getDynamicObject("adminorg");
            if(!HRObjectUtils.isEmpty(org)){
                allWithoutOrg = false;
                break;
            }
        }
        if (allWithoutOrg) {
            // The skip is set as a string variable on the operation options, not as a boolean.
            formOperate.getOption().setVariableValue("skipCheckDataPermission",String.valueOf(true));
        }
    }

}
