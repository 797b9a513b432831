package kd.sihc.soecadm.business.queryservice;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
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

    public DynamicObject queryAppremRegById(long id) {
        return getAppRemReg(id);
    }

    /**
     * 任免登记已生成的任免信息（soecadm_apprem，按 appremreg 关联）中的一条，没有时为 null
     */
    public DynamicObject queryAppremByIds(long appRemRegId) {
        DynamicObject[] apprems = HRBaseServiceHelper.create("soecadm_apprem")
            .loadDynamicObjectArray(new QFilter[] {new QFilter("appremreg", "=", appRemRegId)});
        return apprems.length == 0 ? null : apprems[0];
    }

    /**
     * 这些id的任免登记（含分录）
     */
    public DynamicObject[] getAppRemRegInfos(List<Long> ids) {
        return APP_REM_REG.loadDynamicObjectArray(new QFilter[] {new QFilter("id", "in", ids)});
    }

    /**
     * 这些id的任免登记，取 id 与给定字段
     */
    public DynamicObject[] getAppRemRegInfos(List<Long> ids, String properties) {
        return APP_REM_REG.query("id," + properties, new QFilter[] {new QFilter("id", "in", ids)});
    }

    /**
     * 任免登记拟任主职（拟任分录 aentryentity 中 isamainpost 为 1）的实际生效日期 aacteffdate，没有时为 null
     */
    public java.util.Date getAppRemRegMainPostEffectiveDate(DynamicObject appRemReg) {
        for (DynamicObject row : appRemReg.getDynamicObjectCollection("aentryentity")) {
            if ("1".equals(row.getString("isamainpost"))) {
                return row.getDate("aacteffdate");
            }
        }
        return null;
    }

    /**
     * 该任免人员的全部任免登记
     */
    public DynamicObject[] getAllRecPerRemInfo(Long appRemPerId) {
        return APP_REM_REG.loadDynamicObjectArray(new QFilter[] {new QFilter("appremper", "=", appRemPerId)});
    }

    /**
     * 该任免人员的全部任免登记id
     */
    public List<Long> getAllRecPerRemId(Long appRemPerId) {
        return java.util.Arrays.stream(getAllRecPerRemInfo(appRemPerId)).map(reg -> reg.getLong("id"))
            .collect(java.util.stream.Collectors.toList());
    }
}
