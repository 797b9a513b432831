/*
 * Tells whether a saved record matches a filter by querying its own entity for its id together
 * with that filter.
 */
package kd.sihc.soecadm.business.util;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 判断单据是否满足过滤条件（按已保存的单据判断）
 */
public class JudgeFilterServiceHelper {
    public static boolean judgeFilter(DynamicObject dataEntity, QFilter filter) {
        QFilter idFilter = new QFilter("id", "=", dataEntity.getPkValue());
        // Both filters must hold and the query reads stored data, so unsaved edits on dataEntity
        // play no part. Any returned row counts as a match.
        return HRBaseServiceHelper.create(dataEntity.getDataEntityType().getName())
            .query("id", new QFilter[] {idFilter, filter}).length > 0;
    }
}
