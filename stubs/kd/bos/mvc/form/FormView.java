/*
 * Host platform stand-in: a page as the host keeps it. Besides what a plugin sees through
 * IFormView, it keeps readable state for the tests and the example: visibility and enablement per
 * key, the notifications and field tips shown, the forms it showed, the data it returned, whether
 * it is closed, and the close call-backs it heard. An operation on a record of an entity whose
 * metadata names a data-permission field (dataPerm) is refused outside the user's permitted orgs
 * unless its option says skipCheckDataPermission.
 */
package kd.bos.mvc.form;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.FieldTip;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.orm.query.QFilter;
import kd.bos.standin.FormMeta;
import kd.bos.standin.Host;
import kd.bos.standin.Store;

public class FormView implements IFormView {
    private static final String[] CONTROL_PACKAGES = {"kd.bos.form.field.", "kd.bos.form.control.",
        "kd.bos.form.container.", "kd.bos.form.cardentry.", "kd.bos.list."};

    private final FormMeta meta;
    private final FormShowParameter parameter;
    private final IFormView parentView;
    private final List<AbstractFormPlugin> plugins = new ArrayList<>();
    private final Map<String, Control> controls = new HashMap<>();
    private final Map<String, Boolean> visible = new HashMap<>();
    private final Map<String, Boolean> enabled = new HashMap<>();
    private final PageCache pageCache = new PageCache();
    private final List<String[]> notifications = new ArrayList<>();
    private final List<FieldTip> fieldTips = new ArrayList<>();
    private final List<IFormView> shownForms = new ArrayList<>();
    private final List<ClosedCallBackEvent> closedCallBacks = new ArrayList<>();
    private AbstractFormDataModel model;
    private final List<String> downloads = new ArrayList<>();
    private final List<OperationResult> operationResults = new ArrayList<>();
    private final ClientViewProxy clientViewProxy = new ClientViewProxy();
    private Object returnedData;
    private ConfirmCallBackListener pendingConfirm;
    private boolean closed;
    private String formTitle;
    private int updateViewCount;

    public FormView(FormMeta meta, FormShowParameter parameter, IFormView parentView) {
        this.meta = meta;
        this.parameter = parameter;
        this.parentView = parentView;
        this.model = new AbstractFormDataModel(meta, new DynamicObject(meta.entity()), this::firePropertyChanged);
    }

    public FormMeta getMeta() {
        return meta;
    }

    public List<AbstractFormPlugin> getPlugins() {
        return plugins;
    }

    public void setData(DynamicObject dataEntity) {
        model.setDataEntity(dataEntity);
    }

    private void firePropertyChanged(kd.bos.entity.datamodel.events.PropertyChangedArgs args) {
        plugins.forEach(p -> p.propertyChanged(args));
    }

    @Override
    public IDataModel getModel() {
        return model;
    }

    @Override
    public FormShowParameter getFormShowParameter() {
        return parameter;
    }

    @Override
    public OperationStatus getStatus() {
        return parameter.getStatus();
    }

    @Override
    public String getFormId() {
        return meta.formId();
    }

    @Override
    public String getEntityId() {
        return meta.entity();
    }

    @Override
    public String getPageId() {
        return parameter.getPageId();
    }

    @Override
    public IPageCache getPageCache() {
        return pageCache;
    }

    @Override
    public IFormView getParentView() {
        return parentView;
    }

