/*
 * Drives the appointment/removal registration form: it validates and prepares the bill before the
 * presubmit, save, submit and confirm-transfer operations, and reacts once they finish. Presubmit
 * deletes any appointment/removal infos and activity group instances already generated for the
 * bill, rebuilds the position names, runs the required-field and cross checks, sets the affairs
 * type, marks the bill with ispersubmit and invokes save itself. After a successful presubmit it
 * writes mapping-relation target records, checks the workflow and activity scheme for each
 * generated info, and then either generates activity groups and submits at once or opens a
 * flow-confirm dialog whose close callback submits or rolls back. After a successful submit it
 * builds one removal or appointment change record per detail row, saves them and sends them to the
 * personnel change notice. The page-cache key "perisnull" and the model field "ispersubmit" carry
 * state between the presubmit and save handlers.
 */
package kd.sihc.soecadm.formplugin.web.appremreg;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.workflow.WorkflowServiceHelper;
import kd.bos.workflow.engine.dynprocess.freeflow.WFFlowElement;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.sdk.sihc.soecadm.business.service.activity.ActivityGroupInsCommonService;
import kd.sdk.sihc.soecadm.business.service.auth.AuthOrgService;
import kd.sihc.soebs.business.application.impl.maprel.MapRelServiceImpl;
import kd.sihc.soebs.business.application.maprel.IMapRelService;
import kd.sihc.soebs.business.domain.service.ICommonDomainService;
import kd.sihc.soebs.business.domain.service.impl.CommonDomainServiceImpl;
import kd.sihc.soebs.common.constants.dto.response.MapRelHandleResVal;
import kd.sihc.soebs.common.constants.dto.response.ResponseDTO;
import kd.sihc.soebs.common.enums.maprel.MapNumEnum;
import kd.sihc.soecadm.business.application.external.AppRemHRPIService;
import kd.sihc.soecadm.business.application.external.AppRemPersonExternalService;
import kd.sihc.soecadm.business.application.external.WorkFlowExternalService;
import kd.sihc.soecadm.business.application.service.appremcoll.AppRemCollApplicationServiceImpl;
import kd.sihc.soecadm.business.application.service.appremreg.AppRemRegApplicationService;
import kd.sihc.soecadm.business.application.service.personnelaffairs.PersAffairsApplicationService;
import kd.sihc.soecadm.business.domain.appremreg.service.AppRemRegService;
import kd.sihc.soecadm.business.domain.personnelaffairs.AppRemAffairsService;
import kd.sihc.soecadm.business.domain.personnelaffairs.dto.AppRemAffairs;
import kd.sihc.soecadm.business.domain.personnelaffairs.dto.AppRemAffairsBaseInfo;
import kd.sihc.soecadm.business.domain.personnelaffairs.dto.AppRemAffairsPersonInfo;
import kd.sihc.soecadm.business.domain.personnelaffairs.dto.AppRemAffairsPositionInfo;
import kd.sihc.soecadm.business.domain.personnelaffairs.personChange.PerChgResDto;
import kd.sihc.soecadm.business.domain.repository.appremaffair.AppRemAffairRepository;
import kd.sihc.soecadm.business.formservice.AppRemRegFormService;
import kd.sihc.soecadm.business.queryservice.AppRemRegQueryService;
import kd.sihc.soecadm.business.servicehelper.ServiceFactory;
import kd.sihc.soecadm.common.constants.AppRemAffairsConstants;
import kd.sihc.soecadm.common.constants.AppRemRegConstants;
import kd.sihc.soecadm.common.enums.activity.ActivityBillIdentifyingEnum;
import kd.sihc.soecadm.common.enums.appremreg.AppRemStatusEnum;
import kd.sihc.soecadm.common.enums.personnelaffairs.AffairsSyncStatusEnum;
import kd.sihc.soecadm.common.enums.personnelaffairs.AppRemAffairsSourceEnum;
import kd.sihc.soecadm.common.enums.personnelaffairs.AppRemChgActionEnum;
import kd.sihc.soecadm.common.enums.personnelaffairs.AppRemTypeEnum;
import kd.sihc.soecadm.common.utils.ExcludeGeneratedReport;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;
import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.tuple.Pair;

/**
 * Extending AbstractFormPlugin makes the platform call the operation, close-callback and
 * before-close hooks below on this form; implementing AppRemRegConstants puts constants such as
 * PARTTIME_CATEGORY_ID in scope without qualification.
 */
public class AppRemRegButtonPlugin extends AbstractFormPlugin implements AppRemRegConstants {
    private static final Log LOG = LogFactory.getLog(AppRemRegButtonPlugin.class);
    /**
     * Static, so one instance is shared by every plugin instance; only mapRelHandle uses it, to
     * resolve the target form objects for a mapping code.
     */
    private static final IMapRelService mapRelService = new MapRelServiceImpl();
    /**
     * Per-instance service that mapRelHandle uses to insert each resolved target object list.
     */
    private final ICommonDomainService commonDomainService = new CommonDomainServiceImpl();
    /**
     * These services are looked up from ServiceFactory once, when the class loads, and every form
     * instance then reuses them.
     */
    private static final AppRemRegFormService APP_REM_REG_FORM_SERVICE = ServiceFactory.getService(AppRemRegFormService.class);
    private static final ActivityGroupInsCommonService activityGroupInsCommonService = ServiceFactory.getService(ActivityGroupInsCommonService.class);
    private static final WorkFlowExternalService workFlowExternalService = ServiceFactory.getService(WorkFlowExternalService.class);
    private static final AppRemRegApplicationService APP_REM_REG_APPLICATION_SERVICE = ServiceFactory.getService(AppRemRegApplicationService.class);
    private static final AppRemRegQueryService APP_REM_REG_QUERY_SERVICE = ServiceFactory.getService(AppRemRegQueryService.class);
    private static final AppRemRegService APP_REM_REG_SERVICE = ServiceFactory.getService(AppRemRegService.class);
    private static final AppRemPersonExternalService APP_REM_PERSON_EXTERNAL_SERVICE = ServiceFactory.getService(AppRemPersonExternalService.class);
    /**
     * Base-data fields whose "<name>_id" property has its business-changed flag cleared in
     * beforeClosed, so edits to them alone do not trigger the unsaved-changes prompt.
     */
    private static final String[] UN_CHANGED_PROPS = {"hrperson", "cmpempout", "depemp"};
    /**
     * Text fields, written by generateAppRemPosName, whose changed flag is cleared in beforeClosed
     * by their plain property name.
     */
    private static final String[] UN_CHANGED_TEXT = {"apositionname", "rpositionname"};
    private static final AppRemCollApplicationServiceImpl appRemCollApplicationService = ServiceFactory.getService(AppRemCollApplicationServiceImpl.class);

    @Override
    @ExcludeGeneratedReport
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        // The operation source is the FormOperate, and its key picks the branch below.
        FormOperate formOperate = (FormOperate) args.getSource();
        String operateKey = formOperate.getOperateKey();
        if ("presubmit".equals(operateKey)) {
            // 【0】先验证是否有数据，有就删除
            if (beforeDoPreSubmit(args)) {
                // beforeDoPreSubmit has already cancelled the operation and shown its message, so
                // none of the checks below run.
                return;
            }

            // The employee is null for bills that have no internal employee, and then the leave
            // and transfer checks are skipped.
            DynamicObject employee = getModel().getDataEntity().getDynamicObject("employee");
            if (employee != null) {
                long employeeId = employee.getLong("id");
                // The leave check runs first; either check cancels the presubmit on its own.
                if (checkLeavePerson(employeeId)) { args.setCancel(true); return; }   // 判断离职状态
                if (checkPositionChange(employeeId)) { args.setCancel(true); return; } // 判断是否正在调动

            }

            // 先校验 "待任免人员"、"手机号"
            String perIsNull = getView().getPageCache().get("perisnull");
            // "perisnull" is set to "1" by the save branch when a required person field is
            // missing, and by afterDoOperation when a save fails. Finding it here means the save
            // that beforeDoPreSubmit started did not go through, so the presubmit is cancelled as
            // well.
            if (StringUtils.isNotEmpty(perIsNull)) {
                // The flag is cleared so that the next presubmit attempt is not blocked by this
                // stale value.
                getView().getPageCache().put("perisnull", null);
                args.setCancel(true);
                return;
            }
        }
        // 保存
        else if ("save".equals(operateKey)) {
            DynamicObject dataEntity = getModel().getDataEntity(true);

            DynamicObject employee = dataEntity.getDynamicObject("employee");
            if (employee != null) {
                long employeeId = employee.getLong("id");
                if (checkLeavePerson(employeeId)) { args.setCancel(true); return; }   // 判断离职状态
                if (checkPositionChange(employeeId)) { args.setCancel(true); return; } // 判断是否正在调动
            }

            // 非预提交触发的保存时，生成职位名称
            Object isPerSubmit = dataEntity.get("ispersubmit");
            if (isPerSubmit == null || StringUtils.isEmpty(isPerSubmit.toString())) {
                generateAppRemPosName(dataEntity);
            }

            // perIsNullCheck returns an empty string when the person fields are filled; any other
            // value is the message to show.
            String msgInfo = perIsNullCheck();
            if (StringUtils.isNotEmpty(msgInfo)) {
                getView().showTipNotification(msgInfo);
                //用于判定待任免人员和手机号为空
                getView().getPageCache().put("perisnull", "1");
                args.setCancel(true);
                return;
            }
            // The authority organisation rows are rebuilt on every save that passes the checks
            // above.
            setAuthOrgInfo(dataEntity);
        }

