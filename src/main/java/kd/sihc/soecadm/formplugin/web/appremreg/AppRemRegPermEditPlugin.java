/*
 * Before any operation on the registration bill form, widens the data rule for that operation's
 * permission item so bills with appremmethod "0" also pass the authorised-org condition; for
 * "save", appremmethod "1" passes as well. If the current bill's data entity matches the widened
 * rule, the operation is told to skip the platform's data-permission check. Otherwise the normal
 * check runs.
 */
package kd.sihc.soecadm.formplugin.web.appremreg;

import java.util.List;

import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.FormOperate;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.util.HRCollUtil;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRCoreBaseBillEdit;
import kd.sihc.soecadm.business.application.external.AuthorityExternalService;
import kd.sihc.soecadm.business.util.JudgeFilterServiceHelper;
import kd.sihc.soecadm.common.constants.AppRemRegConstants;

/**
 * @Description 任免登记单权限插件
 */
public class AppRemRegPermEditPlugin extends HRCoreBaseBillEdit implements AppRemRegConstants {
    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate formOperate = (FormOperate) args.getSource();
        String operateKey = formOperate.getOperateKey();


        // 获取权限项id
        String permissionItemId = formOperate.getPermissionItemId();
        // 获取授权规则过滤条件
        // 有的是多个条件（包括任免方式的话要单独处理
        QFilter dataRule = AuthorityExternalService.getDataRule("soecadm_appremreg",permissionItemId,null);
        // A null rule means there is nothing to widen, and the final check below is also skipped.
        if(dataRule != null){
            // 只有所属组织的情况
            String property = dataRule.getProperty();
            // When the rule starts with the authorised-org condition, the OR keeps the conditions
            // joined to it by "and". The result reads as "the rule, or appremmethod = 0 and those
            // conditions", plus the same for "= 1" on save.
            if(HRStringUtils.equals("authorityentry.authorg", property)){
                dataRule.or(AuthorityExternalService.andFirstConditionNests(dataRule, new QFilter("appremmethod","=","0")));
                if(HRStringUtils.equals("save", operateKey)){
                    dataRule.or(AuthorityExternalService.andFirstConditionNests(dataRule, new QFilter("appremmethod","=","1")));
                }
            }else{
                // 多个条件的情况(条件嵌套的情况）
                List<QFilter.QFilterNest> nests = dataRule.getNests(true);
                if(HRCollUtil.isNotEmpty(nests)){
                    for(QFilter.QFilterNest nest : nests){
                        QFilter filter = nest.getFilter();
                        if (filter != null && HRStringUtils.equals(filter.getProperty(), "authorityentry.authorg")) {
                            filter.or(AuthorityExternalService.andFirstConditionNests(filter, new QFilter("appremmethod","=","0")));
                            if(HRStringUtils.equals("save", operateKey)){
                                filter.or(AuthorityExternalService.andFirstConditionNests(filter, new QFilter("appremmethod","=","1")));
                            }
                        }
                    }
                }
            }

        }
        //单据满足权限过滤条件则跳过数据权限校验
        if(dataRule != null && JudgeFilterServiceHelper.judgeFilter(this.getModel().getDataEntity(), dataRule)){
            // The flag is passed to the operation as the string "true".
            formOperate.getOption().setVariableValue("skipCheckDataPermission", String.valueOf(true));
        }
    }
}
