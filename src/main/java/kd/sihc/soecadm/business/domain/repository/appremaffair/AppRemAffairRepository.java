package kd.sihc.soecadm.business.domain.repository.appremaffair;

import java.util.Arrays;

import kd.bos.dataentity.entity.DynamicObject;
import kd.sihc.soecadm.common.constants.AppRemAffairsConstants;

/**
 * 任免异动仓储
 */
public class AppRemAffairRepository {
    /**
     * 该人员的全职免职信息是否都已采集完成（collfinishtime 有值）；不是该人员的信息不看
     */
    public static boolean allFullTimeExemptCollFinish(long personId, DynamicObject[] removeInfos) {
        return Arrays.stream(removeInfos)
            .filter(info -> info.getLong("hrperson.id") == personId)
            .filter(info -> info.getLong("postype.id") == AppRemAffairsConstants.POSTYPE_FULLTIME_ID)
            .allMatch(info -> info.getDate("collfinishtime") != null);
    }
}
