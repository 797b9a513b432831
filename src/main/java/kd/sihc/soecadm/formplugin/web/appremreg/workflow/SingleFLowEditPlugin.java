/*
 * Child form that shows one workflow instance's nodes as card rows and lets the user switch
 * optional nodes that are not yet passed. beforeBindData sets the header from the bill and gives
 * each row a state: 1 past, 2 chosen or 3 not chosen. A row click flips state 2 and 3 and writes
 * delStatus "1" or "0" into the parent's "cache_flow" list at this form's "index". FlowEditPlugin
 * reads that list on OK.
 */
package kd.sihc.soecadm.formplugin.web.appremreg.workflow;

import java.util.EventObject;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.form.cardentry.CardEntry;
import kd.bos.form.control.Label;
import kd.bos.form.control.events.RowClickEvent;
import kd.bos.form.control.events.RowClickEventListener;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.sihc.soebs.business.servicehelper.ServiceFactory;
import kd.sihc.soecadm.business.domain.appremreg.service.AppRemRegService;
import kd.sihc.soecadm.business.queryservice.AppRemRegQueryService;

import org.apache.commons.collections.CollectionUtils;

public class SingleFLowEditPlugin extends AbstractFormPlugin implements RowClickEventListener {
    private static final String ENTRYENTITY ="entryentity";
    private static final String ACTIVITY_STATE ="activitystate";
    private static final String IS_MUST ="ismust";
    /**
     * From here to IS_EXAMPLE_EXIST the constants are node map keys, while the three above are
     * entry and field keys.
     */
    private static final String ACTIVITY_NAME ="activityName";
    private static final String IS_PROCESS_NODE ="isProcessNode";
    private static final String IS_INNODE_AFTER ="isInNodeAfter";
    private static final String IS_MUST_NODE ="isMustNode";
    private static final String DEL_STATUS ="delStatus";

    private static final String IS_EXAMPLE_EXIST ="isExampleExist";

    /*节点状态*/
    private static final int IS_PAST = 1;
    /**
     * entryRowClick depends on this order: any state above IS_PAST counts as switchable.
     */
    private static final int IS_CHOOSED = 2;
    private static final int IS_NOT_CHOOSE = 3;

    @Override
    public void registerListener(EventObject eo) {
        super.registerListener(eo);
        // Row clicks on the card entry reach entryRowClick.
        CardEntry cardEntry = this.getView().getControl(ENTRYENTITY);
        cardEntry.addRowClickListener(this);
    }

    @Override
    public void beforeBindData(EventObject eventObject) {
        super.beforeBindData(eventObject);
        List<Map<String, Object>> flowInstanceData = this.getView().getFormShowParameter().getCustomParam("flowInstanceData");
        Long billId = this.getView().getFormShowParameter().getCustomParam("flowInstanceBIllId");
        // Header labels are set even when the node list is empty.
        initAppRemAndJob(billId);
        if(CollectionUtils.isEmpty(flowInstanceData)){
            return;
        }

        getView().getModel().deleteEntryData(ENTRYENTITY);
        // Row count is taken before the filter below; the parent has already removed these nodes,
        // so the count matches the filtered list there.
        getView().getModel().batchCreateNewEntryRow(ENTRYENTITY, flowInstanceData.size() );

        //过滤掉非流程节点
        flowInstanceData.removeIf(item -> "0".equals(item.get(IS_PROCESS_NODE)));
        for (int index = 0; index < flowInstanceData.size() ; index++) {
            String activityName = (String)flowInstanceData.get(index).get(ACTIVITY_NAME);
            String isInNodeAfter = (String) flowInstanceData.get(index).get(IS_INNODE_AFTER);

            // Every row starts as optional; only required nodes after the current point are set to
            // 1.
            getView().getModel().setValue(IS_MUST,0,index);
            // 已完成节点
            if (!"1".equals(isInNodeAfter)){
                getView().getModel().setValue(ACTIVITY_STATE,IS_PAST,index);
            }else {
                // 必需节点
                String isMustNode = (String) flowInstanceData.get(index).get(IS_MUST_NODE);
                if ("1".equals(isMustNode)){
                    getView().getModel().setValue(IS_MUST,1,index);
                    getView().getModel().setValue(ACTIVITY_STATE,IS_CHOOSED,index);
                }else {
                    //非必需节点：实例存在且已选中时为选中，否则为未选中
                    String isExampleExist = (String) flowInstanceData.get(index).get(IS_EXAMPLE_EXIST);
                    String delStatus = (String) flowInstanceData.get(index).get(DEL_STATUS);
                    // Example: isMustNode "0", isExampleExist "1" and delStatus "0" give state 3,
                    // not chosen.
                    if ("1".equals(isExampleExist)&&"1".equals(delStatus)){
                        getView().getModel().setValue(ACTIVITY_STATE,IS_CHOOSED,index);
                    }else {
                        getView().getModel().setValue(ACTIVITY_STATE,IS_NOT_CHOOSE,index);
                    }
                }
            }
            // The same name is written to all three text fields of the row.
            getView().getModel().setValue("textpast",activityName,index);
            getView().getModel().setValue("textunchecked",activityName,index);
            getView().getModel().setValue("textchecked",activityName,index);
        }
    }


