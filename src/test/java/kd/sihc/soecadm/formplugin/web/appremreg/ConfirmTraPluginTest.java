/*
 * Tests the dialog that the confirmtran operation opens for a registration, from both the list and
 * the bill. reset seeds two organisation trees. The first is company 100, org 110, post 120 with
 * job 500, and standard position 130. The second is company 200, org 210, post 220 with no job,
 * and standard position 230. Job 500's level and grade schemes each have one matching row, 601 and
 * 701, while 611 and 711 belong to other schemes. reg stores a registration whose main proposed
 * post takes effect in ten days. The tests check prefilled values, date bounds, refusals on OK and
 * the cascading pickers.
 */
package kd.sihc.soecadm.formplugin.web.appremreg;

import static kd.sihc.soecadm.formplugin.web.discdeci.DiscDeciSendMsgPluginTest.save;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.bill.BillShowParameter;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.DateEdit;
import kd.bos.mvc.form.FormView;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.query.QFilter;
import kd.bos.standin.Host;
import kd.bos.standin.Store;
import kd.hr.hbp.common.util.HRDateTimeUtils;

class ConfirmTraPluginTest {
    /**
     * Opened fresh in reset for each test; open selects rows on it and takes the dialog it showed.
     */
    private ListView list;

    @BeforeEach
    void reset() {
        // Reset before seeding, so each test starts from the same fixed ids.
        Host.reset();
        RequestContext.get().setCurrUserId(7L);
        // User 7 gets orgs 5, 100, 110 and 210 on the registration form; reg files each
        // registration under org 5.
        Host.grantOrgs(7L, "soecadm_appremreg", 5L, 100L, 110L, 210L);
        DynamicObject company = save("haos_adminorghr", "id", 100L, "boid", 100L, "name", "ACME");
        DynamicObject org = save("haos_adminorghr", "id", 110L, "boid", 110L, "company", company, "parentorg", company);
        // Job 500 ties level scheme 600 and grade scheme 700 together; the levels and grades saved
        // next are what the mjoblevel and mjobgrade pickers filter against.
        DynamicObject job = save("hbjm_jobhr", "id", 500L, "joblevelscm", save("hbjm_joblevelscm", "id", 600L),
            "jobgradescm", save("hbjm_jobgradescm", "id", 700L));
        save("hbjm_joblevelhr", "id", 601L, "joblevelscm", job.get("joblevelscm"));
        // Level 611 sits in a different scheme, 610, so it is offered only once the chosen post
        // has no job, as post 220 does.
        save("hbjm_joblevelhr", "id", 611L, "joblevelscm", save("hbjm_joblevelscm", "id", 610L));
        save("hbjm_jobgradehr", "id", 701L, "jobgradescm", job.get("jobgradescm"));
        save("hbjm_jobgradehr", "id", 711L, "jobgradescm", save("hbjm_jobgradescm", "id", 710L));
        // Post 120 lies in org 110 under company 100 and carries job 500; the dialog prefills its
        // placement from this post.
        save("hbpm_positionhr", "id", 120L, "boid", 120L, "adminorg", org, "job", job);
        save("hbpm_stposition", "id", 130L, "boid", 130L, "adminorg", org);
        // Second tree, used to show that clearing the company widens the pickers to posts and
        // standard positions outside org 110.
        DynamicObject other = save("haos_adminorghr", "id", 200L, "boid", 200L);
        save("hbpm_stposition", "id", 230L, "boid", 230L, "adminorg", other);
        save("hbpm_positionhr", "id", 220L, "boid", 220L,
            "adminorg", save("haos_adminorghr", "id", 210L, "boid", 210L, "company", other, "parentorg", other));
        list = (ListView) Host.open("soecadm_appremreg_list");
    }

