/*
 * Handles two actions on the supplementary-registration list. A hyperlink click on a row that is a
 * supplementary record in appremstatus "A" opens that bill in the supplementary form in a new main
 * tab, replacing the default link behaviour. The form opens in edit or view mode depending on a
 * permission check. A successful "addrecord" operation opens the supplementary form in a new tab.
 */
package kd.sihc.soecadm.formplugin.web.appremreg;

import kd.bos.base.BaseShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.ShowType;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRCoreBaseBillList;
import kd.sihc.soebs.common.util.PageUtils;
import kd.sihc.soecadm.business.queryservice.AppRemRegQueryService;
import kd.sihc.soecadm.business.servicehelper.ServiceFactory;
import kd.sihc.soecadm.common.constants.AppRemRegConstants;

/**
 * @Description 任免登记补录列表插件
 */
public class AppRemRegSupListPlugin extends HRCoreBaseBillList implements AppRemRegConstants {

    /**
     * Shared static query service used to load the clicked bill by id.
     */
    private static final AppRemRegQueryService QUERY_SERVICE = ServiceFactory.getService(AppRemRegQueryService.class);

    @Override
    public void billListHyperLinkClick(HyperLinkClickArgs args) {
        super.billListHyperLinkClick(args);
        // The focused row's primary key is assumed to be a Long; it is used both for the lookup
        // and as the opened form's pk.
        Long id = (Long) getFocusRowPkId();
        //根据id查询单据
        DynamicObject appRemRegInfo = QUERY_SERVICE.getAppRemRegInfo(id);
        //判断当前任免单据信息类型是否为补录信息和任免单据状态
        boolean isAddRecord = appRemRegInfo.getBoolean("isaddrecord");
        // Both conditions must hold; any other bill keeps the link behaviour from the superclass.
        if (isAddRecord && HRStringUtils.equals(appRemRegInfo.getString("appremstatus"), "A")) {
            // Cancels the default hyperlink handling so only the form below opens.
            args.setCancel(true);

            BaseShowParameter formShowParameter = new BaseShowParameter();
            formShowParameter.setFormId("soecadm_appremreg_sup");
            formShowParameter.setPkId(id);
            // The page id is built from the bill id, app and form id, and the current root page
            // id.
            formShowParameter.setPageId(PageUtils.getPageId(id.toString(), "soecadm", "soecadm_appremreg_sup",
                    this.getView().getFormShowParameter().getRootPageId()));


            formShowParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
            // The current user is checked against a fixed permission item on the supplementary
            // form; with it the bill opens in EDIT, without it in VIEW.
            boolean hasPerm = PermissionServiceHelper.checkPermission(RequestContext.get().getCurrUserId(),
                    "soecadm","soecadm_appremreg_sup","4715a0df000000ac");
            if (hasPerm) {
                formShowParameter.setStatus(OperationStatus.EDIT);
            } else {
                formShowParameter.setStatus(OperationStatus.VIEW);
            }
            getView().showForm(formShowParameter);

        }

    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        String operateKey = args.getOperateKey();
        // 点击补录信息按钮后打开补录页面
        if (HRStringUtils.equals(operateKey, "addrecord") && args.getOperationResult().isSuccess()) {

            // No primary key or status is set here, unlike the hyperlink path above.
            BaseShowParameter formShowParameter = new BaseShowParameter();
            formShowParameter.setFormId("soecadm_appremreg_sup");
            formShowParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
            getView().showForm(formShowParameter);


        }

    }

}
