/*
 * Sends each personnel change bill to the HR person change service, one remote call per bill, and
 * collects a success flag and message for each.
 */
package kd.sihc.soecadm.business.application.service.personnelaffairs;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.sihc.soecadm.business.domain.personnelaffairs.personChange.PerChgResDto;

/**
 * 人事异动应用服务：把任免异动单推送给人事异动（HR 的人员变动通知服务）
 */
public class PersAffairsApplicationService {
    /**
     * 每张异动单一次通知，结果按单据顺序返回
     */
    public List<PerChgResDto> personChangeNotice(DynamicObject[] affairsBills) {
        List<PerChgResDto> results = new ArrayList<>(affairsBills.length);
        for (DynamicObject bill : affairsBills) {
            // The bill's values are copied into a new HashMap, which is the single argument of the
            // remote personChangeNotice call.
            Map<String, Object> change = new HashMap<>(bill.values());
            Map<?, ?> answer = (Map<?, ?>) HRMServiceHelper.invokeHRMPService("hpfs", "IHPFSPersonChangeService",
                "personChangeNotice", new Object[] {change});
            // Success is true only when the answer holds Boolean.TRUE; a missing or non-Boolean
            // value gives false. Results keep bill order, one per bill.
            results.add(new PerChgResDto(Boolean.TRUE.equals(answer.get("success")), (String) answer.get("message")));
        }
        return results;
    }
}
