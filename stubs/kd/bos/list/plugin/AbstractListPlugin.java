/*
 * Host platform stand-in: the base of a list plugin, with the list's own events and its focused row.
 */
package kd.bos.list.plugin;

import kd.bos.entity.datamodel.events.PackageDataEvent;
import kd.bos.form.events.BeforeCreateListColumnsArgs;
import kd.bos.form.events.FilterContainerInitArgs;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.plugin.AbstractFormPlugin;

public abstract class AbstractListPlugin extends AbstractFormPlugin {
    public void setFilter(SetFilterEvent e) {
    }

    public void filterContainerInit(FilterContainerInitArgs args) {
    }

    public void beforeCreateListColumns(BeforeCreateListColumnsArgs args) {
    }

    public void packageData(PackageDataEvent e) {
    }

    /** A hyperlink cell of a row was clicked; cancelling keeps the list from opening the bill. */
    public void billListHyperLinkClick(HyperLinkClickArgs args) {
    }

    /** The primary key of the row the user last clicked or selected. */
    public Object getFocusRowPkId() {
        return ((kd.bos.mvc.list.ListView) getView()).getFocusRowPkId();
    }

    /** The rows the user selected on the list. */
    public kd.bos.entity.datamodel.ListSelectedRowCollection getSelectedRows() {
        return ((kd.bos.mvc.list.ListView) getView()).getSelectedRows();
    }

    public void beforePackageData(kd.bos.entity.datamodel.events.BeforePackageDataEvent e) {
    }
}
