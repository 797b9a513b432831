/*
 * Host platform stand-in: an operation run from a form.
 */
package kd.bos.form.operate;

import kd.bos.dataentity.OperateOption;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.IFormView;

public class FormOperate extends AbstractOperate {
    public FormOperate(String operateKey, String type, IFormView view, OperateOption option,
                       ListSelectedRowCollection listSelectedData) {
        super(operateKey, type, view, option, listSelectedData);
    }
}
