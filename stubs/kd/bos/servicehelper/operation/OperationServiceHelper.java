/*
 * Host platform stand-in: runs an operation of an entity on records, as the entity's metadata
 * types it (save, submit, ... as on a form; any other type just succeeds).
 */
package kd.bos.servicehelper.operation;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.mvc.form.FormView;
import kd.bos.standin.FormMeta;

public class OperationServiceHelper {
    public static OperationResult executeOperate(String operateKey, String entity, DynamicObject[] records, OperateOption option) {
        String type = FormMeta.load(entity).operationType(operateKey);
        OperationResult result = new OperationResult();
        for (DynamicObject record : records) {
            FormView.runOn(type, record);
            result.getSuccessPkIds().add(record.getPkValue());
        }
        return result;
    }
}
