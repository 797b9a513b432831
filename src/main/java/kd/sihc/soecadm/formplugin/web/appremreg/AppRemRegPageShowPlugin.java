/*
 * Controls which panels, fields and buttons of the appointment and removal registration form are
 * shown, editable or titled, based on the bill status, the form's open status and the field values
 * already loaded. beforeBindData first hides every module, then setPageModuleShow turns modules
 * back on for status "A" or any other status. After that, shared form-service rules are applied,
 * the time labels are filled, and a final cadre check runs. afterBindData then puts the person's
 * name in the tab title for non-"A" bills. Later setVisible calls override earlier ones, so the
 * hide-all step must stay first and the cadre check last.
 */
package kd.sihc.soecadm.formplugin.web.appremreg;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.EventObject;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.form.CloseCallBack;
import kd.bos.form.control.Label;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.sihc.soebs.business.servicehelper.ServiceFactory;
import kd.sihc.soecadm.business.formservice.AppRemRegFormService;
import kd.sihc.soecadm.common.constants.AppRemRegConstants;
import kd.sihc.soecadm.common.utils.ExcludeGeneratedReport;

/**
 * @Description 任免登记页面展示设置动态表单插件
 */
public class AppRemRegPageShowPlugin extends AbstractFormPlugin implements AppRemRegConstants {

    /**
     * Single static service instance shared by every plugin instance; it supplies the visibility
     * and mandatory-field rules and the flow-progress display used below.
     */
    private static final AppRemRegFormService APP_REM_REG_FORM_SERVICE = ServiceFactory.getService(AppRemRegFormService.class);

    @Override
    public void beforeBindData(EventObject eventObject) {
        super.beforeBindData(eventObject);
        // 初始状态隐藏所有模块
        getView().setVisible(Boolean.FALSE, new String[]{"isacrpersonnel", "appremtype", "outperpanelap", "appremflowflex",
                "currentinfoflex", "prodismissalflex", "propositionflex", "changepositionflex", "viewinfoflex", "billinfoflex"});
        // 默认展示信息，提交设置可见
        String billStatus = (String) getView().getModel().getValue("billstatus");
        // Runs right after the hide-all so it re-enables only the modules that fit the bill
        // status; the service calls that follow can still change visibility or mandatory flags on
        // top of it.
        setPageModuleShow(billStatus);
        // 任免类型是否为空
        APP_REM_REG_FORM_SERVICE.accRemTypeSetVisMust(this.getView());
        // 申请任免类型是否为空
        APP_REM_REG_FORM_SERVICE.accAppRemTypeSetVisMust(this.getView());
        // 任免类型联动干部人员基础信息标签设置必填
        APP_REM_REG_FORM_SERVICE.setIsAcrMustInput(this.getView());
        // 人员是否从招聘录用转入
        APP_REM_REG_FORM_SERVICE.isRecEnter(this.getView());
        // Open status is checked separately from bill status: ADDNEW hides the initiate label,
        // VIEW hides the presubmit button and the entry operation panel, and EDIT changes nothing
        // here.
        OperationStatus status = this.getView().getFormShowParameter().getStatus();
        if (OperationStatus.ADDNEW.equals(status)) {
            // 新增时隐藏initiatelab
            getView().setVisible(Boolean.FALSE, "initiatelab");
        } else if (OperationStatus.VIEW.equals(status)) {
            // 查看界面隐藏提交按钮和分录操作面板
            getView().setVisible(Boolean.FALSE, "bar_presubmit", "aentryentityopflex");
        }
        // Fills the two read-only time labels from createtime and modifytime after the visibility
        // setup.
        setTimeLabel();
        // 是否为干部人员，是则隐藏调动岗位面板
        String isAcrpersonel = (String) getModel().getValue("isacrpersonnel");
        // Placed last so a cadre ("1") always ends with the transfer-position panel hidden, even
        // when setPageModuleShow showed it because centryentity has rows.
        if (HRStringUtils.equals(isAcrpersonel, "1")) {
            getView().setVisible(Boolean.FALSE, "changepositionflex");
        }
    }

