/*
 * Drives a dialog that confirms the transfer of one appointment and removal record, which arrives
 * through the custom parameter "id". Before binding, it loads that record and fills the person's
 * name, post pattern and main proposed company, org and position. It also bounds the actual move
 * date between a minimum and a maximum taken from the record's dates. Field changes clear
 * dependent fields downward (company, org, position) and back-fill upward (position to org to
 * company), using two page-cache flags to stop a back-fill from clearing what was just chosen. F7
 * hooks narrow each lookup, and OK runs permission, status and date checks before saving and
 * marking the parent view with "confirmtran" = "true".
 */
package kd.sihc.soecadm.formplugin.web.appremreg;

import com.google.common.collect.ImmutableList;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.EventObject;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.control.Control;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.DateEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.sihc.soebs.business.application.service.config.OutParamConfigService;
import kd.sihc.soecadm.business.application.external.AuthorityExternalService;
import kd.sihc.soecadm.business.application.service.appremcoll.AppRemCollApplicationServiceImpl;
import kd.sihc.soecadm.business.application.service.appremreg.AppRemRegApplicationService;
import kd.sihc.soecadm.business.domain.appremreg.service.AuthorityDomainService;
import kd.sihc.soecadm.business.domain.appremreg.service.JobSelectDomainService;
import kd.sihc.soecadm.business.domain.appremreg.service.PersonDomainService;
import kd.sihc.soecadm.business.queryservice.AppRemRegQueryService;
import kd.sihc.soecadm.business.servicehelper.ServiceFactory;
import kd.sihc.soecadm.common.constants.AppRemRegConstants;
import kd.sihc.soecadm.common.dto.appremreg.PositionInfo;

import org.apache.commons.lang3.ObjectUtils;

/** @description 确认调动
 */
public class ConfirmTraPlugin extends AbstractFormPlugin implements BeforeF7SelectListener, AppRemRegConstants {

    private static final Log logger = LogFactory.getLog(ConfirmTraPlugin.class);

    /**
     * Page-cache key that the porg branch of propertyChanged sets just before it back-fills
     * pcompany, so the pcompany branch skips clearing org, position and standard position once and
     * then removes the key.
     */
    public static final String IS_WRITE_BACK_1 = "isWriteBack1";

    /**
     * Page-cache key that the pposition branch sets before it back-fills porg, so the porg branch
     * keeps the chosen position and standard position instead of clearing them, then removes the
     * key.
     */
    public static final String IS_WRITE_BACK_2 = "isWriteBack2";

    /**
     * Services are looked up once through ServiceFactory when the class loads and are shared by
     * every instance of this plugin.
     */
    private static final AppRemRegQueryService appRemRegQueryService = ServiceFactory
            .getService(AppRemRegQueryService.class);

    private static final AppRemRegApplicationService appRemRegApplicationService = ServiceFactory
            .getService(AppRemRegApplicationService.class);

    private static final OutParamConfigService outParamConfigService = ServiceFactory
            .getService(OutParamConfigService.class);

    /**
     * Held as the implementation class because latestFullTimeExemptCollFinishTime is called on it
     * both at bind time and on OK.
     */
    private static final AppRemCollApplicationServiceImpl appRemCollApplicationService = ServiceFactory
            .getService(AppRemCollApplicationServiceImpl.class);

    /**
     * Makes this plugin the before-F7 handler for seven basedata fields and listens for the OK
     * button. beforeF7Select dispatches on property name, so a field added here needs a matching
     * branch there.
     */
    @Override
    public void registerListener(EventObject evt) {
        super.registerListener(evt);
        BasedataEdit pCompany = this.getView().getControl("pcompany");
        pCompany.addBeforeF7SelectListener(this);
        BasedataEdit pOrg = this.getView().getControl("porg");
        pOrg.addBeforeF7SelectListener(this);
        BasedataEdit pPosition = this.getView().getControl("pposition");
        pPosition.addBeforeF7SelectListener(this);
        BasedataEdit pStdPosition = this.getView().getControl("pstposition");
        pStdPosition.addBeforeF7SelectListener(this);
        BasedataEdit pJob = this.getView().getControl("pjob");
        pJob.addBeforeF7SelectListener(this);
        BasedataEdit jobGrade = this.getView().getControl("mjobgrade");
        jobGrade.addBeforeF7SelectListener(this);
        BasedataEdit jobLevel = this.getView().getControl("mjoblevel");
        jobLevel.addBeforeF7SelectListener(this);
        this.addClickListeners("btnok");
    }

