/*
 * Loads the main dispatch appointment rows linked to a list of pending-dispatch ids.
 */
package kd.sihc.soecadm.business.application.service.disp;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 发文主要任免信息（soecadm_dispmaininfo：按待发文 waitdisp 维护的任职信息，行政组织为 department）
 */
public class DispMainInfoViewApplicationService {
    private static final HRBaseServiceHelper MAIN_INFO = HRBaseServiceHelper.create("soecadm_dispmaininfo");

    public DynamicObject[] queryDispMainInfo4Template(List<Long> waitDispIds) {
        // A null or empty id list returns an empty array without a query, so no "in" filter is
        // ever built over zero values.
        if (waitDispIds == null || waitDispIds.isEmpty()) {
            return new DynamicObject[0];
        }
        // One query returns every soecadm_dispmaininfo row whose waitdisp is in the list.
        return MAIN_INFO.loadDynamicObjectArray(new QFilter[] {new QFilter("waitdisp", "in", waitDispIds)});
    }
}
