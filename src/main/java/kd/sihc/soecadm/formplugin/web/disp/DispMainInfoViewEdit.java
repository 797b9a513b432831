/*
 * Builds the "dispbatchapprem" entry rows from the list of pending appointment ids passed in as
 * the "waitdisp" custom parameter. Each row is copied from a matching main-info record when one
 * exists, and from the pending record itself otherwise. The plugin then sets which cells can be
 * edited, narrows the lookups for company, organization, position, standard position, job, job
 * level and job grade by the row's current values, and cascades field changes by clearing
 * dependent fields, writing back parent values, rejecting duplicate picks and defaulting level and
 * grade. The page cache carries flags between calls: a row's ISMAINPOST_EDIT is set as it is built
 * and read in beforeBindData, and per-row write-back flags stop the company and organization
 * handlers from undoing each other's back-fill. A successful custom save hands the entry rows back
 * to the parent view.
 */
package kd.sihc.soecadm.formplugin.web.disp;

import java.util.Arrays;
import java.util.Comparator;
import java.util.EventObject;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.TableValueSetter;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.sdk.sihc.soecadm.common.ActivityBillCommConstants;
import kd.sihc.soebs.business.application.service.config.OutParamConfigService;
import kd.sihc.soecadm.business.application.service.disp.DispMainInfoViewApplicationService;
import kd.sihc.soecadm.business.domain.appremreg.service.AuthorityDomainService;
import kd.sihc.soecadm.business.domain.appremreg.service.JobSelectDomainService;
import kd.sihc.soecadm.business.domain.appremreg.service.PersonDomainService;
import kd.sihc.soecadm.business.queryservice.AppRemRegQueryService;
import kd.sihc.soecadm.business.queryservice.AppremQureyService;
import kd.sihc.soecadm.business.queryservice.disp.WaitDispQueryService;
import kd.sihc.soecadm.business.servicehelper.ServiceFactory;
import kd.sihc.soecadm.common.constants.AppRemAffairsConstants;
import kd.sihc.soecadm.common.constants.AppRemRegConstants;
import kd.sihc.soecadm.common.constants.DiscDeciConstants;
import kd.sihc.soecadm.common.utils.ExcludeGeneratedReport;

import org.apache.commons.lang3.ObjectUtils;