        // 提交
        else if ("submit".equals(operateKey)) {
            DynamicObject dataEntity = getModel().getDataEntity(true);
            DynamicObject employee = dataEntity.getDynamicObject("employee");
            if (employee != null) {
                long employeeId = employee.getLong("id");
                if (checkLeavePerson(employeeId)) { args.setCancel(true); return; }   // 判断离职状态
                if (checkPositionChange(employeeId)) { args.setCancel(true); return; } // 判断是否正在调动
            }
            // The status is set to ongoing before the submit runs, so the submitted data carries
            // it.
            getView().getModel().setValue("appremstatus", AppRemStatusEnum.APPREM_ONGOING.getKey());
            // A null isacrpersonnel counts as "0". Only "1" sets movestatus to "A", and the
            // confirmtran branch later requires that value.
            String isAcrPer = getView().getModel().getDataEntity().get("isacrpersonnel") != null ? getView().getModel().getDataEntity().getString("isacrpersonnel") : "0";
            if ("1".equals(isAcrPer)) {
                getView().getModel().setValue("movestatus", "A");
            }
            String appRemType = (String) getView().getModel().getValue("appremtype");
            // For appremtype "1" the removal detail rows and the removal name are dropped, so only
            // appointment data is submitted.
            if ("1".equals(appRemType)) {
                getModel().deleteEntryData("rentryentity");
                getModel().setValue("rpositionname", null);
            }
        }

