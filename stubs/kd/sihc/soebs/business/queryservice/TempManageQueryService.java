/*
 * Sibling app stand-in: reads templates (soebs_tempmanage) and the variables of a use scene
 * (soebs_tempvariable) from the store.
 */
package kd.sihc.soebs.business.queryservice;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.standin.Store;

public class TempManageQueryService {
    /** The templates of the current user's org. */
    public QFilter queryTplByAppAdminOrg() {
        return new QFilter("adminorg", "=", RequestContext.get().getOrgId());
    }

    public DynamicObject queryTemManageInfo(Long tempId) {
        return Store.load("soebs_tempmanage", tempId);
    }

    public DynamicObject[] getTempVariables(Long useSceneId) {
        return Store.query("soebs_tempvariable", new QFilter("usescene", "=", useSceneId)).toArray(new DynamicObject[0]);
    }
}
