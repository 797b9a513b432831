/*
 * Host platform stand-in: runs an operation of an entity on records, as the entity's metadata
 * types it (save, submit, ... as on a form; any other type just succeeds). Where the entity's
 * metadata names a data-permission field (dataPerm), a record outside the user's permitted orgs
 * is refused unless the option says skipCheckDataPermission. The operation's plugins
 * (opplugins.<key>) see the permitted records before they are stored.
 */
package kd.bos.servicehelper.operation;

import java.util.ArrayList;
import java.util.List;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperateInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.mvc.form.FormView;
import kd.bos.orm.query.QFilter;
import kd.bos.standin.FormMeta;
import kd.bos.standin.Host;

public class OperationServiceHelper {
    public static OperationResult executeOperate(String operateKey, String entity, DynamicObject[] records, OperateOption option) {
        FormMeta meta = FormMeta.load(entity);
        String type = meta.operationType(operateKey);
        boolean check = meta.dataPermField() != null && !"true".equals(option.getVariableValue("skipCheckDataPermission"));
        OperationResult result = new OperationResult();
        List<DynamicObject> permitted = new ArrayList<>();
        for (DynamicObject record : records) {
            if (check && !new QFilter(meta.dataPermField(), "in",
                Host.permittedOrgs(RequestContext.get().getCurrUserId(), entity)).test(record)) {
                result.setSuccess(false);
                result.getAllErrorOrValidateInfo().add(new OperateInfo(record.getPkValue(), record.getString("billno"),
                    "no data permission"));
                continue;
            }
            permitted.add(record);
            result.getSuccessPkIds().add(record.getPkValue());
        }
        Host.runOperationPlugins(meta, operateKey, permitted, option);
        permitted.forEach(record -> FormView.runOn(type, record));
        return result;
    }
}
