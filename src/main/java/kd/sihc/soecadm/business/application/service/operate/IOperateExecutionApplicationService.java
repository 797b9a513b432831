package kd.sihc.soecadm.business.application.service.operate;

import kd.bos.form.IFormView;
import kd.bos.form.events.AfterDoOperationEventArgs;

/**
 * 操作执行后的业务处理
 */
public interface IOperateExecutionApplicationService {
    /**
     * 公示批次的操作成功后的处理
     */
    void pubBatOperationExecution(AfterDoOperationEventArgs args, IFormView view);
}
