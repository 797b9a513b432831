/*
 * Drives an activity bill list. Column layout and SLA column values come from the default methods
 * of DynamicCalcColumn. The list shows only rows with operatestatus "1", and the close buttons are
 * hidden when the list is opened from a tracking page. The data-permission filter on
 * "authentry.authorg" is widened to also admit rows whose "perpositionentity.adminorg" is 0.
 * Before an operation, the data-permission check is skipped when every selected bill lacks an
 * authorising org.
 */
package kd.sihc.soecadm.formplugin.web.common;

import java.util.EventObject;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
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
import kd.sdk.sihc.soecadm.common.ActivityBillCommConstants;

public class ActivityBillCommonList extends HRCoreBaseBillList implements DynamicCalcColumn, ActivityBillCommConstants {

    @Override
    public void packageData(final PackageDataEvent e) {
        calcSlaColumn(e);
    }

    @Override
    public void beforeCreateListColumns(final BeforeCreateListColumnsArgs args) {
        fixColumn(args);
    }

    public void afterCreateNewData(final EventObject evt) {
        // The custom parameter may be absent, so it is null-checked before being unboxed.
        final Boolean isFromTrackPage = getView().getFormShowParameter().getCustomParam("isTrackDetails");
        // 处理跟踪列表传参
        if (Objects.nonNull(isFromTrackPage) && isFromTrackPage) {
            getView().setVisible(Boolean.FALSE, "tblclose", "tbl_close", "close");
        }
    }

    @Override
    public void setFilter(SetFilterEvent event) {
        // This filter is appended to the list's query filters, limiting the list to operatestatus
        // "1".
        event.getQFilters().add(new QFilter("operatestatus", "=", "1"));
        List<QFilter> dataPermQFilters = event.getDataPermQFilters();
        // 处理默认拼接的不校验权限
        if (dataPermQFilters.size() > 0) {
            // The matching permission filters are changed in place: or() adds an alternative to
            // each one, so rows with adminorg 0 pass the permission filter.
            dataPermQFilters.stream()
                    .filter(filter -> filter != null && filter.getProperty().equals("authentry.authorg"))
                    .forEach(qFilter -> qFilter.or(new QFilter("perpositionentity.adminorg", "=", 0L)));
        }
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate formOperate = (FormOperate)args.getSource();
        ListSelectedRowCollection listSelectedData = formOperate.getListSelectedData();
        // Each selected primary key is cast to Long. A key of another type would throw a
        // ClassCastException here.
        List<Long> idList = listSelectedData.stream().map(row -> (Long) row.getPrimaryKeyValue()).collect(Collectors.toList());
        String billFormId = ((ListShowParameter) this.getView().getFormShowParameter()).getBillFormId();
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper(billFormId);
        QFilter idFilter = new QFilter("id", "in", idList);
        DynamicObject[] dynamicObjects = serviceHelper.loadDynamicObjectArray(new QFilter[]{idFilter});
        // The flag starts true only if some bill was loaded. An empty selection gives false, so
        // the check is never skipped.
        boolean allWithoutAuthOrg = dynamicObjects.length > 0;
        for (DynamicObject dynamicObject : dynamicObjects) {
            DynamicObjectCollection authEntry = dynamicObject.getDynamicObjectCollection("authentry");
            // A bill counts as having an org when its first authentry row has a non-empty authorg;
            // later rows are not checked. Example: if the second of three bills has one, the loop
            // stops and nothing is skipped.
            if(!(authEntry == null || authEntry.size() ==0 || HRObjectUtils.isEmpty(authEntry.get(0).get("authorg")))){
                allWithoutAuthOrg = false;
                break;
            }
        }
        if (allWithoutAuthOrg) {
            // The option is stored as the string "true" on the operation's variables.
            formOperate.getOption().setVariableValue("skipCheckDataPermission",String.valueOf(true));
        }
    }
}