public class DispMainInfoViewEdit extends HRDataBaseEdit implements DiscDeciConstants, AppRemRegConstants,
		BeforeF7SelectListener, ActivityBillCommConstants {

	/**
	 * Used only to record exceptions thrown by the change cascade in propertyChanged.
	 */
	private static final Log LOG = LogFactory.getLog(DispMainInfoViewEdit.class);

	public static final String DATE_FORMAT_YEAR_TO_MINUIT = "yyyy-MM-dd HH:mm";

	/**
	 * 标识标签：本次操作是否需要进行反写
	 */
	public static final String IS_WRITE_BACK_1 = "isWriteBack1";
	/**
	 * Set just before code writes adminorg from a picked position, so the adminorg handler keeps
	 * position and standard position. The row index is appended to the key, so row 3 uses
	 * "isWriteBack23".
	 */
	public static final String IS_WRITE_BACK_2 = "isWriteBack2";

	/**
	 * Page-cache key of a row, with the row's pending id (waitdisp) appended; when it is present,
	 * beforeBindData locks the row's ismainpost, and also postype unless its ismainpost is "0".
	 * getValue writes or removes it as each row is built.
	 */
	private final String ISMAINPOST_EDIT = "ismainpostedit";

	/**
	 * Services are looked up once when the class loads and are shared by every instance of the
	 * plugin.
	 */
	private static final DispMainInfoViewApplicationService dispMainInfoViewApplicationService =
			ServiceFactory.getService(DispMainInfoViewApplicationService.class);

	private static final WaitDispQueryService waitDispQueryService =
			ServiceFactory.getService(WaitDispQueryService.class);

	private static final AppRemRegQueryService appRemRegQueryService =
			ServiceFactory.getService(AppRemRegQueryService.class);


	AppremQureyService appremQureyService = ServiceFactory.getService(AppremQureyService.class);


	private static final OutParamConfigService outParamConfigService = ServiceFactory.getService(OutParamConfigService.class);

	@Override
	public void registerListener(EventObject evt) {
		super.registerListener(evt);
		// Each lookup field below sends its open event to beforeF7Select and has F7 batch fill
		// turned off.
		BasedataEdit aCompany = this.getView().getControl("company");// 公司
		aCompany.addBeforeF7SelectListener(this);
		aCompany.setF7BatchFill(false);

		BasedataEdit aOrg = this.getView().getControl("adminorg");// 任免后行政组织
		aOrg.addBeforeF7SelectListener(this);
		aOrg.setF7BatchFill(false);

		BasedataEdit aPosition = this.getView().getControl("position");// 任免后行政职务
		aPosition.addBeforeF7SelectListener(this);
		aPosition.setF7BatchFill(false);

		BasedataEdit aStdPosition = this.getView().getControl("stposition");// 任免后标准职位
		aStdPosition.addBeforeF7SelectListener(this);
		aStdPosition.setF7BatchFill(false);

		BasedataEdit aJob = this.getView().getControl("job");// 任免后职务
		aJob.addBeforeF7SelectListener(this);
		aJob.setF7BatchFill(false);

		BasedataEdit aJobLevel = this.getView().getControl("joblevel");// 任免后职务等级
		aJobLevel.addBeforeF7SelectListener(this);
		aJobLevel.setF7BatchFill(false);

		BasedataEdit aJobGrade = this.getView().getControl("jobgrade");// 任免后职务级别
		aJobGrade.addBeforeF7SelectListener(this);
		aJobGrade.setF7BatchFill(false);

		// Post type only gets batch fill turned off; this plugin adds no filter to its lookup.
		BasedataEdit postype = this.getView().getControl("postype");//岗位类型
		postype.setF7BatchFill(false);
	}

	@Override
	public void afterCreateNewData(EventObject e) {
		super.afterCreateNewData(e);
		// Rows are built only when the caller passed a List under "waitdisp"; its elements are
		// treated as Long ids. Any other value leaves the entry empty.
		Object customParam = this.getView().getFormShowParameter().getCustomParam("waitdisp");
		if (customParam instanceof List) {
			// 获取主要任免信息
			generateMainInfoView((List<Long>) customParam);
		}
	}

	@Override
	public void beforeBindData(EventObject e) {
		super.beforeBindData(e);
		//设置单据的某些字段编辑或者禁止
		DynamicObjectCollection entryEntity = this.getModel().getEntryEntity("dispbatchapprem");
		// appremmethod "1" locks post pattern, post type and main post and unlocks cadre category;
		// "0" does the reverse and then narrows the result further. Any other value leaves the
		// row's cells as they are.
		for (int i = 0; i < entryEntity.size(); i++) {
			DynamicObject entity = entryEntity.get(i);
			String appremMethod = entity.getString("appremmethod");
			if(StringUtils.equals("1",appremMethod)){
				getView().setEnable(Boolean.FALSE,i,"postpattern","postype","ismainpost");
				getView().setEnable(Boolean.TRUE,i,"cadrecategory");
			}
			if(StringUtils.equals("0",appremMethod)){
				getView().setEnable(Boolean.FALSE,i,"cadrecategory");
				getView().setEnable(Boolean.TRUE,i,"postpattern","postype","ismainpost");
				// An empty cache entry means editable. For example, if getValue cached the flag,
				// ismainpost is locked, and postype stays open only on rows whose ismainpost is
				// "0".
				String ismainpostEdit = getPageCache().get(ISMAINPOST_EDIT + entity.getLong("waitdisp"));
				getView().setEnable(StringUtils.isEmpty(ismainpostEdit), i,"ismainpost");
				String ismainpost = entity.getString("ismainpost");
				if("0".equals(ismainpost)){
					getView().setEnable(Boolean.TRUE, i,"postype");
				}else{
					getView().setEnable(StringUtils.isEmpty(ismainpostEdit), i,"postype");
				}
			}
		}
	}

	@Override
	public void beforeF7Select(BeforeF7SelectEvent beforeF7SelectEvent) {
		// Every filter below reads the values of the active entry row, not the selected rows.
		String name = beforeF7SelectEvent.getProperty().getName();
		DynamicObjectCollection aEntryEntity = this.getModel().getEntryEntity("dispbatchapprem");
		// 当前活动的分录行
		int currentRowIndex = this.getModel().getEntryCurrentRowIndex("dispbatchapprem");
		// 公司过滤
		if ("company".equals(name)) {
			// The same permission filter on organization ids is applied to both the company and
			// the adminorg lookups.
			beforeF7SelectEvent.getFormShowParameter().setCustomParam("struct_project_visible", "false");
			QFilter adminOrgFilter = AuthorityDomainService.getAdminOrgFilter("id");
			beforeF7SelectEvent.addCustomQFilter(adminOrgFilter);
		} else if ("adminorg".equals(name)) {
			beforeF7SelectEvent.getFormShowParameter().setCustomParam("struct_project_visible", "false");
			QFilter adminOrgFilter = AuthorityDomainService.getAdminOrgFilter("id");
			beforeF7SelectEvent.addCustomQFilter(adminOrgFilter);
			DynamicObject aCompany = aEntryEntity.get(currentRowIndex).getDynamicObject("company");
			if (aCompany != null) {
				// 任免后行政组织根据任免后公司联动过滤
				QFilter filter = new QFilter("company", "=", getHisDyBoId(aCompany));
				beforeF7SelectEvent.addCustomQFilter(filter);
			}
		} else if ("stposition".equals(name)) {
			// 当前分录中任免后行政组织字段的值
			DynamicObject aOrg = aEntryEntity.get(currentRowIndex).getDynamicObject("adminorg");
			if (Objects.nonNull(aOrg)) {
				// Standard positions are limited to those returned for the row's organization;
				// with no organization chosen, no extra filter is added.
				List<Long> standardPositionIds = PersonDomainService
						.getStandardPositionIds(getHisDyBoId(aOrg));
				beforeF7SelectEvent.addCustomQFilter(new QFilter("boid", "in", standardPositionIds));
			}
		} else if ("position".equals(name)) {
			QFilter adminOrgFilter = AuthorityDomainService.getAdminOrgFilter("adminorg");
			beforeF7SelectEvent.addCustomQFilter(adminOrgFilter);
			DynamicObject aCompany = aEntryEntity.get(currentRowIndex).getDynamicObject("company");
			DynamicObject aOrg = aEntryEntity.get(currentRowIndex).getDynamicObject("adminorg");
			// An organization on the row takes precedence; the company filter applies only when
			// the organization is empty.
			if (aCompany != null && aOrg == null) {
				QFilter filter = new QFilter("adminorg.company", "=",
						getHisDyBoId(aCompany));
				beforeF7SelectEvent.addCustomQFilter(filter);
			} else if (aOrg != null){
				QFilter filter = new QFilter("adminorg", "=",
						getHisDyBoId(aOrg));
				beforeF7SelectEvent.addCustomQFilter(filter);
			}
		} else if ("job".equals(name)) {
			// Job, job level and job grade filtering is left to the domain services, which receive
			// the view and the row index.
			AuthorityDomainService.setOrgDesignRange(beforeF7SelectEvent);
		}else if("joblevel".equals(name)){
			JobSelectDomainService.handleJobLevelF7SelectEvt(getView(),currentRowIndex,beforeF7SelectEvent);
		}else if("jobgrade".equals(name)){
			JobSelectDomainService.handleJobGradeF7SelectEvt(getView(),currentRowIndex,beforeF7SelectEvent);
		}
	}

	@Override
	public void propertyChanged(PropertyChangedArgs e) {
		super.propertyChanged(e);
		// Exceptions from the cascade are logged and swallowed, so a failure there does not stop
		// the field edit itself.
		try {
			handlePositionPropertyChanged(e);
		} catch (Exception ex) {
			LOG.error("handlePositionPropertyChanged error ", ex);
		}
	}

	@Override
	public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
		super.afterDoOperation(afterDoOperationEventArgs);
		OperationResult operationResult = afterDoOperationEventArgs.getOperationResult();
		// Failed operations change nothing here.
		if (!operationResult.isSuccess()) {
			return;
		}
		String operateKey = afterDoOperationEventArgs.getOperateKey();
		if ("customsave".equals(operateKey)) {
			// The whole entry collection, including rows the user edited, is handed back to the
			// parent view.
			getView().returnDataToParent(this.getModel().getEntryEntity("dispbatchapprem"));
		}
	}

	/**
	 * 获取主要任免信息并展示
	 *
	 * @param waitDispIds 待任免 id
	 */
	private void generateMainInfoView(List<Long> waitDispIds) {
		// Two queries run: one for the pending records themselves and one for the main-info
		// records tied to them.
		DynamicObject[] waitDispResult = waitDispQueryService.queryByIds(waitDispIds);
		DynamicObject[] mainInfo4Template = dispMainInfoViewApplicationService.queryDispMainInfo4Template(waitDispIds);

		// Rows are sorted by their position in waitDispIds, so the grid follows the caller's
		// order. For example, ids [30, 10, 20] give rows 30, 10, 20 whatever order the query
		// returns.
		List<DynamicObject> sortedWaitDisps = Arrays.stream(waitDispResult).sorted(Comparator.comparingLong(result -> waitDispIds.indexOf(result.getLong("id")))).collect(Collectors.toList());

		AbstractFormDataModel model = (AbstractFormDataModel) this.getModel();
		// The model stays in init mode from here until endInit while the rows are inserted in one
		// batch.
		model.beginInit();

		TableValueSetter tableValueSetter = new TableValueSetter();
		// The order in which fields are added here fixes the order of the columns; each addRow
		// array below is built by calling getValue on the fields in that same order.
		tableValueSetter.addField("appremper", new Object[0]);
		tableValueSetter.addField("ismainpost", new Object[0]);
		tableValueSetter.addField("company", new Object[0]);
		tableValueSetter.addField("adminorg", new Object[0]);
		tableValueSetter.addField("position", new Object[0]);
		tableValueSetter.addField("stposition", new Object[0]);
		tableValueSetter.addField("job", new Object[0]);
		tableValueSetter.addField("postpattern", new Object[0]);
		tableValueSetter.addField("waitdisp", new Object[0]);
		tableValueSetter.addField("appremmethod", new Object[0]);//方式
		tableValueSetter.addField("appointtype", new Object[0]);//任免类型
		tableValueSetter.addField("joblevel", new Object[0]); //职务等级
		tableValueSetter.addField("jobgrade", new Object[0]); //职务级别
		tableValueSetter.addField("appremid", new Object[0]); // 拟任免信息id
		tableValueSetter.addField("appremregid", new Object[0]); // 拟任免登记id
		tableValueSetter.addField("isremjob", new Object[0]);
		tableValueSetter.addField("postype", new Object[0]);
		tableValueSetter.addField("cadrecategory", new Object[0]);
		List<String> fields = tableValueSetter.getFields();
		for (DynamicObject dy : sortedWaitDisps) {
			long waitDispId = dy.getLong("id");
			// When several main-info records point to the same pending id, only the first one
			// found is used.
			Optional<DynamicObject> first = Arrays.stream(mainInfo4Template).filter(mainInfoItem -> mainInfoItem.getLong("waitdisp") == waitDispId).findFirst();
			// 有主要任免信息
			if (first.isPresent()) {
				DynamicObject mainInfo = first.get();
				tableValueSetter.addRow(fields.stream().map(field -> getValue(mainInfo, field, true)).toArray());
			} else {
				// 无主要任免信息
				tableValueSetter.addRow(fields.stream().map(field -> getValue(dy, field, false)).toArray());
			}
		}
		model.batchCreateNewEntryRow("dispbatchapprem", tableValueSetter);
		model.endInit();
		// Refreshes the grid so that the batch-created rows appear.
		this.getView().updateView("dispbatchapprem");
	}

	/**
	 * 获取数据
	 *
	 * @param dy    动态对象
	 * @param field 字段名称
	 * @param isMainInfo  是否有主要任免信息
	 */
	private Object getValue(DynamicObject dy, String field, boolean isMainInfo) {
		// 针对任免记录查询行政组织关键字是department的设置
		if (isMainInfo && "adminorg".equals(field)) {
			// Main-info records keep the organization under "department", so that property is read
			// for the adminorg column.
			field = "department";
		}
		// 是否占用任职
		if (!isMainInfo && "isremjob".equals(field)) {
			// Pending records have no isremjob value; it becomes "0" when apositionname is filled
			// and "1" when it is empty.
			return StringUtils.isNotEmpty(dy.getString("apositionname")) ? "0" : "1";
		}

		// 待任免供参考页面给任免登记赋值时需要使用dy.id
		if (!isMainInfo && "waitdisp".equals(field)) {
			// The waitdisp column of a row built from a pending record takes that record's own id.
			field = "id";
		}
		// Reference values are returned as their id through the "field.id" path; for example, a
		// company object yields company.id.
		if (dy.get(field) instanceof DynamicObject) {
			return dy.get(field + ".id");
		}
		//关于是否主岗在这里单独处理
		if("ismainpost".equals(field)){
			String ismainpostEditKey = ISMAINPOST_EDIT + (isMainInfo ? dy.getLong("waitdisp") : dy.getLong("id"));
			//方式不为0时，直接取原值
			if(!dy.getString("appremmethod").equals("0")){
				getPageCache().remove(ismainpostEditKey);
				return dy.get(field);
			}else{
				//根据岗位类型、人员来源判断是否主岗的取值及可编辑性
				if(dy.getLong("postype.id") == AppRemAffairsConstants.POSTYPE_FULLTIME_ID.longValue()){
					String perSource = dy.containsProperty("persource") ? dy.getString("persource") :
							dy.getDynamicObject("appremper").getString("type");
					if(!perSource.equals("0")){
						getPageCache().remove(ismainpostEditKey);
						return Objects.isNull(dy.get(field))?null:dy.get(field);
					} else {
						// When isacrpersonnel is "1", the value is forced to "1" and locked.
						if(dy.get("isacrpersonnel").equals("1")){
							getPageCache().put(ismainpostEditKey,ISMAINPOST_EDIT);
							return "1";
						} else {
							// Otherwise the registration decides. When appremtype is "0" and an
							// apprem exists for it, the value is "1" and locked; when none exists,
							// it is null and editable. When appremtype is "1", the stored value is
							// kept and editable. Any other type falls through to the stored value
							// with the cache untouched.
							DynamicObject appremReg = appRemRegQueryService.queryAppremRegById(dy.getLong("appremregid"));
							String appremtype = appremReg.getString("appremtype");
							if("0".equals(appremtype)){
								DynamicObject existApprem = appRemRegQueryService.queryAppremByIds(dy.getLong("appremregid"));
								if(null != existApprem){
									getPageCache().put(ismainpostEditKey,ISMAINPOST_EDIT);
									return "1";
								} else {
									getPageCache().remove(ismainpostEditKey);
									return null;
								}
							} else if("1".equals(appremtype)){
								getPageCache().remove(ismainpostEditKey);
								return dy.get(field);
							}
						}
					}
				}else if(dy.getLong("postype.id") == AppRemAffairsConstants.POSTYPE_PARTTIME_ID.longValue()){
					getPageCache().put(ismainpostEditKey,ISMAINPOST_EDIT);
					return "0";
				}

			}

		}
		return dy.get(field);
	}

	/**
	 * 处理公司、行政组织、行政职务、标准职位、职务、岗位类型等字段变化后的联动：
	 * 清空下级字段、反写上级字段、校验重复并设置职务等级、职务级别默认值
	 */
	private void handlePositionPropertyChanged(PropertyChangedArgs e) {
		String name = e.getProperty().getName();
		EntryGrid entryGrid = this.getView().getControl("dispbatchapprem");
		// Only the first selected row is used to find the registration. With no selected rows, or
		// no registration found, nothing cascades.
		int[] selectRows = entryGrid.getSelectRows();
		DynamicObjectCollection entryEntity = this.getModel().getEntryEntity("dispbatchapprem");
		if (selectRows.length <= 0) {
			return;
		}
		// 任免登记
		long appRemRegId = entryEntity.get(selectRows[0]).getLong("appremregid");
		DynamicObject appRemRegInfo = ServiceFactory.getService(AppRemRegQueryService.class).getAppRemRegInfo(appRemRegId);
		if (appRemRegInfo == null) {
			return;
		}
		DynamicObjectCollection iEntryEntity = appRemRegInfo.getDynamicObjectCollection("ientryentity");
		DynamicObjectCollection aEntryEntity = this.getModel().getEntryEntity("dispbatchapprem");
		// 当前活动的分录行
		int currentRowIndex = this.getModel().getEntryCurrentRowIndex("dispbatchapprem");

		// A change to any of these seven fields leaves a "perpositionchange" marker in the page
		// cache.
		if (Stream.of("company", "adminorg", "position", "stposition", "job", "joblevel", "jobgrade").anyMatch(key -> HRStringUtils.equals(key, name))) {
			this.getPageCache().put("perpositionchange", "change");
		}
		if ("company".equals(name)) {
			// 为了防止组织变化规则触发死循环，行政组织的规则增加标识控制
			String isWriteBack1 = this.getView().getPageCache().get(IS_WRITE_BACK_1 + currentRowIndex);
			if (isWriteBack1 != null) {
				this.getView().getPageCache().remove(IS_WRITE_BACK_1 + currentRowIndex);
				return;
			}
			this.getModel().setValue("adminorg", null, currentRowIndex);
			this.getModel().setValue("position", null, currentRowIndex);
			this.getModel().setValue("stposition", null, currentRowIndex);
		} else if ("adminorg".equals(name)) {
			// 为了防止组织变化规则触发死循环，行政组织的规则增加标识控制
			String isWriteBack2 = this.getView().getPageCache().get(IS_WRITE_BACK_2 + currentRowIndex);
			// No flag means the user changed the organization, so position and standard position
			// are cleared. A flag means isPositionRepeat wrote the organization from the chosen
			// position; the flag is removed and that position is kept.
			if (isWriteBack2 == null) {
				this.getModel().setValue("position", null, currentRowIndex);
				this.getModel().setValue("stposition", null, currentRowIndex);
			} else {
				this.getView().getPageCache().remove(IS_WRITE_BACK_2 + currentRowIndex);
			}
			DynamicObject aCompany = aEntryEntity.get(currentRowIndex).getDynamicObject("company");
			DynamicObject aOrg = aEntryEntity.get(currentRowIndex).getDynamicObject("adminorg");
			// 行政组织变化,公司字段为空时，需根据选择的行政组织反写公司, 为了防止重新触发组织变化规则，增加标识。
			if (aCompany == null) {
				this.getView().getPageCache().put(IS_WRITE_BACK_1 + currentRowIndex, "1");
				if (aOrg != null) {
					this.getModel().setValue("company", aOrg.getDynamicObject("company"), currentRowIndex);
				}
			}
			// Changing the organization can create a duplicate job or standard position, so both
			// checks are run again.
			isJobRepeat(aEntryEntity, iEntryEntity, currentRowIndex);
			isStdPositionRepeat(aEntryEntity, iEntryEntity, currentRowIndex);
		} else if ("position".equals(name)) {
			isPositionRepeat(aEntryEntity, iEntryEntity, currentRowIndex);
			setJobLevelAndGradeDefaultValue(currentRowIndex);// 默认值设置
		} else if ("stposition".equals(name)) {
			isStdPositionRepeat(aEntryEntity, iEntryEntity, currentRowIndex);
			setJobLevelAndGradeDefaultValue(currentRowIndex);// 默认值设置
		} else if ("job".equals(name)) {
			isJobRepeat(aEntryEntity, iEntryEntity, currentRowIndex);
			setJobLevelAndGradeDefaultValue(currentRowIndex);// 默认值设置
		}else if("postype".equals(name)){
			//岗位类型-是否主岗必填字段
			DynamicObject newValue = (DynamicObject)e.getChangeSet()[0].getNewValue();
			if(null == newValue){
				return;
			}
			// When the post type's number equals this fixed code, ismainpost is set to 0 and
			// locked; any other post type unlocks it.
			if(newValue.getString("number").equals("1020_S")){
				this.getModel().setValue("ismainpost", 0, currentRowIndex);
				getView().setEnable(Boolean.FALSE,currentRowIndex,"ismainpost");
			}else{
				getView().setEnable(Boolean.TRUE,currentRowIndex,"ismainpost");
			}
		}else if("postpattern".equals(name)){
			aEntryEntity.get(currentRowIndex).getDynamicObject("adminorg");
		}
	}


	/**
	 * 当职务等级、职务级别的F7只有一条单据的时候，默认带入
	 * @param currentRowIndex 当前行
	 */
	@ExcludeGeneratedReport
	private void setJobLevelAndGradeDefaultValue(int currentRowIndex) {
		// Both candidate lists come from the domain service for the current row. A list with
		// exactly one entry sets that value, and an empty or longer list clears it. For example,
		// [501] sets 501, while [501, 502] sets null.
		List<Long> jobGradeF7Range = JobSelectDomainService.getJobGradeF7Range(getView(), currentRowIndex);
		List<Long> jobLevelF7Range = JobSelectDomainService.getJobLevelF7Range(getView(), currentRowIndex);
		if(ObjectUtils.isNotEmpty(jobGradeF7Range) && jobGradeF7Range.size() == 1){
			this.getModel().setValue("jobgrade", jobGradeF7Range.get(0),currentRowIndex);
		}else{
			this.getModel().setValue("jobgrade", null, currentRowIndex);
		}
		if(ObjectUtils.isNotEmpty(jobLevelF7Range) && jobLevelF7Range.size() == 1){
			this.getModel().setValue("joblevel",jobLevelF7Range.get(0),currentRowIndex);
		}else{
			this.getModel().setValue("joblevel", null, currentRowIndex);
		}
	}

	/**
	 * 获取ID,如果存在boid则boid,否则为ID
	 *
	 * @param dynamicObject 动态对象
	 */
	@ExcludeGeneratedReport
	private long getHisDyBoId(DynamicObject dynamicObject) {
		// When the object's type has a boid property, its value is returned instead of the id; for
		// example, a record with id 9 and boid 4 yields 4.
		DynamicProperty boIdProperty = dynamicObject.getDynamicObjectType().getProperty("boid");
		if (boIdProperty == null) {
			return dynamicObject.getLong("id");
		}
		return (long) boIdProperty.getValue(dynamicObject);
	}

	/**
	 * 校验同一人员的任免后行政职务是否重复
	 */
	@ExcludeGeneratedReport
	private void isPositionRepeat(DynamicObjectCollection aEntryEntity, DynamicObjectCollection iEntryEntity, int currentRowIndex) {
		//获取父单据分录
		DynamicObjectCollection parentEntryEntity = this.getView().getParentView().getModel().getEntryEntity("dispbatchapprem");
		DynamicObject aPosition = aEntryEntity.get(currentRowIndex).getDynamicObject("position");
		String currentAppremperId = aEntryEntity.get(currentRowIndex).getString("appremper.id");

		if (aPosition == null) {
			return;
		}
		// 相同人员的才判断
		int count = 0;
		// The first pass checks the other rows of this form. A row with the same person and the
		// same position id shows the error and clears joblevel, jobgrade, position and job on the
		// current row, and the check stops there.
		for (int i = 0; i < aEntryEntity.size(); i++) {
			DynamicObject aPositionEx = aEntryEntity.get(i).getDynamicObject("position");
			String appremperId = aEntryEntity.get(i).getString("appremper.id");
			if (currentAppremperId.equals(appremperId) && aPositionEx != null && i != currentRowIndex && aPositionEx.getLong("id") == aPosition.getLong("id")) {
				if (++count > 0) {
					this.getView().showErrorNotification(ResManager.loadKDString("\u68c0\u6d4b\u5230\u540c\u4e00\u90e8\u95e8\u4e0b\u5c97\u4f4d\u91cd\u590d\uff0c\u8bf7\u91cd\u65b0\u9009\u62e9\u3002",
							"AppointEntryPlugin_3",
							"sihc-soecadm-formplugin"));
					this.getModel().setValue("joblevel", null, currentRowIndex);// 设置joblevel删除，清空值
					this.getModel().setValue("jobgrade", null, currentRowIndex);// 设置jobgrade删除，清空值
					this.getModel().setValue("position", null, currentRowIndex);// 清除当前分录的任免后行政职务
					this.getModel().setValue("job", null, currentRowIndex);// 清除当前分录的任免后职务，为了防止任免后行政组织触发任免后职务等级和任免后职务级别更新
					return;
				}
			}
		}

		//校验父单据分录中同一人员的职位重复
		int positionCount = 0;
		// The second pass checks the parent form's rows by person id and position id. A match
		// triggers the same error and clearing.
		for (int i = 0; i<parentEntryEntity.size(); i++) {
			if (null != parentEntryEntity.get(i) && aEntryEntity.get(currentRowIndex).getLong("appremper.id") ==
					parentEntryEntity.get(i).getLong("appremper.id")){
				DynamicObject parentPosition = parentEntryEntity.get(i).getDynamicObject("position");
				if (!HRObjectUtils.isEmpty(parentPosition) &&parentPosition.getLong("id") == aPosition.getLong("id")) {
					if (++positionCount>0) {
						this.getView().showErrorNotification(ResManager.loadKDString("\u68c0\u6d4b\u5230\u540c\u4e00\u90e8\u95e8\u4e0b\u5c97\u4f4d\u91cd\u590d\uff0c\u8bf7\u91cd\u65b0\u9009\u62e9\u3002",
								"AppointEntryPlugin_3",
								"sihc-soecadm-formplugin"));
						this.getModel().setValue("joblevel", null, currentRowIndex);// 设置joblevel删除，清空值
						this.getModel().setValue("jobgrade", null, currentRowIndex);// 设置jobgrade删除，清空值
						this.getModel().setValue("position", null, currentRowIndex);// 清除当前分录的任免后行政职务
						this.getModel().setValue("job", null, currentRowIndex);// 清除当前分录的任免后职务，为了防止任免后行政组织触发任免后职务等级和任免后职务级别更新
						return;
					}
				}
			}
		}

		// When the row has no organization, it is filled from the picked position's organization.
		// The write-back flag is set first, so the adminorg handler keeps the position instead of
		// clearing it.
		DynamicObject aOrg = aEntryEntity.get(currentRowIndex).getDynamicObject("adminorg");
		if (aOrg == null) {
			this.getView().getPageCache().put(IS_WRITE_BACK_2 + currentRowIndex, "1");
			this.getModel().setValue("adminorg", aPosition.getDynamicObject("adminorg"), currentRowIndex);
		}
	}

	/**
	 * 校验同一行政组织下任免后职务是否有重复
	 */
	@ExcludeGeneratedReport
	private void isJobRepeat(DynamicObjectCollection aEntryEntity, DynamicObjectCollection iEntryEntity, int currentRowIndex) {
		DynamicObject entity = aEntryEntity.get(currentRowIndex);
		// The check runs only when the post pattern is "2".
		String aPostPattern = entity.getString("postpattern");
		if (!"2".equals(aPostPattern)) {
			return;
		}
		DynamicObject aJob = aEntryEntity.get(currentRowIndex).getDynamicObject("job");
		DynamicObject aOrg = aEntryEntity.get(currentRowIndex).getDynamicObject("adminorg");
		if (aJob == null || aOrg == null) {
			return;
		}
		int count = 0;
		// The current row is counted too, so a count above 1 means another row has the same
		// organization and job, both compared by boid. For example, if rows 0 and 2 both have
		// organization 7 and job 12, checking row 2 reaches 2 and clears its job.
		for (DynamicObject entry : aEntryEntity) {
			DynamicObject aOrgEx = entry.getDynamicObject("adminorg");
			DynamicObject aJobEx = entry.getDynamicObject("job");
			if ((aJobEx != null && aOrgEx != null) && getHisDyBoId(aOrg) == getHisDyBoId(aOrgEx) && (getHisDyBoId(aJob) == getHisDyBoId(aJobEx))) {
				if (++count > 1) {
					this.getView().showErrorNotification(ResManager.loadKDString("\u68c0\u6d4b\u5230\u540c\u4e00\u90e8\u95e8\u4e0b\u804c\u4f4d\u91cd\u590d\uff0c\u8bf7\u91cd\u65b0\u9009\u62e9\u3002",
							"AppointEntryPlugin_5",
							"sihc-soecadm-formplugin"));
					this.getModel().setValue("job", null, currentRowIndex);
				}
			}
		}
	}

	/**
	 * 校验同一行政组织下任免后标准职位是否有重复
	 */
	@ExcludeGeneratedReport
	private void isStdPositionRepeat(DynamicObjectCollection aEntryEntity, DynamicObjectCollection iEntryEntity, int currentRowIndex) {
		DynamicObject aStdPosition = aEntryEntity.get(currentRowIndex).getDynamicObject("stposition");
		DynamicObject aOrg = aEntryEntity.get(currentRowIndex).getDynamicObject("adminorg");
		if (aStdPosition == null || aOrg == null) {
			return;
		}
		// As in isJobRepeat, the current row counts itself, so only a second row with the same
		// organization and standard position clears the current row's stposition.
		int count = 0;
		for (DynamicObject entry : aEntryEntity) {
			DynamicObject aOrgEx = entry.getDynamicObject("adminorg");
			DynamicObject aStdPositionEx = entry.getDynamicObject("stposition");
			if ((aStdPositionEx != null && aOrgEx != null) && getHisDyBoId(aOrg) == getHisDyBoId(aOrgEx) && (
					getHisDyBoId(aStdPosition) == getHisDyBoId(aStdPositionEx))) {
				if (++count > 1) {
					this.getView().showErrorNotification(ResManager.loadKDString("\u68c0\u6d4b\u5230\u540c\u4e00\u90e8\u95e8\u4e0b\u6807\u51c6\u5c97\u4f4d\u91cd\u590d\uff0c\u8bf7\u91cd\u65b0\u9009\u62e9\u3002",
							"AppointEntryPlugin_7",
							"sihc-soecadm-formplugin"));
					this.getModel().setValue("stposition", null, currentRowIndex);
				}
			}
		}
	}

}
