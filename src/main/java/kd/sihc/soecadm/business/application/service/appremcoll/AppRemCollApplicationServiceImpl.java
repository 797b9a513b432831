/*
 * Two reads over collected appointment data. isNeedTempPosition pairs main-post removal records
 * with a main-post appointment record of the same fullnumber. latestFullTimeExemptCollFinishTime
 * scans the removal rows of registrations fetched through the query service.
 */
package kd.sihc.soecadm.business.application.service.appremcoll;

import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.sihc.soecadm.business.domain.repository.appremaffair.AppRemAffairRepository;
import kd.sihc.soecadm.business.queryservice.AppRemRegQueryService;
import kd.sihc.soecadm.business.servicehelper.ServiceFactory;
import kd.sihc.soecadm.common.enums.personnelaffairs.AppRemTypeEnum;

/**
 * 任免信息采集应用服务
 */
public class AppRemCollApplicationServiceImpl {
    /**
     * 是否需要录入暂任岗位：同一人（工号）同时有主任职与主免职记录且两者生效日不同（或有一方为空）时，
     * 此人的第一条主免职记录为 true，其余为 false。
     */
    public Map<Long, Boolean> isNeedTempPosition(DynamicObject[] appRemCollArr) {
        Map<Long, Boolean> result = new HashMap<>();
        Set<String> marked = new HashSet<>();
        for (DynamicObject remove : appRemCollArr) {
            // Every record starts as FALSE, so the map covers all ids; a later TRUE overwrites
            // this.
            result.put(remove.getLong("id"), Boolean.FALSE);
            // Once a person is marked, their later removals stay FALSE. A removal that did not get
            // TRUE leaves the person unmarked, so the next removal is checked again.
            if (!isMainPost(remove, AppRemTypeEnum.REMOVE) || marked.contains(remove.getString("fullnumber"))) {
                continue;
            }
            // Only the first main-post appointment of the same person is compared. For example,
            // removal date D1 against a first appointment on D1 stays FALSE even if a second
            // appointment is on D2.
            Arrays.stream(appRemCollArr)
                .filter(appoint -> isMainPost(appoint, AppRemTypeEnum.APPOINT)
                    && Objects.equals(appoint.getString("fullnumber"), remove.getString("fullnumber")))
                .findFirst()
                .filter(appoint -> appoint.getDate("effectdate") == null || remove.getDate("effectdate") == null
                    || !appoint.getDate("effectdate").equals(remove.getDate("effectdate")))
                .ifPresent(appoint -> {
                    result.put(remove.getLong("id"), Boolean.TRUE);
                    marked.add(remove.getString("fullnumber"));
                });
        }
        return result;
    }

    private static boolean isMainPost(DynamicObject appRemColl, AppRemTypeEnum type) {
        // type must equal the enum's number text, and ismainpost must be exactly "1".
        return type.getNumber().equals(appRemColl.getString("type")) && "1".equals(appRemColl.getString("ismainpost"));
    }

    /**
     * 这些任免登记中全职（免职分录 rpostype 为全职）的最晚实际免职生效日期 racteffdate，没有时为 null
     */
    public Date latestFullTimeExemptCollFinishTime(List<Long> appRemRegIds) {
        Date latest = null;
        // The query service is resolved on each call.
        for (DynamicObject appRemReg : ServiceFactory.getService(AppRemRegQueryService.class).getAppRemRegInfos(appRemRegIds)) {
            for (DynamicObject row : appRemReg.getDynamicObjectCollection("rentryentity")) {
                Date date = row.getDate("racteffdate");
                // Rows with no date are ignored; the strict after keeps the first of equal dates,
                // which has the same value.
                if (AppRemAffairRepository.isFullTime(row) && date != null && (latest == null || date.after(latest))) {
                    latest = date;
                }
            }
        }
        return latest;
    }
}
