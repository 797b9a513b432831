/*
 * Loads, as an array and through one shared helper, every suspend record whose dispbatch field
 * equals the given batch id.
 */
package kd.sihc.soecadm.business.queryservice.disp;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 拟稿发文单的暂停任免记录（soecadm_dispsuspend，按 dispbatch 关联）查询
 */
public class DispSuSpendQueryService {
    private static final HRBaseServiceHelper DISP_SUSPEND = HRBaseServiceHelper.create("soecadm_dispsuspend");

    public DynamicObject[] queryDispSuSpend(Long dispBatchId) {
        return DISP_SUSPEND.loadDynamicObjectArray(new QFilter[] {new QFilter("dispbatch", "=", dispBatchId)});
    }
}
