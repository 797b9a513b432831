/*
 * Host platform stand-in: a list page of a bill form's records. Refreshing it builds its columns
 * once (beforeCreateListColumns), lets the plugins add filters and change the data-permission
 * filters (setFilter), adds the filters it was opened with, queries the store and lets the
 * plugins see the page (beforePackageData) and format each cell (packageData); a cell of an operation
 * column shows its visible buttons.
 * An operation runs on the selected rows; unless its option says skipCheckDataPermission, a row
 * outside the user's permitted orgs is refused. Its plugins (opplugins.<key>) see the permitted rows
 * before they are stored. The operation refresh queries the rows again. The
 * focused row is the first one selected or the one whose hyperlink was clicked; a click that no
 * plugin cancels opens its bill.
 */
package kd.bos.mvc.list;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.events.BeforePackageDataEvent;
import kd.bos.form.operatecol.OperationColItem;
import kd.bos.list.column.ListOperationColumnDesc;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.events.PackageDataEvent;
import kd.bos.entity.operate.result.OperateInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.filter.FilterColumn;
import kd.bos.form.events.BeforeCreateListColumnsArgs;
import kd.bos.form.events.FilterContainerInitArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.IListView;
import kd.bos.list.ListColumn;
import kd.bos.list.ListFilterParameter;
import kd.bos.list.ListShowParameter;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.mvc.form.FormView;
import kd.bos.orm.query.QFilter;
import kd.bos.standin.FormMeta;
import kd.bos.standin.Host;
import kd.bos.standin.Store;

public class ListView extends FormView implements IListView {
    private final ListSelectedRowCollection selectedRows = new ListSelectedRowCollection();
    private final List<DynamicObject> rows = new ArrayList<>();
    private final List<Map<String, Object>> cells = new ArrayList<>();
    private final Map<String, FilterColumn> filterColumns = new LinkedHashMap<>();
    private List<ListColumn> columns;
    private Object focusPk;

    public ListView(FormMeta meta, FormShowParameter parameter, IFormView parentView) {
        super(meta, parameter, parentView);
    }

    @Override
    public String getBillFormId() {
        return ((ListShowParameter) getFormShowParameter()).getBillFormId();
    }

    private String billEntity() {
        return FormMeta.load(getBillFormId()).entity();
    }

    private List<AbstractListPlugin> listPlugins() {
        List<AbstractListPlugin> out = new ArrayList<>();
        for (AbstractFormPlugin plugin : getPlugins()) {
            if (plugin instanceof AbstractListPlugin) {
                out.add((AbstractListPlugin) plugin);
            }
        }
        return out;
    }

    /** The filters the host makes from the orgs the user is permitted on the bill's entity. */
    private List<QFilter> dataPermFilters() {
        List<QFilter> filters = new ArrayList<>();
        String field = getMeta().dataPermField();
        if (field != null) {
            filters.add(new QFilter(field, "in", Host.permittedOrgs(RequestContext.get().getCurrUserId(), billEntity())));
        }
        return filters;
    }

    @Override
    public void refresh() {
        if (columns == null) {
            FilterContainerInitArgs filterArgs = new FilterContainerInitArgs(filterColumns);
            listPlugins().forEach(p -> p.filterContainerInit(filterArgs));
            columns = new ArrayList<>();
            for (String key : getMeta().columns()) {
                columns.add(new ListColumn(key));
            }
            BeforeCreateListColumnsArgs args = new BeforeCreateListColumnsArgs(this, columns);
            listPlugins().forEach(p -> p.beforeCreateListColumns(args));
        }
        List<QFilter> filters = new ArrayList<>();
        List<QFilter> dataPerm = dataPermFilters();
        SetFilterEvent event = new SetFilterEvent(this, filters, dataPerm);
        listPlugins().forEach(p -> p.setFilter(event));
        filters.addAll(dataPerm);
        if (getFormShowParameter() instanceof ListShowParameter) {
            ListFilterParameter opened = ((ListShowParameter) getFormShowParameter()).getListFilterParameter();
            filters.addAll(opened.getQFilters());
            if (opened.getFilter() != null) {
                filters.add(opened.getFilter());
            }
        }
        rows.clear();
        cells.clear();
        rows.addAll(Store.query(billEntity(), filters.toArray(new QFilter[0])));
        BeforePackageDataEvent page = new BeforePackageDataEvent(this, new DynamicObjectCollection(null, null, rows));
        listPlugins().forEach(p -> p.beforePackageData(page));
        for (DynamicObject row : rows) {
            Map<String, Object> shown = new LinkedHashMap<>();
            for (ListColumn column : columns) {
                String key = column.getListFieldKey();
                List<String> buttons = getMeta().operationColumn(key);
                PackageDataEvent cell = buttons.isEmpty() ? new PackageDataEvent(this, key, row, row.get(key))
                    : new PackageDataEvent(new ListOperationColumnDesc(key), key, row,
                        buttons.stream().map(OperationColItem::new).collect(Collectors.toList()));
                listPlugins().forEach(p -> p.packageData(cell));
                shown.put(key, buttons.isEmpty() ? cell.getFormatValue() : ((List<?>) cell.getFormatValue()).stream()
                    .map(OperationColItem.class::cast).filter(OperationColItem::isVisible)
                    .map(OperationColItem::getOperationKey).collect(Collectors.joining(",")));
            }
            cells.add(shown);
        }
    }