    /**
     * 数据绑定之前
     */
    @Override
    public void beforeBindData(EventObject evt) {
        super.beforeBindData(evt);
        // Resets the parent's "confirmtran" flag on every opening; click sets it to "true" only
        // after a successful save, so a value left from an earlier opening cannot make the parent
        // treat a cancelled dialog as confirmed.
        this.getView().getParentView().getFormShowParameter().setCustomParam("confirmtran", null);
        Long id = this.getView().getFormShowParameter().getCustomParam("id");
        // The record is read by the id passed from the parent; the name, the date bounds and the
        // initial proposed post all come from this one load.
        DynamicObject appRemReg = appRemRegQueryService.getAppRemRegInfo(id);
        String fullName = appRemReg.getDynamicObject("appremper").getString("name");
        this.getModel().setValue("name", fullName);
        // 设置实际调动日期 必须大于 记录人员当前任职的最晚生效日期
        DynamicObjectCollection rEntryEntity = appRemReg.getDynamicObjectCollection("rentryentity");
        // Entries without an actual effective date are dropped first because Comparator.comparing
        // would throw on a null key. The ascending sort puts the latest date last.
        List<DynamicObject> rEntryEntitySorted = rEntryEntity.stream()
                .filter(entry -> entry.getDate("racteffdate") != null)
                .sorted(Comparator.comparing(entry -> entry.getDate("racteffdate"))).collect(Collectors.toList());
        if (rEntryEntitySorted.size() > 0) {
            // This is the latest effective date of the current posts. The
            // minimum move date is the next day, so a latest date of day D allows D+1 onward.
            // Calendar.add rolls over month and year ends.
            Date latestEffDate = rEntryEntitySorted.get(rEntryEntitySorted.size() - 1).getDate("racteffdate");
            Calendar cal = Calendar.getInstance();
            cal.setTime(latestEffDate);
            cal.add(Calendar.DAY_OF_MONTH, 1);
            DateEdit realMoveDateAp = this.getControl("realmovedate");
            realMoveDateAp.setMinDate(cal.getTime());
        }
        // 查询当前记录人员的任免记录id
        List<Long> appRemIdList = appRemRegQueryService.getAllRecPerRemId(appRemReg.getLong("appremper.id"));
        Date latestFinishDate = appRemCollApplicationService.latestFullTimeExemptCollFinishTime(appRemIdList);
        // When a latest full-time exemption finish time exists, the minimum is set again to its
        // next day. This replaces the bound set above whether it is earlier or later.
        if (ObjectUtils.isNotEmpty(latestFinishDate)) {
            Calendar cal = Calendar.getInstance();
            cal.setTime(latestFinishDate);
            cal.add(Calendar.DAY_OF_MONTH, 1);
            DateEdit realMoveDateAp = this.getControl("realmovedate");
            realMoveDateAp.setMinDate(cal.getTime());
        }

        // 设置实际调动日期 必须小于 拟任主职的生效日期
        DynamicObjectCollection aEntryEntity = appRemReg.getDynamicObjectCollection("aentryentity");
        // Each main-post entry ("1") with an actual effective date sets the maximum to the day
        // before that date; if several qualify, the last one in the collection decides.
        for (DynamicObject entry : aEntryEntity) {
            String isAMainPost = entry.getString("isamainpost");
            if ("1".equals(isAMainPost)) {
                Date aActEffDate = entry.getDate("aacteffdate");
                if (aActEffDate != null) {
                    DateEdit realMoveDateAp = this.getControl("realmovedate");
                    Calendar cal = Calendar.getInstance();
                    cal.setTime(aActEffDate);
                    cal.add(Calendar.DAY_OF_MONTH, -1);
                    realMoveDateAp.setMaxDate(cal.getTime());
                }
            }
        }
        String aPostPattern = appRemReg.getString("apostpattern");
        this.getModel().setValue("ppostpattern", aPostPattern);
        // 设置字段是否必填
        setFieldMustInput();
        // 设置初始值
        for (DynamicObject entry : aEntryEntity) {
            String isAMainPost = entry.getString("isamainpost");
            if ("1".equals(isAMainPost)) {
                DynamicObject aCompany = entry.getDynamicObject("acompany");
                DynamicObject aOrg = entry.getDynamicObject("aorg");
                DynamicObject aPosition = entry.getDynamicObject("aposition");
                this.getModel().setValue("pcompany", aCompany);
                this.getModel().setValue("porg", aOrg);
                this.getModel().setValue("pposition", aPosition);
            }
        }
        // 获取参数配置
        getParamConfig(this.getModel().getDataEntity().getDynamicObject("porg"));
        setJobLevelAndGradeDefaultValue();
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Control source = (Control) evt.getSource();
        String key = source.getKey();
        if ("btnok".equals(key)) {
            // Permission is checked through the parent view's "confirmtran_auth" operation; on
            // failure the dialog closes with nothing saved.
            OperationResult confirmtran = this.getView().getParentView().invokeOperation("confirmtran_auth");
            // 校验人员权限
            if (!confirmtran.isSuccess()) {
                this.getView().close();
                return;
            }
            Long id = this.getView().getFormShowParameter().getCustomParam("id");
            // Reloads the record instead of reusing the bind-time copy, so the status checks see
            // its state at the moment OK is pressed.
            DynamicObject appRemReg = appRemRegQueryService.getAppRemRegInfo(id);
            // 仅任免流程中或待生效的单据可确认调动
            String validStatus = appRemReg.getString("validstatus");
            // Records with valid status "1" or "2" are rejected outright; every other valid status
            // passes to the move-status check.
            if ("1".equals(validStatus) || "2".equals(validStatus)) {
                this.getView().showErrorNotification(ResManager.loadKDString("仅任免流程中或待生效的单据允许确认调动。",
                        "ConfirmTraPlugin_6", "sihc-soecadm-formplugin", new Object[0]));
                return;
            }
            // 仅待调动状态的单据可确认调动
            String moveStatus = appRemReg.getString("movestatus");
            // Only move status "A" may be confirmed.
            if (!"A".equals(moveStatus)) {
                this.getView().showErrorNotification(ResManager.loadKDString("仅待调动的单据允许确认调动。",
                        "ConfirmTraPlugin_2", "sihc-soecadm-formplugin", new Object[0]));
                return;
            }
            // 如果该人员主职已生效，那么不必发起调动
            Date realMoveDate = (Date) this.getModel().getValue("realmovedate");
            Date mainPostEffectiveDate = appRemRegQueryService.getAppRemRegMainPostEffectiveDate(appRemReg);
            // "Now" is compared with the main post's effective date at day level below, so the
            // time of day does not matter.
            Date currDate = new Date();
            if (mainPostEffectiveDate != null) {
                try {
                    if (mainPostEffectiveDate != null) {
                        // Formatting to yyyy-MM-dd and parsing back drops the time of day, so the
                        // comparisons are by calendar day. For example, a click in the afternoon
                        // of the effective day becomes equal to that day.
                        mainPostEffectiveDate = HRDateTimeUtils
                                .parseDate(HRDateTimeUtils.format(mainPostEffectiveDate, "yyyy-MM-dd"));
                        currDate = HRDateTimeUtils.parseDate(HRDateTimeUtils.format(currDate, "yyyy-MM-dd"));
                    }
                    realMoveDate = HRDateTimeUtils.parseDate(HRDateTimeUtils.format(realMoveDate, "yyyy-MM-dd"));
                } catch (ParseException e) {
                    // ParseException is checked, so it is rethrown unchecked; the string just came
                    // from format, so it has the expected layout.
                    throw new RuntimeException(e);
                }
                // Today on or after the effective day means the main post is already in force and
                // no transfer is needed.
                if (!currDate.before(mainPostEffectiveDate)) {
                    this.getView().showErrorNotification(ResManager.loadKDString("该人员主任职已生效，无需发起调动。",
                            "ConfirmTraPlugin_3", "sihc-soecadm-formplugin", new Object[0]));
                    return;
                }
                // 实际调动日期需早于任职生效日期
                if (mainPostEffectiveDate != null && !realMoveDate.before(mainPostEffectiveDate)) {
                    DateEdit realMoveDateAp = this.getControl("realmovedate");
                    Calendar cal = Calendar.getInstance();
                    cal.setTime(mainPostEffectiveDate);
                    cal.add(Calendar.DAY_OF_MONTH, -1);
                    realMoveDateAp.setMaxDate(cal.getTime());
                    this.getView().showErrorNotification(ResManager.loadKDString("实际调动日期需早于任职生效日期，请重新选择。",
                            "ConfirmTraPlugin_5", "sihc-soecadm-formplugin", new Object[0]));
                    return;
                }
            }
            // 实际调动日期需晚于全职任职的最晚免职生效日期
            if (!verifyLatestFullTimeExemptCollFinishTime(appRemReg.getLong("appremper.id"), realMoveDate)) {
                return;
            }
            // Saves the proposed post and move date gathered from the form, keyed by the record
            // id; only after this does the parent get the "true" flag.
            appRemRegApplicationService.updateAppRemMobInfo(getPositionInfo(id));
            this.getView().getParentView().getFormShowParameter().setCustomParam("confirmtran", "true");
            this.getView().close();
        }
    }