    @Override
    public IFormView getView(String pageId) {
        return Host.view(pageId);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends Control> T getControl(String key) {
        return (T) controls.computeIfAbsent(key, this::createControl);
    }

    private Control createControl(String key) {
        String type = meta.controlType(key);
        Control control = new Control();
        if (type != null) {
            control = null;
            for (String pkg : CONTROL_PACKAGES) {
                try {
                    control = (Control) Class.forName(pkg + type).getDeclaredConstructor().newInstance();
                    break;
                } catch (ReflectiveOperationException e) {
                    // try the next package
                }
            }
            if (control == null) {
                throw new IllegalStateException("unknown control type " + type + " of " + key);
            }
        }
        control.setKey(key);
        control.setView(this);
        return control;
    }

    @Override
    public void setVisible(Boolean visible, String... keys) {
        for (String key : keys) {
            this.visible.put(key, visible);
        }
    }

    /** Whether a key is shown: true unless a plugin hid it. */
    public boolean isVisible(String key) {
        return visible.getOrDefault(key, Boolean.TRUE);
    }

    @Override
    public void setEnable(Boolean enable, String... keys) {
        for (String key : keys) {
            enabled.put(key, enable);
        }
    }

    @Override
    public void setEnable(Boolean enable, int rowIndex, String... keys) {
        for (String key : keys) {
            enabled.put(key + "#" + rowIndex, enable);
        }
    }

    /** Whether a key (or key#row for an entry cell) is enabled: true unless a plugin locked it. */
    public boolean isEnabled(String key) {
        return enabled.getOrDefault(key, Boolean.TRUE);
    }

    /**
     * In this stub each notification is only appended to a list that getNotifications reads. The
     * platform's view sends it to the client to be shown.
     */
    @Override
    public void showErrorNotification(String message) {
        notifications.add(new String[]{"error", message});
    }

    @Override
    public void showTipNotification(String message) {
        notifications.add(new String[]{"tip", message});
    }

    @Override
    public void showSuccessNotification(String message) {
        notifications.add(new String[]{"success", message});
    }

    /**
     * No dialog opens in this stub. The message is recorded and the callback waits until
     * answerConfirm supplies a result. On the platform, the user's click on the message box brings
     * the answer.
     */
    @Override
    public void showConfirm(String message, MessageBoxOptions options, ConfirmCallBackListener callBack) {
        notifications.add(new String[]{"confirm", message});
        pendingConfirm = callBack;
    }

    /** The user answers the last confirmation (stand-in driver); the plugins hear it. */
    public void answerConfirm(MessageBoxResult result) {
        ConfirmCallBackListener callBack = pendingConfirm;
        pendingConfirm = null;
        MessageBoxClosedEvent event = new MessageBoxClosedEvent(this, callBack.getCallBackId(), result);
        new ArrayList<>(plugins).forEach(p -> p.confirmCallBack(event));
    }

    @Override
    public void showMessage(String message) {
        notifications.add(new String[]{"message", message});
    }

    /** Every notification shown, as {kind, text}, oldest first. */
    public List<String[]> getNotifications() {
        return notifications;
    }

    /** The text of the last notification shown, or null. */
    public String lastNotification() {
        return notifications.isEmpty() ? null : notifications.get(notifications.size() - 1)[1];
    }

    @Override
    public void showFieldTip(FieldTip fieldTip) {
        fieldTips.add(fieldTip);
    }

    public List<FieldTip> getFieldTips() {
        return fieldTips;
    }

    /**
     * This stub opens the child page at once through Host.open and keeps it in shownForms. The
     * platform's view asks the client to open the form.
     */
    @Override
    public void showForm(FormShowParameter parameter) {
        shownForms.add(Host.open(parameter, this));
    }

    /** The forms this page showed, oldest first. */
    public List<IFormView> getShownForms() {
        return shownForms;
    }

    @Override
    public void returnDataToParent(Object data) {
        returnedData = data;
    }

    public Object getReturnedData() {
        return returnedData;
    }

    @Override
    public void close() {
        if (closed) {
            return;
        }
        BeforeClosedEvent beforeClosed = new BeforeClosedEvent(this);
        plugins.forEach(p -> p.beforeClosed(beforeClosed));
        closed = true;
        if (parentView instanceof FormView) {
            CloseCallBack callBack = parameter.getCloseCallBack();
            ((FormView) parentView).heardClose(callBack, new ClosedCallBackEvent(this,
                callBack == null ? null : callBack.getActionId(), returnedData));
        }
    }

    @Override
    public void showOperationResult(OperationResult result) {
        operationResults.add(result);
    }

    /** The operation results this page showed, oldest first. */
    public List<OperationResult> getOperationResults() {
        return operationResults;
    }

    /**
     * This stub ignores which service is asked for and always casts its ClientViewProxy to the
     * given type. Any type that proxy does not implement throws ClassCastException. The platform
     * looks the service up by its type.
     */
    @Override
    public <T> T getService(Class<T> type) {
        return type.cast(clientViewProxy);
    }

    /**
     * This body is empty, so nothing is pushed to the client view. The platform sends the given
     * view's pending actions.
     */
    @Override
    public void sendFormAction(IFormView view) {
    }

    @Override
    public void download(String url) {
        downloads.add(url);
    }

    /** The URLs this page gave the user to download, oldest first. */
    public List<String> getDownloads() {
        return downloads;
    }

    private void heardClose(CloseCallBack callBack, ClosedCallBackEvent event) {
        closedCallBacks.add(event);
        for (AbstractFormPlugin plugin : new ArrayList<>(plugins)) {
            Object target = callBack == null ? null : callBack.getPlugin();
            if (target == null || target == plugin || plugin.getClass().getName().equals(target)) {
                plugin.closedCallBack(event);
            }
        }
    }

    public boolean isClosed() {
        return closed;
    }

    /** The close call-backs this page heard from its children, oldest first. */
    public List<ClosedCallBackEvent> getClosedCallBacks() {
        return closedCallBacks;
    }

    @Override
    public OperationResult invokeOperation(String operateKey) {
        return invokeOperation(operateKey, OperateOption.create());
    }

    @Override
    public OperationResult invokeOperation(String operateKey, OperateOption option) {
        String permItem = meta.permItem(operateKey);
        if (permItem != null && !Host.isGranted(RequestContext.get().getCurrUserId(), "soecadm", meta.entity(), permItem)) {
            showErrorNotification("无" + permItem + "权限，不能执行该操作。");
            OperationResult refused = new OperationResult();
            refused.setSuccess(false);
            return refused;
        }
        FormOperate operate = new FormOperate(operateKey, meta.operationType(operateKey), this, option, selectedRows());
        BeforeDoOperationEventArgs before = new BeforeDoOperationEventArgs(operate);
        for (AbstractFormPlugin plugin : plugins) {
            plugin.beforeDoOperation(before);
            if (before.isCancel()) {
                OperationResult cancelled = new OperationResult();
                cancelled.setSuccess(false);
                return cancelled;
            }
        }
        OperationResult result = execute(operate);
        AfterDoOperationEventArgs after = new AfterDoOperationEventArgs(operate, operateKey, result);
        plugins.forEach(p -> p.afterDoOperation(after));
        return result;
    }

    /**
     * Runs an operation on the page's record in the store, as its type says (deleteentry deletes
     * the rows selected in the grid of its entry); a successful one lists the page's record.
     */
    protected OperationResult execute(FormOperate operate) {
        OperationResult result = new OperationResult();
        DynamicObject data = model.getDataEntity();
        if ("refresh".equals(operate.getType())) {
            refresh();
            return result;
        }
        String permField = FormMeta.load(meta.entity()).dataPermField();
        if (permField != null && !"true".equals(operate.getOption().getVariableValue("skipCheckDataPermission"))
            && !new QFilter(permField, "in", Host.permittedOrgs(RequestContext.get().getCurrUserId(), meta.entity())).test(data)) {
            result.setSuccess(false);
            result.setMessage("no data permission");
            return result;
        }
        if ("deleteentry".equals(operate.getType())) {
            EntryGrid grid = getControl(meta.operationEntry(operate.getOperateKey()));
            model.deleteEntryRows(grid.getKey(), grid.getSelectRows());
            grid.selectRows();
        }
        if (runOn(operate.getType(), data) && parameter.getStatus() == OperationStatus.ADDNEW) {
            parameter.setStatus(OperationStatus.EDIT);
        }
        result.getSuccessPkIds().add(data.getPkValue());
        return result;
    }

    /** Reloads the stored record (if it is stored) and binds it again, as the status now says. */
    private void refresh() {
        DynamicObject stored = Store.load(meta.entity(), model.getDataEntity().getPkValue());
        if (stored != null) {
            model.setDataEntity(stored);
        }
        java.util.EventObject event = new java.util.EventObject(this);
        if (stored != null) {
            plugins.forEach(p -> p.afterLoadData(event));
        }
        plugins.forEach(p -> p.beforeBindData(event));
        plugins.forEach(p -> p.afterBindData(event));
    }

    /**
     * Does the store's part of an operation on one record: save, submit (status B), unsubmit (A),
     * audit (C) save it, delete removes it; any other type has nothing to do and gives false.
     */
    public static boolean runOn(String type, DynamicObject data) {
        switch (type) {
            case "submit":
                data.set("billstatus", "B");
                break;
            case "unsubmit":
                data.set("billstatus", "A");
                break;
            case "audit":
                data.set("billstatus", "C");
                break;
            case "delete":
                Store.delete(data.getDataEntityType().getName(), new QFilter("id", "=", data.getPkValue()));
                return true;
            case "save":
                break;
            default:
                return false;
        }
        Store.save(data);
        return true;
    }

    /** The list rows an operation runs on; a form has none. */
    protected ListSelectedRowCollection selectedRows() {
        return new ListSelectedRowCollection();
    }

    /**
     * In this stub the call only increases a counter. The platform re-renders the page on the
     * client.
     */
    @Override
    public void updateView() {
        updateViewCount++;
    }

    /** How often a plugin asked to re-render the whole page. */
    public int getUpdateViewCount() {
        return updateViewCount;
    }

    /**
     * This body is empty and the control is not refreshed. The platform updates that one control
     * on the client.
     */
    @Override
    public void updateView(String key) {
    }

    /**
     * This body is empty, so the show parameter is not saved. The platform stores it in the page's
     * cache.
     */
    @Override
    public void cacheFormShowParameter() {
    }

    @Override
    public void setFormTitle(kd.bos.dataentity.entity.LocaleString title) {
        formTitle = title.getLocaleValue();
    }

    public String getFormTitle() {
        return formTitle;
    }

    private static final class PageCache implements IPageCache {
        private final Map<String, String> values = new LinkedHashMap<>();

        @Override
        public String get(String key) {
            return values.get(key);
        }

        @Override
        public void put(String key, String value) {
            values.put(key, value);
        }

        @Override
        public void put(Map<String, String> map) {
            values.putAll(map);
        }

        @Override
        public void remove(String key) {
            values.remove(key);
        }

        @Override
        public Map<String, String> getAll() {
            return values;
        }
    }
}
