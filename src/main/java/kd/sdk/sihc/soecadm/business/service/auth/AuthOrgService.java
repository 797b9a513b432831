/*
 * Gathers the org ids of a registration's appointment rows, then its removal rows, into a
 * LinkedHashSet. Rows without an org are skipped, repeated ids are kept once, and first-seen order
 * is kept.
 */
package kd.sdk.sihc.soecadm.business.service.auth;

import java.util.LinkedHashSet;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 授权组织服务
 */
public class AuthOrgService {
    /**
     * 任免登记关联的授权组织：任职明细的 aorg 与免职明细的 rorg
     */
    public Set<Long> getAppRemRegAuthOrgs(DynamicObject appRemReg) {
        Set<Long> orgs = new LinkedHashSet<>();
        appRemReg.getDynamicObjectCollection("aentryentity").stream().map(row -> row.getDynamicObject("aorg"))
            .filter(org -> org != null).forEach(org -> orgs.add(org.getLong("id")));
        appRemReg.getDynamicObjectCollection("rentryentity").stream().map(row -> row.getDynamicObject("rorg"))
            .filter(org -> org != null).forEach(org -> orgs.add(org.getLong("id")));
        return orgs;
    }
}