    /**
     * Returns false and shows an error when the move date is not strictly after the latest
     * full-time exemption finish day of any of the person's records. Returns true when there is no
     * such date. If the finish day is D, a move on D fails and D+1 passes.
     */
    boolean verifyLatestFullTimeExemptCollFinishTime(Long appRemPerId, Date realMoveDate) {
        boolean result = true;
        // 查询当前记录人员的任免记录id
        List<Long> appRemIdList = appRemRegQueryService.getAllRecPerRemId(appRemPerId);
        // 查询全职任职的最晚免职完成时间
        Date latestFinishDate = appRemCollApplicationService.latestFullTimeExemptCollFinishTime(appRemIdList);
        if (null != latestFinishDate) {
            try {
                latestFinishDate = HRDateTimeUtils.parseDate(HRDateTimeUtils.format(latestFinishDate, "yyyy-MM-dd"));
                realMoveDate = HRDateTimeUtils.parseDate(HRDateTimeUtils.format(realMoveDate, "yyyy-MM-dd"));
            } catch (ParseException e) {
                throw new RuntimeException(e);
            }
            if (!realMoveDate.after(latestFinishDate)) {
                DateEdit realMoveDateAp = this.getControl("realmovedate");
                Calendar cal = Calendar.getInstance();
                cal.setTime(latestFinishDate);
                cal.add(Calendar.DAY_OF_MONTH, 1);
                // On failure, the picker's minimum is also raised to the day after the finish day,
                // matching the bound set at bind time.
                realMoveDateAp.setMinDate(cal.getTime());
                result = false;
                // The finish day is formatted into the %s placeholder of the localized message.
                this.getView().showErrorNotification(String
                        .format(ResManager.loadKDString("实际调动日期需晚于全职任职的最晚免职生效日期%s，请重新选择",
                                "ConfirmTraPlugin_4", "sihc-soecadm-formplugin", new Object[0]),
                        HRDateTimeUtils.format(latestFinishDate, "yyyy-MM-dd")));
            }
        }
        return result;
    }

