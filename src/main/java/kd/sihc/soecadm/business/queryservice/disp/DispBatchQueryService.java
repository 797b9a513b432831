/*
 * Id lookups on the draft dispatch batch entity through one shared helper. The base-info variant
 * delegates to the plain lookup and returns the same object.
 */
package kd.sihc.soecadm.business.queryservice.disp;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 拟稿发文单（soecadm_dispbatch）查询
 */
public class DispBatchQueryService {
    private static final HRBaseServiceHelper DISP_BATCH = HRBaseServiceHelper.create("soecadm_dispbatch");

    public DynamicObject queryDispBatchById(long id) {
        return DISP_BATCH.queryOne(id);
    }

    /**
     * 已保存单据的基本信息（如发文模板 dispbattemplate）
     */
    public DynamicObject queryDispBaseInfoBatchById(Long id) {
        return queryDispBatchById(id);
    }
}
