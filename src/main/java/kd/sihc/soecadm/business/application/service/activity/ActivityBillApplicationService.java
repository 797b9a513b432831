package kd.sihc.soecadm.business.application.service.activity;

import java.util.function.Predicate;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.sdk.sihc.soecadm.common.ActivityBillCommConstants;

/**
 * Reads an activity bill's position rows (perpositionentity). A row whose appoint type belongs to
 * the removal group is a removal row; a row with any other appoint type is an appointment row; a
 * row without an appoint type is neither.
 */
public class ActivityBillApplicationService {

    public DynamicObjectCollection getAppEntryEntity(DynamicObjectCollection perPositionEntity) {
        return select(perPositionEntity, groupId -> groupId != ActivityBillCommConstants.TYPE_ID_REMOVE);
    }

    public DynamicObjectCollection getRemEntryEntity(DynamicObjectCollection perPositionEntity) {
        return select(perPositionEntity, groupId -> groupId == ActivityBillCommConstants.TYPE_ID_REMOVE);
    }

    private static DynamicObjectCollection select(DynamicObjectCollection rows, Predicate<Long> group) {
        return new DynamicObjectCollection(rows.getDynamicObjectType(), null, rows.stream()
            .filter(row -> row.getDynamicObject("appointtype") != null)
            .filter(row -> group.test(row.getLong("appointtype.group.id")))
            .collect(Collectors.toList()));
    }
}