    /**
     * Adds filters to each lookup before it opens. The filters depend on the current company, org
     * and position values, so choices stay consistent with the fields above them.
     */
    public void beforeF7Select(BeforeF7SelectEvent beforeF7SelectEvent) {
        String name = beforeF7SelectEvent.getProperty().getName();
        if ("pcompany".equals(name)) {
            // 取消构建项目下拉
            beforeF7SelectEvent.getFormShowParameter().setCustomParam("struct_project_visible", "false");
            // 权限控制：拟任单位
            QFilter adminOrgFilter = AuthorityDomainService.getAdminOrgFilter("id");
            beforeF7SelectEvent.addCustomQFilter(adminOrgFilter);
            // The company lookup is also limited to the two org-type standard ids listed here.
            QFilter adminOrgTypeQFilter = new QFilter("orgtype.adminorgtypestd.id", "in",
                    ImmutableList.of(1010L, 1020L));
            // 限定组织形态类型
            beforeF7SelectEvent.addCustomQFilter(adminOrgTypeQFilter);
        } else if ("porg".equals(name)) {
            // 取消构建项目下拉
            beforeF7SelectEvent.getFormShowParameter().setCustomParam("struct_project_visible", "false");
            // 权限控制：拟任单位
            QFilter adminOrgFilter = AuthorityDomainService.getAdminOrgFilter("id");
            beforeF7SelectEvent.addCustomQFilter(adminOrgFilter);
            DynamicObject pCompany = (DynamicObject) this.getModel().getValue("pcompany");
            if (pCompany != null) {
                // Sub-orgs are looked up from the company's boid, and orgs are kept only when
                // their company is among them. If the lookup returns nothing, only the authority
                // filter applies.
                Long aCompanyId = pCompany.getLong("boid");
                List<Map<String, Object>> result = AuthorityExternalService
                        .batchGetAllSubOrg(ImmutableList.of(aCompanyId));
                if (ObjectUtils.isNotEmpty(result)) {
                    // Collected into a raw List because the map values are typed Object.
                    List<Long> subOrgIds = (List) result.stream().map(stringObjectMap -> stringObjectMap.get("orgId"))
                            .collect(Collectors.toList());
                    QFilter filter = new QFilter("company", "in", subOrgIds);
                    beforeF7SelectEvent.addCustomQFilter(filter);
                }
            }
        } else if ("pstposition".equals(name)) {
            DynamicObject pOrg = (DynamicObject) this.getModel().getValue("porg");
            // The standard-position lookup is restricted to the standard positions that belong to
            // the chosen org's boid; without an org it is not narrowed.
            if (pOrg != null) {
                List<Long> standardPositionIds = PersonDomainService.getStandardPositionIds(pOrg.getLong("boid"));
                beforeF7SelectEvent.addCustomQFilter(new QFilter("boid", "in", standardPositionIds));
            }
        } else if ("pposition".equals(name)) {
            // 权限控制：拟任单位
            QFilter adminOrgFilter = AuthorityDomainService.getAdminOrgFilter("adminorg");
            beforeF7SelectEvent.addCustomQFilter(adminOrgFilter);
            DynamicObject pCompany = (DynamicObject) this.getModel().getValue("pcompany");
            DynamicObject pOrg = (DynamicObject) this.getModel().getValue("porg");
            // A chosen org takes precedence and restricts positions to that admin org. A company
            // alone restricts them to its admin orgs. With neither, only the authority filter
            // applies.
            if (pCompany != null && pOrg == null) {
                QFilter filter = new QFilter("adminorg.company", "=", pCompany.getLong("boid"));
                beforeF7SelectEvent.addCustomQFilter(filter);
            } else if (pOrg != null) {
                QFilter filter = new QFilter("adminorg", "=", pOrg.getLong("boid"));
                beforeF7SelectEvent.addCustomQFilter(filter);
            }
        } else if ("pjob".equals(name)) {
            // 权限控制：职务
            AuthorityDomainService.setOrgDesignRange(beforeF7SelectEvent);
        } else if ("mjobgrade".equals(name)) {
            // 权限控制：职等
            JobSelectDomainService.handleJobGradeF7SelectEvt(this.getView(), beforeF7SelectEvent);
        } else if ("mjoblevel".equals(name)) {
            // 权限控制：职级
            JobSelectDomainService.handleJobLevelF7SelectEvt(this.getView(), beforeF7SelectEvent);
        }
    }

