/*
 * Host platform stand-in: fired before a list queries its rows. The plugin may add filters, and
 * change the data-permission filters the host made from the user's permitted orgs.
 */
package kd.bos.form.events;

import java.util.EventObject;
import java.util.List;

import kd.bos.orm.query.QFilter;

public class SetFilterEvent extends EventObject {
    private final List<QFilter> qFilters;
    private final List<QFilter> dataPermQFilters;

    public SetFilterEvent(Object source, List<QFilter> qFilters, List<QFilter> dataPermQFilters) {
        super(source);
        this.qFilters = qFilters;
        this.dataPermQFilters = dataPermQFilters;
    }

    public List<QFilter> getQFilters() {
        return qFilters;
    }

    public List<QFilter> getDataPermQFilters() {
        return dataPermQFilters;
    }

    /** The plugins' own filters (the same list as getQFilters). */
    public List<QFilter> getCustomQFilters() {
        return qFilters;
    }
}
