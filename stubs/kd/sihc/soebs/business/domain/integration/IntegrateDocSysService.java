/*
 * Sibling app stand-in: whether an outside publication system is integrated, as the settings
 * record's isintpubsys says.
 */
package kd.sihc.soebs.business.domain.integration;

import kd.sihc.soebs.business.domain.config.AppConfigService;

public class IntegrateDocSysService {
    private static final IntegrateDocSysService INSTANCE = new IntegrateDocSysService();

    public static IntegrateDocSysService getInstance() {
        return INSTANCE;
    }

    public Boolean isIntegrationPubSys() {
        return AppConfigService.setting("isintpubsys");
    }
}
