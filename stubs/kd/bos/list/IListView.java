/*
 * Host platform stand-in: what a list plugin sees of its list page.
 */
package kd.bos.list;

import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.IFormView;

public interface IListView extends IFormView {
    ListSelectedRowCollection getSelectedRows();

    String getBillFormId();

    void refresh();

    /** The focused row. */
    ListSelectedRow getCurrentSelectedRowInfo();
}
