/*
 * Drives an entry dialog that collects one set of target placement values and applies them to the
 * soecadm_appremcoll records whose ids arrive in the "id" custom parameter. afterCreateNewData
 * loads those records and fills the form from them. propertyChanged then keeps company,
 * department, position pattern, position, standard position, job, grade and level consistent.
 * beforeF7Select narrows each lookup by the values already chosen. Two page-cache flags,
 * IS_WRITE_BACK_1 and IS_WRITE_BACK_2, mark values the plugin itself derived, so the next property
 * event does not clear what was just filled. After the form's operation succeeds, attachments are
 * uploaded, the form values are copied onto freshly loaded records, the same operation key runs on
 * them, and the result goes back to the parent view.
 */
package kd.sihc.soecadm.formplugin.web.appremcoll;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;

import java.util.Arrays;
import java.util.EventObject;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.extplugin.PluginProxy;
import kd.bos.form.FormShowParameter;
import kd.bos.form.control.AttachmentPanel;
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
import kd.sihc.soecadm.business.servicehelper.ServiceFactory;
import kd.sihc.soecadm.common.enums.personnelaffairs.AppRemTypeEnum;
import kd.sihc.soecadm.common.utils.ExcludeGeneratedReport;
import kd.sihc.soecadm.common.utils.PropUtils;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;

