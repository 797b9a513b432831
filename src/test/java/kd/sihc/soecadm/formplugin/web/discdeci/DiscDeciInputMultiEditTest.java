/*
 * Tests the form that records one new meeting for several discussion decisions at once, working
 * through stored records from start to finish. The form opens under a list view with decision ids
 * passed as text, gains a row from an F7 picker limited by org grants and a data rule, and checks
 * the meeting counts and the meeting time. It then refuses to delete every row, and on save
 * appends the meeting to each decision still listed. The reset before each test clears Host and
 * sets current user 7, which the grant and the data rule later name.
 */
package kd.sihc.soecadm.formplugin.web.discdeci;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.Arrays;
import java.util.Date;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.form.FormShowParameter;
import kd.bos.form.control.EntryGrid;
import kd.bos.mvc.form.FormView;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.query.QFilter;
import kd.bos.standin.Host;
import kd.bos.standin.Store;

class DiscDeciInputMultiEditTest {
    /**
     * Milliseconds in one day (24 * 60 * 60 * 1000), so new Date(10 * DAY) falls ten days after
     * the epoch.
     */
    private static final long DAY = 86_400_000L;

    @BeforeEach
    void reset() {
        Host.reset();
        // This user id must match the id handed to grantOrgs and setDataRule below.
        RequestContext.get().setCurrUserId(7L);
    }

    /**
     * Stores an active decision (status "0") with one meeting entry (seq 1, decision "1") held at
     * meetTime, and returns its key; created sets createtime.
     */
    private static long decision(String name, long created, Date meetTime) {
        DynamicObject discDeci = new DynamicObject("soecadm_discdeci");
        discDeci.set("fullname", name);
        discDeci.set("activitystatus", "0");
        discDeci.set("createtime", new Date(created));
        DynamicObject meeting = discDeci.getDynamicObjectCollection("entryentity").addNew();
        meeting.set("seq", 1);
        meeting.set("meettime", meetTime);
        meeting.set("decision", "1");
        return (Long) Store.save(discDeci).getPkValue();
    }

    @Test
    void rowsComeFromIdsAndPicksAndSaveAddsTheMeetingToEveryDecision() {
        long older = decision("Zhang", 1L, new Date(10 * DAY));
        long newer = decision("Li", 2L, new Date(11 * DAY));
        long picked = decision("Wang", 3L, new Date(12 * DAY));
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("soecadm_discdeci_inpmulti");
        // The ids travel as the text "[older,newer]", not as a list.
        parameter.setCustomParam(DiscDeciInputMultiEdit.PARAM_ID, "[" + older + "," + newer + "]");
        FormView input = Host.open(parameter, Host.open("soecadm_discdeci_list"));
        // Li, created at 2, sits in row 0 ahead of Zhang, created at 1, so rows do not follow the
        // order of the ids in the parameter.
        assertEquals("Li", input.getModel().getValue("fullname", 0));

        long treasury = 1L;
        long noAdminOrg = decision("Zhao", 4L, new Date(13 * DAY));
        long otherOrg = decision("Sun", 5L, new Date(14 * DAY));
        // Every decision gets an org and one position entry; picked alone gets org 1, and
        // noAdminOrg alone gets a null admin org instead of 9.
        for (long id : new long[]{older, newer, picked, noAdminOrg, otherOrg}) {
            DynamicObject discDeci = Store.load("soecadm_discdeci", id);
            discDeci.set("org", id == picked ? treasury : 2L);
            discDeci.getDynamicObjectCollection("perpositionentity").addNew().set("adminorg", id == noAdminOrg ? null : 9L);
            Store.save(discDeci);
        }
        Host.grantOrgs(7L, "soecadm_discdeci", treasury, 2L);
        Host.setDataRule(7L, "soecadm_discdeci", "47150e89000000ac", () -> new QFilter("org", "=", treasury));
        input.invokeOperation("newentry");
        ListView f7 = (ListView) input.getShownForms().get(0);
        // The picker lists picked, the one record in org 1 that the data rule allows, and
        // noAdminOrg, whose position has no admin org; older and newer are already rows, and
        // otherOrg (org 2, admin org 9) is absent.
        assertEquals(Arrays.asList(picked, noAdminOrg), f7.getRows().stream().map(r -> r.getLong("id")).collect(Collectors.toList()));
        // The picked decision is appended as row 2, after the two opening rows.
        f7.pick(picked);
        assertEquals("Wang", input.getModel().getValue("fullname", 2));

        input.getModel().setValue("duenum", 9);
        input.getModel().setValue("actualnum", 10);
        // A due count of 9 below an actual count of 10 is refused with a notice that the due count
        // must be at least the actual count.
        assertEquals("应到人数需大于等于实到人数。", input.lastNotification());
        input.getModel().setValue("actualnum", 8);
        assertEquals(8, input.getModel().getValue("agreenum", 2));
        // One hour after Wang's stored meeting at 12 * DAY counts as a repeat of a past meeting
        // time, so the value is cleared and a notice is shown.
        input.getModel().setValue("meettime", new Date(12 * DAY + 3_600_000L));
        assertNull(input.getModel().getValue("meettime"));
        assertEquals("当前会议时间与选择人员的历史会议时间重复，请确认会议时间。", input.lastNotification());
        input.getModel().setValue("meettime", new Date(20 * DAY));
        input.getModel().setValue("meettopic", "Joint");
        // Row 1 holds Zhang (older), so this decision later appears as older's finaldecision.
        input.getModel().setValue("decision", "2", 1);

        EntryGrid grid = input.getControl("entryentity");
        // Deleting all three rows is refused with a notice to keep at least one row; deleting row
        // 0 (Li) then leaves older and picked.
        grid.selectRows(0, 1, 2);
        input.invokeOperation("deleteentry");
        assertEquals("请至少保留一行数据。", input.lastNotification());
        grid.selectRows(0);
        input.invokeOperation("deleteentry");
        assertEquals(2, input.getModel().getEntryRowCount("entryentity"));

        input.invokeOperation("save");
        // Each remaining decision now holds two meetings: index 0 carries the topic Joint and
        // index 1 has seq 2.
        for (long id : new long[]{older, picked}) {
            DynamicObjectCollection meetings = Store.load("soecadm_discdeci", id).getDynamicObjectCollection("entryentity");
            assertEquals("Joint", meetings.get(0).getString("meettopic"));
            assertEquals(2, meetings.get(1).getInt("seq"));
        }
        // Li was deleted from the form, so newer keeps its single original meeting.
        assertEquals(1, Store.load("soecadm_discdeci", newer).getDynamicObjectCollection("entryentity").size());
        assertEquals("2", Store.load("soecadm_discdeci", older).getString("finaldecision"));
        // The data returned to the parent list names the save with the key input_save.
        assertEquals("input_save", ((Map<?, ?>) input.getReturnedData()).get("operateKey"));
    }
}
