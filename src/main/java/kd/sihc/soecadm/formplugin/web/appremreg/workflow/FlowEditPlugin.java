/*
 * Lets a user choose which activity nodes run in each of several workflow instances belonging to
 * one appremreg bill. beforeBindData decodes the Base64 "flowData" parameter (one node list per
 * instance) and drops nodes whose isProcessNode is "0". It then embeds one soecadm_flowinstance
 * child form per list and saves the filtered lists as JSON under page cache key "cache_flow".
 * Child forms edit delStatus inside that shared cache entry. On OK, click runs permission,
 * completion and staleness checks, then writes each bill's selected nodes in one transaction and
 * returns "btnok" to the parent.
 */
package kd.sihc.soecadm.formplugin.web.appremreg.workflow;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.AppMetadataCache;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDException;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.container.Container;
import kd.bos.form.control.Control;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.form.container.FlexPanelAp;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.sdk.sihc.soecadm.business.service.activity.ActivityGroupInsCommonService;
import kd.sihc.soebs.business.servicehelper.ServiceFactory;
import kd.sihc.soecadm.business.application.external.DataRuleExternalService;
import kd.sihc.soecadm.business.application.external.WorkFlowExternalService;
import kd.sihc.soecadm.business.domain.appremreg.service.AppRemRegService;
import kd.sihc.soecadm.business.queryservice.AppRemRegQueryService;

import org.apache.commons.collections.CollectionUtils;

public class FlowEditPlugin extends AbstractFormPlugin {
    private static final Log LOG = LogFactory.getLog(FlowEditPlugin.class);

    /**
     * Container that holds the child panels; each panel's key is this key plus the list index, so
     * index 0 gives "dynflexpanelap0".
     */
    private static final String DYN_FLEX_PANELAP ="dynflexpanelap";

    /**
     * Form id of the child form shown once per workflow instance.
     */
    private static final String FLOW_INSTANCE ="soecadm_flowinstance";

    private static final String KEY_OK = "btnok";
    private static final String KEY_CANCEL = "btncancel";

    /**
     * Routes both buttons to click.
     */
    @Override
    public void registerListener(final EventObject e) {
        super.registerListener(e);
        addClickListeners(KEY_CANCEL, KEY_OK);
    }

