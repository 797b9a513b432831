/*
 * Drives the discussion-decision bill ("soecadm_discdeci"): a card entry of meetings
 * ("entryentity") and a grid of proposed appointments ("naentryentity"). preOpenForm,
 * beforeBindData and afterBindData set the open status, caption, field visibility and enablement.
 * propertyChanged checks meeting head counts and times, then handlePositionPropertyChanged clears
 * or back-fills dependent organization fields and rejects duplicate positions, while
 * beforeF7Select narrows lookups by the row's company and org. The page cache links the hooks:
 * "perpositionchange", set by grid edits, makes beforeDoOperation copy grid rows into
 * "perpositionentity" and is removed after a successful save or finish; per-row write-back
 * flags stop automatic fills from clearing the fields they filled.
 */
package kd.sihc.soecadm.formplugin.web.discdeci;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.EventObject;
import java.util.List;
import java.util.Objects;
import java.util.stream.Stream;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.cardentry.CardEntry;
import kd.bos.form.control.Label;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.form.operate.MutexHelper;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRCoreBaseBillEdit;
import kd.sdk.sihc.soecadm.enums.PostPatterEnum;
import kd.sihc.soecadm.business.domain.appremreg.service.AuthorityDomainService;
import kd.sihc.soecadm.business.domain.appremreg.service.JobSelectDomainService;
import kd.sihc.soecadm.business.domain.appremreg.service.PersonDomainService;
import kd.sihc.soecadm.business.queryservice.AppRemRegQueryService;
import kd.sihc.soecadm.business.servicehelper.ServiceFactory;
import kd.sihc.soecadm.common.constants.AppRemRegConstants;
import kd.sihc.soecadm.common.constants.DiscDeciConstants;
import kd.sihc.soecadm.common.utils.ExcludeGeneratedReport;
import kd.sihc.soecadm.common.utils.FormBizChangeUtils;
import kd.sihc.soecadm.formplugin.web.common.OperateResultNumberConvertName;

import org.apache.commons.lang3.ObjectUtils;

/**
 * Implements BeforeF7SelectListener so registerListener can hand this same instance to each
 * basedata control as its F7 filter callback.
 */
public class DiscDeciBaseEdit extends HRCoreBaseBillEdit implements DiscDeciConstants, AppRemRegConstants,BeforeF7SelectListener {

    /**
     * Used only by getDateInMinute to log a failed re-parse.
     */
    private static final Log LOG = LogFactory.getLog(DiscDeciBaseEdit.class);

    /**
     * Pattern that getDateInMinute formats and re-parses with, which drops seconds and
     * milliseconds.
     */
    public static final String DATE_FORMAT_YEAR_TO_MINUIT = "yyyy-MM-dd HH:mm";

    /**
     * Shared service used by beforeDoOperation and rEntryEntityContainsMainRem to load the
     * registration named by the header's "appremregid".
     */
    private static final AppRemRegQueryService APP_REM_REG_QUERY_SERVICE = ServiceFactory.getService(AppRemRegQueryService.class);

    /**
     * Prefixes for per-row page-cache keys; the row index is appended, so row 2 uses
     * "isWriteBack12". Flag 1 means the company was filled from the org and flag 2 means the org
     * was filled from the position, so the next change event for that field skips clearing its
     * dependents.
     */
    public static final String IS_WRITE_BACK_1  = "isWriteBack1";
    public static final String IS_WRITE_BACK_2  = "isWriteBack2";

