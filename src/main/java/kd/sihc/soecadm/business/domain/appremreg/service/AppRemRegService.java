/*
 * Domain queries on an appointment/removal registration: whether any of its records is complete, a
 * display string for a record's post, and the change type derived from its removal and appointment
 * entries.
 */
package kd.sihc.soecadm.business.domain.appremreg.service;

import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;

/**
 * 任免登记领域服务
 */
public class AppRemRegService {
    /**
     * 任免登记下是否有任免已完成（appremstatus 为 C）的任免信息（soecadm_apprem）
     */
    public boolean getAppRemIsComTer(Long appRemRegId) {
        // Loads all matching records and checks the count. The result is true when at least one
        // soecadm_apprem under the registration has appremstatus C.
        return HRBaseServiceHelper.create("soecadm_apprem").loadDynamicObjectArray(new QFilter[] {
            new QFilter("appremreg", "=", appRemRegId), new QFilter("appremstatus", "=", "C")}).length > 0;
    }

    /**
     * 任免信息的岗职位：行政组织/职位，空的部分略去
     */
    public String getAppRemJobInfo(DynamicObject appRemInfo, Long appRemRegId) {
        // Empty or null names are dropped before joining. For example, "Finance" with no position
        // gives "Finance", and both present give "Finance/Manager".
        return Stream.of(appRemInfo.getString("adminorg.name"), appRemInfo.getString("position.name"))
            .filter(HRStringUtils::isNotEmpty).collect(Collectors.joining("/"));
    }

    /**
     * 异动类型：任免（appremtype 0）中确认免去的主任职与拟任主任职同在一张单上时为主岗变动 "1"，否则任职、免职单独异动 "0"
     */
    public String getAppRemRegAffairstype(DynamicObject appRemReg) {
        // A main post counts as removed only when a removal row is both marked main post and
        // confirmed removed.
        boolean mainRemoved = appRemReg.getDynamicObjectCollection("rentryentity").stream()
            .anyMatch(row -> "1".equals(row.getString("isrmainpost")) && "1".equals(row.getString("isremjob")));
        boolean mainAppointed = appRemReg.getDynamicObjectCollection("aentryentity").stream()
            .anyMatch(row -> "1".equals(row.getString("isamainpost")));
        // Type "0" with both flags true gives "1". Any other appremtype, or either side missing,
        // gives "0".
        return "0".equals(appRemReg.getString("appremtype")) && mainRemoved && mainAppointed ? "1" : "0";
    }
}
