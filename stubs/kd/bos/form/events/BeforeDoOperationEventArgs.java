/*
 * Host platform stand-in: fired before an operation runs; cancelling stops it.
 */
package kd.bos.form.events;

import java.util.EventObject;

import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.operate.AbstractOperate;

public class BeforeDoOperationEventArgs extends EventObject {
    private boolean cancel;

    public BeforeDoOperationEventArgs(Object source) {
        super(source);
    }

    public boolean isCancel() {
        return cancel;
    }

    public void setCancel(boolean cancel) {
        this.cancel = cancel;
    }

    /** The list rows the operation runs on (empty on a form). */
    public ListSelectedRowCollection getListSelectedData() {
        return ((AbstractOperate) getSource()).getListSelectedData();
    }
}
