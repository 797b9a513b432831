/*
 * Host platform stand-in: function permissions. A user has a permission item on an entity of an
 * app only when it was granted through Host.grant, and holds it in the orgs granted on the entity
 * through Host.grantOrgs; nothing is granted by default. Data rules are those set through
 * Host.setDataRule.
 */
package kd.bos.servicehelper.permission;

import kd.bos.standin.Host;

public class PermissionServiceHelper {
    public static boolean checkPermission(Long userId, String appId, String entityNum, String permItemId) {
        return Host.isGranted(userId, appId, entityNum, permItemId);
    }

    public static kd.bos.permission.api.HasPermOrgResult getAllPermOrgs(Long userId, String appId, String entityNum, String permItemId) {
        return new kd.bos.permission.api.HasPermOrgResult(Host.permittedOrgs(userId, entityNum));
    }

    /** The user's data rule for a permission item on an entity, as set through Host.setDataRule; null when none. */
    public static kd.bos.orm.query.QFilter getDataRule(Long userId, String appId, String entityNum, String permItemId) {
        return Host.dataRule(userId, entityNum, permItemId);
    }
}
