/*
 * Fills a grid with discussion decisions passed in as a JSON array, and once its ok operation
 * succeeds, sends a removal notice to the persons chosen on each row. Row ids tie grid rows back
 * to the passed info, whose company, org, name and number fill the message text. Persons are
 * turned into system users through an HR service. A row gets no message when the soecadm_appremreg
 * record linked to its decision already has a record added. After sending, the parent form gets a
 * success notice and this form closes.
 */
package kd.sihc.soecadm.formplugin.web.discdeci;

import com.alibaba.fastjson.JSONObject;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.TableValueSetter;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.workflow.MessageCenterServiceHelper;
import kd.bos.workflow.engine.msg.info.MessageInfo;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;

import org.apache.commons.collections4.MapUtils;

/**
 * 发起免职提醒
 */
public class DiscDeciSendMsgPlugin extends HRDynamicFormBasePlugin {
    /**
     * Creates one grid row per passed info, copying name, number and id; the id is kept so that
     * afterDoOperation can match rows back to their info.
     */
    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        List<DiscDeciInfo> discDeciInfos = getDiscDeciInfos();
        if(!CollectionUtils.isEmpty(discDeciInfos)){
            TableValueSetter tableValueSetter = new TableValueSetter();
            for (DiscDeciInfo discDeciInfo : discDeciInfos) {
                tableValueSetter.addField("name",discDeciInfo.getName());
                tableValueSetter.addField("number",discDeciInfo.getNumber());
                tableValueSetter.addField("id",discDeciInfo.getId());
            }
            AbstractFormDataModel model = (AbstractFormDataModel)this.getModel();
            model.batchCreateNewEntryRow("entryentity", tableValueSetter);
        }
    }

    /**
     * Parses the info custom parameter as a JSON array string; with no parameter it returns an
     * empty list, and a non-string value makes the cast fail.
     */
    private List<DiscDeciInfo> getDiscDeciInfos() {
        FormShowParameter showParameter = this.getView().getFormShowParameter();
        Object info = showParameter.getCustomParam("info");
        if(Objects.isNull(info)){
            return Collections.emptyList();
        }
        return JSONObject.parseArray((String) info, DiscDeciInfo.class);
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);
        if(HRStringUtils.equals(afterDoOperationEventArgs.getOperateKey(),"ok")){
            // 操作失败时不发送消息
            OperationResult operationResult = afterDoOperationEventArgs.getOperationResult();
            if(!operationResult.isSuccess()){
                return;
            }
            EntryGrid entryGrid = this.getControl("entryentity");
            // Collects person ids from every row's personfield at once, so that users are looked
            // up with a single service call.
            Map<Long, Long> userPersonMap = getUserPersonMap(Arrays.stream(entryGrid.getEntryData().getDataEntitys())
                .map((dy) -> dy.getDynamicObjectCollection("personfield"))
                .flatMap(Collection::stream)
                .map((dy) -> dy.getDynamicObject("fbasedataid").getLong("person.id"))
                .collect(Collectors.toList()));
            List<DiscDeciInfo> discDeciInfos = getDiscDeciInfos();
            // 查询所有discdeci,获取其关联的appremreg是否已添加记录
            Long[] ids = discDeciInfos.stream().map(DiscDeciInfo::getId).toArray(Long[]::new);
            DynamicObject[] discDecis = HRBaseServiceHelper.create("soecadm_discdeci").loadDynamicObjectArray(ids);
            Map<Long,Long> idMap = Arrays.stream(discDecis).collect(Collectors.toMap(dyn -> dyn.getLong("id"), dyn -> dyn.getLong("appremregid")));
            DynamicObject[] appremregs = HRBaseServiceHelper.create("soecadm_appremreg").loadDynamicObjectArray(idMap.values().toArray());
            Map<Long,Boolean> addRecordMap = Arrays.stream(appremregs)
                .collect(Collectors.toMap(dyn -> dyn.getLong("id"), dyn -> dyn.getBoolean("isaddrecord")));

            // The send loop, the parent notice and the close all require at least one passed info;
            // with none, the form stays open.
            if(!CollectionUtils.isEmpty(discDeciInfos)){
                for (DynamicObject entryRow : entryGrid.getEntryData().getDataEntitys()) {
                    // A grid row is handled only if an info has the same id; the first match is
                    // used.
                    discDeciInfos.stream().filter(info -> info.getId() == entryRow.getLong("id"))
                        .findFirst().ifPresent(info -> {
                            long id = info.getId();
                            Long appRemRegId = idMap.get(id);
                            Boolean isAddRecord = addRecordMap.get(appRemRegId);
                            // 未添加记录时发送免职通知
                            if (!Boolean.TRUE.equals(isAddRecord)) {
                                MessageInfo message = new MessageInfo();
                                message.setType("message");
                                message.setTitle(ResManager.loadKDString("跨干部管理权免职通知", "DiscDeciSendMsgPlugin_3", "sihc-soecadm-formplugin", new Object[0]));
                                message.setTag(ResManager.loadKDString("通知", "DiscDeciSendMsgPlugin_2", "sihc-soecadm-formplugin", new Object[0]));
                                // Recipients are only this row's persons, mapped to users through
                                // the lookup built earlier; e.g. persons A and B on a row give
                                // that row's message their two user ids.
                                List<Long> systemUserIdList =
                                    entryRow.getDynamicObjectCollection("personfield")
                                        .stream()
                                        .map((dy) -> dy.getDynamicObject("fbasedataid").getLong("person.id"))
                                        .map(userPersonMap::get)
                                        .collect(Collectors.toList());
                                message.setUserIds(systemUserIdList);
                                message.setSenderId(RequestContext.get().getCurrUserId());
                                message.setEntityNumber("soecadm_discdeci");
                                // Company, admin org, name and number fill the four numbered slots
                                // of the localized template in that order.
                                message.setContent(String.format(ResManager.loadKDString("%1$s%2$s的%3$s（%4$s）已可发起免职申请。", "DiscDeciSendMsgPlugin_1", "sihc-soecadm-formplugin", new Object[0]),
                                    info.getCompany(), info.getAdminOrg(), info.getName(), info.getNumber()));
                                MessageCenterServiceHelper.sendMessage(message);
                            }
                        });
                }
                IFormView parentView = getView().getParentView();
                if(Objects.nonNull(parentView)){
                    parentView.showSuccessNotification(ResManager.loadKDString("发送免职提醒成功。", "DiscDeciSendMsgPlugin_0", "sihc-soecadm-formplugin", new Object[0]));
                    getView().sendFormAction(parentView);
                }
                getView().close();
            }
        }
    }

    /**
     * On success, maps each person id to the id under the user key, using 0 when the person has no
     * data, and keeps the first value for a duplicate key; a failed call gives an empty map.
     */
    private Map<Long,Long> getUserPersonMap(List<Long> personIds){
        Map<String, Object> userRet = this.getUserByPersonIds(personIds);
        Boolean success = (Boolean)userRet.get("success");
        if (success) {
            Map<Long, Map<String, Long>> data = (Map)userRet.get("data");
            return data.entrySet().stream().collect(Collectors.toMap(Map.Entry::getKey,
                (entry) -> {
                    Map<String, Long> value = entry.getValue();
                    if(MapUtils.isNotEmpty(value)){
                        return value.get("user");
                    }
                    return 0L;
                }, (k1,k2) -> k1));
        }
        return Collections.emptyMap();
    }

    /**
     * Sends the person ids under the person key to the hrpi person service and returns its raw
     * map, which getUserPersonMap reads through its success and data entries.
     */
    private Map<String, Object> getUserByPersonIds(List<Long> personIds){
        Map<String, List<Long>> queryMap = new HashMap<>(4);
        queryMap.put("person", personIds);

        return (Map)HRMServiceHelper.invokeBizService("hrmp", "hrpi",
                "IHRPIPersonService", "getUserIdByPersonInfo", new Object[]{queryMap});
    }
}
