package kd.sihc.soecadm.business.application.service.appremreg;

import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 任免登记应用服务
 */
public class AppRemRegApplicationService {
    /**
     * 删除任免登记已生成的任免信息（soecadm_apprem）
     */
    public void deleteAppRemInfo(Long appRemRegId) {
        HRBaseServiceHelper.create("soecadm_apprem").deleteByFilter(new QFilter[] {new QFilter("appremreg", "=", appRemRegId)});
    }
}
