/*
 * Host platform stand-in: what a plugin sees of its page.
 */
package kd.bos.form;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.OperateOption;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.control.Control;

/**
 * Declares the page operations that plugins call; only getMainView has a body here, following
 * getParentView until it gives null, so a page with no parent is its own main view.
 */
public interface IFormView {
    IDataModel getModel();

    FormShowParameter getFormShowParameter();

    OperationStatus getStatus();

    String getFormId();

    String getEntityId();

    String getPageId();

    IPageCache getPageCache();

    IFormView getParentView();

    IFormView getView(String pageId);

    <T extends Control> T getControl(String key);

    void setVisible(Boolean visible, String... keys);

    void setEnable(Boolean enable, String... keys);

    void setEnable(Boolean enable, int rowIndex, String... keys);

    void showErrorNotification(String message);

    void showTipNotification(String message);

    void showSuccessNotification(String message);

    void showConfirm(String message, MessageBoxOptions options, ConfirmCallBackListener callBack);

    void showMessage(String message);

    void showFieldTip(FieldTip fieldTip);

    void showForm(FormShowParameter parameter);

    void returnDataToParent(Object data);

    void close();

    void showOperationResult(OperationResult result);

    <T> T getService(Class<T> type);

    void sendFormAction(IFormView view);

    void download(String url);

    OperationResult invokeOperation(String operateKey);

    OperationResult invokeOperation(String operateKey, OperateOption option);

    void updateView();

    void updateView(String key);

    void cacheFormShowParameter();

    void setFormTitle(kd.bos.dataentity.entity.LocaleString title);

    /** The main page this page stands in: the top of its parent pages. */
    default IFormView getMainView() {
        IFormView view = this;
        while (view.getParentView() != null) {
            view = view.getParentView();
        }
        return view;
    }
}
