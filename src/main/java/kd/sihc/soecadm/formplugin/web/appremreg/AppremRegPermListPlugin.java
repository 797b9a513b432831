/*
 * Before any list operation on registration bills, decides whether to skip the platform's
 * data-permission check. It queries which bills match the user's data rule for that operation's
 * permission item, after widening the rule so bills with appremmethod "0" also pass the
 * authorised-org condition. Only when every selected bill is among the matches is the operation
 * marked to skip the data-permission check.
 */
package kd.sihc.soecadm.formplugin.web.appremreg;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRCollUtil;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRCoreBaseBillList;
import kd.sihc.soecadm.business.application.external.AuthorityExternalService;
import kd.sihc.soecadm.common.constants.AppRemRegConstants;
import kd.sihc.soecadm.common.utils.ExcludeGeneratedReport;

/**
 * @Description 任免单权限信息
 */
public class AppremRegPermListPlugin extends HRCoreBaseBillList implements AppRemRegConstants {


    @Override
    @ExcludeGeneratedReport
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate formOperate = (FormOperate) args.getSource();
        ListSelectedRowCollection listSelectedData = formOperate.getListSelectedData();
        // 单据id
        List<Long> idList = listSelectedData.stream().map(row -> (Long) row.getPrimaryKeyValue()).collect(
                Collectors.toList());
        String billFormId = ((ListShowParameter) this.getView().getFormShowParameter()).getBillFormId();
        // The query helper works on the bill form behind this list, not on the list form itself.
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper(billFormId);


        // 获取权限项id
        String permissionItemId = formOperate.getPermissionItemId();
        // 获取授权规则过滤条件
        // 有的是多个条件（包括任免方式的话要单独处理
        QFilter dataRule = AuthorityExternalService.getDataRule("soecadm_appremreg",permissionItemId,null);
        // Same widening as the edit plugin but without the extra "save" case; it is applied to the
        // top-level rule or to each nested authorg filter.
        if(dataRule != null){
            // 只有所属组织的情况
            String property = dataRule.getProperty();
            if(HRStringUtils.equals("authorityentry.authorg", property)){
                dataRule.or(AuthorityExternalService.andFirstConditionNests(dataRule, new QFilter("appremmethod","=","0")));
            }else{
                // 多个条件的情况(条件嵌套的情况）
                List<QFilter.QFilterNest> nests = dataRule.getNests(true);
                if(HRCollUtil.isNotEmpty(nests)){
                    for(QFilter.QFilterNest nest : nests){
                        QFilter filter = nest.getFilter();
                        if (filter != null && HRStringUtils.equals(filter.getProperty(), "authorityentry.authorg")) {
                            filter.or(AuthorityExternalService.andFirstConditionNests(filter, new QFilter("appremmethod","=","0")));
                        }
                    }
                }
            }

        }

        // Only ids are fetched: the set of bills the widened rule allows.
        DynamicObject[] objects = serviceHelper.query("id", new QFilter[]{dataRule});
        List<Long> appRemRegIds = Arrays.stream(objects).map(object -> object.getLong("id")).collect(Collectors.toList());
        boolean hasRight = true;
        // A single selected id missing from the result blocks the skip. For example, selected [1,
        // 2] with allowed [1] gives false. An empty selection leaves hasRight true.
        for(Long appRemRegId : idList){
            // 存在没有权限的
            if(!appRemRegIds.contains(appRemRegId)){
                hasRight = false;
            }
        }
        // 单据有权限则跳过权限控制
        if(hasRight){
            // Set as the string "true" on the operation's option.
            formOperate.getOption().setVariableValue("skipCheckDataPermission", String.valueOf(true));
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);


    }

}