        // 确认调动
        else if ("confirmtran".equals(operateKey)) {
            // The stored bill is reloaded by id, so the checks below read the persisted
            // validstatus and movestatus rather than the values in the form.
            DynamicObject appRemReg = APP_REM_REG_QUERY_SERVICE.getAppRemRegInfo(getModel().getDataEntity().getLong("id"));

            String validStatus = appRemReg.getString("validstatus");
            // A validstatus of "1" or "2" is rejected; every other value passes this check.
            if ("1".equals(validStatus) || "2".equals(validStatus)) {
                getView().showErrorNotification(ResManager.loadKDString("仅任免流程中或待生效的单据允许确认调动。", "ConfirmTraPlugin_6", "sihc-soecadm-formplugin"));
                return;
            }

            String moveStatus = appRemReg.getString("movestatus");
            // Only movestatus "A" passes. The submit branch sets this value when isacrpersonnel is
            // "1".
            if (!"A".equals(moveStatus)) {
                getView().showErrorNotification(ResManager.loadKDString("仅待调动的单据允许确认调动。", "ConfirmTraPlugin_2", "sihc-soecadm-formplugin"));
                return;
            }

            //校验生效日期
            Date mainPostEffectiveDate = APP_REM_REG_QUERY_SERVICE.getAppRemRegMainPostEffectiveDate(appRemReg);
            Date currDate = new Date();
            if (null != mainPostEffectiveDate) {
                try {
                    //仅校验年月日
                    mainPostEffectiveDate = HRDateTimeUtils.parseDate(HRDateTimeUtils.format(mainPostEffectiveDate, "yyyy-MM-dd"));
                    currDate = HRDateTimeUtils.parseDate(HRDateTimeUtils.format(currDate, "yyyy-MM-dd"));
                } catch (ParseException e) {
                    // The checked ParseException is rethrown unchecked, which aborts the
                    // operation.
                    throw new RuntimeException(e);
                }
                // Rejects the transfer when today is on or after the main post's effective date.
                if(!currDate.before(mainPostEffectiveDate)) {
                    getView().showErrorNotification(ResManager.loadKDString("该人员主任职已生效，无需发起调动。", "ConfirmTraPlugin_3", "sihc-soecadm-formplugin"));
                    return;
                }
            }

            // Removal infos are gathered through the appremper id held in the current model.
            Long appRemPerId = this.getModel().getDataEntity().getLong("appremper.id");
            DynamicObject[] appRemDys = APP_REM_REG_QUERY_SERVICE.getAllRecPerRemInfo(appRemPerId);
            //校验允许调动
            boolean allFullTimeExemptCollFinish =AppRemAffairRepository.allFullTimeExemptCollFinish(appRemReg.getLong("hrperson.id"), appRemDys);
            if (!allFullTimeExemptCollFinish) {
                getView().showErrorNotification(ResManager.loadKDString("该人员存在未被免去的全职任职，暂无法确认调动。", "ConfirmTraPlugin_0", "sihc-soecadm-formplugin"));
                return;
            }

            Long appRemRegId = getView().getModel().getDataEntity().getLong("id");
            // Passing this plugin to the confirm page makes its close arrive in closedCallBack
            // under the action id "soecadm_confirmtra".
            APP_REM_REG_FORM_SERVICE.showConfirmTraPage(getView(), appRemRegId, this);
        }
    }

    @Override
    @ExcludeGeneratedReport
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);
        String operateKey = afterDoOperationEventArgs.getOperateKey();
        // 【1】提交后生成活动ID、关联活动、生成流程信息、提示是否生成流程

        // 【1.1】自动发起 【1.2】弹出提示框，提示是否发起工作流
        if (HRStringUtils.equals("presubmit", operateKey) && afterDoOperationEventArgs.getOperationResult().isSuccess()) {
            // 当数据校验通过之后，清空是否校验标识状态
            getModel().setValue("ispersubmit", null);
            // 【1.3】通过动态表单源单关联API，拉取数据生成活动信息
            DynamicObject appRemRegObj = getView().getModel().getDataEntity();
            // 【1.3.1】生成活动扩展
            long billId = appRemRegObj.getLong("id");
            // appremtype decides which mappings run: "0" runs both the removal and the appointment
            // mapping, "1" only the appointment mapping, "2" only the removal mapping, and any
            // other value none.
            String appRemType = (String) getView().getModel().getValue("appremtype");

            if ("0".equals(appRemType)) {
                //处理关系对应表
                mapRelHandle(appRemRegObj, MapNumEnum.REM_MAP.getCode());
                mapRelHandle(appRemRegObj, MapNumEnum.APPT_MAP.getCode());
            }else if("1".equals(appRemType)){
                mapRelHandle(appRemRegObj,MapNumEnum.APPT_MAP.getCode());
            }else if("2".equals(appRemType)){
                mapRelHandle(appRemRegObj,MapNumEnum.REM_MAP.getCode());
            }

            // These are the appointment/removal infos stored for the bill; both flowCheck and the
            // activity generation work on them.
            DynamicObject[] appRemInfos = APP_REM_REG_QUERY_SERVICE.getAppRemInfos(billId);
            //工作流校验
            if (flowCheck(billId, appRemInfos)) { return; }
            // A form opened with a showFormBy parameter skips the confirm dialog, generates its
            // activity groups with the source activity id mapped from that code, and then submits.
            String showFormBy = (String) getView().getFormShowParameter().getCustomParam("showFormBy");
            // 有来源标识时直接生成活动并提交，否则弹出流程确认框
            if (showFormBy != null) {
                List<DynamicObject> dynObjs = Arrays.stream(appRemInfos).collect(Collectors.toList());
                generateActivityHandle(dynObjs, ActivityBillIdentifyingEnum.getIdByCode(showFormBy));
                // Starting submit here runs the submit branch of beforeDoOperation and then the
                // submit branch below.
                getView().invokeOperation("submit");
            } else {
                // The action id "flowflag" sends the confirm dialog's close result to
                // closedCallBack, which either submits or deletes the generated data.
                CloseCallBack closeCallBack = new CloseCallBack(this, "flowflag");
                APP_REM_REG_FORM_SERVICE.showFlowConfirm(getView(), "billSubmit", billId, closeCallBack);
            }
        }

        // 保存
        else if (HRStringUtils.equals("save", operateKey) && afterDoOperationEventArgs.getOperationResult().isSuccess()) {
            Object isPerSubmit = getModel().getDataEntity().get("ispersubmit");
            // A non-empty ispersubmit means presubmit started this save, so the platform's save
            // message is hidden and the flag is cleared for later direct saves.
            if (isPerSubmit != null && StringUtils.isNotEmpty(isPerSubmit.toString())) {
                afterDoOperationEventArgs.getOperationResult().setShowMessage(false);
                getModel().setValue("ispersubmit", null);
            }
            // These two controls are shown only after a successful save.
            getView().setVisible(Boolean.TRUE, "initiatelab", "billinfoflex");
        }
        // 保存失败
        else if (HRStringUtils.equals("save", operateKey) && !afterDoOperationEventArgs.getOperationResult().isSuccess()) {
            Object isPerSubmit = getModel().getDataEntity().get("ispersubmit");
            if (isPerSubmit != null && StringUtils.isNotEmpty(isPerSubmit.toString())) {
                // The presubmit marker is cleared on failure too, so the next save counts as a
                // direct one.
                afterDoOperationEventArgs.getOperationResult().setShowMessage(false);
                getModel().setValue("ispersubmit", null);
            }
            // Records the failed save; the presubmit branch of beforeDoOperation reads and clears
            // this flag and cancels the presubmit.
            getView().getPageCache().put("perisnull", "1");
        }
        // 【1.4】提交后，推送给人员调动
        else if (HRStringUtils.equals("submit", operateKey) && afterDoOperationEventArgs.getOperationResult().isSuccess()) {
            // 【1.4.1】取出当前提交的任免申请主单
            DynamicObject appRemRegObj = this.getView().getModel().getDataEntity();
            // 【1.4.2】任免来源为 "1" 时，仅刷新单据，不推送
            String perSource = appRemRegObj.getString("persource");
            // For persource "1" the bill is only refreshed and no change records are generated or
            // pushed.
            if ("1".equals(perSource)) {
                this.getView().invokeOperation("refresh");
                return;
            }
            // 【1.4.3】按规则，生成对应的变动信息
            List<AppRemAffairs> appRemAffairsList = this.generateAppRemAffairs(appRemRegObj);
            // 【1.4.3.1】先保存变动信息
            AppRemAffairsService appremAffairsService = ServiceFactory.getService(AppRemAffairsService.class);
            // The saved bills are queried again by their ids, so the change notice works on the
            // stored records.
            DynamicObject[] bills = appremAffairsService.saveBills(appRemAffairsList);
            List<Long> affairsBillId = Arrays.stream(bills).map(affBill -> affBill.getLong("id")).collect(Collectors.toList());
            QFilter qFilter = new QFilter("id", "in", affairsBillId);
            DynamicObject[] appRemAffairsBill = appremAffairsService.queryBills(new QFilter[]{qFilter});
            // 【1.4.4】对生成的变动信息推送人事异动
            PersAffairsApplicationService perAffAppService = ServiceFactory.getService(PersAffairsApplicationService.class);
            // The form is refreshed before the change notice is sent, so the refresh happens
            // whatever the notice returns.
            this.getView().invokeOperation("refresh");
            List<PerChgResDto> perChgResDto = perAffAppService.personChangeNotice(appRemAffairsBill);
            // 【1.4.5】推送失败时提示错误信息
            if (!perChgResDto.isEmpty() && !perChgResDto.get(0).isBoolenRes()) {
                getView().showErrorNotification(perChgResDto.get(0).getErrorInfo());
                return;
            }
        } else if ("attbchdl".equals(operateKey) && afterDoOperationEventArgs.getOperationResult().isSuccess()) {
            // After a successful attbchdl operation, opens the modal batch attachment download
            // page for the current bill.
            openAttBchDLPage();
        }
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        String key = closedCallBackEvent.getActionId();
        // 流程确认回调
        if ("flowflag".equals(key)) {
            // 【2.1】无返回值，说明未确认
            Object returnData = closedCallBackEvent.getReturnData();
            // Empty return data means the flow confirm dialog was closed without confirming. The
            // data-changed flag is cleared to avoid the unsaved prompt, and the generated infos
            // and activity groups are deleted, undoing the presubmit.
            if (HRObjectUtils.isEmpty(returnData)) {
                getModel().setDataChanged(false);
                deleteAppRemAndGroupIns(getView().getModel().getDataEntity());
            } else {
                // 【2.2】有返回值，说明是确认，提交
            	DynamicObject dataEntity = getView().getModel().getDataEntity(true);
                // The required-field and cross checks run again on the current data; each shows
                // its own message on failure and stops the submit.
                if (mainSubmitCheck(dataEntity)) {
                    return;
                }
                // 与人事异动做交叉验证
                if(perCrossValidate(dataEntity)) { return; }

                this.getView().invokeOperation("submit");
            }
        } else if ("soecadm_confirmtra".equals(key) && ObjectUtils.isNotEmpty(getView().getFormShowParameter().getCustomParam("confirmtran"))) {
            getView().showSuccessNotification(ResManager.loadKDString("确认调动成功。", "ConfirmTraPlugin_1", "sihc-soecadm-formplugin"));
            getView().invokeOperation("refresh");
        }
    }

    /**
     * 描述：在关闭界面之前，将指定字段标记为未变更；
     *
     *  @param beforeClosedEvent 关闭事件
    */
    @Override
    public void beforeClosed(BeforeClosedEvent beforeClosedEvent) {
        super.beforeClosed(beforeClosedEvent);
        //增加变更特殊处理，防止离开页面未保存的提示
        beforeClosedEvent.setSkipNoField(true);
        DynamicObject dataEntity = getModel().getDataEntity();
        for (String unChangedProp : UN_CHANGED_PROPS) {
            // Each base-data field's change flag sits on its "_id" property; fields that this
            // entity type lacks are skipped.
            DynamicProperty baseDataProp = dataEntity.getDynamicObjectType().getProperty(unChangedProp + "_id");
            if (!HRObjectUtils.isEmpty(baseDataProp)) {
                // The flag is cleared by the property ordinal in the entity's state, so the saved
                // value itself stays untouched.
                dataEntity.getDataEntityState().setBizChanged(baseDataProp.getOrdinal(), false);
            }
        }
        for (String unChangedProp : UN_CHANGED_TEXT) {
            DynamicProperty textProp = dataEntity.getDynamicObjectType().getProperty(unChangedProp);
            if (!HRObjectUtils.isEmpty(textProp)) {
                dataEntity.getDataEntityState().setBizChanged(textProp.getOrdinal(), false);
            }
        }
    }

    /**
     * 根据任免登记单生成变动申请信息
     *
     * @param appRemRegObj 任免登记单
     * @return 变动申请信息
     */
    private List<AppRemAffairs> generateAppRemAffairs(DynamicObject appRemRegObj) {
        // 【1】依次处理
        // 【1.1】取出生成的任免信息
        DynamicObject[] appRemInfos = APP_REM_REG_QUERY_SERVICE.getAppRemInfos(appRemRegObj.getLong("id"));
        // 【1.2】取出任免职明细信息
        DynamicObjectCollection rDynObjs = appRemRegObj.getDynamicObjectCollection("rentryentity");
        // Removal rows come from rentryentity and appointment rows from aentryentity; both are
        // read from the passed bill object.
        DynamicObjectCollection aDynObjs = appRemRegObj.getDynamicObjectCollection("aentryentity");
        // The capacity is the sum of both row counts; the list can end up shorter because
        // unconfirmed removal rows are skipped.
        List<AppRemAffairs> appRemAffairsList = new ArrayList<>(rDynObjs.size() + aDynObjs.size());
        // Removal rows contribute their rdepemp id, or null when it is empty. The header depemp is
        // then added because appointment records match files against the header, so a single query
        // covers both kinds.
        List<Long> depEmpIds = rDynObjs.stream().map(rDyn -> rDyn.getDynamicObject("rdepemp") != null ? rDyn.getDynamicObject("rdepemp").getLong("id") : null).collect(Collectors.toList());
        Long depEmpId = this.getView().getModel().getDataEntity().getDynamicObject("depemp") != null ? this.getView().getModel().getDataEntity().getDynamicObject("depemp").getLong("id") : null;
        depEmpIds.add(depEmpId);
        //根据depempids值查询对应档案信息
        DynamicObject[] ermFileByDep = AppRemHRPIService.getErmanFileByDepempId(depEmpIds);
        // 【1.3】构建变动申请信息
        // 【1.3.1】提取免职职位信息，构建变动申请中免职的部分
        for (DynamicObject rDynObj : rDynObjs) {
        	//跳过非免职岗位信息
            if ("0".equals(rDynObj.get("isremjob"))) continue;

            // Each remaining removal row becomes its own change record, built from the shared
            // infos and files.
            AppRemAffairs appRemRAffair = this.generateRemAffairs(appRemRegObj, appRemInfos, ermFileByDep, rDynObj);
            appRemAffairsList.add(appRemRAffair);
        }
        // 【1.3.2】提取任职职位信息，构建变动申请中任职的部分
        for (DynamicObject aDynObj : aDynObjs) {
            // Every appointment row yields a record; unlike removal rows, they are not filtered.
            AppRemAffairs appRemAAffair = this.generateAppAffairs(appRemRegObj, appRemInfos, ermFileByDep, aDynObj);
            appRemAffairsList.add(appRemAAffair);
        }
        return appRemAffairsList;
    }

    /**
     * 描述： 生成人事异动对象 -- 免职
     *
     * @param appRemRegObj 任免登记单
     * @param appRemInfos  任免信息
     * @param ermFileByDep 档案信息
     * @param rDynObj      免职明细
     * @return 免职异动对象
     */
    private AppRemAffairs generateRemAffairs(DynamicObject appRemRegObj,
                                             DynamicObject[] appRemInfos,
                                             DynamicObject[] ermFileByDep,
                                             DynamicObject rDynObj) {
        // 【1.3.1.1】构建免职信息
        AppRemAffairs appRemRAffair = new AppRemAffairs();
        // 【1.3.1.2】构建免职基础信息
        AppRemAffairsBaseInfo.AppremAffairsBaseInfoBuilder affairsBaseInfo = AppRemAffairsBaseInfo.builder();
        // The person builder is created early because the file matching below already fills its
        // cmpempout.
        AppRemAffairsPersonInfo.AppremAffairsPersonInfoBuilder builder = AppRemAffairsPersonInfo.builder();
        affairsBaseInfo.billNo(appRemRegObj.getString("billno"));
        affairsBaseInfo.org(appRemRegObj.getDynamicObject("org").getLong("id"));
        affairsBaseInfo.appremstatus(AppRemStatusEnum.APPREM_ONGOING.getKey());
        // Each new record starts with the not-synchronised result and the ongoing status.
        affairsBaseInfo.affresult(AffairsSyncStatusEnum.SYNNOT.getNumber());

        // The first file whose depemp matches this row's rdepemp supplies the file id, file type
        // and cmpempout; if several files match, the last one wins, and if none matches, these
        // values stay unset.
        for (DynamicObject dynObj : ermFileByDep) {
            //根据免职明细中的rdepemp值匹配档案信息
            if (dynObj.getDynamicObject("depemp") != null && dynObj.getDynamicObject("depemp").getLong("id") == rDynObj.getDynamicObject("rdepemp").getLong("id")) {
                affairsBaseInfo.ermanfileid(dynObj.getLong("id"));
                affairsBaseInfo.filetype(dynObj.getDynamicObject("filetype") != null ? dynObj.getDynamicObject("filetype").getLong("id") : null);
                builder.cmpempout(dynObj.getDynamicObject("cmpemp") != null ? dynObj.getDynamicObject("cmpemp").getLong("id") : null);
            }
        }
        // 【1.3.1.3】处理异动类型
        String type = appRemRegObj.getString("affairstype");
        // affairstype "0" selects the separate removal action whatever the row says; otherwise a
        // row with isrmainpost "1" gets the combined appoint-and-remove action, and any other row
        // the plain removal action. beforeDoPreSubmit sets affairstype through the registration
        // service.
        if (HRStringUtils.equals(type, "0")) {
            affairsBaseInfo.affaction(AppRemChgActionEnum.ACTION_REM_SEPARATE.getChgActionId());
        } else if ("1".equals(rDynObj.get("isrmainpost"))) {
            affairsBaseInfo.affaction(AppRemChgActionEnum.ACTION_APPREM.getChgActionId());
        } else {
            affairsBaseInfo.affaction(AppRemChgActionEnum.ACTION_REM.getChgActionId());
        }
        // 【1.3.1.4】档案类型更新
        if (rDynObj.getDynamicObject("rpostype") != null && rDynObj.getDynamicObject("rpostype").getLong("postcategory.id") == PARTTIME_CATEGORY_ID) {
            affairsBaseInfo.filetype(PARTTIME_CATEGORY_ID);
        }
        // 【1.3.1.5】来源
        affairsBaseInfo.source(AppRemAffairsSourceEnum.REMOVE);
        // appremregid links the change record back to the registration bill.
        AppRemAffairsBaseInfo affBaseBuild = affairsBaseInfo.appremregid(appRemRegObj.getLong("id")).build();
        appRemRAffair.setBaseInfo(affBaseBuild);

        // 构建人员信息
        builder.hrperson(appRemRegObj.getDynamicObject("hrperson").getLong("id"));

        builder.employee(appRemRegObj.getDynamicObject("employee").getLong("id"));
        // A removal record's depemp comes from the row's rdepemp, not from the bill header.
        AppRemAffairsPersonInfo affPerBuild = builder.depemp(rDynObj.getDynamicObject("rdepemp").getLong("id")).build();
        appRemRAffair.setPersonInfo(affPerBuild);

        // 构建职位信息
        AppRemAffairsPositionInfo.AppremAffairsAppremInfoBuilder remBuilder = AppRemAffairsPositionInfo.builder(AppRemTypeEnum.REMOVE);
        remBuilder.company(rDynObj.getDynamicObject("rcompany") != null ? rDynObj.getDynamicObject("rcompany").getLong("id") : null);
        remBuilder.department(rDynObj.getDynamicObject("rorg") != null ? rDynObj.getDynamicObject("rorg").getLong("id") : null);
        remBuilder.postpattern(rDynObj.getString("rpostpattern"));
        remBuilder.stposition(rDynObj.getDynamicObject("rstposition") != null ? rDynObj.getDynamicObject("rstposition").getLong("id") : null);
        remBuilder.position(rDynObj.getDynamicObject("rposition") != null ? rDynObj.getDynamicObject("rposition").getLong("id") : null);
        remBuilder.job(rDynObj.getDynamicObject("rjob") != null ? rDynObj.getDynamicObject("rjob").getLong("id") : null);
        remBuilder.postype(rDynObj.getDynamicObject("rpostype") != null ? rDynObj.getDynamicObject("rpostype").getLong("id") : null);
        remBuilder.appointtype(rDynObj.getDynamicObject("rappointtype") != null ? rDynObj.getDynamicObject("rappointtype").getLong("id") : null);
        remBuilder.apptreasongroup(rDynObj.getDynamicObject("rapptreasongroup") != null ? rDynObj.getDynamicObject("rapptreasongroup").getLong("id") : null);
        remBuilder.remCadreCategory(rDynObj.getDynamicObject("rcadrecategory") != null ? rDynObj.getDynamicObject("rcadrecategory").getLong("id") : null);

        // 临时存储老任职职位的标识
        for (DynamicObject dynObj : appRemInfos) {
            if (dynObj.getLong("appremregentid") == rDynObj.getLong("id")) {
                remBuilder.ppointid(dynObj.getLong("id"));
            }
        }
        // The removal main-post flag isrmainpost goes into the builder's isamainpost field.
        AppRemAffairsPositionInfo affRPosBuild = remBuilder.isamainpost(rDynObj.getString("isrmainpost")).build();
        appRemRAffair.setRemoveInfo(affRPosBuild);

        return appRemRAffair;
    }

    /**
     * 描述： 生成人事异动对象 -- 任职
     *
     * @param appRemRegObj 任免登记单
     * @param appRemInfos  任免信息
     * @param ermFileByDep 档案信息
     * @param aDynObj      任职明细
     * @return 任职异动对象
     */
    private AppRemAffairs generateAppAffairs(DynamicObject appRemRegObj,
                                             DynamicObject[] appRemInfos,
                                             DynamicObject[] ermFileByDep,
                                             DynamicObject aDynObj) {
        // 【1.3.2.1】构建任职信息
        AppRemAffairs appRemAAffair = new AppRemAffairs();
        // 【1.3.2.2】构建任职基础信息
        AppRemAffairsBaseInfo.AppremAffairsBaseInfoBuilder affairsBaseInfo = AppRemAffairsBaseInfo.builder();
        // As on the removal side, the person builder exists before file matching so that cmpempout
        // can be set there.
        AppRemAffairsPersonInfo.AppremAffairsPersonInfoBuilder builder = AppRemAffairsPersonInfo.builder();

        affairsBaseInfo.billNo(appRemRegObj.getString("billno"));
        affairsBaseInfo.org(appRemRegObj.getDynamicObject("org").getLong("id"));
        affairsBaseInfo.appremstatus(AppRemStatusEnum.APPREM_ONGOING.getKey());
        affairsBaseInfo.affresult(AffairsSyncStatusEnum.SYNNOT.getNumber());

        // Appointment records match files against the header depemp, so every appointment record
        // of a bill gets the same file data.
        for (DynamicObject dynObj : ermFileByDep) {
            //根据登记单中的depemp值匹配档案信息
            if (dynObj.getDynamicObject("depemp") != null && dynObj.getDynamicObject("depemp").getLong("id") == appRemRegObj.getDynamicObject("depemp").getLong("id")) {
                affairsBaseInfo.ermanfileid(dynObj.getLong("id"));
                affairsBaseInfo.filetype(dynObj.getDynamicObject("filetype") != null ? dynObj.getDynamicObject("filetype").getLong("id") : null);
                builder.cmpempout(dynObj.getDynamicObject("cmpemp") != null ? dynObj.getDynamicObject("cmpemp").getLong("id") : null);
            }
        }
        // 【1.3.2.3】处理异动类型
        String type = appRemRegObj.getString("affairstype");
        // affairstype "0" selects the separate appointment action; otherwise isamainpost "1"
        // selects the combined action and any other value the plain appointment action.
        if (HRStringUtils.equals(type, "0")) {
            affairsBaseInfo.affaction(AppRemChgActionEnum.ACTION_APP_SEPARATE.getChgActionId());
        } else if ("1".equals(aDynObj.get("isamainpost"))) {
            affairsBaseInfo.affaction(AppRemChgActionEnum.ACTION_APPREM.getChgActionId());
        } else {
            affairsBaseInfo.affaction(AppRemChgActionEnum.ACTION_APP.getChgActionId());
        }
        // 【1.3.2.4】档案类型更新
        if (aDynObj.getDynamicObject("apostype") != null) {
            // The raw category value is logged before the comparison below, which reads it as a
            // long.
            LOG.info("AppRemReg.afterDoOperation.postcategory.id:{}", aDynObj.getDynamicObject("apostype").get("postcategory.id"));
        }
        // A post category equal to PARTTIME_CATEGORY_ID overrides the file type set by the matching loop.
        if (aDynObj.getDynamicObject("apostype") != null && aDynObj.getDynamicObject("apostype").getLong("postcategory.id") == PARTTIME_CATEGORY_ID) {
            affairsBaseInfo.filetype(PARTTIME_CATEGORY_ID);
        }

        // 【1.3.2.5】来源
        affairsBaseInfo.source(AppRemAffairsSourceEnum.APPOINT);
        AppRemAffairsBaseInfo affBaseBuild = affairsBaseInfo.appremregid(appRemRegObj.getLong("id")).build();
        appRemAAffair.setBaseInfo(affBaseBuild);

        // 构建人员信息
        builder.hrperson(appRemRegObj.getDynamicObject("hrperson").getLong("id"));
        builder.employee(appRemRegObj.getDynamicObject("employee").getLong("id"));
        // The depemp comes from the bill header, the same value used to match the file above.
        AppRemAffairsPersonInfo affPerBuild = builder.depemp(appRemRegObj.getDynamicObject("depemp").getLong("id")).build();
        appRemAAffair.setPersonInfo(affPerBuild);

        // 构建职位信息
        AppRemAffairsPositionInfo.AppremAffairsAppremInfoBuilder remBuilder = AppRemAffairsPositionInfo.builder(AppRemTypeEnum.APPOINT);
        remBuilder.company(aDynObj.getDynamicObject("acompany") != null ? aDynObj.getDynamicObject("acompany").getLong("id") : null);
        remBuilder.department(aDynObj.getDynamicObject("aorg") != null ? aDynObj.getDynamicObject("aorg").getLong("id") : null);
        // The post pattern is taken from the header field apostpattern, not from the row.
        remBuilder.postpattern(appRemRegObj.getString("apostpattern"));
        remBuilder.stposition(aDynObj.getDynamicObject("astposition") != null ? aDynObj.getDynamicObject("astposition").getLong("id") : null);

        // With apostpattern "1", aposition is read as a base-data object and its id is taken; with
        // any other pattern the field is read directly as a long id.
        if ("1".equals(appRemRegObj.getString("apostpattern"))) {
            remBuilder.position(aDynObj.getDynamicObject("aposition") != null ? aDynObj.getDynamicObject("aposition").getLong("id") : null);
        }else{
            remBuilder.position(aDynObj.get("aposition") != null ? aDynObj.getLong("aposition") : null);
        }

        remBuilder.job(aDynObj.getDynamicObject("ajob") != null ? aDynObj.getDynamicObject("ajob").getLong("id") : null);
        remBuilder.postype(aDynObj.getDynamicObject("apostype") != null ? aDynObj.getDynamicObject("apostype").getLong("id") : null);
        remBuilder.appointtype(aDynObj.getDynamicObject("aappointtype") != null ? aDynObj.getDynamicObject("aappointtype").getLong("id") : null);
        remBuilder.apptreasongroup(aDynObj.getDynamicObject("aapptreasongroup") != null ? aDynObj.getDynamicObject("aapptreasongroup").getLong("id") : null);
        // 临时存储老任职职位的标识
        for (DynamicObject dynObj : appRemInfos) {
            if (dynObj.getLong("appremregentid") == aDynObj.getLong("id")) {
                remBuilder.ppointid(dynObj.getLong("id"));
            }
        }
        //职级、职等
        remBuilder.joblevel(aDynObj.getDynamicObject("ajoblevel") != null ? aDynObj.getDynamicObject("ajoblevel").getLong("id") : null);
        remBuilder.jobgrade(aDynObj.getDynamicObject("ajobgrade") != null ? aDynObj.getDynamicObject("ajobgrade").getLong("id") : null);
        //干部类别
        remBuilder.appCadreCategory(aDynObj.getDynamicObject("acadrecategory") != null ? aDynObj.getDynamicObject("acadrecategory").getLong("id") : null);
        AppRemAffairsPositionInfo affPosBuild = remBuilder.isamainpost(aDynObj.getString("isamainpost")).build();
        appRemAAffair.setAppointInfo(affPosBuild);

        return appRemAAffair;
    }

    /**
     * 描述：工作流校验
     *
     * @param billId       单据id
     * @param appRemInfos  任免信息
     * @return true: 校验未通过，反之亦然
     */
    private boolean flowCheck(long billId, DynamicObject[] appRemInfos) {
        // actFlag records an info with no submit workflow element, and schFlag one whose activity
        // scheme or activity group is missing. The loop stops at the first failing info, so at
        // most one flag is set.
        boolean actFlag = false;
        boolean schFlag = false;
        for (DynamicObject appRemInfo : appRemInfos) {
            // Asks the workflow service for the process elements behind the submit action of this
            // info; an empty list or a null first element counts as no matching workflow.
            List<WFFlowElement> processElements = WorkflowServiceHelper.getProcessElements(appRemInfo, "submit");
            if (CollectionUtils.isEmpty(processElements) || processElements.get(0) == null) { actFlag = true; break; }

            try {
                // 查询活动方案
                Map<String, Object> resultMap = workFlowExternalService.getActivitySchemeFromWorkflow(appRemInfo, "id,actschemeentry.activity,actinfo.actbizobj,actinfo.sla");
                // An empty result map means the workflow has no activity scheme for this info.
                if(MapUtils.isEmpty(resultMap)){ schFlag = true; break; }

                // The scheme is read from the "data" entry of the result map, and its id drives
                // the activity group matching.
                long schemeId = ((DynamicObject)resultMap.get("data")).getLong("id");
                // 匹配活动组
                ActivityGroupInsCommonService actGroupInsService = ServiceFactory.getService(ActivityGroupInsCommonService.class);
                List<Map<String, Object>> actGroup = actGroupInsService.mateActivityGroup(schemeId, appRemInfo);
                if (actGroup == null || actGroup.isEmpty() ) { schFlag = true; break; }
            } catch (Exception exception) {
                LOG.error("AppRemRegButtonPlugin.flowCheck error :", exception);
                this.getView().showTipNotification(ResManager.loadKDString("工作流配置异常，请联系管理员。", "AppRemRegButtonPlugin_19", "sihc-soecadm-formplugin"));
                APP_REM_REG_APPLICATION_SERVICE.deleteAppRemInfo(billId);
                return true;
            }
        }

        if (actFlag) {
            this.getView().showTipNotification(ResManager.loadKDString("未匹配到任免流程，请确认工作流启动条件。", "AppRemRegButtonPlugin_1", "sihc-soecadm-formplugin"));
            // Deleting the generated infos on failure means the next presubmit starts with no
            // infos for this bill.
            APP_REM_REG_APPLICATION_SERVICE.deleteAppRemInfo(billId);
            return true;
        }

        if(schFlag){
            this.getView().showTipNotification(ResManager.loadKDString("未匹配到任免流程，请检查活动方案的活动组配置。", "AppRemRegButtonPlugin_2", "sihc-soecadm-formplugin"));
            APP_REM_REG_APPLICATION_SERVICE.deleteAppRemInfo(billId);
            return true;
        }

        // Returns false when every info has both a workflow and an activity group, and also when
        // the array is empty, since the loop then never runs.
        return false;
    }

    /**
     * 描述：预提交前操作
     *
     * @param args                ...
     * @return true：有错误信息，反之亦然
     */
    private boolean beforeDoPreSubmit(BeforeDoOperationEventArgs args) {
        // Works on the full current data entity, which the later checks and model updates also
        // use.
        DynamicObject dataEntity = this.getView().getModel().getDataEntity(true);
        // 删除任免职信息
        if (dataEntity.get("id") != null && dataEntity.getLong("id") != 0) {
            // Removing the infos and activity groups from an earlier presubmit keeps a repeated
            // presubmit from leaving duplicates behind.
            deleteAppRemAndGroupIns(dataEntity);
        }
        // 生成职位名称
        generateAppRemPosName(dataEntity);
        // 必填校验
        if(mainSubmitCheck(dataEntity)){
            // The check has already shown its message, so cancelling is all that remains.
            args.setCancel(true);
            return true;
        }
        // 与人事异动做交叉验证
        if(perCrossValidate(dataEntity)) {
            args.setCancel(true);
            return true;
        }
        // For appremmethod "0", the first appointment row gets the full-time post type and the
        // main-post flag when a confirmed main removal exists, and has both cleared otherwise;
        // rEntryEntityContainsMainRem reports false unless appremtype is "0".
        String appremMethod = (String) getModel().getValue("appremmethod");
        if ("0".equals(appremMethod) && rEntryEntityContainsMainRem()) {
            getModel().setValue("apostype", AppRemAffairsConstants.POSTYPE_FULLTIME_ID, 0);
            getModel().setValue("isamainpost", "1", 0);
        } else if ("0".equals(appremMethod)) {
            getModel().setValue("apostype", null, 0);
            getModel().setValue("isamainpost", null, 0);
        }
        // The affairs type is derived from the whole bill and later decides the change actions in
        // generateRemAffairs and generateAppAffairs.
        getModel().setValue("affairstype", APP_REM_REG_SERVICE.getAppRemRegAffairstype(dataEntity));

        // 标记为预提交触发的保存
        getModel().setValue("ispersubmit", "1");
        // 保存当前任免业务数据
        getView().invokeOperation("save");
        // Returns false, so the presubmit branch goes on to the employee and perisnull checks.
        return false;
    }


    /**
     * 描述：变动校验
     *
     * @param dataEntity ...
     * @return true 校验失败，信息已提示，反之亦然
     */
    private boolean perCrossValidate(DynamicObject dataEntity) {
        String perSource = dataEntity.getString("persource");
        // The cross check runs only for persource "0"; for any other source it reports success.
        if("0".equals(perSource)){
            // 人员校验
            DynamicObject perDynObj = dataEntity.getDynamicObject("employee");
            // Missing base data is passed on as null ids to the form service's cross check, which
            // shows its own message when it fails.
            Long personId = dataEntity.getDynamicObject("hrperson") != null ? dataEntity.getDynamicObject("hrperson").getLong("id") : null;
            Long cmpEmpId = dataEntity.getDynamicObject("cmpempout") != null ? dataEntity.getDynamicObject("cmpempout").getLong("id") : null;
            Long depEmpId = dataEntity.getDynamicObject("depemp") != null ? dataEntity.getDynamicObject("depemp").getLong("id") : null;
            if (APP_REM_REG_FORM_SERVICE.crossValidate(getView(), perDynObj, personId, cmpEmpId, depEmpId)) { return true; }
        }
        return false;
    }

    /**
     * 描述：根据任免类型，生成拼接的任免职的描述信息
     *
     * @param dataEntity ...
     */
    private void generateAppRemPosName(DynamicObject dataEntity) {
        String appRemType = dataEntity.getString("appremtype");

        // Every type except "2" builds the appointment name. When the generated name is empty, the
        // name of the first appointment row's cadre category is used instead.
        if (!"2".equals(appRemType)) {
            // 生成任职的描述信息
            String aPositionNameStr = APP_REM_REG_FORM_SERVICE.generatePositionName(dataEntity, "aentryentity");
            if (HRStringUtils.isEmpty(aPositionNameStr)) {
                DynamicObjectCollection collection = dataEntity.getDynamicObjectCollection("aentryentity");
                if (collection != null && !collection.isEmpty()) {
                    DynamicObject positionEntry = collection.get(0);
                    DynamicObject cadreCategory = positionEntry.getDynamicObject("acadrecategory");
                    if (cadreCategory != null) {
                        aPositionNameStr = cadreCategory.getString("name");
                    }
                }
            }
            getModel().setValue("apositionname", aPositionNameStr);
            // For appremtype "1" the removal name is cleared, so only the appointment name
            // remains.
            if ("1".equals(appRemType)) {
                getModel().setValue("rpositionname", null);
            }
        }
        // Every type except "1" builds the removal name. For example, type "0" sets both names,
        // "1" only the appointment name, and "2" only the removal name, with the appointment name
        // cleared.
        if (!"1".equals(appRemType)) {
            // 生成免职的描述信息
            String rPositionName = APP_REM_REG_FORM_SERVICE.generatePositionName(dataEntity, "rentryentity");
            getModel().setValue("rpositionname", rPositionName);
            if ("2".equals(appRemType)) {
                getModel().setValue("apositionname", null);
            }
        }
    }

    /**
     * @Description 关系映射处理
     */
    private void mapRelHandle(DynamicObject appRemRegObj, String mapNumber) {
        //根据关系编码、主单据id获取目标表单对象集合
        ResponseDTO<MapRelHandleResVal> dto = mapRelService.getMappingObjList(mapNumber, appRemRegObj.getLong("id"));
        // A failed lookup is ignored silently and nothing is inserted.
        if (!dto.getSuccess()) {
            return;
        }
        List<Pair<String, List<DynamicObject>>> tgtFormObjPairList = dto.getResult().getTgtFormObjPairList();
        if (CollectionUtils.isEmpty(tgtFormObjPairList)) {
            return;
        }
        //保存目标表单对象
        tgtFormObjPairList.forEach(pair -> commonDomainService.insertDynamicObject(pair.getRight(), pair.getLeft()));
    }


    /**
     * 描述： 为尚无活动组实例的任免信息生成活动组实例
     *
     * @param appDisExamples 任免信息
     * @param souActivityId  来源活动id
     */
    @ExcludeGeneratedReport
    private void generateActivityHandle(List<DynamicObject> appDisExamples, Long souActivityId) {
        // Generates an activity group instance for each info that does not have one yet, so infos
        // that already have one are left alone.
        for (DynamicObject appDisExample : appDisExamples) {
            // 【1】查询当前单据是否已存在活动组实例，不存在时再生成
            long billId = appDisExample.getLong("id");
            DynamicObject activityInstance = activityGroupInsCommonService.queryActivityGroupInsById(billId);
            // 【2】如果不存在活动组实例
            if (HRObjectUtils.isEmpty(activityInstance)) {
                // 【3】获得工作流活动方案ID，并生成活动组实例
                Map<String, Object> resultMap = workFlowExternalService.getActivitySchemeFromWorkflow(appDisExample, "id,actschemeentry.activity,actinfo.actbizobj,actinfo.sla");
                // The result map is used without an emptiness check; the only caller runs this
                // after flowCheck has confirmed a scheme for every info.
                long schemeId = ((DynamicObject)resultMap.get("data")).getLong("id");
                activityGroupInsCommonService.generateActivityGroupIns(billId, schemeId, appDisExample, souActivityId);
            }
        }
    }

    /**
     * 描述：删除任免信息、活动流程信息
     *
     * @param dataEntity 任免信息
     */
    private void deleteAppRemAndGroupIns(DynamicObject dataEntity) {
        // The bill id serves as the key for both deletions, which clear the infos and the activity
        // group instances.
        Long appRemRegId = dataEntity.getLong("id");
        // 删除任免职信息
        APP_REM_REG_APPLICATION_SERVICE.deleteAppRemInfo(appRemRegId);
        // 批量删除活动流程信息
        activityGroupInsCommonService.deleteActivityGroupInsById(appRemRegId);
    }

    /**
     * 描述：确认免职的明细是否缺少任免类型
     *
     * @param dataEntity 单据对象
     * @return true 有错误信息，前台已提示，反之亦然
     */
    private boolean mustInputCheck(DynamicObject dataEntity) {

        DynamicObjectCollection rEntryEntity = dataEntity.getDynamicObjectCollection("rentryentity");

        for (DynamicObject dynamicObject : rEntryEntity) {
            // The first confirmed removal row with no appointment type stops the check with a tip.
            if (HRStringUtils.equals("1", dynamicObject.getString("isremjob")) && dynamicObject.get("rappointtype") == null) {
                this.getView().showTipNotification(ResManager.loadKDString("确认免职后，任免类型为必填。", "AppRemRegButtonPlugin_3", "sihc-soecadm-formplugin"));
                return true;
            }
        }
        return false;
    }


    /**
     * 描述：按任免类型校验提交数据
     *
     * @param dataEntity 当前登记单
     */
    @ExcludeGeneratedReport
    private boolean mainSubmitCheck(DynamicObject dataEntity) {
        // 【1】任免类型
        String appRemType = dataEntity.getString("appremtype");
        // 【2】任职信息
        DynamicObjectCollection aEntryEntity = dataEntity.getDynamicObjectCollection("aentryentity");
        // 【3】免职信息
        DynamicObjectCollection rEntryEntity = dataEntity.getDynamicObjectCollection("rentryentity");
        // Counts the removal rows whose isremjob is "1"; the removal checks below use this count.
        int isRemJobNum = 0;
        for (DynamicObject dynamicObject : rEntryEntity) {
            if (HRStringUtils.equals("1", dynamicObject.getString("isremjob"))) {
                isRemJobNum++;
            }
        }


        // 【4】对应任免类型各元素信息
        if ("0".equals(appRemType)) {
            if (appRemCheck(dataEntity, aEntryEntity, isRemJobNum)) { return true; }
        } else if ("1".equals(appRemType)) {
            if (appCheck(dataEntity, aEntryEntity)) { return true; }
        } else if ("2".equals(appRemType)) {
            // 任免类型必填校验
            if (mustInputCheck(dataEntity)) { return true; }

            Long appRemEmpId = dataEntity.getDynamicObject("employee").getLong("id");
            Long appremregId = (Long) dataEntity.get("id");
            // Returns the person's other registration bills, excluding the current one; more than
            // one counts as a duplicate in-flow bill.
            DynamicObject[] result = APP_REM_REG_QUERY_SERVICE.getPerAppRemRegEmpInfo(appRemEmpId, appremregId);
            if(result.length > 1){
                this.showProAppRemErrorInfo();
                return true;
            }

            if(result.length == 1){

                DynamicObject appRemReg = result[0];
                String isAcrPersonnel  = appRemReg.getString("isacrpersonnel");
                String appremtype = appRemReg.getString("appremtype");

                // One other bill blocks this removal when it is not a concurrent bill or its
                // appremtype is "0" or "2"; a concurrent bill of type "1" continues to the
                // pending-main-post check.
                if(HRStringUtils.equals(isAcrPersonnel,"0") || HRStringUtils.equals(appremtype,"0") || HRStringUtils.equals(appremtype,"2")){
                    this.showProAppRemErrorInfo();
                    return true;
                }
                //兼任免的情况
                if(HRStringUtils.equals(isAcrPersonnel,"1") && HRStringUtils.equals(appremtype,"1")){
                    DynamicObject[] appRemInfos = ServiceFactory.getService(AppRemRegQueryService.class).getAppRemInfos(appRemReg.getLong("id"));

                    for(DynamicObject appRemInfo : appRemInfos){
                        String validStatus = appRemInfo.getString("validstatus");
                        String isMainpost = appRemInfo.getString("ismainpost");
                        // An info with validstatus "0" and ismainpost "1" on that concurrent
                        // appointment bill blocks the removal.
                        if(HRStringUtils.equals(validStatus,"0") && HRStringUtils.equals(isMainpost,"1")){//存在待生效的主任职时不能提交免职
                            this.getView().showErrorNotification(ResManager.loadKDString("该人员存在待生效的主任职单据，暂无法提交免职单。", "AppRemRegButtonPlugin_18", "sihc-soecadm-formplugin"));
                            return true;
                        }
                    }
                }

            }
            // A removal bill needs at least one row with isremjob "1".
            if (isRemJobNum == 0) {
                this.getView().showErrorNotification(ResManager.loadKDString("必须至少有一个免职职位。", "AppRemRegButtonPlugin_10", "sihc-soecadm-formplugin"));
                return true;
            }
        }
        return false;
    }

    /**
     * 描述: 校验是否在离职状态
     *
     * @param employeeId 任免职人员任职关系ID
     * @return true: 校验结果是在离职状态，反之在任职状态
     */
    private boolean checkLeavePerson(Long employeeId) {
    	//当勾选“添加新纪录”且同时勾选了“人员离职状态添加记录”时，跳过离职人员的判断
    	boolean isAddRecord=(Boolean) getModel().getValue("isaddrecord");
    	// When both isaddrecord and isleaveaddrecord are true, the check is skipped and reports
    	// the employee as on the job.
    	boolean isleaveAddRecord=(Boolean) getModel().getValue("isleaveaddrecord");
    	if(isAddRecord&&isleaveAddRecord) {return false;}
    	
        // Calls the HR service for a single employee id; the returned map is keyed by employee id
        // and holds whether the employee is on the job.
        Map employeeStatusMap  = (Map) HRMServiceHelper.invokeHRMPService("hrpi", "IHRPIEmployeeService", "checkEmployeeStatus", new Object[]{Collections.singletonList(employeeId), "employee"});
        // When the service returns no map, the employee is treated as on the job.
        if (employeeStatusMap != null) {
            Boolean isOnJob = (Boolean) employeeStatusMap.get(employeeId);
            if (!isOnJob) {
                this.getView().showErrorNotification(ResManager.loadKDString("人员已离职,无法提交任免单登记。", "AppRemRegButtonPlugin_16", "sihc-soecadm-formplugin"));
                return true;
            }
        }
        return false;
    }

    /**
     * 描述: 校验是否在调动状态，当前始终返回 false
     *
     * @param employeeId 任免职人员任职关系ID
     * @return true: 是在调动状态，反之 false
     */
    private boolean checkPositionChange(Long employeeId) {
    	// When isaddrecord is true it returns false straight away.
    	boolean isAddRecord=(Boolean) getModel().getValue("isaddrecord");
    	if(isAddRecord) {return false;}
        return false;
    }

    /**
     * Converts a field value to an id: null gives 0L, a DynamicObject gives its "id", and a Long
     * is returned as it is. Any other type, for example an Integer, also gives 0L.
     */
    private Long getFieldId(DynamicObject dyn, String fieldKey) {
        Object obj = dyn.get(fieldKey);
        if(obj == null) {
            return 0L;
        }
        if(obj instanceof DynamicObject) {
            return ((DynamicObject)obj).getLong("id");
        }
        if(obj instanceof Long) {
            return (Long)obj;
        }
        return 0L;
    }

    /**
     * 描述：任免类型下的检验
     */
    private boolean appRemCheck(DynamicObject dataEntity, DynamicObjectCollection aEntryEntity, int isRemJobNum) {
        // 【1】任免类型必填校验
        if (mustInputCheck(dataEntity)) { return true; }

        String appremMethod = dataEntity.getString("appremmethod");
        // 【2】是否存在流程中的任免单
        Long appRemEmpId = dataEntity.getDynamicObject("employee").getLong("id");
        LOG.info("AppRemReg.mainSubmitCheck.check.appRemPerId:{}", appRemEmpId);
        // A non-null result means another in-flow bill exists for this employee, so the bill is
        // rejected as a duplicate.
        Long perAppRemProInfo = APP_REM_REG_QUERY_SERVICE.getPerAppRemEmpInfo(appRemEmpId, dataEntity.getLong("id"));
        if (perAppRemProInfo != null) { this.showProAppRemErrorInfo(); return true; }

        // With isaddrecord set, the main-post checks and the minimum-row check below are all
        // skipped.
        boolean isAddRecord=dataEntity.getBoolean("isaddrecord");
        if(isAddRecord) { return false; }

        //拟任主岗方式时
        if (HRStringUtils.equals(appremMethod, "1")) {
            // 【3】主任职数量校验
            int num = 0;
            DynamicObjectCollection cEntryEntity = dataEntity.getDynamicObjectCollection("centryentity");
            for (DynamicObject dynamicObject : cEntryEntity) {
                if (HRStringUtils.equals("1", dynamicObject.getString("iscmainpost"))) {
                    num++;
                }
            }
            // More than one main post in centryentity is rejected; the count is reused by the
            // checks below.
            if (num > 1) { this.getView().showErrorNotification(ResManager.loadKDString("请确认有且仅有一个主任职。", "AppRemRegButtonPlugin_5", "sihc-soecadm-formplugin")); return true; }

            DynamicObjectCollection rEntryEntity = dataEntity.getDynamicObjectCollection("rentryentity");
            // rList keeps the confirmed main removals, and aList the main appointment rows.
            List<DynamicObject> rList = rEntryEntity.stream().filter(entry -> HRStringUtils.equals("1", entry.getString("isrmainpost")))
                    .filter(entry -> HRStringUtils.equals("1", entry.getString("isremjob"))).collect(Collectors.toList());
            List<DynamicObject> aList = aEntryEntity.stream().filter(entry -> HRStringUtils.equals("1", entry.getString("isamainpost"))).collect(Collectors.toList());

            // Rejects the bill when a main removal or main appointment exists but centryentity has
            // no main post. For example, with one main removal, no main appointment and num 0, the
            // bill is rejected here.
            if (!(rList.isEmpty() && aList.isEmpty()) && num == 0) { this.getView().showErrorNotification(ResManager.loadKDString("请确认至少有一个主任职。", "AppRemRegButtonPlugin_6", "sihc-soecadm-formplugin")); return true; }
            // A main appointment without a confirmed main removal is rejected. For example, with
            // rList empty, one main appointment and num 1, the check above passes and this one
            // rejects.
            if (rList.isEmpty() && !aList.isEmpty()) { this.getView().showErrorNotification(ResManager.loadKDString("拟任主任职同时必须拟免主任职，因该人员现任主任职是员工岗，无法提交任免登记单，可分别提交任职/免职登记单。", "AppRemRegButtonPlugin_20", "sihc-soecadm-formplugin")); return true; }
        }

        // A combined bill needs at least one confirmed removal row and at least one appointment
        // row.
        if (isRemJobNum == 0 || aEntryEntity.size() == 0) {
            this.getView().showErrorNotification(ResManager.loadKDString("必须至少有一个免职职位和任职职位。", "AppRemRegButtonPlugin_4", "sihc-soecadm-formplugin"));
            return true;
        }

        return false;
    }


    /**
     * 描述：任职类型下的检验
     */
    private boolean appCheck(DynamicObject dataEntity, DynamicObjectCollection aEntryEntity) {
        // An appointment bill with no appointment rows is rejected before the source-specific
        // checks.
        if (aEntryEntity.isEmpty()) { this.getView().showErrorNotification(ResManager.loadKDString("必须至少有一个任职职位。", "AppRemRegButtonPlugin_7", "sihc-soecadm-formplugin")); return true; }
        String perSource = dataEntity.getString("persource");
        //内部人员
        if ("0".equals(perSource)) {
            if (insiderCheck(dataEntity, aEntryEntity)) {
                return true;
            }
        }
        else { //外部人员
            if (outsidersCheck(dataEntity)) { return true; }
        }
        return false;
    }

    /**
     * 描述：内部人员校验
     */
    private boolean insiderCheck(DynamicObject dataEntity, DynamicObjectCollection aEntryEntity) {
        // isacrpersonnel is read from the view's model rather than from dataEntity, and a null
        // value counts as "0".
        String isAcrPer = this.getView().getModel().getDataEntity().get("isacrpersonnel") != null ? this.getView().getModel().getDataEntity().getString("isacrpersonnel") : "0";
        // 拟任方式
        String appremMethod = dataEntity.getString("appremmethod");

        // 流程中是否存在相同人员的任免
        Long appRemEmpId = getFieldId(dataEntity, "employee");
        // When another in-flow bill exists, only a concurrent ("1") bill may go on, and only
        // alongside a removal-only bill.
        DynamicObject perAppRemProInfo = APP_REM_REG_QUERY_SERVICE.getPerAppOrRemEmpInfo(appRemEmpId, null, dataEntity.getLong("id"));
        if(perAppRemProInfo != null){

            if(!HRStringUtils.equals(isAcrPer, "1")){
                this.showProAppRemErrorInfo();
                return true;
            }

            DynamicObject[] result = APP_REM_REG_QUERY_SERVICE.getPerAppRemRegEmpInfo(appRemEmpId, dataEntity.getLong("id"));
            // More than one other registration bill for the employee is always rejected.
            if(result.length > 1){
                this.showProAppRemErrorInfo();
                return true;
            }

            if(result.length == 1){
                DynamicObject appRemReg = result[0];
                String appremtype = appRemReg.getString("appremtype");
                // A single other bill must be of appremtype "2", that is, removal only.
                if(!HRStringUtils.equals(appremtype,"2")){
                    this.showProAppRemErrorInfo();
                    return true;
                }
            }
            String appremType = perAppRemProInfo.getString("appremtype");

            // The in-flow info found above must also have appremtype "2".
            if(!HRStringUtils.equals("2", appremType)){
                this.showProAppRemErrorInfo();
                return true;
            }
        }

        // For concurrent bills with appremmethod "1", at least one appointment row must be a main
        // post.
        if ("1".equals(isAcrPer)) {
            // 拟任主岗方式时必须有一个主任职
            int num = 0;
            for (DynamicObject dynamicObject : aEntryEntity) {
                if (HRStringUtils.equals("1", dynamicObject.getString("isamainpost"))) {
                    num++;
                }
            }
            if (num == 0) {
                if (HRStringUtils.equals(appremMethod, "1")) {
                    this.getView().showErrorNotification(ResManager.loadKDString("拟任职有且必须有1个主任职。", "AppRemRegButtonPlugin_8", "sihc-soecadm-formplugin"));
                    return true;
                }
            }
        } else {
            DynamicObjectCollection iEntryEntity = dataEntity.getDynamicObjectCollection("ientryentity");
            if(ObjectUtils.isNotEmpty(aEntryEntity) && ObjectUtils.isNotEmpty(iEntryEntity)) {
            }
        }

        // 必须选择待任免人员
        Object employee = dataEntity.getDynamicObject("employee");
        // The employee must be set; the bill is rejected with a tip otherwise.
        if (employee == null) {
            this.getView().showTipNotification(ResManager.loadKDString("请选择待任免人员。", "AppRemRegButtonPlugin_9", "sihc-soecadm-formplugin"));
            return true;
        }

        return false;
    }

    /**
     * 描述：外部人员校验
     */
    private boolean outsidersCheck(DynamicObject dataEntity) {
        // 【1】至多有一个主任职
        int num = 0;
        DynamicObjectCollection cEntryEntity = dataEntity.getDynamicObjectCollection("centryentity");
        for (DynamicObject dynamicObject : cEntryEntity) {
            if (HRStringUtils.equals("1", dynamicObject.getString("iscmainpost"))) {
                num++;
            }
        }
        // An external person may have at most one main post in centryentity.
        if (num > 1) { this.getView().showErrorNotification(ResManager.loadKDString("请确认有且仅有一个主任职。", "AppRemRegButtonPlugin_5", "sihc-soecadm-formplugin")); return true; }

        // 【2】流程中是否存在相同人员的任免
        String outPerName = dataEntity.getString("outpername");
        String telephone = dataEntity.getString("telephone");
        // The external person is looked up by name and telephone. When no such person exists yet,
        // there is nothing to check for duplicates and the check passes.
        DynamicObject perDynObj = APP_REM_PERSON_EXTERNAL_SERVICE.queryOne(outPerName, telephone);
        if(perDynObj != null){
            // A non-null result means the external person already has an in-flow bill.
            Long perAppRemProInfo = APP_REM_REG_QUERY_SERVICE.getPerAppRemProInfo(perDynObj.getLong("id"), dataEntity.getLong("id"));
            if (perAppRemProInfo != null) { this.showProAppRemErrorInfo(); return true; }
        }
        return false;
    }

    /**
     * 描述：显示 人员已存在流程中的任免的提示信息
     */
    private void showProAppRemErrorInfo() {
        // This message is shared by every duplicate-bill check in this plugin.
        this.getView().showErrorNotification(ResManager.loadKDString("该人员已存在流程中的任免单，不可重复发起。", "AppRemRegButtonPlugin_11", "sihc-soecadm-formplugin"));
    }

    /**
     * 描述：判断待任免人员、手机号的存在
     *
     * @return 提示信息，为空表示校验通过
     */
    private String perIsNullCheck() {
        String msgInfo = "";
        String perSource = (String) this.getView().getModel().getValue("persource");
        // An internal person needs an employee. An external person needs both name and telephone,
        // and the message names whichever fields are missing.
        if ("0".equals(perSource)) {
            Object employee = this.getModel().getDataEntity().get("employee");
            if (employee == null) {
                msgInfo = ResManager.loadKDString("请选择待任免人员。", "AppRemRegButtonPlugin_9", "sihc-soecadm-formplugin");
                return msgInfo;
            }
        } else {
            String outName = this.getModel().getDataEntity().getString("outpername");
            String telePhone = this.getModel().getDataEntity().getString("telephone");
            if (StringUtils.isEmpty(outName) && StringUtils.isEmpty(telePhone)) {
                msgInfo = ResManager.loadKDString("请按要求填写\"待任免人员\"、\"手机号\"。", "AppRemRegButtonPlugin_12", "sihc-soecadm-formplugin");
                return msgInfo;
            } else if (StringUtils.isEmpty(outName)) {
                msgInfo = ResManager.loadKDString("请按要求填写\"待任免人员\"。", "AppRemRegButtonPlugin_13", "sihc-soecadm-formplugin");
                return msgInfo;
            } else if (StringUtils.isEmpty(telePhone)) {
                msgInfo = ResManager.loadKDString("请按要求填写\"手机号\"。", "AppRemRegButtonPlugin_14", "sihc-soecadm-formplugin");
                return msgInfo;
            }
        }
        // An empty string means every required person field is filled.
        return msgInfo;
    }

    /**
     * 设置授权组织明细
     */
    private void setAuthOrgInfo(DynamicObject dataEntity) {
        AuthOrgService authOrgService = new AuthOrgService();
        // 获取任免登记单关联的授权组织
        Set<Long> appRemRegAuthOrg = authOrgService.getAppRemRegAuthOrgs(dataEntity);
        // An empty or null result returns early and leaves any existing authorityentry rows
        // unchanged.
        if (CollectionUtils.isEmpty(appRemRegAuthOrg)) {
            return;
        }
        // The set is copied into a list so that each organisation can be written by row index.
        List<Long> authOrg = new ArrayList<>(appRemRegAuthOrg.size());
        authOrg.addAll(appRemRegAuthOrg);
        // 先删除之前的数据
        getView().getModel().deleteEntryData("authorityentry");
        // 设置授权组织明细
        if (authOrg.size() != 0) {
            // One row is created per organisation, then filled by index; row i receives the i-th
            // organisation.
            getView().getModel().batchCreateNewEntryRow("authorityentry", authOrg.size());
            for (int i = 0; i < authOrg.size(); i++) {
                getView().getModel().setValue("authorg", authOrg.get(i), i);
            }
        }
    }

    /**
     * 描述：判断免职明细中是否包含确认免职的主任职
     *
     * @return true 包含
     */
    @ExcludeGeneratedReport
    private boolean rEntryEntityContainsMainRem() {

        // Rows are read from the form model, not from a passed entity, so the check sees the
        // current edits.
        DynamicObjectCollection rEntryEntity = this.getModel().getEntryEntity("rentryentity");
        String appRemType = (String) this.getView().getModel().getValue("appremtype");
        //只有任免类型为 "0" 时才需要判定
        if(!"0".equals(appRemType)){
            return false;
        }

        for (DynamicObject entry : rEntryEntity) {
            String isrMainpost = entry.getString("isrmainpost");
            //主任职 并且属于免职岗
            String isRemJob = entry.getString("isremjob");
            // A row counts only when it is both a main post ("isrmainpost" "1") and a confirmed
            // removal ("isremjob" "1").
            if ("1".equals(isrMainpost) && "1".equals(isRemJob)) {
                return true;
            }
        }
        return false;
    }

    /**
     * @Description 打开附件批量下载页签
     */
    private void openAttBchDLPage() {
        FormShowParameter fs = new FormShowParameter();
        fs.setFormId("soecadm_attbchdl_fm");
        // The download page opens modally, and its custom parameter carries the current bill's id
        // as a one-element list, the form the download page reads.
        fs.getOpenStyle().setShowType(ShowType.Modal);
        fs.setCaption(ResManager.loadKDString("附件批量下载", "AppRemRegAttBchDownPlugin_0", "sihc-soecadm-formplugin"));
        fs.setCustomParam("appremregids", Collections.singletonList(getModel().getDataEntity().getLong("id")));
        getView().showForm(fs);
    }
}
