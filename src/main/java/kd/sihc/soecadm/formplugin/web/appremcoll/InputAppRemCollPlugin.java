/*
 * Drives the entry tab of the appointment and removal collection form, where a user reviews a
 * batch of appointment and removal records and fills temporary-position rows for people being
 * removed. The record ids arrive in the show parameter "id". afterCreateNewData loads those
 * records into two grids: entryentity holds one row per record, and tentryentity holds the
 * temporary-position rows. Property changes keep company, department, position, job level and
 * grade consistent within a temp row, and they add or drop temp rows when effective dates change.
 * After a successful save or finish, the attachments are stored first. The grid values are then
 * copied onto freshly loaded records, and the matching operation is run on those records.
 */
package kd.sihc.soecadm.formplugin.web.appremcoll;

import com.alibaba.fastjson.JSON;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Lists;

import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.TableValueSetter;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.operate.result.OperateInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.validate.ValidateResult;
import kd.bos.extplugin.PluginProxy;
import kd.bos.form.FormShowParameter;
import kd.bos.form.control.AttachmentPanel;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.events.UploadEvent;
import kd.bos.form.control.events.UploadListener;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.AttachmentServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;
import kd.sdk.sihc.soecadm.extpoint.InputPageObjectTransferService;
import kd.sihc.soebs.business.application.service.config.OutParamConfigService;
import kd.sihc.soecadm.business.application.external.AuthorityExternalService;
import kd.sihc.soecadm.business.application.service.appremcoll.AppRemCollApplicationServiceImpl;
import kd.sihc.soecadm.business.domain.appremreg.service.AuthorityDomainService;
import kd.sihc.soecadm.business.domain.appremreg.service.JobSelectDomainService;
import kd.sihc.soecadm.business.domain.appremreg.service.PersonDomainService;
import kd.sihc.soecadm.business.domain.repository.appremcoll.AppRemCollRepository;
import kd.sihc.soecadm.business.queryservice.AppremQureyService;
import kd.sihc.soecadm.business.servicehelper.ServiceFactory;
import kd.sihc.soecadm.common.enums.personnelaffairs.AppRemTypeEnum;
import kd.sihc.soecadm.common.utils.CommonErrorMsgUtils;
import kd.sihc.soecadm.common.utils.ExcludeGeneratedReport;
import kd.sihc.soecadm.common.utils.GenerateFormShowParamUtils;
import kd.sihc.soecadm.common.utils.PropUtils;
import kd.sihc.soecadm.formplugin.web.common.OperateResultNumberConvertName;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;
import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * @desc :录入任免申请tab
 */
public class InputAppRemCollPlugin extends HRDynamicFormBasePlugin implements BeforeF7SelectListener, UploadListener {
    /**
     * Maps the operation key clicked on this page to the operation run on the soecadm_appremcoll
     * records: "save" maps to "save" and "finish" maps to "multi_finish". The constructor fills
     * it, so each new instance writes the same two entries again; a concurrent map lets instances
     * built on different threads do so safely.
     */
    private static final Map<String, String> OPERATE_MAP = new ConcurrentHashMap<>();
    /**
     * Service lookups are resolved once per class through ServiceFactory and are then shared by
     * all instances.
     */
    private static final AppremQureyService appremQureyService = ServiceFactory.getService(AppremQureyService.class);
    private static final OutParamConfigService outParamConfigService = ServiceFactory.getService(OutParamConfigService.class);
    /**
     * Holds the three mutually exclusive post fields of a temp row: standard position, position
     * and job. At any time only one of them is editable, the one picked by the row's tpostpattern.
     */
    private final List<String> positionKeyList;

    /**
     * The key list is built in the order tstposition, tposition, tjob, which matches the
     * tpostpattern values "0", "1" and "2" in getPositionKey.
     */
    public InputAppRemCollPlugin() {
        OPERATE_MAP.put("save", "save");
        OPERATE_MAP.put("finish", "multi_finish");
        this.positionKeyList = Lists.newArrayList("tstposition", "tposition", "tjob");
    }

    @Override
    public void registerListener(EventObject e) {
        // Routes F7 lookups for every temp-row basedata field to beforeF7Select, so each lookup
        // can be narrowed by the values already entered on the same row.
        super.registerListener(e);
        final BasedataEdit aCompany = this.getView().getControl("tcompany");
        aCompany.addBeforeF7SelectListener(this);
        aCompany.setF7BatchFill(false);
        final BasedataEdit aOrg = this.getView().getControl("tdepartment");
        aOrg.addBeforeF7SelectListener(this);
        aOrg.setF7BatchFill(false);
        final BasedataEdit aPosition = this.getView().getControl("tposition");
        aPosition.addBeforeF7SelectListener(this);
        aPosition.setF7BatchFill(false);
        // Unlike the other registered fields, the standard-position field keeps the platform
        // default for batch fill and is not set to false here.
        final BasedataEdit aStdPosition = this.getView().getControl("tstposition");
        aStdPosition.addBeforeF7SelectListener(this);
        final BasedataEdit aJob = this.getView().getControl("tjob");
        aJob.addBeforeF7SelectListener(this);
        aJob.setF7BatchFill(false);
        final BasedataEdit aJobLevel = this.getView().getControl("tjoblevel");
        aJobLevel.addBeforeF7SelectListener(this);
        aJobLevel.setF7BatchFill(false);
        final BasedataEdit aJobGrade = this.getView().getControl("tjobgrade");
        aJobGrade.addBeforeF7SelectListener(this);
        aJobGrade.setF7BatchFill(false);
        final BasedataEdit appRemPer = this.getView().getControl("tappremper");
        appRemPer.addBeforeF7SelectListener(this);
        appRemPer.setF7BatchFill(false);
    }


