package kd.sdk.sihc.soecadm.business.service.activity;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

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
            Long activityId = Long.valueOf(String.valueOf(activity.get("activity")));
            DynamicObject[] found = ACTIVITY_INS.loadDynamicObjectArray(new QFilter[] {
                new QFilter("apprem", "=", appRemId), new QFilter("activity", "=", activityId)});
            DynamicObject node = found.length > 0 ? found[0] : new DynamicObject("soecadm_activityins");
            node.set("apprem", appRemId);
            node.set("activity", activityId);
            node.set("activitytype", activity.get("activitytype"));
            node.set("status", activity.get("status"));
            node.set("name", activity.get("name"));
            ACTIVITY_INS.saveOne(node);
        }
    }
}