    @Override
    public void entryRowClick(RowClickEvent evt) {
        CardEntry cardEntry = (CardEntry)evt.getSource();
        if(StringUtils.equals(ENTRYENTITY,cardEntry.getKey())){

            // The clicked row number is also used as the node's position in the cached list, so
            // rows and list entries must stay aligned.
            int isMust = (int)getModel().getValue(IS_MUST, evt.getRow());
            int activityState = (int)getModel().getValue(ACTIVITY_STATE, evt.getRow());
            // 非必需且未完成的节点可切换选中状态
            if (isMust == 0 && activityState > IS_PAST){

                final int newState = (activityState == IS_CHOOSED) ? IS_NOT_CHOOSE : IS_CHOOSED;
                // Reads the parent's page cache; if it is empty the click changes nothing.
                String cacheFlow = this.getView().getParentView().getPageCache().get("cache_flow");
                if (HRStringUtils.isEmpty(cacheFlow)) {
                    return;
                }
                List<List<Map<String, Object>>> flowData = (List<List<Map<String, Object>>>)SerializationUtils.fromJsonString(
                        cacheFlow, List.class);
                int index = this.getView().getFormShowParameter().getCustomParam("index");
                Map<String, Object> node =  flowData.get(index).get(evt.getRow());
                // 取消选中时至少保留一个选中环节（delStatus 选中为1，未选中为0）
                if(newState == IS_NOT_CHOOSE){

                    // Counts every node in this list whose delStatus is "1"; two lets one be
                    // cleared, one shows the tip and keeps the node selected.
                    int chooseCount = 0;
                    for (Map<String, Object> activityNode : flowData.get(index)) {
                        if ("1".equals(activityNode.get(DEL_STATUS))) {
                            chooseCount++;
                        }
                    }
                    if(chooseCount < 2){
                        this.getView().showTipNotification(
                                ResManager.loadKDString("至少存在一个任免环节。",
                                        "SingleFLowEditPlugin_1", "sihc-soecadm-formplugin", new Object[0]));
                        return;
                    }
                }
                String delStatus = newState == IS_CHOOSED ? "1" : "0";

                // The node is changed inside the decoded structure, the whole structure is written
                // back to the parent cache, and only then is the row state updated.
                node.put(DEL_STATUS,delStatus);
                this.getView().getParentView().getPageCache().put("cache_flow", SerializationUtils.toJsonString(flowData));
                this.getView().getModel().setValue(ACTIVITY_STATE, newState,evt.getRow());
            }
        }



    }



    /**
     * Loads the bill by billId; for appremtype "1" it shows labelapp and vectorapp and hides
     * labelrem and vectorrem, otherwise the reverse, then sets labeljob from getAppRemJobInfo with
     * the bill and appremregid. Nothing changes if no bill is found.
     */
    private void initAppRemAndJob(Long billId) {
        Long appRemBillId = this.getView().getFormShowParameter().getCustomParam("appremregid");

        AppRemRegQueryService service = ServiceFactory.getService(AppRemRegQueryService.class);

        DynamicObject appRemInfo = service.getAppRemInfo(billId);
        if (!HRObjectUtils.isEmpty(appRemInfo)) {
            String appRemType = appRemInfo.getString("appremtype");
            Boolean isAppType = StringUtils.equals(appRemType, "1");

            this.getView().setVisible(isAppType, new String[] { "labelapp" });
            this.getView().setVisible(!isAppType, new String[] { "labelrem" });
            this.getView().setVisible(isAppType, new String[] { "vectorapp" });
            this.getView().setVisible(!isAppType, new String[] { "vectorrem" });

            String appRemJobInfo = ServiceFactory.getService(AppRemRegService.class).getAppRemJobInfo(appRemInfo,appRemBillId);
            Label jobLabel = getControl("labeljob");
            jobLabel.setText(appRemJobInfo);
        }

    }
}
