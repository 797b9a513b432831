/*
 * Static helpers for org and data-rule checks with no shared state. batchGetAllSubOrg walks the
 * parentorg tree one level per query. getDataRule asks PermissionServiceHelper for the current
 * user's rule. andFirstConditionNests joins a condition to the leading and-parts of such a rule.
 */
package kd.sihc.soecadm.business.application.external;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 行政组织（haos_adminorghr）的外部服务
 */
public class AuthorityExternalService {
    /**
     * 给定组织及其全部下级组织（按上级组织 parentorg 逐级查找），每个为 {"orgId": id}
     */
    public static List<Map<String, Object>> batchGetAllSubOrg(List<Long> orgIds) {
        HRBaseServiceHelper adminOrgHelper = HRBaseServiceHelper.create("haos_adminorghr");
        // The given orgs come first, then each level in load order; the set's add result also
        // stops the walk from revisiting an org.
        Set<Long> allOrgIds = new LinkedHashSet<>(orgIds);
        List<Long> parents = new ArrayList<>(orgIds);
        while (!parents.isEmpty()) {
            DynamicObject[] children =
                adminOrgHelper.loadDynamicObjectArray(new QFilter[] {new QFilter("parentorg", "in", parents)});
            // Only ids not seen before become the next level's parents. For example, [1] finds
            // children 2 and 3, then [2, 3] finds 4, then [4] finds none and the loop ends, even
            // if parentorg links loop back.
            parents = new ArrayList<>();
            for (DynamicObject child : children) {
                if (allOrgIds.add(child.getLong("id"))) {
                    parents.add(child.getLong("id"));
                }
            }
        }
        // Each id is wrapped in its own immutable single-entry map.
        return allOrgIds.stream().map(orgId -> Collections.<String, Object>singletonMap("orgId", orgId))
            .collect(Collectors.toList());
    }

    /**
     * 当前用户在实体某权限项上的数据规则过滤条件，无规则时为 null
     */
    public static QFilter getDataRule(String entityNumber, String permItemId, String appId) {
        // A null appId falls back to the app "soecadm".
        return PermissionServiceHelper.getDataRule(RequestContext.get().getCurrUserId(), appId == null ? "soecadm" : appId,
            entityNumber, permItemId);
    }

    /**
     * 条件与规则中以 and 接在其首个条件后的条件（首个 or 之前）相连，用于只放宽规则的首个条件
     */
    public static QFilter andFirstConditionNests(QFilter rule, QFilter condition) {
        for (QFilter.QFilterNest nest : rule.getNests(false)) {
            // Stops at the first nest whose op is not "and". For a rule "A and B or C and D" only
            // B is added, and the rule's own first filter A is never added.
            if (!"and".equalsIgnoreCase(nest.getOp())) {
                break;
            }
            condition.and(nest.getFilter());
        }
        // Returns the same condition object that was passed in.
        return condition;
    }
}