    @Override
    public void preOpenForm(PreOpenFormEventArgs e) {
        super.preOpenForm(e);
        BillShowParameter showParameter = (BillShowParameter) e.getFormShowParameter();
        Object pkId = showParameter.getPkId();
        String selectProperties = "activitystatus,fullname";
        DynamicObject dynamicObject = HRBaseServiceHelper.create("soecadm_discdeci").
                queryOriginalOne(selectProperties,pkId);
        if (dynamicObject != null) {
            if (!HRStringUtils.equals(dynamicObject.getString("activitystatus"), "0")) {
                showParameter.setStatus(OperationStatus.VIEW);
                MutexHelper.release("soecadm_discdeci", "modify", pkId.toString());
            }
            if(showParameter.getCustomParam("openfromrec") != null){
                showParameter.setStatus(OperationStatus.EDIT);
            }
            // Caption is the localized title and the record's fullname joined by "-".
            showParameter.setCaption(String.join("-",ResManager.loadKDString("讨论决定",
                    "DiscDeciBaseEdit_1", "sihc-soecadm-formplugin"),dynamicObject.getString("fullname")));
        }

    }

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        BasedataEdit aCompany = this.getView().getControl("nacompany");
        aCompany.addBeforeF7SelectListener(this);
        BasedataEdit aOrg = this.getView().getControl("naorg");
        aOrg.addBeforeF7SelectListener(this);
        BasedataEdit aPosition = this.getView().getControl("naposition");
        aPosition.addBeforeF7SelectListener(this);
        BasedataEdit aStdPosition = this.getView().getControl("nastposition");
        aStdPosition.addBeforeF7SelectListener(this);
        BasedataEdit aJob = this.getView().getControl("najob");
        aJob.addBeforeF7SelectListener(this);
        BasedataEdit aJobLevel = this.getView().getControl("najoblevel");
        aJobLevel.addBeforeF7SelectListener(this);
        aJobLevel.setF7BatchFill(false);
        BasedataEdit aJobGrade = this.getView().getControl("najobgrade");
        aJobGrade.addBeforeF7SelectListener(this);
        aJobGrade.setF7BatchFill(false);
        BasedataEdit ncadrecategory = this.getView().getControl("ncadrecategory");
        ncadrecategory.setF7BatchFill(false);
    }

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        if (CollectionUtils.isEmpty(getModel().getEntryEntity("entryentity"))) {
            getModel().createNewEntryRow("entryentity");
        }
        CardEntry cardEntry = getEntry();
        // The loop index is both the position in getDataEntitys() and the row index given to
        // setValue, so the two must stay in the same order.
        for (int i = 0; i < cardEntry.getEntryData().getDataEntitys().length; i++) {
            DynamicObject dataEntity = cardEntry.getEntryData().getDataEntitys()[i];
            String topic = dataEntity.getString("meettopic");
            getModel().setValue("meetnum", topic, i);
        }
        FormBizChangeUtils.setBizChanged(getModel().getDataEntity(),new String[]{"meetnum"});
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        CardEntry cardEntry = getEntry();
        int length = cardEntry.getEntryData().getDataEntitys().length;
        // Only the last card row's delete label is touched: with 3 rows, row 2 shows it; with 1
        // row, row 0 hides it, so a single meeting has no delete label.
        cardEntry.setChildVisible(length != 1, length - 1, "lbl_delete");
        String postPattern = (String)getModel().getValue("apostpattern");
        setVisibleByPostPattern(postPattern);
        setAEntryEntityFieldDisEnable();

        // The method field is marked must-input only when it already holds a value; an empty
        // method stays optional.
        String appremMethod = (String)this.getModel().getValue("appremmethod");
        ComboEdit appremMethodControl = this.getView().getControl("appremmethod");
        if (HRStringUtils.isEmpty(appremMethod)) {
            appremMethodControl.setMustInput(false);
        } else {
            appremMethodControl.setMustInput(true);
        }
        //控制 拟任免信息Panel显示
        if (CollectionUtils.isEmpty(this.getModel().getDataEntity().getDynamicObjectCollection("naentryentity"))) {
            this.getView().setVisible(Boolean.FALSE, "flexpanelap12");
        }

        Label label = this.getControl("activitytitleap");
        label.setText(ResManager.loadKDString("讨论决定",
                "DiscDeciBaseEdit_1", "sihc-soecadm-formplugin"));
    }

    /**
     * Sets edit rights per grid row from the header method. Under method "0", appointment type and
     * reason group are locked and post type and main-post flag stay editable; any other method
     * locks all four. Row 0's post type and main-post flag are then locked under method "0" when
     * the registration removes a main post.
     */
    private void setAEntryEntityFieldDisEnable() {
        String appremMethod = (String)this.getModel().getValue("appremmethod");
        for (int i = 0; i < this.getModel().getEntryEntity("naentryentity").size(); i++) {
            // 任免
            if (HRStringUtils.equals(appremMethod, "0")) {
                this.getView().setEnable(Boolean.FALSE, i, "naappointtype","naapptreasongroup");
                this.getView().setEnable(Boolean.TRUE, i, "napostype", "isnamainpost");
            } else {
                this.getView().setEnable(Boolean.FALSE, i,
                        "napostype", "isnamainpost",
                        "naappointtype","naapptreasongroup");
            }
        }
        // 任免方式下，若拟免信息中含免主职务，则第一行的岗位类别与是否主职不可编辑
        if (HRStringUtils.equals(appremMethod, "0") && rEntryEntityContainsMainRem()) {
            this.getView().setEnable(Boolean.FALSE, 0, "napostype", "isnamainpost");
        }
    }

    /**
     * Shows exactly one of standard position ("0"), position ("1") or job ("2"); an empty pattern
     * hides all three, and any other value leaves visibility unchanged. The checks are separate
     * ifs, but at most one can match.
     */
    private void setVisibleByPostPattern(String postPattern) {
        if(HRStringUtils.isEmpty(postPattern)){
            getView().setVisible(Boolean.FALSE, "najob","naposition","nastposition");
        }
        if(HRStringUtils.equals(postPattern,PostPatterEnum.STDPOSITION.getNumber())){
            getView().setVisible(Boolean.TRUE,"nastposition");
            getView().setVisible(Boolean.FALSE,"najob","naposition");
        }
        if(HRStringUtils.equals(postPattern,PostPatterEnum.POSITION.getNumber())){
            getView().setVisible(Boolean.TRUE,"naposition");
            getView().setVisible(Boolean.FALSE,"najob","nastposition");
        }
        if(HRStringUtils.equals(postPattern,PostPatterEnum.JOB.getNumber())){
            getView().setVisible(Boolean.TRUE,"najob");
            getView().setVisible(Boolean.FALSE,"nastposition","naposition");
        }
    }
    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        AbstractOperate source = (AbstractOperate)args.getSource();
        source.getOption().setVariableValue("fromBillView", "1");
        if ((HRStringUtils.equals(source.getOperateKey(), "save") ||HRStringUtils.equals(source.getOperateKey(), "finish")) && HRStringUtils.equals(getPageCache().get("perpositionchange"), "change")) {
            source.getOption().setVariableValue("perpositionchange", "change");
            DynamicObjectCollection aEntryEntity = this.getModel().getEntryEntity("naentryentity");
            DynamicObjectCollection perPositionEntity = this.getModel().getEntryEntity("perpositionentity");
            String apostpattern = (String)this.getModel().getValue("apostpattern");
            // Each grid row is matched to the first "perpositionentity" row whose "instanceid"
            // equals its "naentityid"; grid rows with no match are skipped. The header post
            // pattern is copied into every matched row.
            for (DynamicObject aEntryRow : aEntryEntity) {
                long aEntityId = aEntryRow.getLong("naentityid");
                perPositionEntity.stream().filter(row -> aEntityId == row.getLong("instanceid")).findFirst().ifPresent( perPositionEntityRow -> {
                    perPositionEntityRow.set("company", aEntryRow.get("nacompany"));
                    perPositionEntityRow.set("adminorg", aEntryRow.get("naorg"));
                    perPositionEntityRow.set("position", aEntryRow.get("naposition"));
                    perPositionEntityRow.set("stposition", aEntryRow.get("nastposition"));
                    perPositionEntityRow.set("job", aEntryRow.get("najob"));
                    perPositionEntityRow.set("joblevel", aEntryRow.get("najoblevel"));
                    perPositionEntityRow.set("jobgrade", aEntryRow.get("najobgrade"));
                    perPositionEntityRow.set("postype", aEntryRow.get("napostype"));
                    perPositionEntityRow.set("ismainpost", aEntryRow.get("isnamainpost"));
                    perPositionEntityRow.set("cadrecategory", aEntryRow.get("ncadrecategory"));
                    perPositionEntityRow.set("postpattern", apostpattern);
                });
            }
        }

        // On finish, the final decision is taken from the meeting with the latest "meettime". With
        // meetings at T1 < T2, T2's decision wins. Rows without a time are ignored, and if no row
        // has a time, "finaldecision" is left unchanged.
        if (HRStringUtils.equals(source.getOperateKey(), "finish")){
            DynamicObjectCollection entryEntity = getModel().getEntryEntity("entryentity");
            entryEntity.stream().filter(dy -> Objects.nonNull(dy.getDate("meettime"))).
                    max(Comparator.comparing(dy -> dy.getDate("meettime"))).
                        ifPresent(dy -> getModel().setValue("finaldecision",dy.get("decision")));
        }

        // On finish, the registration is reloaded; when its "appremstatus" is "D", activity status
        // is set to "2" on the model before the operation saves it.
        if (HRStringUtils.equals(source.getOperateKey(), "finish")) {
            // 任免登记状态为D时，活动状态置为2
            DynamicObject appRemRegDy = APP_REM_REG_QUERY_SERVICE.getAppRemReg(this.getModel().getDataEntity().getLong("appremregid"));
            String appremstatus = appRemRegDy.getString("appremstatus");
            if ("D".equals(appremstatus)) {
                this.getModel().setValue("activitystatus", "2");
            }
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);
        String operateKey = afterDoOperationEventArgs.getOperateKey();
        OperationResult operationResult = afterDoOperationEventArgs.getOperationResult();
        if (operationResult != null) {
            OperateResultNumberConvertName.processOperateInfoMessage(operationResult, "soecadm_discdeci");
        }
        if (HRStringUtils.equals(operateKey, "newmeetentry") ) {
            // New meetings are inserted at index 0, so the newest meeting card sits on top.
            this.getModel().insertEntryRow("entryentity", 0);
            this.getView().updateView();
        }
        if (HRStringUtils.equals(operateKey, "deleteentry") ) {
            this.getView().updateView();
        }
        // 完成成功后切换为查看状态并刷新
        if (HRStringUtils.equals(operateKey, "finish")
                && operationResult != null && operationResult.isSuccess()) {
            // After a successful finish, the form switches to view mode and refreshes, then
            // DiscDeciSendMsgCommon.openForm receives the successful primary keys.
            this.getView().getFormShowParameter().setStatus(OperationStatus.VIEW);
            this.getView().invokeOperation("refresh");
            List<Object> successPkIds = operationResult.getSuccessPkIds();
            DiscDeciSendMsgCommon.openForm(this.getView(), successPkIds);
        }

        // The change flag is removed after a successful save or finish, so a later save copies
        // grid rows again only after another grid edit; a failed one keeps it for the retry.
        if ((HRStringUtils.equals(operateKey, "finish") || HRStringUtils.equals(operateKey, "save"))
                && operationResult != null && operationResult.isSuccess()) {
            this.getPageCache().remove("perpositionchange");
        }
    }

    /**
     * Meeting card entry control; used by the bind hooks and by the meeting-time check.
     */
    private CardEntry getEntry() {
        return this.getControl("entryentity");
    }


    @ExcludeGeneratedReport
    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        super.propertyChanged(e);
        String name = e.getProperty().getName();
        boolean dueLessActual = false;
        int currentRowIndex = e.getChangeSet()[0].getRowIndex();
        // New due count below the current actual count is an error. With actual 5 and due changed
        // to 3, the flag is set, "duenum" is cleared and the notification shows. A cleared due
        // count returns at once.
        if(HRStringUtils.equals(name,"duenum")){
            int newValue = getIntValue(e.getChangeSet()[0].getNewValue());
            if (this.getModel().getValue("duenum", currentRowIndex) == null){
                return ;
            }
            int actualNum = getIntValue("actualnum");
            if(actualNum > newValue){
                dueLessActual = true;
            }
        }
        // Clearing the actual count also clears "agreenum". With due 10, actual 8 sets agreenum to
        // 8; actual 12 is flagged and cleared. With due empty, any actual value is copied into
        // agreenum.
        if(HRStringUtils.equals(name,"actualnum")){
            int newValue = getIntValue(e.getChangeSet()[0].getNewValue());
            int dueNum = getIntValue("duenum");
            if (this.getModel().getValue("actualnum", currentRowIndex) == null){
                this.getModel().setValue("agreenum", null, currentRowIndex);
                return ;
            }
            if(newValue > dueNum && Objects.nonNull(this.getModel().getValue("duenum"))){
                dueLessActual = true;
            }else{
                this.getModel().setValue("agreenum", newValue, currentRowIndex);
            }
        }
        // The rejected field is the one that just changed, so the user's new value is erased
        // rather than the other count.
        if(dueLessActual && Objects.nonNull(this.getModel().getValue("duenum"))){
            this.getModel().setValue(name, null, currentRowIndex);
            getView().showErrorNotification(ResManager.loadKDString("应到人数需大于等于实到人数。",
                    "DiscDeciBaseEdit_0", "sihc-soecadm-formplugin"));
        }

        // The new time is cut to whole minutes and compared with every other card row's time, also
        // cut to minutes, through HRDateTimeUtils.dayEquals. On a match, this row's time is
        // cleared and an error shown; the loop keeps going, so each matching row raises its own
        // notification. The view refreshes even when no time was given.
        if(HRStringUtils.equals(name,"meettime")) {
            Object meetTimeObj = e.getChangeSet()[0].getNewValue();
            if (Objects.nonNull(meetTimeObj)) {
                Date meetTime = getDateInMinute((Date) meetTimeObj);
                List<DynamicObject> entryEntity = Arrays.asList(getEntry().getEntryData().getDataEntitys());
                for (int i = 0; i < entryEntity.size(); i++) {
                    if (currentRowIndex != i) {
                        Date entryMeetTime = entryEntity.get(i).getDate("meettime");
                        if (entryMeetTime != null && HRDateTimeUtils.dayEquals(meetTime, getDateInMinute(entryMeetTime))) {
                            this.getModel().setValue("meettime", null, currentRowIndex);
                            getView().showErrorNotification(ResManager.loadKDString("当前会议时间与选择人员的历史会议时间重复，请确认会议时间。",
                                    "DiscDeciBaseEdit_2", "sihc-soecadm-formplugin"));
                        }
                    }
                }
            }
            getView().updateView();
        }

        if(HRStringUtils.equals(name,"meettopic")){
            getView().updateView();
        }

        // Changing post pattern shows the matching field and clears org, position, job and level
        // fields on every grid row, because values picked under the old pattern no longer fit.
        if (HRStringUtils.equals(name, "apostpattern")) {
            String newValue = (String)e.getChangeSet()[0].getNewValue();
            this.setVisibleByPostPattern(newValue);
            DynamicObjectCollection aentryentity = this.getModel().getEntryEntity("naentryentity");

            for (int i = 0; i < aentryentity.size(); i++) {
                this.getModel().setValue("najob", null, i);
                this.getModel().setValue("nastposition", null, i);
                this.getModel().setValue("naposition", null, i);
                this.getModel().setValue("najoblevel", null, i);
                this.getModel().setValue("najobgrade", null, i);
                this.getModel().setValue("nacompany", null, i);
                this.getModel().setValue("naorg", null, i);

                // Post type and main-post flag survive only when the registration removes a main
                // post, matching the row-0 lock set in setAEntryEntityFieldDisEnable. The
                // registration is reloaded on each row.
                if (!this.rEntryEntityContainsMainRem()) {
                    this.getModel().setValue("napostype", null, i);
                    this.getModel().setValue("isnamainpost", null, i);
                }
                String appremMethod = (String)this.getModel().getValue("appremmethod");
                // Cadre category is cleared only under method "1".
                if (HRStringUtils.equals(appremMethod, "1")) {
                    this.getModel().setValue("ncadrecategory", null, i);
                }
            }
        }
        // Runs for every change that did not return early, including meeting-card fields; it acts
        // only on the grid field names it checks.
        handlePositionPropertyChanged(e);
    }

    @ExcludeGeneratedReport
    private void handlePositionPropertyChanged(PropertyChangedArgs e) {
        String name = e.getProperty().getName();
        long appRemRegId = this.getModel().getDataEntity().getLong("appremregid");
        DynamicObject appRemRegInfo = ServiceFactory.getService(AppRemRegQueryService.class).getAppRemRegInfo(appRemRegId);
        if (appRemRegInfo == null) {
            return;
        }
        DynamicObjectCollection iEntryEntity = appRemRegInfo.getDynamicObjectCollection("ientryentity");
        DynamicObjectCollection aEntryEntity = this.getModel().getEntryEntity("naentryentity");
        int currentRowIndex = this.getModel().getEntryCurrentRowIndex("naentryentity");

        // Any of these twelve grid fields marks the page so the next save or finish copies grid
        // rows into "perpositionentity".
        if (Stream.of("nacompany","naorg","naposition","nastposition","najob","najoblevel","najobgrade","ncadrecategory",
                "napostype","isnamainpost","naappointtype","naapptreasongroup")
                    .anyMatch(key -> HRStringUtils.equals(key, name))) {
            getPageCache().put("perpositionchange", "change");
        }

        // A user change of company clears org, position and standard position on the row. When
        // flag 1 is present, the company was just filled from the org; the flag is removed and the
        // org is kept.
        if ("nacompany".equals(name)) {
            String isWriteBack1 = this.getView().getPageCache().get(IS_WRITE_BACK_1 + currentRowIndex);
            if (isWriteBack1 != null) {
                this.getView().getPageCache().remove(IS_WRITE_BACK_1 + currentRowIndex);
                return;
            }
            this.getModel().setValue("naorg", null, currentRowIndex);
            this.getModel().setValue("naposition", null, currentRowIndex);
            this.getModel().setValue("nastposition", null, currentRowIndex);
        } else if ("naorg".equals(name)) {
            String isWriteBack2 = this.getView().getPageCache().get(IS_WRITE_BACK_2 + currentRowIndex);
            if (isWriteBack2 == null) {
                this.getModel().setValue("naposition", null, currentRowIndex);
                this.getModel().setValue("nastposition", null, currentRowIndex);
            } else {
                this.getView().getPageCache().remove(IS_WRITE_BACK_2 + currentRowIndex);
            }

            DynamicObject aCompany = aEntryEntity.get(currentRowIndex).getDynamicObject("nacompany");
            if (aCompany == null) {
                this.getView().getPageCache().put(IS_WRITE_BACK_1 + currentRowIndex, "1");
                DynamicObject aOrg = aEntryEntity.get(currentRowIndex).getDynamicObject("naorg");
                if (aOrg != null) {
                    this.getModel().setValue("nacompany", aOrg.getDynamicObject("company"), currentRowIndex);
                }
            }
            isJobRepeat(aEntryEntity, iEntryEntity, currentRowIndex);
            isStdPositionRepeat(aEntryEntity, iEntryEntity, currentRowIndex);
        } else if ("naposition".equals(name)) {
            isPositionRepeat(aEntryEntity, iEntryEntity, currentRowIndex);
            setJobLevelAndGradeDefaultValue(currentRowIndex);
        } else if ("nastposition".equals(name)) {
            isStdPositionRepeat(aEntryEntity, iEntryEntity, currentRowIndex);
            setJobLevelAndGradeDefaultValue(currentRowIndex);
        } else if ("najob".equals(name)) {
            isJobRepeat(aEntryEntity, iEntryEntity, currentRowIndex);
            setJobLevelAndGradeDefaultValue(currentRowIndex);
        }
    }

    @ExcludeGeneratedReport
    private void setJobLevelAndGradeDefaultValue(int currentRowIndex) {
        List<Long> jobGradeF7Range = JobSelectDomainService.getJobGradeF7Range(getView());
        List<Long> jobLevelF7Range = JobSelectDomainService.getJobLevelF7Range(getView());
        if (ObjectUtils.isNotEmpty(jobGradeF7Range) && jobGradeF7Range.size() == 1) {
            this.getModel().setValue("najobgrade", jobGradeF7Range.get(0), currentRowIndex);
        } else {
            this.getModel().setValue("najobgrade", null, currentRowIndex);
        }
        if (ObjectUtils.isNotEmpty(jobLevelF7Range) && jobLevelF7Range.size() == 1) {
            this.getModel().setValue("najoblevel", jobLevelF7Range.get(0), currentRowIndex);
        } else {
            this.getModel().setValue("najoblevel", null, currentRowIndex);
        }
    }

    @ExcludeGeneratedReport
    private long getHisDyBoId(DynamicObject dynamicObject) {
        DynamicProperty boIdProperty = dynamicObject.getDynamicObjectType().getProperty("boid");
        if (boIdProperty == null) {
            return dynamicObject.getLong("id");
        }
        return (long)boIdProperty.getValue(dynamicObject);
    }

    @ExcludeGeneratedReport
    private void isPositionRepeat(DynamicObjectCollection aEntryEntity, DynamicObjectCollection iEntryEntity, int currentRowIndex) {
        DynamicObject aPosition = aEntryEntity.get(currentRowIndex).getDynamicObject("naposition");
        if (aPosition == null) {
            return;
        }

        int count = 0;
        for (DynamicObject entry : aEntryEntity) {
            DynamicObject aPositionEx = entry.getDynamicObject("naposition");
            if (aPositionEx == null) {
                continue;
            }
            if (aPosition.getLong("id") == aPositionEx.getLong("id")) {
                count++;
                if (count > 1) {
                    this.getView().showErrorNotification(ResManager.loadKDString("检测到同一部门下岗位重复，请重新选择。", "AppointEntryPlugin_3", "sihc-soecadm-formplugin"));
                    this.getModel().setValue("naposition", null, currentRowIndex);
                }
            }
        }
        DynamicObject aOrg = aEntryEntity.get(currentRowIndex).getDynamicObject("naorg");
        if (aOrg == null) {
            this.getView().getPageCache().put(IS_WRITE_BACK_2 + currentRowIndex, "1");
            this.getModel().setValue("naorg", aPosition.getDynamicObject("adminorg"), currentRowIndex);
        }
    }

    @ExcludeGeneratedReport
    private void isJobRepeat(DynamicObjectCollection aEntryEntity, DynamicObjectCollection iEntryEntity, int currentRowIndex) {
        String aPostPattern = (String)this.getModel().getValue("apostpattern");
        if (!PostPatterEnum.JOB.getNumber().equals(aPostPattern)) {
            return;
        }

        DynamicObject aJob = aEntryEntity.get(currentRowIndex).getDynamicObject("najob");
        DynamicObject aOrg = aEntryEntity.get(currentRowIndex).getDynamicObject("naorg");
        if (!(aJob == null || aOrg == null)) {
            int count = 0;
            for (DynamicObject entry : aEntryEntity) {
                DynamicObject aOrgEx = entry.getDynamicObject("naorg");
                DynamicObject aJobEx = entry.getDynamicObject("najob");
                if (aJobEx == null || aOrgEx == null) {
                    continue;
                }
                if (getHisDyBoId(aOrg) == getHisDyBoId(aOrgEx) && getHisDyBoId(aJob) == getHisDyBoId(aJobEx)) {
                    count++;
                    if (count > 1) {
                        this.getView().showErrorNotification(ResManager.loadKDString("检测到同一部门下职位重复，请重新选择。", "AppointEntryPlugin_5", "sihc-soecadm-formplugin"));
                        this.getModel().setValue("najob", null, currentRowIndex);
                    }
                }
            }
        }
    }

    @ExcludeGeneratedReport
    private void isStdPositionRepeat(DynamicObjectCollection aEntryEntity, DynamicObjectCollection iEntryEntity, int currentRowIndex) {
        DynamicObject aStdPosition = aEntryEntity.get(currentRowIndex).getDynamicObject("nastposition");
        DynamicObject aOrg = aEntryEntity.get(currentRowIndex).getDynamicObject("naorg");
        if (aStdPosition == null || aOrg == null) {
            return;
        }

        int count = 0;
        for (DynamicObject entry : aEntryEntity) {
            DynamicObject aOrgEx = entry.getDynamicObject("naorg");
            DynamicObject aStdPositionEx = entry.getDynamicObject("nastposition");
            if (aStdPositionEx == null || aOrgEx == null) {
                continue;
            }

            if (getHisDyBoId(aOrg) == getHisDyBoId(aOrgEx) && getHisDyBoId(aStdPosition) == getHisDyBoId(aStdPositionEx)) {
                count++;
                if (count > 1) {
                    this.getView().showErrorNotification(ResManager.loadKDString("检测到同一部门下标准岗位重复，请重新选择。", "AppointEntryPlugin_7", "sihc-soecadm-formplugin"));
                    this.getModel().setValue("nastposition", null, currentRowIndex);
                }
            }
        }
    }

    /**
     * Truncates a date to the minute by formatting and re-parsing in the default time zone:
     * 10:15:42.500 becomes 10:15:00.000. On a parse failure the error is logged and the input is
     * returned unchanged. A new formatter is built per call because SimpleDateFormat is not
     * thread-safe and this method is static.
     */
    public static Date getDateInMinute(Date date){
        SimpleDateFormat dateFormat = new SimpleDateFormat(DATE_FORMAT_YEAR_TO_MINUIT);
        try {
            date = dateFormat.parse(dateFormat.format(date));
        } catch (ParseException ex) {
            LOG.error("getDateInMinute", ex);
        }
        return date;
    }

    @ExcludeGeneratedReport
    private int getIntValue(String property) {
        int currentRowIndex = this.getModel().getEntryCurrentRowIndex("entryentity");
        Object value = this.getModel().getValue(property, currentRowIndex);
        return getIntValue(value);
    }

    @ExcludeGeneratedReport
    private int getIntValue(Object valueObj) {
        if(Objects.isNull(valueObj)){
            return 0;
        }
        return (int)valueObj;
    }

    @ExcludeGeneratedReport
    public void beforeF7Select(BeforeF7SelectEvent beforeF7SelectEvent) {
        String name = beforeF7SelectEvent.getProperty().getName();
        DynamicObjectCollection aEntryEntity = this.getModel().getEntryEntity("naentryentity");
        int currentRowIndex = this.getModel().getEntryCurrentRowIndex("naentryentity");
        // Companies are limited by the admin-org permission filter on "id" and by the two listed
        // org-type values.
        if ("nacompany".equals(name)) {
            beforeF7SelectEvent.getFormShowParameter().setCustomParam("struct_project_visible", "false");
            QFilter adminOrgFilter = AuthorityDomainService.getAdminOrgFilter("id");
            QFilter typeFilter = new QFilter("orgtype.adminorgtypestd", "in", new Long[]{1010L, 1020L});
            beforeF7SelectEvent.addCustomQFilter(adminOrgFilter);
            beforeF7SelectEvent.addCustomQFilter(typeFilter);
        } else if ("naorg".equals(name)) {
            beforeF7SelectEvent.getFormShowParameter().setCustomParam("struct_project_visible", "false");
            QFilter adminOrgFilter = AuthorityDomainService.getAdminOrgFilter("id");
            beforeF7SelectEvent.addCustomQFilter(adminOrgFilter);

            // With a company chosen, orgs are restricted to that company's boid.
            DynamicObject aCompany = aEntryEntity.get(currentRowIndex).getDynamicObject("nacompany");
            if (aCompany != null) {
                QFilter filter = new QFilter("company", "=", getHisDyBoId(aCompany));
                beforeF7SelectEvent.addCustomQFilter(filter);
            }
        } else if ("nastposition".equals(name)) {
            // Standard positions are limited to the boids that PersonDomainService returns for the
            // row org's boid; a row without an org adds no filter.
            DynamicObject aOrg = aEntryEntity.get(currentRowIndex).getDynamicObject("naorg");
            if (aOrg != null) {
                List<Long> standardPositionIds = PersonDomainService.getStandardPositionIds(getHisDyBoId(aOrg));
                beforeF7SelectEvent.addCustomQFilter(new QFilter("boid", "in", standardPositionIds));
            }
        } else if ("naposition".equals(name)) {
            QFilter adminOrgFilter = AuthorityDomainService.getAdminOrgFilter("adminorg");
            beforeF7SelectEvent.addCustomQFilter(adminOrgFilter);
            DynamicObject aCompany = aEntryEntity.get(currentRowIndex).getDynamicObject("nacompany");
            DynamicObject aOrg = aEntryEntity.get(currentRowIndex).getDynamicObject("naorg");
            // An org on the row restricts positions to that org; otherwise a company restricts
            // them to orgs of that company; with neither, only the permission filter applies.
            if (aCompany != null && aOrg == null) {
                QFilter filter = new QFilter("adminorg.company", "=", getHisDyBoId(aCompany));
                beforeF7SelectEvent.addCustomQFilter(filter);
            } else if (aOrg != null) {
                QFilter filter = new QFilter("adminorg", "=", getHisDyBoId(aOrg));
                beforeF7SelectEvent.addCustomQFilter(filter);
            }
        } else if ("najob".equals(name)) {
            AuthorityDomainService.setOrgDesignRange(beforeF7SelectEvent);
        } else if ("najoblevel".equals(name)) {
            JobSelectDomainService.handleJobLevelF7SelectEvt(getView(), beforeF7SelectEvent);
        } else if ("najobgrade".equals(name)) {
            JobSelectDomainService.handleJobGradeF7SelectEvt(getView(), beforeF7SelectEvent);
        }
    }

    /**
     * Reloads the registration on each call. Returns true when any removal row has both "isremjob"
     * and "isrmainpost" equal to "1"; a null removal collection gives false.
     */
    private boolean rEntryEntityContainsMainRem() {
        DynamicObject appRemRegDy = APP_REM_REG_QUERY_SERVICE.getAppRemReg(this.getModel().getDataEntity().getLong("appremregid"));
        DynamicObjectCollection rentryentity = appRemRegDy.getDynamicObjectCollection("rentryentity");
        if (rentryentity != null) {
            for (DynamicObject entry : rentryentity) {
                String isrmainpost = entry.getString("isrmainpost");
                String isremjob = entry.getString("isremjob");
                if (HRStringUtils.equals(isremjob, "1") && "1".equals(isrmainpost)) {
                    return true;
                }
            }
        }
        return false;
    }

}
