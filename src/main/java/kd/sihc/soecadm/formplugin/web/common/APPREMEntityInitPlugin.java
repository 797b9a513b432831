/*
 * Builds two display entries from the bill's "perpositionentity" rows: appointment rows
 * ("aentryentity") and removal rows ("rentryentity"). The source data is fetched through
 * ActivityBillApplicationService. Each entry also shows only the post columns that match each
 * row's post pattern. afterBindData rebuilds both entries and then applies setVisble.
 * afterLoadData only applies setVisble, and afterDoOperation re-renders the view. Because
 * setVisble runs after innitEntry, its first-row rules override the appointment column visibility
 * that innitEntry set.
 */
package kd.sihc.soecadm.formplugin.web.common;

import java.util.EventObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.field.ComboEdit;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRCoreBaseBillEdit;
import kd.sdk.sihc.soecadm.enums.PostPatterEnum;
import kd.sihc.soecadm.business.application.service.activity.ActivityBillApplicationService;
import kd.sihc.soecadm.business.servicehelper.ServiceFactory;
import kd.sihc.soecadm.common.utils.ExcludeGeneratedReport;

/**
 * 异动任免信息实体初始化
 */
public class APPREMEntityInitPlugin extends HRCoreBaseBillEdit {

    @Override
    public void afterLoadData(EventObject eventObject) {
        super.afterLoadData(eventObject);
        // 根据任命方法设置录任命岗位信息
        setVisble();
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        // 初始化录任免信息
        innitEntry();
        // 根据任命方法设置录任命岗位信息
        setVisble();
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);
        // Every operation triggers a full view refresh so that the screen reflects the model after
        // the operation.
        this.getView().updateView();
    }

    /**
     * 初始化录任免信息实体
     */
    @ExcludeGeneratedReport
    public void innitEntry() {
        // The position rows are the only input the service uses to derive both the appointment
        // side and the removal side.
        DynamicObjectCollection entryentity = getModel().getEntryEntity("perpositionentity");
        ActivityBillApplicationService activityBillApplicationService = ServiceFactory.getService(ActivityBillApplicationService.class);
        // 获取父单据的任免侧信息
        DynamicObjectCollection appEntryEntity = activityBillApplicationService.getAppEntryEntity(entryentity);
        DynamicObjectCollection remEntryEntity = activityBillApplicationService.getRemEntryEntity(entryentity);
        // Existing rows are cleared first, so each bind rebuilds the entry rather than appending
        // duplicate rows.
        getModel().deleteEntryData("aentryentity");
        for (DynamicObject entry : appEntryEntity) {
            int rowNum = getModel().createNewEntryRow("aentryentity");
            // The primary key of the source appointment record is stored in each row, tying the
            // row back to its origin.
            getModel().setValue("aentityid", entry.getPkValue(),rowNum);
            getModel().setValue("acompany", entry.get("company"),rowNum);
            getModel().setValue("aorg", entry.get("adminorg"),rowNum);
            getModel().setValue("aposition", entry.get("position"),rowNum);
            getModel().setValue("astposition", entry.get("stposition"),rowNum);
            getModel().setValue("ajob", entry.get("job"),rowNum);
            getModel().setValue("ajoblevel", entry.get("joblevel"),rowNum);
            getModel().setValue("ajobgrade", entry.get("jobgrade"),rowNum);
            getModel().setValue("apostype", entry.get("postype"),rowNum);
            getModel().setValue("isamainpost", entry.get("ismainpost"),rowNum);
            getModel().setValue("aappointtype", entry.get("appointtype"),rowNum);
            getModel().setValue("aapptreasongroup", entry.get("apptreasongroup"),rowNum);
            getModel().setValue("acadrecategory", entry.get("cadrecategory"),rowNum);
            //岗位信息显示类型
            String postpattern = entry.getString("postpattern");
            // Visibility applies to the whole column, not to one row, so the last row's pattern
            // wins. Example: a POSITION row followed by a JOB row leaves only ajob visible.
            if (HRStringUtils.equals(postpattern, PostPatterEnum.POSITION.getNumber())) {
                getView().setVisible(Boolean.TRUE, "aposition");
                getView().setVisible(Boolean.FALSE, "astposition","ajob");
            } else if (HRStringUtils.equals(postpattern, PostPatterEnum.JOB.getNumber())) {
                getView().setVisible(Boolean.TRUE, "ajob");
                getView().setVisible(Boolean.FALSE, "astposition","aposition");
            } else if (HRStringUtils.equals(postpattern, PostPatterEnum.STDPOSITION.getNumber())) {
                getView().setVisible(Boolean.TRUE, "astposition");
                getView().setVisible(Boolean.FALSE, "ajob","aposition");
            } else {
                // An empty or unrecognised pattern hides all three post columns.
                getView().setVisible(Boolean.FALSE, "ajob","aposition","astposition");
            }
        }
        // On the removal side, a column is shown if any row uses that pattern. Example: one
        // POSITION row and one JOB row show rposition and rjob and hide rstposition.
        boolean positionTag =false, stdPositionTag =false, jobTag =false;
        getModel().deleteEntryData("rentryentity");
        for (DynamicObject entry : remEntryEntity) {
            int rowNum = getModel().createNewEntryRow("rentryentity");
            getModel().setValue("rcompany", entry.get("company"),rowNum);
            getModel().setValue("rorg", entry.get("adminorg"),rowNum);
            getModel().setValue("rposition", entry.get("position"),rowNum);
            getModel().setValue("rstposition", entry.get("stposition"),rowNum);
            getModel().setValue("rjob", entry.get("job"),rowNum);
            getModel().setValue("rjoblevel", entry.get("joblevel"),rowNum);
            getModel().setValue("rjobgrade", entry.get("jobgrade"),rowNum);
            getModel().setValue("rpostype", entry.get("postype"),rowNum);
            getModel().setValue("isrmainpost", entry.get("ismainpost"),rowNum);
            getModel().setValue("rappointtype", entry.get("appointtype"),rowNum);
            getModel().setValue("rapptreasongroup", entry.get("apptreasongroup"),rowNum);
            //岗位信息显示类型
            String postpattern = entry.getString("postpattern");
            if (HRStringUtils.equals(postpattern, PostPatterEnum.POSITION.getNumber())) {
                positionTag = true;
            } else if (HRStringUtils.equals(postpattern, PostPatterEnum.JOB.getNumber())) {
                jobTag = true;
            } else if (HRStringUtils.equals(postpattern, PostPatterEnum.STDPOSITION.getNumber())) {
                stdPositionTag = true;
            }
        }
        getView().setVisible(positionTag,"rposition");
        getView().setVisible(jobTag, "rjob");
        getView().setVisible(stdPositionTag,"rstposition");
        // The panels are only ever hidden here, never shown again, when the derived collection is
        // empty.
        if(appEntryEntity.size() == 0){
            getView().setVisible(Boolean.FALSE,"propositionflex");
        }
        if(remEntryEntity.size() ==0){
            getView().setVisible(Boolean.FALSE,"prodismissalflex");
        }
        // Filling the rows in code is marked as unchanged, so these values are not counted as user
        // edits.
        getModel().setDataChanged(false);
    }

    /**
     * 根据任命方法设置录任命岗位信息
     */
    private void setVisble() {
        String appremMethod = (String) getModel().getValue("appremmethod");
        ComboEdit appremMethodControl = getView().getControl("appremmethod");
        // The mandatory flag follows whether a method value is already present. An empty method is
        // not required.
        if (HRStringUtils.isEmpty(appremMethod)) {
            appremMethodControl.setMustInput(false);
        }else{
            appremMethodControl.setMustInput(true);
        }
        // Only method "0" adjusts field visibility. Any other value leaves the columns as
        // innitEntry set them.
        if (HRStringUtils.equals(appremMethod, "0")) {
            //按首行任命信息设置各岗位字段是否显示
            DynamicObjectCollection entryEntity = getModel().getEntryEntity("aentryentity");
            // With no appointment rows, the method returns before touching visibility.
            if(entryEntity==null || entryEntity.size()==0){
                return;
            }
            // Only the first row is checked. Example: if that row has a position but no job,
            // aposition is shown and ajob is hidden, whatever later rows hold.
            DynamicObject entry = entryEntity.get(0);
            Object acompany = entry.get("acompany");
            Object aorg = entry.get("aorg");
            Object ajoblevel = entry.get("ajoblevel");
            Object ajobgrade = entry.get("ajobgrade");
            Object apostype = entry.get("apostype");
            Object aposition = entry.get("aposition");
            Object ajob = entry.get("ajob");
            Object isamainpost = entry.get("isamainpost");
            getView().setVisible(!HRObjectUtils.isEmpty(acompany), "acompany");
            getView().setVisible(!HRObjectUtils.isEmpty(aorg), "aorg");
            getView().setVisible(!HRObjectUtils.isEmpty(ajoblevel), "ajoblevel");
            getView().setVisible(!HRObjectUtils.isEmpty(ajobgrade), "ajobgrade");
            getView().setVisible(!HRObjectUtils.isEmpty(apostype), "apostype");
            getView().setVisible(!HRObjectUtils.isEmpty(isamainpost), "isamainpost");
            getView().setVisible(!HRObjectUtils.isEmpty(aposition), "aposition");
            getView().setVisible(!HRObjectUtils.isEmpty(ajob), "ajob");
        }
    }
}
