/*
 * Singleton repository over the soecadm_appremcoll entity. The one shared instance holds one
 * service helper, and callers reach it through getInstance before loading rows by id.
 */
package kd.sihc.soecadm.business.domain.repository.appremcoll;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 任免信息采集 soecadm_appremcoll 的数据仓库
 */
public class AppRemCollRepository {
    private static final AppRemCollRepository INSTANCE = new AppRemCollRepository();

    private final HRBaseServiceHelper serviceHelper = HRBaseServiceHelper.create("soecadm_appremcoll");

    public static AppRemCollRepository getInstance() {
        return INSTANCE;
    }

    public DynamicObject[] loadDynamicObjectArray(Object[] ids) {
        // Loads, in one query, the full objects whose id is in the given array.
        return serviceHelper.loadDynamicObjectArray(new QFilter[] {new QFilter("id", "in", ids)});
    }
}