    /**
     * 组织设置查询过滤条件
     */
    @Override
    public void beforeF7Select(final BeforeF7SelectEvent beforeF7SelectEvent) {
        // The row index is taken from the tentryentity current row. All row-dependent filters
        // below therefore read the company, department or position of the temp row being edited.
        final String name = beforeF7SelectEvent.getProperty().getName();
        final DynamicObjectCollection aEntryEntity = this.getModel().getEntryEntity("tentryentity");
        final int currentRowIndex = this.getModel().getEntryCurrentRowIndex("tentryentity");
        if ("tcompany".equals(name)) {
            // Company lookups get the permission filter on the organization id and a filter on the
            // standard admin-org type id, limited to the two listed ids. The custom parameter also
            // hides the structure project in the picker.
            beforeF7SelectEvent.getFormShowParameter().setCustomParam("struct_project_visible", "false");
            final QFilter adminOrgFilter = AuthorityDomainService.getAdminOrgFilter("id");
            final QFilter adminOrgTypeQFilter = new QFilter("orgtype.adminorgtypestd.id", "in", ImmutableList.of(1010L, 1020L));
            beforeF7SelectEvent.addCustomQFilter(adminOrgFilter);
            beforeF7SelectEvent.addCustomQFilter(adminOrgTypeQFilter);
        } else if ("tdepartment".equals(name)) {
            beforeF7SelectEvent.getFormShowParameter().setCustomParam("struct_project_visible", "false");
            QFilter adminOrgFilter = AuthorityDomainService.getAdminOrgFilter("id");
            beforeF7SelectEvent.addCustomQFilter(adminOrgFilter);
            // When the row already has a company, the department list is cut down to the
            // sub-organizations of that company's boid. The subquery returns maps, and only their
            // "orgId" values are kept for the "company in" filter. If the company is empty, or the
            // subquery returns nothing, only the permission filter applies.
            DynamicObject aCompany = aEntryEntity.get(currentRowIndex).getDynamicObject("tcompany");
            if (aCompany != null) {
                Long aCompanyId = aCompany.getLong("boid");
                List<Map<String, Object>> result = AuthorityExternalService.batchGetAllSubOrg(ImmutableList.of(aCompanyId));
                if (ObjectUtils.isNotEmpty(result)) {
                    List<Object> collect = result.stream().map(stringObjectMap -> stringObjectMap.get("orgId")).collect(Collectors.toList());
                    QFilter filter = new QFilter("company", "in", collect);
                    beforeF7SelectEvent.addCustomQFilter(filter);
                }
            }
        } else if ("tstposition".equals(name)) {
            // Standard positions are offered only after a department is chosen. They are then
            // limited to the ids that PersonDomainService returns for that department's boid.
            // Without a department, no extra filter is added.
            DynamicObject aOrg = aEntryEntity.get(currentRowIndex).getDynamicObject("tdepartment");
            if (Objects.nonNull(aOrg)) {
                List<Long> standardPositionIds = PersonDomainService.getStandardPositionIds(aOrg.getLong("boid"));
                beforeF7SelectEvent.addCustomQFilter(new QFilter("boid", "in", standardPositionIds));
            }
        } else if ("tposition".equals(name)) {
            QFilter adminOrgFilter = AuthorityDomainService.getAdminOrgFilter("adminorg");
            beforeF7SelectEvent.addCustomQFilter(adminOrgFilter);

            // The position filter prefers the department. If one is set, positions must belong to
            // it. If only the company is set, positions must belong to any department of that
            // company. If neither is set, only the permission filter on adminorg applies.
            DynamicObject aCompany = aEntryEntity.get(currentRowIndex).getDynamicObject("tcompany");
            DynamicObject aOrg = aEntryEntity.get(currentRowIndex).getDynamicObject("tdepartment");
            if (aCompany != null && aOrg == null) {
                QFilter filter = new QFilter("adminorg.company", "=", aCompany.getLong("id"));
                beforeF7SelectEvent.addCustomQFilter(filter);
            } else if (aOrg != null) {
                QFilter filter = new QFilter("adminorg", "=", aOrg.getLong("id"));
                beforeF7SelectEvent.addCustomQFilter(filter);
            }

        } else if ("tjob".equals(name)) {
            // The job, job-level and job-grade lookups are delegated to the domain services. The
            // level and grade handlers receive the row index so they can read that row's position
            // or job.
            AuthorityDomainService.setOrgDesignRange(beforeF7SelectEvent);
        } else if ("tjoblevel".equals(name)) {
            JobSelectDomainService.handleCollJobLevelF7SelectEvt(this.getView(), currentRowIndex, beforeF7SelectEvent);
        } else if ("tjobgrade".equals(name)) {
            JobSelectDomainService.handleCollJobGradeF7SelectEvt(this.getView(), currentRowIndex, beforeF7SelectEvent);
        }
    }

