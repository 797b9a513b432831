/*
 * Builds data-permission filters for F7 pickers by delegating to the HR business data permission
 * service.
 */
package kd.sihc.soecadm.business.domain.appremreg.service;

import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.orm.query.QFilter;
import kd.sihc.soecadm.business.application.external.HrcsBizDataPermissionService;
import kd.sihc.soecadm.business.servicehelper.ServiceFactory;

/**
 * 权限领域服务：行政组织与组织设计的数据范围
 */
public class AuthorityDomainService {
    /**
     * 当前用户在任免登记上有权的行政组织，作用于给定字段
     */
    public static QFilter getAdminOrgFilter(String adminOrgField) {
        // The filter is computed against the soecadm_appremreg entity for the named field, with
        // null as the third argument.
        return ServiceFactory.getService(HrcsBizDataPermissionService.class)
            .getUserAdminOrgF7Filter("soecadm_appremreg", adminOrgField, null);
    }

    /**
     * 组织设计范围：只可选当前用户有权的人事管理组织创建的数据（如职位）
     */
    public static void setOrgDesignRange(BeforeF7SelectEvent beforeF7SelectEvent) {
        // The user's org filter on createorg is added to the picker's existing filters rather than
        // replacing them.
        beforeF7SelectEvent.addCustomQFilter(
            ServiceFactory.getService(HrcsBizDataPermissionService.class).getUserOrgFilter("createorg"));
    }
}
