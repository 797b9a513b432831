/*
 * Writes a confirmed transfer's proposed post back onto an appointment/removal registration and
 * deletes the appointment records generated from a registration. Each reference field is filled by
 * loading the referenced record by id from its own entity. All fields are then written by one save
 * at the end.
 */
package kd.sihc.soecadm.business.application.service.appremreg;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.sihc.soecadm.common.dto.appremreg.PositionInfo;

/**
 * 任免登记应用服务
 */
public class AppRemRegApplicationService {
    private static final HRBaseServiceHelper APP_REM_REG = HRBaseServiceHelper.create("soecadm_appremreg");

    /**
     * 保存确认调动的拟任信息与实际调动日期，调动状态置为已调动（B）
     */
    public void updateAppRemMobInfo(PositionInfo positionInfo) {
        // The whole registration is loaded, and every value set below reaches storage only through
        // the single saveOne at the end, so a lookup that throws first leaves the stored record
        // unchanged.
        DynamicObject appRemReg = APP_REM_REG.loadSingle(positionInfo.getAppRemRegId());
        ref(appRemReg, "pcompany", "haos_adminorghr", positionInfo.getCompany());
        ref(appRemReg, "porg", "haos_adminorghr", positionInfo.getOrg());
        ref(appRemReg, "pjob", "hbjm_jobhr", positionInfo.getJob());
        ref(appRemReg, "pposition", "hbpm_positionhr", positionInfo.getPosition());
        ref(appRemReg, "pstposition", "hbpm_stposition", positionInfo.getStPosition());
        ref(appRemReg, "mjobgrade", "hbjm_jobgradehr", positionInfo.getJobGrade());
        ref(appRemReg, "mjoblevel", "hbjm_joblevelhr", positionInfo.getJobLevel());
        ref(appRemReg, "mcadrecategory", "soebs_cadrecategory", positionInfo.getCadreCategory());
        appRemReg.set("ppostpattern", positionInfo.getPostPattern());
        appRemReg.set("acttrandate", positionInfo.getActTranDate());
        appRemReg.set("movestatus", "B");
        APP_REM_REG.saveOne(appRemReg);
    }

    private static void ref(DynamicObject appRemReg, String field, String entity, Long id) {
        // An id of null or 0 clears the field without a lookup. Any other id loads that record
        // from the given entity, so pcompany and porg both resolve against haos_adminorghr.
        appRemReg.set(field, id == null || id == 0L ? null : HRBaseServiceHelper.create(entity).loadSingle(id));
    }

    /**
     * 删除任免登记已生成的任免信息（soecadm_apprem）
     */
    public void deleteAppRemInfo(Long appRemRegId) {
        // Removes every soecadm_apprem row whose appremreg equals the id. The registration itself
        // is left in place.
        HRBaseServiceHelper.create("soecadm_apprem").deleteByFilter(new QFilter[] {new QFilter("appremreg", "=", appRemRegId)});
    }
}
