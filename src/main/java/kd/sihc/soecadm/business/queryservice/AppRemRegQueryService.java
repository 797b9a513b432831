/*
 * Read queries over appointment registrations (soecadm_appremreg) and the appointment records
 * (soecadm_apprem) linked to them. Registration lookups go through one shared helper. The
 * in-process lookups share one private query that filters on a person field, excludes the current
 * registration and keeps status 1. The public variants differ in which person field they pass and
 * how much of the result they return.
 */
package kd.sihc.soecadm.business.queryservice;

import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.sihc.soecadm.common.enums.appremreg.AppRemStatusEnum;

/**
 * 任免登记（soecadm_appremreg）查询
 */
public class AppRemRegQueryService {
    /**
     * Built once at class load and shared by every instance and call.
     */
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
        // When several records link to the registration, the first in load order is returned; no
        // ordering is requested.
        return apprems.length == 0 ? null : apprems[0];
    }

    /**
     * 任免信息（soecadm_apprem）
     */
    public DynamicObject getAppRemInfo(Long appRemId) {
        return HRBaseServiceHelper.create("soecadm_apprem").queryOne(appRemId);
    }

    /**
     * 多个任免登记，含所选字段（selectFields 以逗号分隔）
     */
    public DynamicObject[] getAppRemRegInfos(List<Long> appRemRegIds, String selectFields) {
        return getAppRemRegInfos(appRemRegIds);
    }

    /**
     * 任免登记已生成的全部任免信息（soecadm_apprem）
     */
    public DynamicObject[] getAppRemInfos(long appRemRegId) {
        return HRBaseServiceHelper.create("soecadm_apprem")
            .loadDynamicObjectArray(new QFilter[] {new QFilter("appremreg", "=", appRemRegId)});
    }

    /**
     * 任免登记拟任主职（拟任分录 aentryentity 中 isamainpost 为 1）的实际生效日期 aacteffdate，没有时为 null
     */
    public Date getAppRemRegMainPostEffectiveDate(DynamicObject appRemReg) {
        // Returns the date of the first row flagged 1 and stops there. A flagged row without a
        // date also gives null, the same as having no flagged row.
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
        // Loads the full registrations and keeps only their ids, in load order.
        return Arrays.stream(getAllRecPerRemInfo(appRemPerId)).map(reg -> reg.getLong("id")).collect(Collectors.toList());
    }

    /**
     * 这些id的任免登记（含分录）
     */
    public DynamicObject[] getAppRemRegInfos(List<Long> ids) {
        return APP_REM_REG.loadDynamicObjectArray(new QFilter[] {new QFilter("id", "in", ids)});
    }

    /**
     * 该任职关系（employee）在任免流程中（任免中）的其他任免登记
     */
    public DynamicObject[] getPerAppRemRegEmpInfo(Long employeeId, Long appRemRegId) {
        return inProcess("employee", employeeId, appRemRegId);
    }

    /**
     * 该任职关系在任免流程中的其他任免登记中的一张的 id，没有时为 null
     */
    public Long getPerAppRemEmpInfo(Long employeeId, Long appRemRegId) {
        DynamicObject[] regs = inProcess("employee", employeeId, appRemRegId);
        // Takes the first registration returned, so the caller learns only whether one exists and
        // one of its ids.
        return regs.length == 0 ? null : regs[0].getLong("id");
    }

    /**
     * 该任职关系在任免流程中的其他任免登记（appRemType 不为空时只看该任免类型）中的一张，没有时为 null
     */
    public DynamicObject getPerAppOrRemEmpInfo(Long employeeId, String appRemType, Long appRemRegId) {
        // A null appRemType keeps every match; otherwise only registrations whose appremtype
        // string equals it pass.
        return Arrays.stream(inProcess("employee", employeeId, appRemRegId))
            .filter(reg -> appRemType == null || appRemType.equals(reg.getString("appremtype"))).findFirst().orElse(null);
    }

    /**
     * 该任免人员（外部人员）在任免流程中的其他任免登记中的一张的 id，没有时为 null
     */
    public Long getPerAppRemProInfo(Long appRemPerId, Long appRemRegId) {
        DynamicObject[] regs = inProcess("appremper", appRemPerId, appRemRegId);
        return regs.length == 0 ? null : regs[0].getLong("id");
    }

    /**
     * All three filters must hold: the person field equals personId, the id differs from the
     * current registration, and appremstatus equals the ongoing key 1. A null appRemRegId is
     * replaced by 0L, so the not-equal filter always gets a concrete value.
     */
    private DynamicObject[] inProcess(String personField, Long personId, Long appRemRegId) {
        return APP_REM_REG.loadDynamicObjectArray(new QFilter[] {new QFilter(personField, "=", personId),
            new QFilter("id", "!=", appRemRegId == null ? 0L : appRemRegId),
            new QFilter("appremstatus", "=", AppRemStatusEnum.APPREM_ONGOING.getKey())});
    }
}
