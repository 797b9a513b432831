/*
 * Host platform stand-in: what an operation reports: success, the ids it handled, a message, why
 * each refused record was refused, and whether the host shows its message.
 */
package kd.bos.entity.operate.result;

import java.util.ArrayList;
import java.util.List;

import kd.bos.entity.validate.ValidateResult;
import kd.bos.entity.validate.ValidateResultCollection;

public class OperationResult {
    private boolean success = true;
    private String message;
    private boolean showMessage = true;
    private final List<OperateInfo> allErrorOrValidateInfo = new ArrayList<>();
    private final List<Object> successPkIds = new ArrayList<>();

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public boolean isShowMessage() {
        return showMessage;
    }

    public void setShowMessage(boolean showMessage) {
        this.showMessage = showMessage;
    }

    /** Why each refused record was refused. */
    public List<OperateInfo> getAllErrorOrValidateInfo() {
        return allErrorOrValidateInfo;
    }

    /** The refusals as the validation gave them: one validation holding every refusal. */
    public ValidateResultCollection getValidateResult() {
        ValidateResultCollection collection = new ValidateResultCollection();
        if (!allErrorOrValidateInfo.isEmpty()) {
            ValidateResult validation = new ValidateResult();
            validation.getAllErrorInfo().addAll(allErrorOrValidateInfo);
            collection.getValidateErrors().add(validation);
        }
        return collection;
    }

    public List<Object> getSuccessPkIds() {
        return successPkIds;
    }
}
