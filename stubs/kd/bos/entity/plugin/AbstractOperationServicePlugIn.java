/*
 * Host platform stand-in: an operation plugin, registered to an operation in the form's metadata
 * (opplugins.<operationKey>); the host gives it the operation's option and fires
 * beginOperationTransaction with the records before the operation stores them.
 */
package kd.bos.entity.plugin;

import kd.bos.dataentity.OperateOption;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;

public abstract class AbstractOperationServicePlugIn {
    private OperateOption option;

    public OperateOption getOption() {
        return option;
    }

    public void setOption(OperateOption option) {
        this.option = option;
    }

    public void beginOperationTransaction(BeginOperationTransactionArgs e) {
    }
}
