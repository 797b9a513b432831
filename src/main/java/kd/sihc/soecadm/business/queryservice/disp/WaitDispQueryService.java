/*
 * Loads waiting-dispatch rows for a list of ids through one shared helper.
 */
package kd.sihc.soecadm.business.queryservice.disp;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 待发文（soecadm_waitdisp）查询
 */
public class WaitDispQueryService {
    private static final HRBaseServiceHelper WAIT_DISP = HRBaseServiceHelper.create("soecadm_waitdisp");

    public DynamicObject[] queryByIds(List<Long> ids) {
        // A null or empty list returns a fresh empty array at once, so no query is run with an
        // empty in filter.
        if (ids == null || ids.isEmpty()) {
            return new DynamicObject[0];
        }
        return WAIT_DISP.loadDynamicObjectArray(new QFilter[] {new QFilter("id", "in", ids)});
    }
}