    /**
     * 当打开页面时，处理接收的数据，根据情况，只展示当前页数据；
     */
    @Override
    public void afterCreateNewData(final EventObject e) {
        // Returns at once when no array is given. getAppRemCollDOArr returns an empty array rather
        // than null when no ids were passed, so an empty array falls through and builds empty
        // grids.
        super.afterCreateNewData(e);
        final DynamicObject[] appRemCollDataArray = getAppRemCollDOArr();
        if (appRemCollDataArray == null) {
            return;
        }
        // 全部都是任命
        boolean isRemoveExists = Arrays.stream(appRemCollDataArray)
                .anyMatch(appRemCollDO -> AppRemTypeEnum.REMOVE.getNumber().equals(appRemCollDO.getString("type")));
        // The temp-position panel t_flex is hidden when none of the loaded records is of the
        // removal type, because temporary posts are only kept for people being removed.
        if (!isRemoveExists) {
            this.getView().setVisible(Boolean.FALSE, "t_flex");
        }
        // 是否需要修改暂任岗位
        final Map<Long, Boolean> needTempPosition = ServiceFactory.getService(AppRemCollApplicationServiceImpl.class)
                .isNeedTempPosition(appRemCollDataArray);
        // Two setters are filled in one pass. appRemTVS gets a row for every record. tempPosTVS
        // gets a row only when isNeedTempPosition marked that record id true, and the record id
        // goes into tid so executeOperate can match the row back to it.
        final TableValueSetter appRemTVS = new TableValueSetter();
        final TableValueSetter tempPosTVS = new TableValueSetter();
        for (final DynamicObject appRemCollDO : appRemCollDataArray) {
            appRemTVS
                    .addField("name", appRemCollDO.getString("fullname"))
                    .addField("number", appRemCollDO.getString("fullnumber"))
                    .addField("rpositionname", appRemCollDO.getString("rpositionname"))
                    .addField("apositionname", appRemCollDO.getString("apositionname"))
                    .addField("postype", appRemCollDO.getLong(PropUtils.getIdDot("postype")))
                    .addField("ismainpost", appRemCollDO.get("ismainpost"))
                    .addField("effectdate", appRemCollDO.get("effectdate"))
                    .addField("id", appRemCollDO.get("id"))
                    .addField("type", appRemCollDO.get("type"))
                    .addField("appremper", appRemCollDO.get("appremper"))
                    .addField("dispbatchnumber", appRemCollDO.get("dispbatchnumber"));
            // The flag is looked up by record id in the map returned for this same array. The temp
            // row copies the stored t* values so that earlier input reappears.
            if (needTempPosition.get(appRemCollDO.getLong("id"))) {
                tempPosTVS
                        .addField("tname", appRemCollDO.getString("fullname"))
                        .addField("tnumber", appRemCollDO.getString("fullnumber"))
                        .addField("tcompany", appRemCollDO.getLong(PropUtils.getIdDot("tcompany")))
                        .addField("tdepartment", appRemCollDO.getLong(PropUtils.getIdDot("tdepartment")))
                        .addField("tpostpattern", appRemCollDO.getString("tpostpattern"))
                        .addField("tposition", appRemCollDO.getLong(PropUtils.getIdDot("tposition")))
                        .addField("tstposition", appRemCollDO.getLong(PropUtils.getIdDot("tstposition")))
                        .addField("tjob", appRemCollDO.getLong(PropUtils.getIdDot("tjob")))
                        .addField("tjobgrade", appRemCollDO.getLong(PropUtils.getIdDot("tjobgrade")))
                        .addField("tjoblevel", appRemCollDO.getLong(PropUtils.getIdDot("tjoblevel")))
                        .addField("tid", appRemCollDO.getLong("id"))
                        .addField("tappremper", appRemCollDO.getLong(PropUtils.getIdDot("appremper")))
                        .addField("tcadrecategory", appRemCollDO.getLong(PropUtils.getIdDot("tcadrecategory")));
            }
        }
        final AbstractFormDataModel model = (AbstractFormDataModel) this.getModel();
        model.batchCreateNewEntryRow("entryentity", appRemTVS);
        // With no temp rows, the panel is hidden even if removal records exist. Otherwise the rows
        // are created in one batch after the main grid.
        if (0 == tempPosTVS.getCount()) {
            this.getView().setVisible(Boolean.FALSE, "t_flex");
        } else {
            model.batchCreateNewEntryRow("tentryentity", tempPosTVS);
        }
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        // Restores per-row editability after binding. Each temp row enables only the post field
        // matching its stored pattern. A row with a blank or unknown pattern maps to "", which
        // leaves all three post fields disabled.
        DynamicObjectCollection tentryentity = this.getModel().getEntryEntity("tentryentity");
        for (int i = 0; i < tentryentity.size(); i++) {
            DynamicObject dynamicObject = tentryentity.get(i);
            String tpostpattern = dynamicObject.getString("tpostpattern");
            setTEntryFieldEnable(i, getPositionKey(tpostpattern));
        }
        // Freezes the name, number and effective-date columns of the main grid.
        setColumnHandle();
    }