    @Override
    public void propertyChanged(PropertyChangedArgs args) {
        super.propertyChanged(args);
        String name = args.getProperty().getName();
        // A user change of company clears org, position and standard position, because they may
        // not belong to the new company.
        if ("pcompany".equals(name)) {
            String isWriteBack1 = this.getView().getPageCache().get(IS_WRITE_BACK_1);
            // 是否回写
            if (isWriteBack1 != null) {
                this.getView().getPageCache().remove(IS_WRITE_BACK_1);
                return;
            }
            this.getModel().setValue("porg", null);
            this.getModel().setValue("pposition", null);
            this.getModel().setValue("pstposition", null);
        } else if ("porg".equals(name)) {
            String isWriteBack2 = this.getView().getPageCache().get(IS_WRITE_BACK_2);
            // 是否回写
            if (isWriteBack2 == null) {
                this.getModel().setValue("pposition", null);
                this.getModel().setValue("pstposition", null);
            } else {
                this.getView().getPageCache().remove(IS_WRITE_BACK_2);
            }
            DynamicObject pCompany = (DynamicObject) this.getModel().getValue("pcompany");
            // When no company is chosen, the org's company is filled in, with IS_WRITE_BACK_1 set
            // first so that change does not clear this org.
            if (pCompany == null) {
                this.getView().getPageCache().put(IS_WRITE_BACK_1, "1");
                DynamicObject pOrg = (DynamicObject) this.getModel().getValue("porg");
                if (pOrg != null) {
                    this.getModel().setValue("pcompany", pOrg.getDynamicObject("company"));
                }
            }
        } else if ("ppostpattern".equals(name)) {
            this.getModel().setValue("pstposition", null);
            this.getModel().setValue("pposition", null);
            this.getModel().setValue("pjob", null);
            this.getModel().setValue("mjobgrade", null);
            this.getModel().setValue("mjoblevel", null);
            if (ObjectUtils.isNotEmpty(this.getModel().getValue("porg"))) {
                getParamConfig(this.getModel().getDataEntity().getDynamicObject("porg"));
            }
            setFieldMustInput();
            setJobLevelAndGradeDefaultValue();
        } else if ("pposition".equals(name)) {
            DynamicObject pOrg = (DynamicObject) this.getModel().getValue("porg");
            // When no org is chosen, the position's admin org is filled in. The flag set first
            // keeps the porg branch from clearing this position, and that branch may in turn fill
            // the company.
            if (pOrg == null) {
                DynamicObject pPosition = (DynamicObject) this.getModel().getValue("pposition");
                if (pPosition == null) {
                    return;
                }
                this.getView().getPageCache().put(IS_WRITE_BACK_2, "1");
                this.getModel().setValue("porg", pPosition.getDynamicObject("adminorg"));
            }
            // Position, standard position and job changes all narrow the grade and level ranges,
            // so the defaults are recomputed.
            setJobLevelAndGradeDefaultValue();
        } else if ("pstposition".equals(name)) {
            setJobLevelAndGradeDefaultValue();
        } else if ("pjob".equals(name)) {
            setJobLevelAndGradeDefaultValue();
        }
    }

