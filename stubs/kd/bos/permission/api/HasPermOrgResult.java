/*
 * Host platform stand-in: the orgs a user holds a permission in. The stand-in grants no user
 * every org; the orgs are those given through Host.grantOrgs.
 */
package kd.bos.permission.api;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class HasPermOrgResult {
    private final List<Long> hasPermOrgs;

    public HasPermOrgResult(Collection<Long> hasPermOrgs) {
        this.hasPermOrgs = new ArrayList<>(hasPermOrgs);
    }

    public boolean hasAllOrgPerm() {
        return false;
    }

    public List<Long> getHasPermOrgs() {
        return hasPermOrgs;
    }
}