public class InputAppRemCollZMPlugin extends HRDynamicFormBasePlugin
    implements BeforeF7SelectListener, UploadListener {

  /**
   * Shared by all instances; getParamConfig reads the configured defaults "dismisspost" and
   * "dismissposi" through it.
   */
  private static final OutParamConfigService outParamConfigService =
      ServiceFactory.getService(OutParamConfigService.class);

  @Override
  public void registerListener(EventObject e) {
    super.registerListener(e);
    BasedataEdit company = this.getView().getControl("tcompany");
    company.addBeforeF7SelectListener(this);
    BasedataEdit position = this.getView().getControl("tposition");
    position.addBeforeF7SelectListener(this);
    BasedataEdit aStdPosition = this.getView().getControl("tstposition");
    aStdPosition.addBeforeF7SelectListener(this);
    BasedataEdit job = this.getView().getControl("tjob");
    job.addBeforeF7SelectListener(this);
    BasedataEdit department = this.getView().getControl("tdepartment");
    department.addBeforeF7SelectListener(this);
    BasedataEdit jobGrade = this.getView().getControl("tjobgrade");
    jobGrade.addBeforeF7SelectListener(this);
    BasedataEdit jobLevel = this.getView().getControl("tjoblevel");
    jobLevel.addBeforeF7SelectListener(this);
    AttachmentPanel attachmentPanel = this.getView().getControl("attachmentpanelap");
    attachmentPanel.addUploadListener(this);
  }

  @Override
  public void propertyChanged(PropertyChangedArgs e) {
    super.propertyChanged(e);

    String name = e.getProperty().getName();
    // A new job makes grade and level stale, so both are cleared. setJobLevelAndGradeDefaultValue
    // then refills each one only when its allowed range has a single candidate.
    if ("tjob".equals(name)) {
      this.getModel().setValue("tjobgrade", null);
      this.getModel().setValue("tjoblevel", null);
      setJobLevelAndGradeDefaultValue();
    } else if ("tposition".equals(name)) {
      this.getModel().setValue("tjobgrade", null);
      this.getModel().setValue("tjoblevel", null);
      DynamicObject aOrg =
          this.getModel().getDataEntity().getDynamicObject("tdepartment");
      DynamicObject tPosition = this.getModel().getDataEntity().getDynamicObject("tposition");
      // With no department chosen, the department is taken from the position's admin org.
      // IS_WRITE_BACK_2 is set before setValue so that the tdepartment branch this triggers keeps
      // the position it was derived from instead of clearing it.
      if (null == aOrg) {
        this.getView().getPageCache().put("IS_WRITE_BACK_2", "1");
        this.getModel()
            .setValue(
                "tdepartment",
                Objects.isNull(tPosition) ? null : tPosition.getDynamicObject("adminorg"));
      }
      setJobLevelAndGradeDefaultValue();

    } else if ("tcompany".equals(name)) {
      // The flag means the tdepartment branch filled the company from the department. Consuming it
      // and returning keeps the department and position the user already chose.
      String isWriteBack1 = this.getView().getPageCache().get("IS_WRITE_BACK_1");
      if (isWriteBack1 != null) {
        this.getView().getPageCache().remove("IS_WRITE_BACK_1");
        return;
      }

      // A company picked by the user invalidates any department and position under the old
      // company.
      this.getModel().setValue("tdepartment", null);
      this.getModel().setValue("tposition", null);

    } else if ("tdepartment".equals(name)) {
      // Without the flag, the department was changed by the user or by a company reset, so the
      // position and standard position under the old department are cleared. With the flag, the
      // department came from the chosen position, so it is kept and only the flag is removed.
      String isWriteBack2 = this.getView().getPageCache().get("IS_WRITE_BACK_2");
      if (isWriteBack2 == null) {
        this.getModel().setValue("tposition", null);
        this.getModel().setValue("tstposition", null);
      } else {
        this.getView().getPageCache().remove("IS_WRITE_BACK_2");
      }
      DynamicObject aCompany =
          this.getModel()
              .getDataEntity()
              .getDynamicObject("tcompany");
      DynamicObject aOrg =
          this.getModel().getDataEntity().getDynamicObject("tdepartment");
      // The flag is set before back-filling the company so that the tcompany branch returns early
      // and does not clear the department just chosen.
      if (aCompany == null) {
        this.getView().getPageCache().put("IS_WRITE_BACK_1", "1");
        if (aOrg != null) {
          this.getModel().setValue("tcompany", aOrg.getDynamicObject("company"));
        }
      }
      // May prefill the standard position or the job from configuration, depending on the current
      // position pattern.
      if (aOrg != null) {
        getParamConfig(aOrg);
      }
    } else if ("tpostpattern".equals(name)) {
      String newValue = (String) e.getChangeSet()[0].getNewValue();
      String oldValue = (String) e.getChangeSet()[0].getOldValue();
      String positionKey = getPositionKey(newValue);
      // On a switch, the field owned by the old pattern is cleared. For example, "0"→"1" gives the
      // new key "tposition", which is non-empty, so the old key "tstposition" is set to null. A
      // new pattern with no key leaves the old field untouched.
      if (HRStringUtils.isNotEmpty(positionKey) && StringUtils.isNotEmpty(oldValue)) {
        this.getModel().setValue(getPositionKey(oldValue), null);
      }
      DynamicObject aOrg =
          this.getModel()
              .getDataEntity()
              .getDynamicObject("tdepartment");
      // aOrg may be null here. Pattern "0" then returns early, while pattern "2" does not need a
      // department.
      getParamConfig(aOrg);
    } else if ("tstposition".equals(name)) {
      this.getModel().setValue("tjobgrade", null);
      this.getModel().setValue("tjoblevel", null);
      setJobLevelAndGradeDefaultValue();
    }
  }

  /**
   * Pattern "0" sets tstposition to the configured "dismisspost" object only if it is among the
   * department's standard positions. Pattern "2" sets tjob to "dismissposi". Any other pattern,
   * such as "1", changes nothing.
   */
  private void getParamConfig(DynamicObject pOrg) {
    final String pPostPattern = (String) this.getModel().getValue("tpostpattern");
    //0.标准岗位
    if ("0".equals(pPostPattern)) {
      if (ObjectUtils.isEmpty(pOrg)) {
        return;
      }
      DynamicObject pstPosition =
          (DynamicObject) outParamConfigService.getConfigParamVal("dismisspost");
      // Any enable value other than "0" counts as enabled, including a missing one.
      if (ObjectUtils.isNotEmpty(pstPosition) && !"0".equals(pstPosition.getString("enable"))) {
        List<Long> standardPositionIds =
            PersonDomainService.getStandardPositionIds(pOrg.getLong("boid"));
        // Membership is checked against the standard positions of the department's boid, so a
        // configured post outside the department is not applied.
        if (ObjectUtils.isNotEmpty(standardPositionIds)
            && standardPositionIds.contains(pstPosition.getLong("id"))) {
          this.getModel().setValue("tstposition", pstPosition);
        }
      }
    }

    //2.职位
    else if ("2".equals(pPostPattern)) {
      DynamicObject pJob = (DynamicObject) outParamConfigService.getConfigParamVal("dismissposi");
      if (ObjectUtils.isNotEmpty(pJob) && !"0".equals(pJob.getString("enable"))) {
        this.getModel().setValue("tjob", pJob);
      }
    }
  }

  @Override
  public void beforeF7Select(BeforeF7SelectEvent beforeF7SelectEvent) {
    String name = beforeF7SelectEvent.getProperty().getName();
    // Company candidates are limited to permitted admin orgs whose type standard id is one of the
    // two listed values.
    if ("tcompany".equals(name)) {
      QFilter adminOrgFilter = AuthorityDomainService.getAdminOrgFilter("id");
      QFilter adminOrgTypeQFilter =
          new QFilter(
              "orgtype.adminorgtypestd.id",
              "in",
              ImmutableList.of(1010L, 1020L));
      beforeF7SelectEvent.addCustomQFilter(adminOrgFilter);

      beforeF7SelectEvent.addCustomQFilter(adminOrgTypeQFilter);

    } else if ("tdepartment".equals(name)) {
      // 行政组织
      QFilter adminOrgFilter = AuthorityDomainService.getAdminOrgFilter("id");
      beforeF7SelectEvent.addCustomQFilter(adminOrgFilter);

      DynamicObject aCompany =
          this.getModel()
              .getDataEntity()
              .getDynamicObject("tcompany");
      if (aCompany != null) {
        Long aCompanyId = aCompany.getLong("id");
        // 按公司的所有下级组织过滤
        List<Map<String, Object>> result =
            AuthorityExternalService.batchGetAllSubOrg(ImmutableList.of(aCompanyId));
        if (ObjectUtils.isNotEmpty(result)) {
          List<Long> collect =
              result.stream()
                  .map(stringObjectMap -> (Long) stringObjectMap.get("orgId"))
                  .collect(Collectors.toList());
          QFilter filter = new QFilter("company", "in", collect);
          beforeF7SelectEvent.addCustomQFilter(filter);
        }
      }
    } else if ("tstposition".equals(name)) {
      DynamicObject aOrg =
          this.getModel()
              .getDataEntity()
              .getDynamicObject("tdepartment");
      // With no department chosen, the standard-position lookup is not narrowed beyond its
      // defaults.
      if (Objects.nonNull(aOrg)) {
        List<Long> standardPositionIds =
            PersonDomainService.getStandardPositionIds(aOrg.getLong("boid"));
        beforeF7SelectEvent.addCustomQFilter(new QFilter("boid", "in", standardPositionIds));
      }
    } else if ("tposition".equals(name)) {
      QFilter adminOrgFilter = AuthorityDomainService.getAdminOrgFilter("adminorg");
      beforeF7SelectEvent.addCustomQFilter(adminOrgFilter);

      DynamicObject aCompany =
          this.getModel()
              .getDataEntity()
              .getDynamicObject("tcompany");
      DynamicObject aOrg =
          this.getModel().getDataEntity().getDynamicObject("tdepartment");
      // The department takes precedence when both are set. A company alone allows positions of any
      // admin org inside that company.
      if (aCompany != null && aOrg == null) {
        QFilter filter = new QFilter("adminorg.company", "=", aCompany.getLong("id"));
        // 未选行政组织时，取当前公司下的所有岗位
        beforeF7SelectEvent.addCustomQFilter(filter);
      } else if (aOrg != null) {
        QFilter filter = new QFilter("adminorg", "=", aOrg.getLong("id"));
        // 取当前行政组织下的岗位
        beforeF7SelectEvent.addCustomQFilter(filter);
      }
    } else if ("tjob".equals(name)) {
      // Job, level and grade ranges are delegated to domain services that read the current view.
      AuthorityDomainService.setOrgDesignRange(beforeF7SelectEvent);
    } else if ("tjoblevel".equals(name)) {
      JobSelectDomainService.handleJobLevelF7SelectEvt(this.getView(), beforeF7SelectEvent);
    } else if ("tjobgrade".equals(name)) {
      JobSelectDomainService.handleJobGradeF7SelectEvt(this.getView(), beforeF7SelectEvent);
    }
  }

  @Override
  public void afterCreateNewData(EventObject e) {
    super.afterCreateNewData(e);
    // These two fields only display values taken from the loaded records.
    this.getView().setEnable(Boolean.FALSE, new String[] {"name", "rpositionname"});

    DynamicObject[] appRemCollDOArr = getAppRemCollDOArr();

    if (appRemCollDOArr == null) {
      return;
    }
    // 任免描述flex
    boolean isRemoveExists =
        Arrays.stream(appRemCollDOArr)
            .anyMatch(
                appRemCollDO ->
                    AppRemTypeEnum.REMOVE.getNumber().equals(appRemCollDO.getString("type")));
    if (!isRemoveExists) {
      this.getView().setVisible(Boolean.FALSE, new String[] {"t_flex"});
    }

    // 是否需要临时岗位
    AppRemCollApplicationServiceImpl applicationService =
        ServiceFactory.getService(AppRemCollApplicationServiceImpl.class);
    applicationService.isNeedTempPosition(appRemCollDOArr);

    // Every record writes the same header fields, so with several ids the form shows the last
    // record's values. Fields are set parent before child (company, department, pattern, position,
    // job, grade, level), so clearing done for a parent does not wipe a child set afterwards.
    for (DynamicObject appRemCollDO : appRemCollDOArr) {

      this.getModel().setValue("name", appRemCollDO.getString("fullname"));
      this.getModel().setValue("rpositionname", appRemCollDO.getString("rpositionname"));
      this.getModel().setValue("effectdate", appRemCollDO.get("effectdate"));
      this.getModel().setValue("dispbatchnumber", appRemCollDO.get("dispbatchnumber"));
      this.getModel().setValue("tcompany", appRemCollDO.getLong(PropUtils.getIdDot("tcompany")));
      this.getModel().setValue("tdepartment", appRemCollDO.getLong(PropUtils.getIdDot("tdepartment")));
      this.getModel().setValue("tpostpattern", appRemCollDO.getString("tpostpattern"));
      this.getModel().setValue("tposition", appRemCollDO.getLong(PropUtils.getIdDot("tposition")));
      this.getModel().setValue("tstposition", appRemCollDO.getLong(PropUtils.getIdDot("tstposition")));
      this.getModel().setValue("tjob", appRemCollDO.getLong(PropUtils.getIdDot("tjob")));
      this.getModel().setValue("tjobgrade", appRemCollDO.getLong(PropUtils.getIdDot("tjobgrade")));
      this.getModel().setValue("tjoblevel", appRemCollDO.getLong(PropUtils.getIdDot("tjoblevel")));
      this.getModel().setValue("tcadrecategory", appRemCollDO.getLong(PropUtils.getIdDot("tcadrecategory")));
    }
  }

  @Override
  public void afterBindData(EventObject e) {
    super.afterBindData(e);
    FormShowParameter showParameter = this.getView().getFormShowParameter();
    // Existing attachments are shown only when the dialog edits exactly one record.
    List<Object> ids = showParameter.getCustomParam("id");
    if (ids.size() == 1) {
      Long id = (Long) ids.get(0);
      AttachmentPanel attachmentPanel = this.getControl("attachmentpanelap");
      List<Map<String, Object>> attachmentDatas =
          AttachmentServiceHelper.getAttachments(
              "soecadm_appremcoll", id, "attachmentpanel", true);
      attachmentPanel.bindData(attachmentDatas);
    }
  }

  @Override
  @ExcludeGeneratedReport
  public void afterRemove(UploadEvent evt) {
    // For a single record, a removal is persisted at once, using the uid of the first removed
    // entry. Entries without a uid are ignored.
    UploadListener.super.afterRemove(evt);
    // 删除附件
    FormShowParameter showParameter = this.getView().getFormShowParameter();
    List<Object> ids = showParameter.getCustomParam("id");
    if (ids.size() == 1) {
      Long id = (Long) ids.get(0);
      Object[] urls = evt.getUrls();
      if (((LinkedHashMap) urls[0]).containsKey("uid")) {
        Object uid = ((LinkedHashMap) urls[0]).get("uid");
        AttachmentServiceHelper.remove("soecadm_appremcoll", id, uid);
      }
    }
  }

  @Override
  public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
    super.afterDoOperation(afterDoOperationEventArgs);
    AbstractOperate operate = (AbstractOperate) afterDoOperationEventArgs.getSource();
    OperationResult operationResult = afterDoOperationEventArgs.getOperationResult();
    // Attachment upload and the record update run only after the dialog's own operation has
    // succeeded.
    if (operationResult == null || !operationResult.isSuccess()) {
      return;
    }
    // 上传附件
    this.uploadAttachments();
    // 调用任免流程数据执行操作
    this.executeOperate(operate);
  }

  /**
   * Returns an empty array when no ids were passed, so callers can loop without a null check.
   */
  private DynamicObject[] getAppRemCollDOArr() {
    FormShowParameter showParameter = this.getView().getFormShowParameter();
    List<Object> ids = showParameter.getCustomParam("id");
    if (CollectionUtils.isEmpty(ids)) {
      return new DynamicObject[0];
    }
    // Loads the records fresh on each call, so afterCreateNewData and executeOperate work on
    // separate instances.
    return AppRemCollRepository.getInstance().loadDynamicObjectArray(ids.toArray());
  }

  @ExcludeGeneratedReport
  private void setJobLevelAndGradeDefaultValue() {
    // Both ranges reflect the view's current job and position. For example, a range [x] selects x,
    // while an empty range or two candidates leave the field null.
    List<Long> jobGradeF7Range = JobSelectDomainService.getJobGradeF7Range(this.getView());
    List<Long> jobLevelF7Range = JobSelectDomainService.getJobLevelF7Range(this.getView());
    if (ObjectUtils.isNotEmpty(jobGradeF7Range) && jobGradeF7Range.size() == 1) {
      this.getModel().setValue("tjobgrade", jobGradeF7Range.get(0));
    } else {
      this.getModel().setValue("tjobgrade", null);
    }

    if (ObjectUtils.isNotEmpty(jobLevelF7Range) && jobLevelF7Range.size() == 1) {
      this.getModel().setValue("tjoblevel", jobLevelF7Range.get(0));
    } else {
      this.getModel().setValue("tjoblevel", null);
    }
  }

  private void executeOperate(AbstractOperate operate) {
    DynamicObject[] appRemCollDOArr = getAppRemCollDOArr();
    // The same form values are copied onto every loaded record, so all selected records receive
    // identical target data.
    for (DynamicObject appRemCollDO : appRemCollDOArr) {

      appRemCollDO.set("fullname", this.getModel().getValue("name"));
      appRemCollDO.set("rpositionname", this.getModel().getValue("rpositionname"));
      appRemCollDO.set("effectdate", this.getModel().getValue("effectdate"));
      appRemCollDO.set("dispbatchnumber", this.getModel().getValue("dispbatchnumber"));
      appRemCollDO.set("tcompany", this.getModel().getValue("tcompany"));
      appRemCollDO.set("tdepartment", this.getModel().getValue("tdepartment"));

      appRemCollDO.set("tpostpattern", this.getModel().getValue("tpostpattern"));
      appRemCollDO.set("tposition", this.getModel().getValue("tposition"));
      appRemCollDO.set("tstposition", this.getModel().getValue("tstposition"));
      appRemCollDO.set("tjob", this.getModel().getValue("tjob"));
      appRemCollDO.set("tjobgrade", this.getModel().getValue("tjobgrade"));
      appRemCollDO.set("tjoblevel", this.getModel().getValue("tjoblevel"));
      appRemCollDO.set("tcadrecategory", this.getModel().getValue("tcadrecategory"));

      // Lets a registered extension of InputPageObjectTransferService adjust each record from the
      // form's data entity after the standard copy.
      PluginProxy<InputPageObjectTransferService> pluginProxy =
          PluginProxy.create(
              new InputPageObjectTransferService() {},
              InputPageObjectTransferService.class,
              "kd.sdk.sihc.soecadm.extpoint.InputPageObjectTransferService#transfer");

      pluginProxy.callReplaceIfPresent(
          transferService -> {
            transferService.transfer(
                this.getModel().getDataEntity(), appRemCollDO);
            return null;
          });
    }
    // Reuses the key of the operation triggered on this dialog, so the matching operation runs on
    // the soecadm_appremcoll records.
    String operateKey = operate.getOperateKey();
    OperateOption option = OperateOption.create();
    OperationResult operationResult =
        OperationServiceHelper.executeOperate(
            operateKey, "soecadm_appremcoll", appRemCollDOArr, option);
    // The parent receives the result, display name and key, and the view closes only on success,
    // so failures stay visible to the user.
    this.getView()
        .returnDataToParent(
            ImmutableMap.of(
                "operationResult", operationResult,
                "operateName", operate.getOperateName().getLocaleValue(),
                "operateKey", operateKey));
    this.getView().showOperationResult(operationResult);
    if (operationResult.isSuccess()) {
      this.getView().close();
    }
  }

  /**
   * Maps a position pattern to the field it fills: "0" → tstposition, "1" → tposition, "2" → tjob.
   * Any other value, null included, gives an empty string.
   */
  private String getPositionKey(String postPattern) {
    String positionKey = "";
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

  private void uploadAttachments() {
    FormShowParameter showParameter = this.getView().getFormShowParameter();
    List<Object> ids = showParameter.getCustomParam("id");
    if (ids.isEmpty()) {
      return;
    }
    // Attachments are bound to the first record only, even when several ids were passed.
    Long id = (Long) ids.get(0);
    AttachmentPanel attachmentPanel = this.getControl("attachmentpanelap");
    // 附件信息
    List<Map<String, Object>> attachmentData = attachmentPanel.getAttachmentData();
    // Files already stored (bound in afterBindData) are neither saved nor uploaded again.
    attachmentData.removeIf(
        attachmentDatum -> !attachmentDatum.get("url").toString().contains("tempfile"));
    // Each temporary upload is moved to the file service, and its url is replaced with the stored
    // path before the list is bound to the record.
    for (Map<String, Object> attachmentDatum : attachmentData) {
      String filePath =
          AttachmentServiceHelper.saveTempToFileService(
              attachmentDatum.get("url").toString(),
              "soecadm",
              "soecadm_appremcoll",
              id,
              attachmentDatum.get("name").toString());
      attachmentDatum.put("url", filePath);
    }
    AttachmentServiceHelper.upload("soecadm_appremcoll", id, "attachmentpanel", attachmentData);
  }
}