    /**
     * Fills default values for the current post pattern from configuration; other patterns get
     * nothing. Pattern "0" uses the "movepost" standard position, only when its enable flag is not
     * "0" and it belongs to the org. Pattern "2" uses the "moveposi" job when enabled.
     */
    private void getParamConfig(DynamicObject pOrg) {
        String pPostPattern = (String) this.getModel().getValue("ppostpattern");
        if ("0".equals(pPostPattern)) {
            // The org is needed only for pattern "0", to check the configured standard position
            // against the org's list.
            if (ObjectUtils.isEmpty(pOrg)) {
                return;
            }
            DynamicObject pstPosition = (DynamicObject) outParamConfigService.getConfigParamVal("movepost");
            if (ObjectUtils.isNotEmpty(pstPosition)
                    && !"0".equals(pstPosition.getString("enable"))) {
                List<Long> standardPositionIds = PersonDomainService.getStandardPositionIds(pOrg.getLong("boid"));
                if (ObjectUtils.isNotEmpty(standardPositionIds)
                        && standardPositionIds.contains(pstPosition.getLong("id"))) {
                    this.getModel().setValue("pstposition", pstPosition);
                }
            }
        } else if ("2".equals(pPostPattern)) {
            DynamicObject pJob = (DynamicObject) outParamConfigService.getConfigParamVal("moveposi");
            if (ObjectUtils.isNotEmpty(pJob)
                    && !"0".equals(pJob.getString("enable"))) {
                this.getModel().setValue("pjob", pJob);
            }
        }
    }