    /**
     * 删除附件后钩子方法
     *
     * @param evt UploadEvent
     */
    @ExcludeGeneratedReport
    @Override
    public void afterRemove(UploadEvent evt) {
        // Deletes the attachment from the stored record only when the page holds exactly one
        // record id, because with several ids there is no single record to remove it from.
        UploadListener.super.afterRemove(evt);
        FormShowParameter showParameter = this.getView().getFormShowParameter();
        List<Object> ids = showParameter.getCustomParam("id");
        if (ids.size() == 1) {
            Long id = (Long) ids.get(0);
            Object[] urls = evt.getUrls();
            // Only the first URL entry of the event is examined. The removal runs only if that
            // entry carries a "uid" key.
            if (((LinkedHashMap) urls[0]).containsKey("uid")) {
                Object uid = ((LinkedHashMap) urls[0]).get("uid");
                AttachmentServiceHelper.remove("soecadm_appremcoll", id, uid);
            }
        }
    }

    @Override
    public void propertyChanged(final PropertyChangedArgs args) {
        super.propertyChanged(args);
        // The row index comes from the first change in the change set. All branches below treat it
        // as the temp-row index, except effectdate, which reads it again against entryentity, and
        // defeffectdate, which does not use it.
        final String name = args.getProperty().getName();
        final int currentRowIndex = args.getChangeSet()[0].getRowIndex();
        DynamicObjectCollection tEntryEntity = this.getModel().getEntryEntity("tentryentity");
        if ("effectdate".equals(name)) {
            effectDateHandle(args);
        } else if ("tcompany".equals(name)) {
            // tcompany变化，将tdepartment和tposition清空
            final String isWriteBack1 = this.getView().getPageCache().get("IS_WRITE_BACK_1" + currentRowIndex);
            // IS_WRITE_BACK_1+row is set by the department branch when it fills the company
            // itself. Seeing it here means the company change was produced by the code, not by the
            // user. The flag is consumed and the department and position are kept instead of being
            // cleared.
            if (isWriteBack1 != null) {
                this.getView().getPageCache().remove("IS_WRITE_BACK_1" + currentRowIndex);
                return;
            }
            this.getModel().setValue("tdepartment", null, currentRowIndex);
            this.getModel().setValue("tposition", null, currentRowIndex);
        } else if ("tdepartment".equals(name)) {
            // IS_WRITE_BACK_2+row marks a department filled from a chosen position. Without the
            // flag, a new department clears position and standard position. With it, they are kept
            // and the flag is removed.
            final String isWriteBack2 = this.getView().getPageCache().get("IS_WRITE_BACK_2" + currentRowIndex);
            if (isWriteBack2 == null) {
                this.getModel().setValue("tposition", null, currentRowIndex);
                this.getModel().setValue("tstposition", null, currentRowIndex);
            } else {
                this.getView().getPageCache().remove("IS_WRITE_BACK_2" + currentRowIndex);
            }
            // Example, starting from an empty row and picking position P in department D of
            // company C. The tposition branch sets flag 2 and writes D. This branch sees flag 2,
            // so P survives, and because the company is empty it sets flag 1 and writes C. The
            // tcompany branch then sees flag 1 and returns without clearing anything.
            final DynamicObject aCompany = tEntryEntity.get(currentRowIndex).getDynamicObject("tcompany");
            final DynamicObject aOrg = tEntryEntity.get(currentRowIndex).getDynamicObject("tdepartment");
            // Flag 1 is stored whenever the company is empty, before checking that a department
            // exists to take the company from.
            if (aCompany == null) {
                this.getView().getPageCache().put("IS_WRITE_BACK_1" + currentRowIndex, "1");
                if (aOrg != null) {
                    this.getModel().setValue("tcompany", aOrg.getDynamicObject("company"), currentRowIndex);
                }
            }
            // Once a department is known, getParamConfig may pre-fill the configured standard
            // position or job for the row's pattern.
            if (aOrg != null) {
                getParamConfig(currentRowIndex);
            }
        } else if (HRStringUtils.equals(name, "tpostpattern")) {
            // Switching the pattern clears the field of the old pattern, since only one post field
            // may hold a value. It then enables the new pattern's field. For example, going from
            // "0" to "2" clears tstposition and leaves only tjob editable.
            String newValue = (String) args.getChangeSet()[0].getNewValue();
            String oldValue = (String) args.getChangeSet()[0].getOldValue();
            final String positionKey = getPositionKey(newValue);
            // An unknown new pattern maps to "", so nothing is cleared or toggled, but the
            // configuration defaults are still applied.
            if (HRStringUtils.isNotEmpty(positionKey)) {
                if (StringUtils.isNotEmpty(oldValue)) {
                    this.getModel().setValue(getPositionKey(oldValue), null, currentRowIndex);
                }
                // 设置该行对应属性可用性
                setTEntryFieldEnable(currentRowIndex, positionKey);
            }
            getParamConfig(currentRowIndex);
        } else if ("tstposition".equals(name)) {
            // 清空职务级次，职务层级
            this.getModel().setValue("tjobgrade", null);
            this.getModel().setValue("tjoblevel", null);
            // After a standard position change, grade and level are reset. They are then refilled
            // only when the new selection allows exactly one value.
            setJobLevelAndGradeDefaultValue(currentRowIndex);
        } else if ("tposition".equals(name)) {
            // 清空职务级次，职务层级
            this.getModel().setValue("tjobgrade", null);
            this.getModel().setValue("tjoblevel", null);
            // A position chosen before any department writes back the position's adminorg as the
            // department. Flag 2 is set first so the department branch keeps this position.
            final DynamicObject aOrg = tEntryEntity.get(currentRowIndex).getDynamicObject("tdepartment");
            DynamicObject tPosition = tEntryEntity.get(currentRowIndex).getDynamicObject("tposition");
            if (aOrg == null) {
                this.getView().getPageCache().put("IS_WRITE_BACK_2" + currentRowIndex, "1");
                this.getModel().setValue("tdepartment", Objects.isNull(tPosition) ? null : tPosition.getDynamicObject("adminorg"), currentRowIndex);
            }
            setJobLevelAndGradeDefaultValue(currentRowIndex);
        } else if ("tjob".equals(name)) {
            // 清空职务级次，职务层级
            this.getModel().setValue("tjobgrade", null);
            this.getModel().setValue("tjoblevel", null);
            setJobLevelAndGradeDefaultValue(currentRowIndex);
        } else if ("defeffectdate".equals(name)) {
            // A change to the header default date is copied into every main-grid row. Each of
            // these writes can in turn trigger the effectdate branch for that row.
            DynamicObjectCollection entryEntity = this.getModel().getDataEntity(true).getDynamicObjectCollection("entryentity");
            Date defEffectDate = (Date) this.getModel().getValue("defeffectdate");
            for (int index = 0; index < entryEntity.size(); index++) {
                this.getModel().setValue("effectdate", defEffectDate, index);
            }
        }
    }

