/*
 * Static checks over appointment registrations loaded elsewhere: the collection check walks every
 * removal entry row of every registration and applies the full-time test to each row.
 */
package kd.sihc.soecadm.business.domain.repository.appremaffair;

import kd.bos.dataentity.entity.DynamicObject;
import kd.sihc.soecadm.common.constants.AppRemAffairsConstants;

/**
 * 任免事务仓储
 */
public class AppRemAffairRepository {
    /**
     * 人员的任免登记中，全职（rpostype 为全职）的免职行是否都已免去（有实际免职生效日期 racteffdate）
     */
    public static boolean allFullTimeExemptCollFinish(Long hrPersonId, DynamicObject[] appRemRegs) {
        // Returns false at the first full-time row that still lacks an actual removal date. An
        // empty array, or rows that are all part-time or dated, gives true.
        for (DynamicObject appRemReg : appRemRegs) {
            for (DynamicObject row : appRemReg.getDynamicObjectCollection("rentryentity")) {
                if (isFullTime(row) && row.getDate("racteffdate") == null) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * 免职行的职务类型是否为全职
     */
    public static boolean isFullTime(DynamicObject removeRow) {
        // The primitive long is compared with the Long constant by value, so a row whose type id
        // is 1010 counts as full-time.
        return removeRow.getLong("rpostype.id") == AppRemAffairsConstants.POSTYPE_FULLTIME_ID;
    }
}