    @Override
    public void afterBindData(EventObject eventObject) {
        super.afterBindData(eventObject);
        String billStatus = (String) getView().getModel().getValue("billstatus");
        // Only bills past status "A" get a personalised title; a draft keeps the form's default
        // title.
        if (!"A".equals(billStatus)) {
            DynamicObject dynamicObject = getView().getModel().getDataEntity().getDynamicObject("appremper");
            String title = "";
            // The title is the localised prefix plus the person's name, for example prefix
            // "任免登记单-" and name "X" give "任免登记单-X"; with no name the title ends at the dash.
            if (dynamicObject.get("name") != null) {
                title = dynamicObject.getString("name");
            }
            getView().setFormTitle(
                    new LocaleString(ResManager.loadKDString("任免登记单-", "AppRemRegPageShowPlugin_0", "sihc-soecadm-formplugin", new Object[0]) + title));
        }
    }

    /**
     * 设置创建时间、修改时间
     */
    private void setTimeLabel() {
        Date createTime = (Date) getModel().getValue("createtime");
        // Minute precision only; seconds are dropped from both labels, and the same formatter is
        // reused for the modify time.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        String createTimeString = sdf.format(createTime);
        // Both label keys must exist on the form as Label controls.
        Label createtimelabel = this.getView().getControl("createtimelabel");
        createtimelabel.setText(createTimeString);
        Date modifyTime = (Date) getModel().getValue("modifytime");
        String modifyTimeString = sdf.format(modifyTime);
        Label modifylabel = this.getView().getControl("modifytimelabel");
        modifylabel.setText(modifyTimeString);
    }

    /**
     * 设置显示模块
     */
    private void setPageModuleShow(String billStatus) {
        // 非初始状态
        if (!"A".equals(billStatus)) {
            // 非初始化不允许编辑的卡片信息
            this.getView().setEnable(Boolean.FALSE, new String[]{"appremflex", "currentinfoflex", "prodismissalflex", "propositionflex"});
            // 设置卡片信息、拟任免干部信息、流程、单据信息可见
            getView().setVisible(Boolean.TRUE, new String[]{"appremflowflex", "viewinfoflex", "billinfoflex", "bar_refresh"});
            // Hidden after the show call above so these entry-editing and empty-prompt panels stay
            // off for non-draft bills; currentinfoflex is both disabled and hidden here.
            this.getView().setVisible(Boolean.FALSE, new String[]{"aentryentityopflex", "emptypromptflex", "currentinfoflex"});
            // 未有调动岗位信息不显示调动岗位面板
            DynamicObject billObj = this.getModel().getDataEntity(true);
            // Loads the full data entity (the true argument) so the centryentity collection is
            // available for the row count.
            DynamicObjectCollection cEntryEntity = billObj.getDynamicObjectCollection("centryentity");
            // The transfer-position panel appears only when centryentity has at least one row; an
            // empty collection leaves it hidden from the initial hide-all.
            if (cEntryEntity.size() > 0) {
                this.getView().setVisible(Boolean.TRUE, new String[]{"changepositionflex"});
            }
            // 设置盘活岗位、调动岗位面板信息
            setPenMobInfoVis();
            //添加流程审批状态进度图
            long billId = this.getView().getModel().getDataEntity().getLong("id");
            // The flow-progress display for this bill id is rendered into the "billDetail" area,
            // with a callback to this plugin under action id "flowflag".
            CloseCallBack closeCallBack = new CloseCallBack(this, "flowflag");
            APP_REM_REG_FORM_SERVICE.showFlowConfirm(this.getView(), "billDetail", billId, closeCallBack);
        } else {
            // Draft bills never show the refresh button.
            getView().setVisible(Boolean.FALSE, new String[]{"bar_refresh"});
            OperationStatus status = this.getView().getFormShowParameter().getStatus();
            // For EDIT or VIEW, the bill-info panel replaces the empty prompt; in ADDNEW
            // billinfoflex stays hidden from the initial hide-all.
            if (OperationStatus.EDIT.equals(status) || OperationStatus.VIEW.equals(status)) {
                this.getView().setVisible(Boolean.FALSE, new String[]{"emptypromptflex"});
                this.getView().setVisible(Boolean.TRUE, new String[]{"billinfoflex"});
            }
        }
    }

