/*
 * Sibling app stand-in: records why an operation failed, one soebs_operatefaillog record per
 * refused record (operation, entity, page, record id, message).
 */
package kd.sihc.soebs.common.util;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperateInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.IFormView;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.operate.AbstractOperate;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public interface OperateResultRecordLog {
    default void recordFailLog(AfterDoOperationEventArgs args, AbstractOperate operate, IFormView view) {
        OperationResult result = args.getOperationResult();
        if (result == null || result.isSuccess()) {
            return;
        }
        for (OperateInfo info : result.getAllErrorOrValidateInfo()) {
            DynamicObject log = new DynamicObject("soebs_operatefaillog");
            log.set("operatekey", operate.getOperateKey());
            log.set("entity", view.getEntityId());
            log.set("pageid", view.getPageId());
            log.set("pk", info.getPkValue());
            log.set("message", info.getMessage());
            HRBaseServiceHelper.create("soebs_operatefaillog").saveOne(log);
        }
    }
}