    /**
     * 默认带出配置值
     *
     * @param currentRowIndex 当前行
     */
    private void getParamConfig(int currentRowIndex) {
        // Reads the pattern of the given temp row. Pattern "1" (position) has no configured
        // default and does nothing.
        DynamicObjectCollection aEntryEntity = this.getModel().getEntryEntity("tentryentity");
        String postPattern = aEntryEntity.get(currentRowIndex).getString("tpostpattern");
        // For pattern "0", a department is required because the configured standard position is
        // accepted only if it is among the department's standard positions.
        if ("0".equals(postPattern)) {
            DynamicObject aOrg = aEntryEntity.get(currentRowIndex).getDynamicObject("tdepartment");
            if(ObjectUtils.isEmpty(aOrg)) {
                return;
            }
            // The configured value is used only when it exists and its "enable" field is not "0".
            // For example, a configured standard position with enable "1" whose id is in the
            // department's list is written to tstposition. If the id is not in the list, the field
            // is left as is.
            DynamicObject pstPosition = (DynamicObject) outParamConfigService.getConfigParamVal("dismisspost");
            if(ObjectUtils.isNotEmpty(pstPosition) && !"0".equals(pstPosition.getString("enable"))) {
                List<Long> standardPositionIds = PersonDomainService.getStandardPositionIds(aOrg.getLong("boid"));
                if (ObjectUtils.isNotEmpty(standardPositionIds) && standardPositionIds.contains(pstPosition.getLong("id"))) {
                    this.getModel().setValue("tstposition", pstPosition, currentRowIndex);
                }
            }

        } else if ("2".equals(postPattern)) {
            // For pattern "2", the configured job is set without any department check, again only
            // when its "enable" field is not "0".
            DynamicObject pJob = (DynamicObject) outParamConfigService.getConfigParamVal("dismissposi");
            if(ObjectUtils.isNotEmpty(pJob) && !"0".equals(pJob.getString("enable"))) {
                this.getModel().setValue("tjob", pJob, currentRowIndex);
            }
        }
    }

