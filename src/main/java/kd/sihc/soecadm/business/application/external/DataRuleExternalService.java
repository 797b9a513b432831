/*
 * Decides whether a user may act on one bill by comparing its authority rows with the orgs the
 * user holds the permission item on.
 */
package kd.sihc.soecadm.business.application.external;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 数据规则的外部服务
 */
public class DataRuleExternalService {
    /**
     * 用户在该权限项下是否可操作这张单据：单据权限分录（authorityentry）的某个组织 authorg 在用户有权的组织内
     */
    public Boolean invokeMatchDataRuleWithId(Long userId, String appId, String entityNum, String permItemId, Long billId) {
        DynamicObject bill = HRBaseServiceHelper.create(entityNum).loadSingle(billId);
        // A bill that cannot be loaded is refused before the permission service is asked.
        if (bill == null) {
            return Boolean.FALSE;
        }
        HasPermOrgResult permOrgs = PermissionServiceHelper.getAllPermOrgs(userId, appId, entityNum, permItemId);
        // All-org permission grants access whatever the bill's authority rows hold.
        if (permOrgs.hasAllOrgPerm()) {
            return Boolean.TRUE;
        }
        List<Long> orgIds = permOrgs.getHasPermOrgs();
        // A bill with no authority rows, or only rows with a blank authorg, is refused.
        return bill.getDynamicObjectCollection("authorityentry").stream()
            .anyMatch(row -> row.get("authorg") != null && orgIds.contains(row.getLong("authorg.id")));
    }
}
