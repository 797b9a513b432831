package kd.sihc.soecadm.business.queryservice;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 任免登记（soecadm_appremreg）查询
 */
public class AppRemRegQueryService {
    private static final HRBaseServiceHelper APP_REM_REG = HRBaseServiceHelper.create("soecadm_appremreg");

    public DynamicObject getAppRemReg(Long id) {
        return APP_REM_REG.queryOne(id);
    }

    /**
     * 任免登记及其分录（任职 ientryentity、免职 rentryentity）
     */
    public DynamicObject getAppRemRegInfo(Long id) {
        return getAppRemReg(id);
    }
}
