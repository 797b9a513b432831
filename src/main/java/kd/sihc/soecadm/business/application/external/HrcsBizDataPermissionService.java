/*
 * Forwards each call by name to the hrcs service IHRCSBizDataPermissionService through
 * HRMServiceHelper and casts the reply to QFilter. A null reply passes through; a reply of any
 * other type throws ClassCastException.
 */
package kd.sihc.soecadm.business.application.external;

import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;

/**
 * HR 业务数据权限（hrcs）：当前用户有权的行政组织、人事管理组织过滤
 */
public class HrcsBizDataPermissionService {
    /**
     * The three field names are passed in the order given.
     */
    public QFilter getUserAdminOrgF7Filter(String entityNumber, String adminOrgField, String entryAdminOrgField) {
        return (QFilter)HRMServiceHelper.invokeHRMPService("hrcs", "IHRCSBizDataPermissionService",
            "getUserAdminOrgF7Filter", new Object[] {entityNumber, adminOrgField, entryAdminOrgField});
    }

    public QFilter getUserOrgFilter(String orgField) {
        return (QFilter)HRMServiceHelper.invokeHRMPService("hrcs", "IHRCSBizDataPermissionService",
            "getUserOrgFilter", new Object[] {orgField});
    }

    /**
     * 当前用户在该实体上有查看权的行政组织
     */
    public QFilter getUserAdminOrgsF74View(String entityNumber, String adminOrgField) {
        // Passes null as the entry admin-org field.
        return getUserAdminOrgF7Filter(entityNumber, adminOrgField, null);
    }
}
