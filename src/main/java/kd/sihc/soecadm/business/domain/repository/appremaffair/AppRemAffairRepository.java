package kd.sihc.soecadm.business.domain.repository.appremaffair;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;

/**
 * 任免事务仓储
 */
public class AppRemAffairRepository {
    /**
     * 人员的任免登记中，全职任职（postpattern 为 1）的免职行是否都已免去（有实际免职生效日期 racteffdate）
     */
    public static boolean allFullTimeExemptCollFinish(Long hrPersonId, DynamicObject[] appRemRegs) {
        for (DynamicObject appRemReg : appRemRegs) {
            DynamicObjectCollection rEntry = appRemReg.getDynamicObjectCollection("rentryentity");
            for (DynamicObject row : rEntry) {
                if ("1".equals(row.getString("postpattern")) && row.getDate("racteffdate") == null) {
                    return false;
                }
            }
        }
        return true;
    }
}