    /**
     * Pattern "1" requires a position, pattern "2" requires a job, and any other value, such as
     * "0", requires neither.
     */
    private void setFieldMustInput() {
        String pPostPattern = (String) this.getModel().getValue("ppostpattern");
        BasedataEdit pPosition = this.getControl("pposition");
        pPosition.setMustInput("1".equals(pPostPattern));
        BasedataEdit pJob = this.getControl("pjob");
        pJob.setMustInput("2".equals(pPostPattern));
    }

    /**
     * Copies the form's proposed values into the DTO that updateAppRemMobInfo saves. Ids are read
     * through "field.id" paths, so empty basedata fields are read as whatever getLong returns for
     * them.
     */
    private PositionInfo getPositionInfo(Long appRemRegId) {
        DynamicObject dataEntity = this.getModel().getDataEntity();
        PositionInfo positionInfo = new PositionInfo();
        positionInfo.setAppRemRegId(appRemRegId);
        positionInfo.setCompany(dataEntity.getLong("pcompany.id"));
        positionInfo.setOrg(dataEntity.getLong("porg.id"));
        positionInfo.setPostPattern(dataEntity.getString("ppostpattern"));
        positionInfo.setJob(dataEntity.getLong("pjob.id"));
        positionInfo.setPosition(dataEntity.getLong("pposition.id"));
        positionInfo.setStPosition(dataEntity.getLong("pstposition.id"));
        positionInfo.setActTranDate(dataEntity.getDate("realmovedate"));
        positionInfo.setJobGrade(dataEntity.getLong("mjobgrade.id"));
        positionInfo.setJobLevel(dataEntity.getLong("mjoblevel.id"));
        positionInfo.setCadreCategory(dataEntity.getLong("mcadrecategory.id"));
        return positionInfo;
    }

    /**
     * A grade or level is filled only when its allowed F7 range has exactly one id; a null, empty
     * or larger range clears the field. For example, a range [x] sets x, while [x, y] leaves the
     * user to choose.
     */
    private void setJobLevelAndGradeDefaultValue() {
        // 设置职级和职等默认值
        List<Long> jobGradeF7Range = JobSelectDomainService.getJobGradeF7Range(this.getView());
        List<Long> jobLevelF7Range = JobSelectDomainService.getJobLevelF7Range(this.getView());
        if (ObjectUtils.isNotEmpty(jobGradeF7Range) && jobGradeF7Range.size() == 1) {
            this.getModel().setValue("mjobgrade", jobGradeF7Range.get(0));
        } else {
            this.getModel().setValue("mjobgrade", null);
        }
        if (ObjectUtils.isNotEmpty(jobLevelF7Range) && jobLevelF7Range.size() == 1) {
            this.getModel().setValue("mjoblevel", jobLevelF7Range.get(0));
        } else {
            this.getModel().setValue("mjoblevel", null);
        }
    }
}
