/*
 * Looks up an external appointment person by an exact match on name and telephone together.
 */
package kd.sihc.soecadm.business.application.external;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 任免人员（soecadm_appremper）的外部服务
 */
public class AppRemPersonExternalService {
    /**
     * 按姓名和手机号找外部任免人员，没有时为 null
     */
    public DynamicObject queryOne(String name, String telephone) {
        DynamicObject[] found = HRBaseServiceHelper.create("soecadm_appremper").loadDynamicObjectArray(new QFilter[] {
            new QFilter("name", "=", name), new QFilter("telephone", "=", telephone)});
        // When several people match both values, the first row loaded is returned.
        return found.length == 0 ? null : found[0];
    }
}
