/*
 * Host platform stand-in: opens forms the way the host does and keeps what a test or the example
 * sets (granted permissions, permitted orgs and data rules). Opening reads the form's metadata, creates its plugins in order and
 * fires preOpenForm, registerListener, initialize, afterCreateNewData (new) or afterLoadData
 * (opened with a pk), beforeBindData, afterBindData; a list then refreshes its rows. A list's
 * plugins hear the clicks of its toolbar (toolbarap) without registering. A new record
 * starts with its creation and modification time set to now. An operation's plugins are run here
 * for the records it stores. The app's preset records (Preset) are stored when the host starts and
 * again on each reset.
 */
package kd.bos.standin;

import java.util.Arrays;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Supplier;

import kd.bos.base.BaseShowParameter;
import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.extplugin.PluginProxy;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.bill.BillView;
import kd.bos.mvc.form.FormView;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.query.QFilter;

public final class Host {
    private static final Set<String> GRANTS = new HashSet<>();
    private static final Map<String, Set<Long>> ORGS = new HashMap<>();
    private static final Map<String, IFormView> VIEWS = new HashMap<>();
    private static final Map<String, Supplier<QFilter>> RULES = new HashMap<>();

    static {
        Preset.load();
    }

    private Host() {
    }

    /** Forgets all records but the preset ones, grants, installed extensions and pages. */
    public static synchronized void reset() {
        Store.clear();
        Preset.load();
        PluginProxy.clear();
        GRANTS.clear();
        ORGS.clear();
        VIEWS.clear();
        RULES.clear();
    }

    public static synchronized void grant(long userId, String appId, String entity, String permItem) {
        GRANTS.add(userId + "|" + appId + "|" + entity + "|" + permItem);
    }

    public static synchronized boolean isGranted(Long userId, String appId, String entity, String permItem) {
        return GRANTS.contains(userId + "|" + appId + "|" + entity + "|" + permItem);
    }

    /** Permits a user the data of these orgs on an entity (data permission). */
    public static synchronized void grantOrgs(long userId, String entity, Long... orgIds) {
        ORGS.computeIfAbsent(userId + "|" + entity, k -> new HashSet<>()).addAll(Arrays.asList(orgIds));
    }

    public static synchronized Set<Long> permittedOrgs(long userId, String entity) {
        return new HashSet<>(ORGS.getOrDefault(userId + "|" + entity, new HashSet<>()));
    }

    public static synchronized IFormView view(String pageId) {
        return VIEWS.get(pageId);
    }

    public static FormView open(String formId) {
        String type = FormMeta.load(formId).type();
        FormShowParameter parameter = "list".equals(type) ? new ListShowParameter()
            : "bill".equals(type) ? new BillShowParameter() : new FormShowParameter();
        parameter.setFormId(formId);
        return open(parameter, null);
    }

    /** Opens a form as the host does; parent is the page that shows it, or null. */
    public static FormView open(FormShowParameter parameter, IFormView parent) {
        FormMeta meta = FormMeta.load(parameter.getFormId());
        Object pk = parameter instanceof BaseShowParameter ? ((BaseShowParameter) parameter).getPkId() : null;
        boolean withPk = pk != null && !"0".equals(String.valueOf(pk));
        if (parent != null) {
            parameter.setParentPageId(parent.getPageId());
        }
        if (parameter instanceof ListShowParameter && ((ListShowParameter) parameter).getBillFormId() == null) {
            ((ListShowParameter) parameter).setBillFormId(meta.billFormId());
        }
        if (parameter.getStatus() == null) {
            parameter.setStatus(withPk ? OperationStatus.EDIT : OperationStatus.ADDNEW);
        }
        FormView view = "list".equals(meta.type()) ? new ListView(meta, parameter, parent)
            : "bill".equals(meta.type()) ? new BillView(meta, parameter, parent) : new FormView(meta, parameter, parent);
        synchronized (Host.class) {
            VIEWS.put(parameter.getPageId(), view);
        }
        for (String pluginClass : meta.plugins()) {
            try {
                AbstractFormPlugin plugin = (AbstractFormPlugin) Class.forName(pluginClass).getDeclaredConstructor().newInstance();
                plugin.setView(view);
                view.getPlugins().add(plugin);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("cannot create plugin " + pluginClass, e);
            }
        }
        if (view instanceof ListView) {
            view.getPlugins().forEach(p -> view.getControl("toolbarap").addItemClickListener(p));
        }
        PreOpenFormEventArgs preOpen = new PreOpenFormEventArgs(parameter);
        for (AbstractFormPlugin plugin : view.getPlugins()) {
            plugin.preOpenForm(preOpen);
        }
        if (preOpen.isCancel()) {
            if (preOpen.getCancelMessage() != null && parent != null) {
                parent.showErrorNotification(preOpen.getCancelMessage());
            }
            view.close();
            return view;
        }
        EventObject event = new EventObject(view);
        view.getPlugins().forEach(p -> p.registerListener(event));
        view.getPlugins().forEach(AbstractFormPlugin::initialize);
        if (withPk) {
            DynamicObject data = Store.load(meta.entity(), pk);
            if (data == null) {
                throw new IllegalStateException("no " + meta.entity() + " record with id " + pk);
            }
            view.setData(data);
        } else {
            Date now = new Date();
            view.getModel().getDataEntity().set("createtime", now);
            view.getModel().getDataEntity().set("modifytime", now);
            meta.checkboxes().forEach(view.getModel().getDataEntity()::set);
            meta.defaults().forEach(view.getModel().getDataEntity()::set);
        }
        if (withPk) {
            view.getPlugins().forEach(p -> p.afterLoadData(event));
        } else {
            view.getPlugins().forEach(p -> p.afterCreateNewData(event));
        }
        view.getPlugins().forEach(p -> p.beforeBindData(event));
        view.getPlugins().forEach(p -> p.afterBindData(event));
        if (view instanceof ListView) {
            ((ListView) view).refresh();
        }
        return view;
    }

    /** Creates the operation's plugins, gives them its option and fires beginOperationTransaction. */
    public static void runOperationPlugins(FormMeta meta, String operateKey, List<DynamicObject> records, OperateOption option) {
        for (String pluginClass : meta.operationPlugins(operateKey)) {
            try {
                AbstractOperationServicePlugIn plugin = (AbstractOperationServicePlugIn) Class.forName(pluginClass).getDeclaredConstructor().newInstance();
                plugin.setOption(option);
                plugin.beginOperationTransaction(new BeginOperationTransactionArgs(records.toArray(new DynamicObject[0])));
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("cannot create operation plugin " + pluginClass, e);
            }
        }
    }

    /** Sets a user's data rule for a permission item on an entity; each read builds it anew. */
    public static synchronized void setDataRule(long userId, String entity, String permItem, Supplier<QFilter> rule) {
        RULES.put(userId + "|" + entity + "|" + permItem, rule);
    }

    public static synchronized QFilter dataRule(Long userId, String entity, String permItem) {
        Supplier<QFilter> rule = RULES.get(userId + "|" + entity + "|" + permItem);
        return rule == null ? null : rule.get();
    }
}