    /**
     * Today plus offset days at midnight: formatting to yyyy-MM-dd and parsing back drops the
     * time, so results compare equal to the dialog's date bounds and the stored acttrandate.
     */
    static Date day(int offset) throws Exception {
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DAY_OF_MONTH, offset);
        return HRDateTimeUtils.parseDate(HRDateTimeUtils.format(cal.getTime(), "yyyy-MM-dd"));
    }

    /** A registration of a person moving to post 120, proposed main post effective in 10 days. */
    private DynamicObject reg(String name) throws Exception {
        // Stored under org 5 with status C, using the name as the bill number.
        DynamicObject reg = AppRemRegListsTest.reg(name, "C", 5L);
        reg.set("appremper", save("soecadm_appremper", "name", name));
        reg.set("movestatus", "A");
        reg.set("validstatus", "0");
        reg.set("apostpattern", "1");
        // Main proposed post effective at day(10); the dialog's latest allowed move date is the
        // day before, day(9).
        DynamicObject main = reg.getDynamicObjectCollection("aentryentity").addNew();
        main.set("isamainpost", "1");
        main.set("aacteffdate", day(10));
        main.set("acompany", Store.load("haos_adminorghr", 100L));
        main.set("aorg", Store.load("haos_adminorghr", 110L));
        main.set("aposition", Store.load("hbpm_positionhr", 120L));
        // Removal of the post type held in fullTime (id 1010), effective at day(-10); the earliest
        // allowed move date is the day after, day(-9).
        DynamicObject removal = reg.getDynamicObjectCollection("rentryentity").addNew();
        DynamicObject fullTime = new DynamicObject("hbss_postype");
        fullTime.set("id", 1010L);
        removal.set("rpostype", fullTime);
        removal.set("racteffdate", day(-10));
        return Store.save(reg);
    }

    /**
     * Runs confirmtran on the single selected row and returns the form shown last, so dialogs
     * opened earlier on the same list are skipped.
     */
    private FormView open(DynamicObject reg) {
        list.select(reg.getPkValue());
        list.invokeOperation("confirmtran");
        return (FormView) list.getShownForms().get(list.getShownForms().size() - 1);
    }

    /**
     * Returns 0 for an empty field, so several ids can be compared in one list assert.
     */
    private static long id(FormView view, String field) {
        DynamicObject value = view.getModel().getDataEntity().getDynamicObject(field);
        return value == null ? 0L : value.getLong("id");
    }

    @Test
    void confirmFillsTheProposedPostBoundsTheDateAndSavesTheMove() throws Exception {
        // Without this grant OK is refused, as the next test shows.
        Host.grant(7L, "soecadm", "soecadm_appremreg", "4715f3a2000000ac");
        // Two registrations on the same list, so the second dialog must show its own row's data
        // rather than the first one's.
        for (String name : new String[] {"Zhang", "Li"}) {
            DynamicObject reg = reg(name);
            FormView dialog = open(reg);
            assertEquals(name, dialog.getModel().getValue("name"));
            assertEquals("1", dialog.getModel().getValue("ppostpattern"));
            assertEquals(Arrays.asList(100L, 110L, 120L), Arrays.asList(id(dialog, "pcompany"), id(dialog, "porg"), id(dialog, "pposition")));
            // 601 and 701 are the only level and grade in job 500's schemes, so they are filled in
            // without a choice.
            assertEquals(Arrays.asList(601L, 701L), Arrays.asList(id(dialog, "mjoblevel"), id(dialog, "mjobgrade")));
            DateEdit date = dialog.getControl("realmovedate");
            assertEquals(day(-9), date.getMinDate());
            assertEquals(day(9), date.getMaxDate());
            // day(1) lies inside the day(-9) to day(9) window, so OK goes through.
            dialog.getModel().setValue("realmovedate", day(1));
            dialog.getControl("btnok").click();
            assertTrue(dialog.isClosed());
            assertEquals("确认调动成功。", list.lastNotification());
            // Reload from Store to check that the save happened: movestatus goes from A to B and
            // the post, level and move date are written.
            DynamicObject stored = Store.load("soecadm_appremreg", reg.getPkValue());
            assertEquals("B", stored.getString("movestatus"));
            assertEquals(120L, stored.getLong("pposition.id"));
            assertEquals(601L, stored.getLong("mjoblevel.id"));
            assertEquals(day(1), stored.getDate("acttrandate"));
        }
    }

    /** The dialog opened from the registration form. */
    private static FormView fromBill(DynamicObject reg) {
        // Opens the registration bill itself and runs confirmtran there; the dialog is again the
        // last shown form.
        BillShowParameter parameter = new BillShowParameter();
        parameter.setFormId("soecadm_appremreg");
        parameter.setPkId(reg.getPkValue());
        FormView bill = Host.open(parameter, null);
        bill.invokeOperation("confirmtran");
        return (FormView) bill.getShownForms().get(bill.getShownForms().size() - 1);
    }

    @Test
    void okRefusesWithoutThePermissionOrWithWrongStatusesAndDates() throws Exception {
        DynamicObject reg = reg("Zhang");
        DynamicObject other = reg("Li");
        // Without the grant, both entry points close the dialog and report on the parent view, and
        // neither registration is changed.
        for (FormView refused : new FormView[] {open(reg), fromBill(other)}) {
            refused.getModel().setValue("realmovedate", day(1));
            refused.getControl("btnok").click();
            assertTrue(refused.isClosed());
            assertEquals("无4715f3a2000000ac权限，不能执行该操作。", ((FormView) refused.getParentView()).lastNotification());
        }
        assertEquals("A", Store.load("soecadm_appremreg", reg.getPkValue()).getString("movestatus"));
        assertEquals("A", Store.load("soecadm_appremreg", other.getPkValue()).getString("movestatus"));
        // Granted only now, so the following checks reach the status and date rules.
        Host.grant(7L, "soecadm", "soecadm_appremreg", "4715f3a2000000ac");
        FormView dialog = open(reg);
        // Each case writes one bad value into the stored row, clicks OK on the still-open dialog
        // and then restores the old value, which shows that OK re-reads the stored registration.
        String[][] cases = {{"validstatus", "2", "仅任免流程中或待生效的单据允许确认调动。"}, {"movestatus", "B", "仅待调动的单据允许确认调动。"}};
        for (String[] c : cases) {
            DynamicObject stored = Store.load("soecadm_appremreg", reg.getPkValue());
            String old = stored.getString(c[0]);
            stored.set(c[0], c[1]);
            Store.save(stored);
            dialog.getControl("btnok").click();
            assertEquals(c[2], dialog.lastNotification());
            stored.set(c[0], old);
            Store.save(stored);
        }
        // day(10) equals the main post's effective date and is refused: the move must come
        // strictly before it.
        dialog.getModel().setValue("realmovedate", day(10));
        dialog.getControl("btnok").click();
        assertEquals("实际调动日期需早于任职生效日期，请重新选择。", dialog.lastNotification());
        // day(-10) equals the removal date and is refused; the message quotes that date as
        // yyyy-MM-dd.
        dialog.getModel().setValue("realmovedate", day(-10));
        dialog.getControl("btnok").click();
        assertEquals("实际调动日期需晚于全职任职的最晚免职生效日期" + HRDateTimeUtils.format(day(-10), "yyyy-MM-dd") + "，请重新选择",
            dialog.lastNotification());
        // Moving the main post's effective date to today makes it already effective, and OK is
        // refused even though the move date had been accepted before.
        DynamicObject stored = Store.load("soecadm_appremreg", reg.getPkValue());
        stored.getDynamicObjectCollection("aentryentity").get(0).set("aacteffdate", day(0));
        Store.save(stored);
        dialog.getControl("btnok").click();
        assertEquals("该人员主任职已生效，无需发起调动。", dialog.lastNotification());
        // No refusal closes the dialog or changes the stored status.
        assertFalse(dialog.isClosed());
        assertEquals("A", Store.load("soecadm_appremreg", reg.getPkValue()).getString("movestatus"));
    }

    /**
     * Opens the field's F7 picker, takes its list filters and applies them with QFilter.testAll to
     * every stored row of the entity, yielding the ids that picker would offer.
     */
    private static List<Long> offered(FormView view, String field, String entity) {
        QFilter[] filters = ((BasedataEdit) view.getControl(field)).openF7(entity).getListFilterParameter().getQFilters()
            .toArray(new QFilter[0]);
        return Store.query(entity).stream().filter(r -> QFilter.testAll(r, filters)).map(r -> r.getLong("id"))
            .collect(Collectors.toList());
    }

    @Test
    void placementCascadesAndNarrowsItsPickers() throws Exception {
        FormView dialog = open(reg("Zhang"));
        // With company 100, org 110 and post 120 prefilled, each picker narrows to the one
        // matching row.
        assertEquals(Arrays.asList(110L), offered(dialog, "porg", "haos_adminorghr"));
        assertEquals(Arrays.asList(130L), offered(dialog, "pstposition", "hbpm_stposition"));
        assertEquals(Arrays.asList(120L), offered(dialog, "pposition", "hbpm_positionhr"));
        assertEquals(Arrays.asList(601L), offered(dialog, "mjoblevel", "hbjm_joblevelhr"));
        assertEquals(Arrays.asList(701L), offered(dialog, "mjobgrade", "hbjm_jobgradehr"));
        // Clearing the company clears the org and post below it, and the post and standard
        // position pickers widen to both trees.
        dialog.getModel().setValue("pcompany", null);
        assertNull(dialog.getModel().getValue("porg"));
        assertNull(dialog.getModel().getValue("pposition"));
        assertEquals(Arrays.asList(120L, 220L), offered(dialog, "pposition", "hbpm_positionhr"));
        assertEquals(Arrays.asList(130L, 230L), offered(dialog, "pstposition", "hbpm_stposition"));
        // Picking post 220 fills org 210 and company 200 upward from it, and clears the level
        // because post 220 has no job.
        dialog.getModel().setValue("pposition", Store.load("hbpm_positionhr", 220L));
        assertEquals(Arrays.asList(200L, 210L, 220L), Arrays.asList(id(dialog, "pcompany"), id(dialog, "porg"), id(dialog, "pposition")));
        assertNull(dialog.getModel().getValue("mjoblevel"));
        assertEquals(Arrays.asList(601L, 611L), offered(dialog, "mjoblevel", "hbjm_joblevelhr"));
    }
}