    /** The filter panel's columns with the values they start with. */
    public Map<String, FilterColumn> getFilterColumns() {
        return filterColumns;
    }

    public List<ListColumn> getColumns() {
        return columns == null ? Collections.emptyList() : columns;
    }

    /** The records the list shows, in order. */
    public List<DynamicObject> getRows() {
        return rows;
    }

    /** The text a cell shows after packageData. */
    public Object getCell(int rowIndex, String columnKey) {
        return cells.get(rowIndex).get(columnKey);
    }

    /** The user selects these records (stand-in driver). */
    public void select(Object... pks) {
        selectedRows.clear();
        focusPk = pks.length == 0 ? null : pks[0];
        for (Object pk : pks) {
            selectedRows.add(new ListSelectedRow(pk));
        }
    }

    /** The user picks these records in a picker and confirms: they go back to the parent (stand-in driver). */
    public void pick(Object... pks) {
        select(pks);
        returnDataToParent(selectedRows());
        close();
    }

    @Override
    public ListSelectedRowCollection getSelectedRows() {
        return selectedRows;
    }

    @Override
    protected ListSelectedRowCollection selectedRows() {
        ListSelectedRowCollection copy = new ListSelectedRowCollection();
        copy.addAll(selectedRows);
        return copy;
    }

    @Override
    protected OperationResult execute(FormOperate operate) {
        OperationResult result = new OperationResult();
        if ("refresh".equals(operate.getType())) {
            refresh();
            return result;
        }
        boolean skip = "true".equals(operate.getOption().getVariableValue("skipCheckDataPermission"));
        QFilter[] permitted = skip ? new QFilter[0] : dataPermFilters().toArray(new QFilter[0]);
        int refused = 0;
        List<DynamicObject> records = new ArrayList<>();
        for (ListSelectedRow row : operate.getListSelectedData()) {
            DynamicObject record = Store.load(billEntity(), row.getPrimaryKeyValue());
            if (record == null) {
                continue;
            }
            if (!QFilter.testAll(record, permitted)) {
                refused++;
                result.getAllErrorOrValidateInfo().add(new OperateInfo(row.getPrimaryKeyValue(), record.getString("number"),
                    "no data permission"));
                continue;
            }
            records.add(record);
            result.getSuccessPkIds().add(row.getPrimaryKeyValue());
        }
        Host.runOperationPlugins(getMeta(), operate.getOperateKey(), records, operate.getOption());
        records.forEach(record -> runOn(operate.getType(), record));
        if (refused > 0) {
            result.setSuccess(!result.getSuccessPkIds().isEmpty());
            result.setMessage(refused + " row(s) outside the user's data permission");
        }
        return result;
    }

    public Object getFocusRowPkId() {
        return focusPk;
    }

    /** The user clicks the hyperlink of a field on the row of this record (stand-in driver). */
    public void clickHyperLink(Object pk, String fieldName) {
        focusPk = pk;
        kd.bos.form.events.HyperLinkClickArgs args = new kd.bos.form.events.HyperLinkClickArgs(this, fieldName);
        listPlugins().forEach(p -> p.billListHyperLinkClick(args));
        if (!args.isCancel()) {
            kd.bos.bill.BillShowParameter bill = new kd.bos.bill.BillShowParameter();
            bill.setFormId(getBillFormId());
            bill.setPkId(pk);
            showForm(bill);
        }
    }

    @Override
    public ListSelectedRow getCurrentSelectedRowInfo() {
        return new ListSelectedRow(focusPk);
    }
}
