/*
 * Host platform stand-in: an operation about to run on a page: its key, its type, its option
 * and, on a list, the selected rows.
 */
package kd.bos.form.operate;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.IFormView;
import kd.bos.standin.FormMeta;

public abstract class AbstractOperate {
    private final String operateKey;
    private final String type;
    private final IFormView view;
    private final OperateOption option;
    private final ListSelectedRowCollection listSelectedData;

    protected AbstractOperate(String operateKey, String type, IFormView view, OperateOption option,
                          ListSelectedRowCollection listSelectedData) {
        this.operateKey = operateKey;
        this.type = type;
        this.view = view;
        this.option = option;
        this.listSelectedData = listSelectedData;
    }

    public String getOperateKey() {
        return operateKey;
    }

    public String getType() {
        return type;
    }

    /** The operation's name from the form's metadata (opname.<key>), else its key. */
    public ILocaleString getOperateName() {
        return new LocaleString(FormMeta.load(view.getFormId()).operationName(operateKey));
    }

    public IFormView getView() {
        return view;
    }

    public OperateOption getOption() {
        return option;
    }

    /** The list rows the operation runs on (empty on a form). */
    public ListSelectedRowCollection getListSelectedData() {
        return listSelectedData;
    }

    /** The permission item the operation needs, from the form's metadata (perm.<key>), else null. */
    public String getPermissionItemId() {
        return FormMeta.load(view.getFormId()).permItem(operateKey);
    }
}