    @Override
    public void beforeBindData(final EventObject eventObject) {
        super.beforeBindData(eventObject);
        // With no flowData nothing is rendered and "cache_flow" is never written, so OK later
        // skips the save step.
        final String flowDataString = this.getView().getFormShowParameter().getCustomParam("flowData");
        if (StringUtils.isEmpty(flowDataString)){
            return;
        }
        List<List<Map<String, Object>>> flowData = (List<List<Map<String, Object>>>)SerializationUtils.deSerializeFromBase64(flowDataString);
        // Read by position: billIds.get(i) must be the bill of flowData.get(i).
        List<Long> billIds = this.getView().getFormShowParameter().getCustomParam("billIds");
        Long appRemBillId = this.getView().getFormShowParameter().getCustomParam("appremregid");

        // Filters in place, so both the child parameters and the cached JSON carry only process
        // nodes.
        for (List<Map<String, Object>> flowInstance: flowData ) {
            //过滤掉非流程节点
            flowInstance.removeIf(item -> "0".equals(item.get("isProcessNode")));
        }

        // Checked after filtering and only on the outer list; an inner list emptied by the filter
        // still gets its own child form.
        if (CollectionUtils.isEmpty(flowData)){
            return;
        }

        // The loop index ties child i to flowData.get(i) and billIds.get(i); the child gets it as
        // "index" to find its list inside "cache_flow".
        for (int index = 0; index < flowData.size(); index++) {
            Container flexPanel =  this.getControl(DYN_FLEX_PANELAP);
            String flexKey = flexPanel.getKey().concat(String.valueOf(index));
            // Each call clears and re-adds the panel with this key, so rebinding does not stack
            // duplicate panels.
            FormShowParameter showParameter = this.setFlexFormShow(flexPanel, flexKey,FLOW_INSTANCE);

            List<Map<String, Object>> flowInstance = flowData.get(index);

            // These parameter names, including the spelling "flowInstanceBIllId", must match what
            // SingleFLowEditPlugin reads.
            showParameter.setCustomParam("flowInstanceData",flowInstance);
            showParameter.setCustomParam("flowInstanceBIllId",billIds.get(index));
            showParameter.setCustomParam("index",index);
            showParameter.setCustomParam("appremregid",appRemBillId);
            this.getView().showForm(showParameter);

        }

        // Written after every child is shown; children read and rewrite this same key through
        // getParentView while the user edits.
        String jsonString = SerializationUtils.toJsonString(flowData);
        this.getPageCache().put("cache_flow", jsonString);
        LOG.info("FlowEditPlugin flowData:{}",jsonString);
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Control source = (Control)evt.getSource();
        String key = source.getKey();
        if (KEY_CANCEL.equals(key)) {
            getView().close(); //关闭
        }else if (KEY_OK.equals(key)){

            Long appRemBillId = this.getView().getFormShowParameter().getCustomParam("appremregid");
            AppRemRegService appRemRegService =ServiceFactory.getService(AppRemRegService.class);
            String appId = AppMetadataCache.getAppInfo("soecadm").getId();
            // Function permission on soecadm_appremreg for this permission item; without it the
            // save stops here.
            boolean hasPerm = PermissionServiceHelper.checkPermission(RequestContext.get().getCurrUserId(),appId,"soecadm_appremreg","3FM8NNOOUQTJ");
            if (!hasPerm) {
                this.getView().showErrorNotification(
                        ResManager.loadKDString(
                                "无“任免登记”的“修改流程”权限，请联系管理员。",
                                "ShowFlowPlugin_0",
                                "sihc-soecadm-formplugin", new Object[0]));
                return;
            }
            // Data-rule check for this specific bill, using the same user, app and permission item
            // as the function check.
            DataRuleExternalService dataRuleExternalService = kd.sihc.soecadm.business.servicehelper.ServiceFactory.getService(DataRuleExternalService.class);
            Boolean hasDataPerm = dataRuleExternalService.invokeMatchDataRuleWithId(RequestContext.get().getCurrUserId(),appId,"soecadm_appremreg","3FM8NNOOUQTJ",appRemBillId);

            HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("soecadm_appremreg");
            QFilter idFilter = new QFilter("id", "=", appRemBillId);

            // A bill with no authority entries, or whose first entry has an empty authorg, passes
            // the data check whatever the rule returned.
            DynamicObject[] dynamicObjects = serviceHelper.loadDynamicObjectArray(new QFilter[]{idFilter});
            for (DynamicObject dynamicObject : dynamicObjects) {
                DynamicObjectCollection authEntry = dynamicObject.getDynamicObjectCollection("authorityentry");
                if (authEntry == null || authEntry.size() == 0 || HRObjectUtils.isEmpty(authEntry.get(0).get("authorg"))) {
                    hasDataPerm = true;
                }
            }

            if (!hasDataPerm) {
                this.getView().showErrorNotification(
                        ResManager.loadKDString(
                                "无“任免登记”的“修改流程”权限，请联系管理员。",
                                "ShowFlowPlugin_0",
                                "sihc-soecadm-formplugin", new Object[0]));
                return;
            }
            // Editing stops if the bill already has a position whose appointment or removal is
            // complete.
            boolean appRemIsComTer = appRemRegService.getAppRemIsComTer(appRemBillId);

            if (appRemIsComTer){
                this.getView().showErrorNotification(
                        ResManager.loadKDString("该人员存在任免完成的岗职位，不允许修改流程。",
                                "FlowEditPlugin_0", "sihc-soecadm-formplugin", new Object[0]));
                return;
            }
            String flowDataString = this.getView().getFormShowParameter().getCustomParam("flowData");
            // Opened without flowData nothing was rendered or cached, so there is nothing to
            // compare or save.
            if (StringUtils.isEmpty(flowDataString)) {
                this.getView().returnDataToParent("btnok");
                getView().close();
                return;
            }
            // Decoded again from the raw parameter, so this is the unfiltered list the form opened
            // with.
            List<List<Map<String, Object>>> oldFlowData = (List<List<Map<String, Object>>>)SerializationUtils.deSerializeFromBase64(flowDataString);
            List<Long> billIds = this.getView().getFormShowParameter().getCustomParam("billIds");
            //判断数据是否变化
            List<List<Map<String, Object>>> newFlowData = new ArrayList<>(10);
            AppRemRegQueryService appRemRegQueryService = ServiceFactory.getService(AppRemRegQueryService.class);
            // Rebuilds the current runtime node lists in billIds order; a bill whose query does
            // not report success adds no list, which makes the sizes differ.
            for (Long billId : billIds) {
                final DynamicObject appRemInfo = appRemRegQueryService.getAppRemInfo(billId);
                WorkFlowExternalService workFlowExternalService =
                        ServiceFactory.getService(WorkFlowExternalService.class);
                Map<String, Object> queRunActResult =
                        workFlowExternalService.queryRuntimeActivityNode(appRemInfo);
                Boolean successFlow = (Boolean)queRunActResult.get("success");
                if (successFlow) {
                    List<Map<String, Object>> data =
                            (List<Map<String, Object>>)queRunActResult.get("data");
                    newFlowData.add(data);
                }
            }
            // 数据变化，返回错误提示
            if (!oldFlowData.equals(newFlowData)) {
                this.getView().showErrorNotification(
                        ResManager.loadKDString("数据已发生变化，请刷新页面后重试。",
                                "FlowEditPlugin_1", "sihc-soecadm-formplugin",
                                new Object[0]));
                return;
            }
            // Holds the user's delStatus choices written by the child forms.
            String cacheFlow = this.getPageCache().get("cache_flow");
            if (!HRStringUtils.isEmpty(cacheFlow)){
                ActivityGroupInsCommonService activityGroupInsCommonService = ServiceFactory.getService(ActivityGroupInsCommonService.class);
                List<List<Map<String, Object>>> flowData = (List<List<Map<String, Object>>>)SerializationUtils.fromJsonString(cacheFlow, List.class);

                int index = 0;
                // All bills are updated in one transaction; any exception marks it for rollback
                // and is rethrown as a KDException carrying the original message, and the handle
                // is closed in every case.
                TXHandle txHandle = TX.required();
                try {
                    for (List<Map<String, Object>> childFlowData: flowData) {

                        List<Map<String, Object>> activities =  new ArrayList<>(childFlowData.size());
                        for (Map<String, Object> nodeMap: childFlowData ) {
                            // A node is sent only if isInNodeAfter or isExampleExist is "1";
                            // isInNodeAfter "0" with isExampleExist "1" is kept, while both "0" is
                            // skipped.
                            if (!("1".equals(nodeMap.get("isInNodeAfter")) || "1".equals(nodeMap.get("isExampleExist")))) continue;
                            Map<String, Object> map = new HashMap<>(16);
                            map.put("activity",nodeMap.get("activityId"));
                            // Maps node keys to the update's field names; the user's choice
                            // travels as delStatus into "status".
                            map.put("activitytype",nodeMap.get("isMustNode"));
                            map.put("status",nodeMap.get("delStatus"));
                            map.put("name",nodeMap.get("activityName"));
                            activities.add(map);
                        }
                        // index counts the cached lists, pairing list i with billIds.get(i) as in
                        // beforeBindData.
                        activityGroupInsCommonService.updateActivityGroupIns(billIds.get(index),activities);
                        index++;
                    }

                } catch (Exception e) {
                    txHandle.markRollback();
                    throw new KDException(e, BosErrorCode.sQL, String.format(Locale.ROOT, "Error:%s", e.getMessage()));
                } finally {
                    txHandle.close();
                }

            }

            // The parent gets "btnok" only after a successful save or when no cache existed.
            this.getView().returnDataToParent("btnok");
            getView().close(); //关闭
        }
    }


    /**
     * Replaces any panel with flexKey in flexPanel by a new non-growing flex panel and returns
     * parameters that show formId inside it; the caller sets custom params and calls showForm.
     */
    private FormShowParameter setFlexFormShow(Container flexPanel, String flexKey,String formId) {
        FlexPanelAp flex = new FlexPanelAp();
        flex.setKey(flexKey);
        flex.setGrow(0);

        flexPanel.deleteControls(new String[]{flexKey});
        flexPanel.addControls(Collections.singletonList(flex.createControl()));

        FormShowParameter showParameter = new FormShowParameter();
        showParameter.setFormId(formId);
        showParameter.getOpenStyle().setShowType(ShowType.InContainer);
        showParameter.getOpenStyle().setTargetKey(flex.getKey());
        return showParameter;
    }


}
