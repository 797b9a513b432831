/*
 * Turns stored step rows and workflow matching into maps for callers. queryRuntimeActivityNode
 * reads the soecadm_activityins rows written by ActivityGroupInsCommonService and reshapes each
 * one into a string-keyed map. getActivitySchemeFromWorkflow matches the process for the submit
 * operation and loads the activity scheme set on it.
 */
package kd.sihc.soecadm.business.application.external;


import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.workflow.WorkflowServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;

/**
 * 工作流的外部服务
 */
public class WorkFlowExternalService {
    /**
     * 任免信息流程实例的运行时环节（soecadm_activityins，按 seq 排序），{"success": true, "data": 环节列表}。
     * 每个环节：activityId、activityName、isProcessNode、isInNodeAfter（在当前节点之后）、isMustNode（activitytype）、
     * isExampleExist（已生成活动实例，即有 status）、delStatus（status，选中为 1）
     */
    public Map<String, Object> queryRuntimeActivityNode(DynamicObject appRemInfo) {
        DynamicObject[] nodes = HRBaseServiceHelper.create("soecadm_activityins")
            .loadDynamicObjectArray(new QFilter[] {new QFilter("apprem", "=", appRemInfo.getLong("id"))});
        List<Map<String, Object>> data = new ArrayList<>(nodes.length);
        // Sorts in place by seq ascending; Arrays.sort on objects is stable, so rows with equal
        // seq keep their load order.
        Arrays.sort(nodes, Comparator.comparingInt(node -> node.getInt("seq")));
        for (DynamicObject node : nodes) {
            String status = node.getString("status");
            Map<String, Object> map = new HashMap<>(16);
            map.put("activityId", node.getLong("activity"));
            map.put("activityName", node.getString("name"));
            map.put("isProcessNode", node.getString("processnode"));
            map.put("isInNodeAfter", node.getString("innodeafter"));
            map.put("isMustNode", node.getString("activitytype"));
            // An empty status gives "0" for both flags; otherwise isExampleExist is "1" and
            // delStatus is the status itself. For example, status "1" from
            // generateActivityGroupIns gives "1" and "1".
            map.put("isExampleExist", HRStringUtils.isEmpty(status) ? "0" : "1");
            map.put("delStatus", HRStringUtils.isEmpty(status) ? "0" : status);
            data.add(map);
        }
        Map<String, Object> result = new HashMap<>(4);
        // Success is reported even when no rows exist; data is then an empty list.
        result.put("success", Boolean.TRUE);
        result.put("data", data);
        return result;
    }

    /**
     * 任免信息提交时启动的流程所配的活动方案：{"data": 活动方案}；没有流程或方案时为空
     */
    public Map<String, Object> getActivitySchemeFromWorkflow(DynamicObject appRemInfo, String selectFields) {
        Map<String, Object> result = new HashMap<>(4);
        DynamicObject process = WorkflowServiceHelper.matchProcess(appRemInfo, "submit");
        // A missing process and a process without a scheme both leave the map empty, so callers
        // read null for "data".
        if (process != null && process.getDynamicObject("actscheme") != null) {
            result.put("data", HRBaseServiceHelper.create("soecadm_actscheme").queryOne(process.getLong("actscheme.id")));
        }
        return result;
    }
}
