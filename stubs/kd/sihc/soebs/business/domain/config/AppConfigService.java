/*
 * Sibling app stand-in: the sibling app's settings, read from its soebs_appconfig record;
 * without one, nothing is switched on.
 */
package kd.sihc.soebs.business.domain.config;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.standin.Store;

public class AppConfigService {
    private static final AppConfigService INSTANCE = new AppConfigService();

    public static AppConfigService getInstance() {
        return INSTANCE;
    }

    /** Whether a new publication batch uses a template by default. */
    public Boolean getIsPubTmpl() {
        return setting("ispubtmpl");
    }

    /** A switch of the settings record; false without one. */
    public static Boolean setting(String key) {
        List<DynamicObject> configs = Store.query("soebs_appconfig");
        return !configs.isEmpty() && configs.get(0).getBoolean(key);
    }
}
