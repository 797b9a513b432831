/*
 * Tests the form that sends a removal notice for discussion decisions. A parent decision form
 * opens it with an "info" JSON array of decisions, and a person is chosen on each row as an
 * employee that is tied to a user through a person–user relation. On "ok", a bos_message goes out
 * for rows whose decision has no removal registration or whose registration has no record added
 * yet. The parent then gets a success notice and the form closes. The public save helper, which
 * the dispatch tests also import, stores a record from alternating field/value arguments.
 */
package kd.sihc.soecadm.formplugin.web.discdeci;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormShowParameter;
import kd.bos.mvc.form.FormView;
import kd.bos.standin.Host;
import kd.bos.standin.Store;

public class DiscDeciSendMsgPluginTest {
    /** Stores a record of the entity with these field/value pairs. */
    public static DynamicObject save(String entity, Object... fieldValues) {
        DynamicObject record = new DynamicObject(entity);
        // Keys sit at even indexes and values right after them, so an odd number of arguments
        // throws ArrayIndexOutOfBoundsException on the last key, and a non-String key throws
        // ClassCastException.
        for (int i = 0; i < fieldValues.length; i += 2) {
            record.set((String) fieldValues[i], fieldValues[i + 1]);
        }
        return Store.save(record);
    }

    /** A decision whose removal registration has or has not got its record added. */
    private static long decision(boolean recordAdded) {
        DynamicObject reg = save("soecadm_appremreg", "isaddrecord", recordAdded);
        return save("soecadm_discdeci", "appremregid", reg.getPkValue()).getLong("id");
    }

    /**
     * Links a new person to the user through hrpi_personuserrel, wraps the person in an employee,
     * and adds that employee to the row's personfield collection; the message recipients are
     * resolved back through this chain.
     */
    private static void choose(FormView view, int row, long user) {
        DynamicObject person = save("hrpi_person");
        save("hrpi_personuserrel", "person", person.getPkValue(), "user", user);
        DynamicObject employee = save("hrpi_employee", "person", person);
        view.getModel().getEntryEntity("entryentity").get(row).getDynamicObjectCollection("personfield")
            .addNew().set("fbasedataid", employee);
    }

    @Test
    void okSendsTheNoticeToTheChosenUsersOfRowsWithoutARecord() {
        Host.reset();
        RequestContext.get().setCurrUserId(7L);
        long open = decision(false);
        long added = decision(true);
        FormView parent = Host.open("soecadm_discdeci");
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("soecadm_discdeci_sendmsg");
        // Row 0 (open) carries company and adminOrg, while row 1 (added) has only name and number.
        parameter.setCustomParam("info", "[{\"id\":" + open + ",\"name\":\"Zhang\",\"number\":\"001\",\"company\":\"ACME\","
            + "\"adminOrg\":\"Finance\"},{\"id\":" + added + ",\"name\":\"Li\",\"number\":\"002\"}]");
        FormView view = Host.open(parameter, parent);
        assertEquals("Li", view.getModel().getValue("name", 1));
        // Users 71 and 72 go on row 0, and user 73 goes on row 1.
        choose(view, 0, 71L);
        choose(view, 0, 72L);
        choose(view, 1, 73L);

        view.invokeOperation("ok");

        List<DynamicObject> sent = Store.query("bos_message");
        // A single message is sent, because row 1's registration already has its record added;
        // user 73 is therefore never notified, and the recipients are 71 and 72 in the order
        // chosen.
        assertEquals(1, sent.size());
        assertEquals("跨干部管理权免职通知", sent.get(0).getString("title"));
        // The content joins company and adminOrg with no separator, then name and, in full-width
        // brackets, the number.
        assertEquals("ACMEFinance的Zhang（001）已可发起免职申请。", sent.get(0).getString("content"));
        assertEquals(Arrays.asList(71L, 72L), sent.get(0).get("userids"));
        assertEquals("发送免职提醒成功。", parent.lastNotification());
        assertTrue(view.isClosed());
    }

    @Test
    void okSendsTheNoticeOfADecisionWithoutARegistration() {
        Host.reset();
        // This decision has no appremregid at all, and the message is still sent.
        long unlinked = save("soecadm_discdeci").getLong("id");
        FormView parent = Host.open("soecadm_discdeci");
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("soecadm_discdeci_sendmsg");
        parameter.setCustomParam("info", "[{\"id\":" + unlinked + ",\"name\":\"Zhang\",\"number\":\"001\"}]");
        FormView view = Host.open(parameter, parent);
        choose(view, 0, 71L);
        view.invokeOperation("ok");
        assertEquals(1, Store.query("bos_message").size());
        assertTrue(view.isClosed());
    }
}