    /**
     * 操作完成事件
     */
    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        // Nothing happens after a failed or missing operation result. The record-level save or
        // finish runs only after this page's own operation succeeded.
        super.afterDoOperation(afterDoOperationEventArgs);
        AbstractOperate operate = (AbstractOperate) afterDoOperationEventArgs.getSource();
        OperationResult operationResult = afterDoOperationEventArgs.getOperationResult();
        if (operationResult == null || !operationResult.isSuccess()) {
            return;
        }
        // Attachments are stored before executeOperate, because executeOperate may close the view
        // when it succeeds.
        this.uploadAttachments();
        this.executeOperate(operate);
    }

    /**
     * 生效日处理
     */
    private void effectDateHandle(PropertyChangedArgs args) {
        // Keeps a temp row in step with the effective dates of a person who is both appointed and
        // removed. Both grids are read from the full data entity.
        DynamicObjectCollection entryEntity = this.getModel().getDataEntity(true).getDynamicObjectCollection("entryentity");
        DynamicObjectCollection tEntryEntity = this.getModel().getDataEntity(true).getDynamicObjectCollection("tentryentity");
        int currentRowIndex = args.getChangeSet()[0].getRowIndex();
        DynamicObject currentEntry = entryEntity.get(currentRowIndex);
        // Rows with ismainpost "0" are ignored, so only main-post records can add or drop a temp
        // row.
        if ("0".equals(currentEntry.getString("ismainpost"))) {
            return;
        }
        String number = currentEntry.getString("number");
        // Collects the main-post rows with the same person number and groups them by type. Both an
        // appointment group and a removal group must exist, otherwise nothing changes. For
        // example, a person with only a removal row is left alone.
        Map<String, List<DynamicObject>> entryEntityMap = entryEntity.stream().filter(entry -> "1".equals(entry.getString("ismainpost")) && number.equals(entry.getString("number"))).collect(Collectors.groupingBy(entry -> entry.getString("type")));
        if (MapUtils.isEmpty(entryEntityMap) || CollectionUtils.isEmpty(entryEntityMap.get(AppRemTypeEnum.APPOINT.getNumber())) || CollectionUtils.isEmpty(entryEntityMap.get(AppRemTypeEnum.REMOVE.getNumber()))) {
            return;
        }
        //同时存在同一人任命与免职 存在则需要生成暂任肩负呈现
        DynamicObject tSameNumberEntry = tEntryEntity.stream().filter(entry -> number.equals(entry.getString("tnumber"))).findFirst().orElse(null);
        // Only the first appointment row and the first removal row of the person are compared.
        DynamicObject appEntryEntity = entryEntityMap.get(AppRemTypeEnum.APPOINT.getNumber()).get(0);
        DynamicObject remEntryEntity = entryEntityMap.get(AppRemTypeEnum.REMOVE.getNumber()).get(0);
        Date appEffectDate = appEntryEntity.getDate("effectdate");
        Date remEffectDate = remEntryEntity.getDate("effectdate");
        // tempHandle is true when either date is empty or the two dates differ. For example,
        // appointment on day 1 and removal on day 5 gives true, while the same day for both gives
        // false.
        Boolean isTempView = tempHandle(appEffectDate, remEffectDate);
        if (isTempView) {
            // When a temp row for this number already exists, it is kept as is, so repeated date
            // edits never add duplicate rows.
            if (!Objects.isNull(tSameNumberEntry)) {
                return;
            }
            this.getView().setVisible(Boolean.TRUE, "t_flex");

            // The new row's index equals the current row count, because batchCreateNewEntryRow
            // appends at the end. tid takes the removal record's id, which is what executeOperate
            // matches on.
            DynamicObjectCollection newTEntryEntity = this.getModel().getDataEntity(true).getDynamicObjectCollection("tentryentity");
            int index = newTEntryEntity.size();
            this.getModel().batchCreateNewEntryRow("tentryentity", 1);
            this.getModel().setValue("tname", remEntryEntity.get("name"), index);
            this.getModel().setValue("tnumber", remEntryEntity.get("number"), index);
            this.getModel().setValue("tid", remEntryEntity.get("id"), index);
            this.getModel().setValue("tappremper", remEntryEntity.get("appremper"), index);
        } else {
            if (Objects.isNull(tSameNumberEntry)) {
                return;
            }
            // When the dates coincide, the person's existing temp row is deleted. The panel is
            // hidden once no temp rows remain.
            int index = tEntryEntity.indexOf(tSameNumberEntry);
            this.getModel().deleteEntryRows("tentryentity", new int[]{index});
            DynamicObjectCollection newTEntryEntity = this.getModel().getEntryEntity("tentryentity");
            if (0 == newTEntryEntity.size()) {
                this.getView().setVisible(Boolean.FALSE, "t_flex");
            }
        }
    }

    /**
     * Returns true when a temp row is needed: either date is null or the dates are not equal by
     * Date.equals.
     */
    private Boolean tempHandle(Date appEffectDate, Date remEffectDate) {
        return Objects.isNull(remEffectDate) || Objects.isNull(appEffectDate) || !appEffectDate.equals(remEffectDate);
    }

    /**
     * 设置默认职务级次与默认职务层级
     */
    private void setJobLevelAndGradeDefaultValue(int currentRowIndex) {
        // 查询职务级次与职务层级的可选范围
        List<Long> jobGradeF7Range = JobSelectDomainService.getCollJobGradeF7Range(this.getView(), currentRowIndex);
        List<Long> jobLevelF7Range = JobSelectDomainService.getCollJobLevelF7Range(this.getView(), currentRowIndex);
        // 只有一条数据时，设置默认值
        if (ObjectUtils.isNotEmpty(jobGradeF7Range) && jobGradeF7Range.size() == 1) {
            // A value is defaulted only when the allowed range has exactly one id. For example, a
            // grade range of [7] sets grade 7, while [7, 8] or an empty range clears the field.
            // Level follows the same rule independently.
            this.getModel().setValue("tjobgrade", jobGradeF7Range.get(0), currentRowIndex);
        } else {
            this.getModel().setValue("tjobgrade", null, currentRowIndex);
        }
        if (ObjectUtils.isNotEmpty(jobLevelF7Range) && jobLevelF7Range.size() == 1) {
            this.getModel().setValue("tjoblevel", jobLevelF7Range.get(0), currentRowIndex);
        } else {
            this.getModel().setValue("tjoblevel", null, currentRowIndex);
        }
    }

    /**
     * 获取任免申请DO
     */
    private DynamicObject[] getAppRemCollDOArr() {
        // Loads the records named by the "id" custom parameter through the repository on every
        // call, so each caller gets objects read from storage rather than the grid values.
        FormShowParameter showParameter = this.getView().getFormShowParameter();
        List<Object> ids = showParameter.getCustomParam("id");
        // 本批次任免调配申请表
        if (CollectionUtils.isEmpty(ids)) {
            // An empty or missing id list yields an empty array.
            return new DynamicObject[0];
        }
        return AppRemCollRepository.getInstance().loadDynamicObjectArray(ids.toArray());
    }

    /**
     * 根据选中的任职方式，设置对应属性的可用性
     *
     * @param currentRowIndex 当前行
     * @param positionKey     可用key
     */
    private void setTEntryFieldEnable(int currentRowIndex, String positionKey) {
        // 先将选中的任职方式，对应属性设置为可用，其他不可用
        this.getView().setEnable(Boolean.TRUE, currentRowIndex, positionKey);
        // Enables the chosen field and disables the other two of positionKeyList in the given row.
        // For example, "tposition" leaves tstposition and tjob disabled.
        this.getView().setEnable(Boolean.FALSE, currentRowIndex, positionKeyList.stream()
                .filter(key -> !HRStringUtils.equals(key, positionKey)).toArray(String[]::new));
    }

    /**
     * 根据任职类型value值获取分录字段key值
     */
    private String getPositionKey(final String postPattern) {
        // Values other than "0", "1" and "2", null included, yield "" rather than a field key.
        String positionKey = "";
        // 0-标准岗位，1-岗位，2-职位
        switch (StringUtils.defaultString(postPattern)) {
            case "0":
                positionKey = "tstposition";
                break;
            case "1":
                positionKey = "tposition";
                break;
            case "2":
                positionKey = "tjob";
                break;
            default:
                break;
        }
        return positionKey;
    }

    /**
     * If the main grid control is not found, nothing is done.
     */
    private void setColumnHandle() {
        final EntryGrid entryGrid = this.getView().getControl("entryentity");
        Optional.ofNullable(entryGrid).ifPresent(entry -> {
            entry.setColumnProperty("name", "isFixed", Boolean.TRUE);
            entry.setColumnProperty("number", "isFixed", Boolean.TRUE);
            entry.setColumnProperty("effectdate", "isFixed", Boolean.TRUE);
        });
    }


    /**
     * 执行保存、完成操作
     */
    private void executeOperate(AbstractOperate operate) {
        // The records are reloaded here. Only the fields copied below and the extension point's
        // changes reach the operation.
        DynamicObject[] appRemCollDOArr = getAppRemCollDOArr();
        for (DynamicObject appRemCollDO : appRemCollDOArr) {
            DynamicObjectCollection appRemEntry = this.getModel().getEntryEntity("entryentity");
            // Matches a main-grid row by record id and copies its effective date and dispatch
            // batch number onto the record.
            appRemEntry.stream().filter(row -> row.getLong("id") == appRemCollDO.getLong("id"))
                    .findFirst().ifPresent(row -> {
                appRemCollDO.set("effectdate", row.getDate("effectdate"));
                appRemCollDO.set("dispbatchnumber", row.get("dispbatchnumber"));
            });

            // Temp rows are matched through tid. A record without a temp row has all temp-position
            // fields reset to 0 or "", so a temp row deleted on this page also clears values
            // stored earlier on the record.
            DynamicObjectCollection tempPosEntry = this.getModel().getEntryEntity("tentryentity");
            Optional<DynamicObject> option = tempPosEntry.stream().filter(row -> row.getLong("tid") == appRemCollDO.getLong("id")).findFirst();
            if (option.isPresent()) {
                appRemCollDO.set("tcompany", option.get().get("tcompany"));
                appRemCollDO.set("tdepartment", option.get().get("tdepartment"));
                appRemCollDO.set("tpostpattern", option.get().get("tpostpattern"));
                appRemCollDO.set("tposition", option.get().get("tposition"));
                appRemCollDO.set("tstposition", option.get().get("tstposition"));
                appRemCollDO.set("tjob", option.get().get("tjob"));
                appRemCollDO.set("tjobgrade", option.get().get("tjobgrade"));
                appRemCollDO.set("tjoblevel", option.get().get("tjoblevel"));
                appRemCollDO.set("tcadrecategory", option.get().get("tcadrecategory"));
            } else {
                appRemCollDO.set("tcompany", 0L);
                appRemCollDO.set("tdepartment", 0L);
                appRemCollDO.set("tpostpattern", "");
                appRemCollDO.set("tposition", 0L);
                appRemCollDO.set("tstposition", 0L);
                appRemCollDO.set("tjob", 0L);
                appRemCollDO.set("tjobgrade", 0L);
                appRemCollDO.set("tjoblevel", 0L);
                appRemCollDO.set("tcadrecategory", 0L);
            }
            // After the page values are copied, each record is passed with the page data entity to
            // any registered implementation of the transfer extension point. The default
            // implementation is an empty anonymous instance.
            PluginProxy<InputPageObjectTransferService> pluginProxy = PluginProxy.create(new InputPageObjectTransferService() {}, InputPageObjectTransferService.class, "kd.sdk.sihc.soecadm.extpoint.InputPageObjectTransferService#transfer");
            pluginProxy.callReplaceIfPresent( pluginImpl -> {
                pluginImpl.transfer(this.getModel().getDataEntity(), appRemCollDO);
                return null;
            });
        }
        String operateKey = operate.getOperateKey();
        OperateOption option = OperateOption.create();

        //设置生效日期变量
        DynamicObjectCollection entryEntityList = this.getModel().getEntryEntity("entryentity");
        // Builds a map from record id to the main-grid effective date. It is passed to the
        // operation as the JSON variable "date_map".
        Map<Long, Date> map = new HashMap<>(1);
        entryEntityList.forEach(entryEntity ->{
            map.put(entryEntity.getLong("id"), entryEntity.getDate("effectdate"));
        });
        option.setVariableValue("date_map", JSON.toJSONString(map));

        // Finish is done in two steps. First, "operate_finish" runs on all records. Only if it
        // succeeds is "multi_finish" run with the same records and options.
        if ("finish".equals(operateKey)) {
            // 完成前先执行operate_finish操作
            OperationResult operateFinishResult = OperationServiceHelper.executeOperate("operate_finish", "soecadm_appremcoll", appRemCollDOArr, option);
            // The total row count of the main grid is passed as the batch size for the error
            // messages.
            if (operateResultHandle(operateFinishResult, entryEntityList.size(), operate)) {
                // After the record operation, the result, the localized operation name and the
                // mapped key are handed to the parent view and shown. The page closes only on
                // success.
                OperationResult operationResult = OperationServiceHelper.executeOperate(OPERATE_MAP.get(operateKey), "soecadm_appremcoll", appRemCollDOArr, option);
                this.getView().returnDataToParent(ImmutableMap.of("operationResult", operationResult,
                        "operateName", operate.getOperateName().getLocaleValue(),
                        "operateKey", OPERATE_MAP.get(operateKey)));
                this.getView().showOperationResult(operationResult);
                if (operationResult.isSuccess()) {
                    this.getView().close();
                }
            }
        } else {
            // Any key other than "finish" runs its OPERATE_MAP target directly and reports the
            // result in the same way.
            OperationResult operationResult = OperationServiceHelper.executeOperate(OPERATE_MAP.get(operateKey), "soecadm_appremcoll", appRemCollDOArr, option);
            this.getView().returnDataToParent(ImmutableMap.of("operationResult", operationResult,
                    "operateName", operate.getOperateName().getLocaleValue(),
                    "operateKey", OPERATE_MAP.get(operateKey)));

            this.getView().showOperationResult(operationResult);
            if (operationResult.isSuccess()) {
                this.getView().close();
            }
        }
    }


    /**
     * Returns true when the first finish step succeeded. Otherwise it reports the errors and
     * returns false, which stops multi_finish from running.
     */
    private Boolean operateResultHandle(OperationResult operationResult, Integer totalCount, AbstractOperate operate) {
        if (!operationResult.isSuccess()) {
            OperateResultNumberConvertName.processOperateInfoMessage(operationResult, "soecadm_appremcoll");
            // The title is a part-success message with zero successes out of totalCount. The error
            // messages are gathered from every validation error's entries.
            String titleMessage = CommonErrorMsgUtils.getPartSuccessMsg(totalCount, operate.getOperateName().getLocaleValue(), 0);
            List<ValidateResult> validateErrorList = operationResult.getValidateResult().getValidateErrors();
            List<String> errorMsgList = validateErrorList.stream().flatMap(validateError ->
                    validateError.getAllErrorInfo().stream().map(OperateInfo::getMessage)).collect(Collectors.toList());
            // A failure without validation errors reports the operation's own message instead.
            if (errorMsgList.isEmpty()) {
                errorMsgList.add(operationResult.getMessage());
            }
            // With a single record, the first message is shown as a tip. With several records, a
            // result form lists all of them under the title.
            if (1 == totalCount.intValue()) {
                this.getView().showTipNotification(errorMsgList.get(0));
            } else {
                FormShowParameter showParameter = GenerateFormShowParamUtils.generateBosOperationResultFormShowParam(titleMessage, errorMsgList, false);
                this.getView().showForm(showParameter);
            }
            return Boolean.FALSE;
        }
        return Boolean.TRUE;
    }

    /**
     * 将附件上传到单据中
     */
    private void uploadAttachments() {
        // Copies the attachments on this page into every record id in the list.
        FormShowParameter showParameter = this.getView().getFormShowParameter();
        List<Object> ids = showParameter.getCustomParam("id");
        if (ids.isEmpty()) {
            return;
        }
        // The panel data is read again for each id, and each file is saved to the file service
        // under that id.
        for (Object id : ids) {
            AttachmentPanel attachmentPanel = this.getControl("attachmentpanelap");
            List<Map<String, Object>> attachmentData = attachmentPanel.getAttachmentData();
            for (Map<String, Object> attachmentDatum : attachmentData) {
                // The temporary URL in each attachment map is replaced by the stored file path.
                String filePath = AttachmentServiceHelper.saveTempToFileService(
                        attachmentDatum.get("url").toString(),
                        "soecadm",
                        "soecadm_appremcoll",
                        id,
                        attachmentDatum.get("name").toString());
                attachmentDatum.put("url", filePath);
                // Each attachment gets a new uid made of the current milliseconds and a random
                // value from 0 to 99.
                attachmentDatum.put("uid", "rc-upload-" + System.currentTimeMillis() + "-" + new SecureRandom().nextInt(100));
            }
            // The whole list for one record is attached in a single call to the "attachmentpanel"
            // key of soecadm_appremcoll.
            AttachmentServiceHelper.upload("soecadm_appremcoll", id, "attachmentpanel", attachmentData);
        }
    }

}