    /**
     * 设置盘活岗位/调动岗位面板信息
     */
    @ExcludeGeneratedReport
    private void setPenMobInfoVis() {
        // Two independent sections follow: the revitalised-position panel (p-prefixed fields) and
        // the transfer-position panel (m-prefixed fields). Each hides its pattern field and then
        // shows one detail field.
        Object pPostPattern = getView().getModel().getValue("ppostpattern");
        Object pCompany = getView().getModel().getValue("pcompany");
        String appremType = (String) getModel().getValue("appremtype");
        //隐藏盘活岗位模式字段
        getView().setVisible(Boolean.FALSE, new String[]{"ppostpattern"});
        // The panel needs all three: a non-empty pcompany, a non-blank ppostpattern, and
        // appremtype other than "1". If any fails, the else branch hides the whole panel.
        if (!HRObjectUtils.isEmpty(pCompany) && pPostPattern != null && !StringUtils.isEmpty(pPostPattern.toString()) && !HRStringUtils.equals(
                appremType, "1")) {
            //公司和岗位模式有值且任免类型不为1时，显示盘活岗位信息面板
            getView().setVisible(Boolean.TRUE, new String[]{"penpositionflex"});
            //隐藏  行政组织岗位、组织岗位、职位详情
            getView().setVisible(Boolean.FALSE, new String[]{"pstposition", "pposition", "pjob",});
            //按岗位模式显示
            if ("0".equals(pPostPattern.toString())) {
                //显示行政组织岗位
                getView().setVisible(Boolean.TRUE, new String[]{"pstposition"});
            } else if ("1".equals(pPostPattern.toString())) {
                //显示组织岗位
                getView().setVisible(Boolean.TRUE, new String[]{"pposition"});
            } else {
                //显示职位详情
                getView().setVisible(Boolean.TRUE, new String[]{"pjob",});
            }
        } else {
            // Explicitly hidden, since no earlier step in this class sets penpositionflex.
            getView().setVisible(Boolean.FALSE, new String[]{"penpositionflex"});
        }
        Object mPostPattern = getView().getModel().getValue("mpostpattern");
        //隐藏调动岗位模式字段
        getView().setVisible(Boolean.FALSE, new String[]{"mpostpattern"});
        // Unlike the section above, this depends only on mpostpattern being non-blank; company and
        // appointment type are not checked. Pattern "0", "1" or anything else selects mstposition,
        // mposition or mjob in the same way.
        if (mPostPattern != null && !StringUtils.isEmpty(mPostPattern.toString())) {
            //员工调动岗位模式不为空时显示调动岗位信息面板
            getView().setVisible(Boolean.TRUE, new String[]{"mobilizeflex"});
            //隐藏  行政组织岗位、组织岗位、职位详情
            getView().setVisible(Boolean.FALSE, new String[]{"mstposition", "mposition", "mjob",});
            //按岗位模式显示
            if ("0".equals(mPostPattern.toString())) {
                //显示行政组织岗位
                getView().setVisible(Boolean.TRUE, new String[]{"mstposition"});
            } else if ("1".equals(mPostPattern.toString())) {
                //显示组织岗位
                getView().setVisible(Boolean.TRUE, new String[]{"mposition"});
            } else {
                //显示职位详情
                getView().setVisible(Boolean.TRUE, new String[]{"mjob",});
            }
        } else {
            // Hides the transfer panel when no pattern is set.
            getView().setVisible(Boolean.FALSE, new String[]{"mobilizeflex"});
        }
    }
}
