/*
 * Keeps the step rows (soecadm_activityins) of an appointment/removal record (apprem) in line with
 * an activity scheme. generateActivityGroupIns takes the activities that mateActivityGroup picks
 * from the scheme entries and inserts one row each with a running seq. updateActivityGroupIns
 * instead finds each row by apprem plus activity and overwrites it, or creates it. Every method
 * reads and writes through the one static ACTIVITY_INS helper. deleteActivityGroupInsById clears
 * rows by registration (appremreg), which only generateActivityGroupIns fills in.
 */
package kd.sdk.sihc.soecadm.business.service.activity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;

/**
 * 活动组实例（任免信息流程的环节 soecadm_activityins）服务
 */
public class ActivityGroupInsCommonService {
    private static final HRBaseServiceHelper ACTIVITY_INS = HRBaseServiceHelper.create("soecadm_activityins");

    /**
     * 写入任免信息的环节：每个为 activity、activitytype、status、name；未生成的环节新建
     */
    public void updateActivityGroupIns(Long appRemId, List<Map<String, Object>> activities) {
        for (Map<String, Object> activity : activities) {
            // Going through String.valueOf accepts a Long, an Integer or numeric text alike; a
            // missing "activity" key becomes the text "null" and throws NumberFormatException.
            Long activityId = Long.valueOf(String.valueOf(activity.get("activity")));
            DynamicObject[] found = ACTIVITY_INS.loadDynamicObjectArray(new QFilter[] {
                new QFilter("apprem", "=", appRemId), new QFilter("activity", "=", activityId)});
            // When several rows match, only the first one loaded is updated; otherwise a new
            // unsaved row is started.
            DynamicObject node = found.length > 0 ? found[0] : new DynamicObject("soecadm_activityins");
            node.set("apprem", appRemId);
            node.set("activity", activityId);
            // Values are copied as given, so a key missing from the map writes null over the
            // stored field.
            node.set("activitytype", activity.get("activitytype"));
            node.set("status", activity.get("status"));
            node.set("name", activity.get("name"));
            ACTIVITY_INS.saveOne(node);
        }
    }

    /**
     * 活动方案（soecadm_actscheme）中适用于该任免信息的活动：分录 actschemeentry 的行，其 appremtype 为空或与任免信息相同。
     * 每个为 activity（活动 id）、name、activitytype
     */
    public List<Map<String, Object>> mateActivityGroup(long schemeId, DynamicObject appRemInfo) {
        List<Map<String, Object>> activities = new ArrayList<>();
        // An unknown scheme id yields an empty list rather than null.
        DynamicObject scheme = HRBaseServiceHelper.create("soecadm_actscheme").queryOne(schemeId);
        if (scheme == null) {
            return activities;
        }
        for (DynamicObject row : scheme.getDynamicObjectCollection("actschemeentry")) {
            String appRemType = row.getString("appremtype");
            // A blank appremtype on the scheme row makes it apply to every record; otherwise the
            // text must match exactly. For example, a record of type "1" takes rows typed "" or
            // "1", not "2".
            if (HRStringUtils.isEmpty(appRemType) || appRemType.equals(appRemInfo.getString("appremtype"))) {
                Map<String, Object> activity = new HashMap<>(4);
                activity.put("activity", row.getLong("activity.id"));
                activity.put("name", row.getString("activity.name"));
                activity.put("activitytype", row.getString("activitytype"));
                activities.add(activity);
            }
        }
        return activities;
    }

    /**
     * 任免信息的一个环节，没有时为 null
     */
    public DynamicObject queryActivityGroupInsById(long appRemId) {
        DynamicObject[] found = ACTIVITY_INS.loadDynamicObjectArray(new QFilter[] {new QFilter("apprem", "=", appRemId)});
        // The filter is by apprem only, so a record with several steps returns whichever row loads
        // first.
        return found.length == 0 ? null : found[0];
    }

    /**
     * 按活动方案为任免信息生成环节（依次 seq，流程节点，在当前节点之后，选中），记下任免登记和来源活动
     */
    public void generateActivityGroupIns(long appRemId, long schemeId, DynamicObject appRemInfo, Long souActivityId) {
        // seq starts at 1 in the order mateActivityGroup returns, so three matched activities get
        // 1, 2 and 3.
        int seq = 0;
        for (Map<String, Object> activity : mateActivityGroup(schemeId, appRemInfo)) {
            DynamicObject node = new DynamicObject("soecadm_activityins");
            node.set("apprem", appRemId);
            node.set("appremreg", appRemInfo.getLong("appremreg"));
            node.set("actscheme", schemeId);
            node.set("souactivity", souActivityId);
            node.set("activity", activity.get("activity"));
            node.set("name", activity.get("name"));
            node.set("activitytype", activity.get("activitytype"));
            node.set("seq", ++seq);
            // These "1" flags are what WorkFlowExternalService.queryRuntimeActivityNode later
            // reports as isProcessNode, isInNodeAfter and delStatus.
            node.set("processnode", "1");
            node.set("innodeafter", "1");
            node.set("status", "1");
            // No existing row is looked up, so calling this twice for the same record inserts a
            // second set of rows.
            ACTIVITY_INS.saveOne(node);
        }
    }

    /**
     * 删除任免登记下所有任免信息的环节
     */
    public void deleteActivityGroupInsById(Long appRemRegId) {
        // Matches on appremreg, which is set by generateActivityGroupIns but not by
        // updateActivityGroupIns.
        ACTIVITY_INS.deleteByFilter(new QFilter[] {new QFilter("appremreg", "=", appRemRegId)});
    }
}
