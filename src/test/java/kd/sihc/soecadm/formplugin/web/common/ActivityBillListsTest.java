/*
 * Checks the convocation and motion list forms as opened for user 7, who is granted org 10 on both
 * entities. The convocation list shows only bills with operatestatus "1" whose position-row org is
 * permitted or empty. It adds an slaremain column with the days left and hides its close buttons
 * when opened from a tracking page. Its close operation skips the permission check only when no
 * selected bill has an authorising org. The motion list applies the same widening and skip to its
 * header adminorg. convo and motion store bills directly and return their keys for selection.
 */
package kd.sihc.soecadm.formplugin.web.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.list.ListView;
import kd.bos.standin.Host;
import kd.bos.standin.Store;

class ActivityBillListsTest {
    private static final long DAY = 86_400_000L;

    @BeforeEach
    void reset() {
        Host.reset();
        // The current user must match the grantOrgs calls below, because the list filters and the
        // close permission are checked for this user.
        RequestContext.get().setCurrUserId(7L);
        Host.grantOrgs(7L, "soecadm_convo", 10L);
        Host.grantOrgs(7L, "soecadm_motion", 10L);
    }

    private static DynamicObject org(long id) {
        DynamicObject org = new DynamicObject("bos_adminorg");
        org.set("id", id);
        return org;
    }

    /** A convocation bill; authOrg 0 leaves its authorising entry and its position row's org empty. */
    private static long convo(String billno, String operateStatus, long authOrg) {
        DynamicObject bill = new DynamicObject("soecadm_convo");
        bill.set("billno", billno);
        bill.set("operatestatus", operateStatus);
        if (authOrg != 0) {
            // An authorising entry and a position-row org are added only for a non-zero authOrg,
            // so authOrg 0 yields a bill the skip rule lets through.
            bill.getDynamicObjectCollection("authentry").addNew().set("authorg", org(authOrg));
        }
        bill.getDynamicObjectCollection("perpositionentity").addNew().set("adminorg", authOrg == 0 ? null : org(authOrg));
        return (Long) Store.save(bill).getPkValue();
    }

    private static long motion(String billno, long adminOrg) {
        DynamicObject bill = new DynamicObject("soecadm_motion");
        bill.set("billno", billno);
        bill.set("operatestatus", "1");
        bill.set("adminorg", adminOrg == 0 ? null : org(adminOrg));
        return (Long) Store.save(bill).getPkValue();
    }

    /**
     * A null fromTrackPage leaves isTrackDetails unset, and the first test shows that this behaves
     * like false: tblclose stays visible.
     */
    private static ListView openList(String formId, Boolean fromTrackPage) {
        ListShowParameter parameter = new ListShowParameter();
        parameter.setFormId(formId);
        if (fromTrackPage != null) {
            parameter.setCustomParam("isTrackDetails", fromTrackPage);
        }
        return (ListView) Host.open(parameter, null);
    }

    private static List<String> billnos(ListView list) {
        return list.getRows().stream().map(r -> r.getString("billno")).collect(Collectors.toList());
    }

    @Test
    void activityListShowsOperatingBillsOfPermittedOrgsOrWithoutPositionOrg() {
        // A and D are listed. B is excluded because it is not operating ("0"), and C is excluded
        // because org 20 was not granted. D has no position org at all.
        convo("A", "1", 10L);
        convo("B", "0", 10L);
        convo("C", "1", 20L);
        convo("D", "1", 0L);
        ListView list = openList("soecadm_convo_list", null);
        assertEquals(java.util.Arrays.asList("A", "D"), billnos(list));
        assertTrue(list.isVisible("tblclose"));

        // With isTrackDetails true, none of the three close button keys is visible; with false,
        // close is shown.
        ListView tracking = openList("soecadm_convo_list", true);
        assertFalse(tracking.isVisible("tblclose"));
        assertFalse(tracking.isVisible("tbl_close"));
        assertFalse(tracking.isVisible("close"));
        assertTrue(openList("soecadm_convo_list", false).isVisible("close"));
    }

    @Test
    void slaColumnShowsTheDaysLeftPerRow() {
        DynamicObject late = new DynamicObject("soecadm_convo");
        late.set("billno", "late");
        late.set("operatestatus", "1");
        late.set("sla", 5);
        // late is 7 days old with an SLA of 5, so 5 − 7 = −2 days remain. fresh is 2 days old,
        // giving 5 − 2 = 3. none has SLA 0 and shows an empty string.
        late.set("createtime", new Date(System.currentTimeMillis() - 7 * DAY));
        Store.save(late);
        DynamicObject fresh = late.copy();
        // Setting id to 0 stores the copy as a separate bill, which the three expected rows depend
        // on.
        fresh.set("id", 0L);
        fresh.set("billno", "fresh");
        fresh.set("createtime", new Date(System.currentTimeMillis() - 2 * DAY));
        Store.save(fresh);
        DynamicObject none = fresh.copy();
        none.set("id", 0L);
        none.set("sla", 0);
        Store.save(none);

        ListView list = openList("soecadm_convo_list", null);
        assertEquals(-2L, list.getCell(0, "slaremain"));
        assertEquals(3L, list.getCell(1, "slaremain"));
        assertEquals("", list.getCell(2, "slaremain"));
        // The column at index 1 is fixed and the one at index 0 is not.
        assertTrue(list.getColumns().get(1).isFixed());
        assertFalse(list.getColumns().get(0).isFixed());
    }

    @Test
    void activityListSkipsPermissionCheckOnlyWhenNoSelectedBillHasAnAuthorisingOrg() {
        long withoutOrg = convo("D", "1", 0L);
        long foreign = convo("C", "1", 20L);
        ListView list = openList("soecadm_convo_list", null);

        // Closing only the bill without an authorising org succeeds with no permission check.
        // Adding foreign (org 20) brings the check back and fails the close as a whole, just as
        // foreign does on its own.
        list.select(withoutOrg);
        assertTrue(list.invokeOperation("close").isSuccess());
        list.select(withoutOrg, foreign);
        assertFalse(list.invokeOperation("close").isSuccess());
        list.select(foreign);
        assertFalse(list.invokeOperation("close").isSuccess());
        // An empty selection runs the close on no keys at all.
        list.select();
        assertTrue(list.invokeOperation("close").getSuccessPkIds().isEmpty());
    }

    @Test
    void positionListWidensAndSkipsOnTheHeaderOrg() {
        // own (org 10) and none (no org) are listed while foreign (org 20) is not. The close skip
        // then follows the header adminorg the same way the convocation list follows its
        // authorising org.
        motion("own", 10L);
        long foreign = motion("foreign", 20L);
        long withoutOrg = motion("none", 0L);
        ListView list = openList("soecadm_motion_list", null);
        assertEquals(java.util.Arrays.asList("own", "none"), billnos(list));

        list.select(withoutOrg);
        assertTrue(list.invokeOperation("close").isSuccess());
        list.select(foreign, withoutOrg);
        assertFalse(list.invokeOperation("close").isSuccess());
    }
}
