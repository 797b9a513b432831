/*
 * Singleton that checks whether the user of the current request holds a permission item on an
 * entity of the soecadm app.
 */
package kd.sihc.soecadm.business.domain.repository.permission;

import kd.bos.context.RequestContext;
import kd.bos.entity.AppMetadataCache;
import kd.bos.servicehelper.permission.PermissionServiceHelper;

/**
 * 当前用户的功能权限
 */
public class PermissionRepository {
    private static final PermissionRepository INSTANCE = new PermissionRepository();

    public static PermissionRepository getInstance() {
        return INSTANCE;
    }

    public boolean checkOperatePermission(String entityNumber, String permItemId) {
        // The app id is looked up from the metadata cache on each call. The user id comes from the
        // request context of the calling thread.
        return PermissionServiceHelper.checkPermission(RequestContext.get().getCurrUserId(),
            AppMetadataCache.getAppInfo("soecadm").getId(), entityNumber, permItemId);
    }
}
