/*
 * Tests the main-info view that edits appointment rows of a dispatch bill. It checks the F7
 * choices for company, department, standard position, position, job level and grade, the clearing
 * and filling that cascades between those fields, and the rejection of a post repeated in the same
 * department. It also covers which cells are enabled for each row and the default of ismainpost.
 * The seed reuses DispBatchEditTest's reset, then adds company Beta (200) with Sales (210), job
 * 500 with level 601 and grades 701 and 702, Director (301) in Finance, Seller (302) in Sales,
 * standard positions 400 and 401, and a grant to orgs 100 and 110.
 */
package kd.sihc.soecadm.formplugin.web.disp;

import static kd.sihc.soecadm.formplugin.web.discdeci.DiscDeciSendMsgPluginTest.save;
import static kd.sihc.soecadm.formplugin.web.disp.DispBatchEditTest.newBill;
import static kd.sihc.soecadm.formplugin.web.disp.DispBatchEditTest.waitDisp;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormShowParameter;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.field.BasedataEdit;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.form.FormView;
import kd.bos.orm.query.QFilter;
import kd.bos.standin.Host;
import kd.bos.standin.Store;

class DispMainInfoViewEditTest {
    private DynamicObject otherDept;
    private DynamicObject director;

    @BeforeEach
    void seed() {
        new DispBatchEditTest().reset();
        DynamicObject otherCompany = save("haos_adminorghr", "id", 200L, "boid", 200L, "name", "Beta");
        otherDept = save("haos_adminorghr", "id", 210L, "boid", 210L, "name", "Sales", "company", otherCompany);
        DynamicObject job = save("hbjm_jobhr", "id", 500L, "boid", 500L, "joblevelscm", save("hbjm_joblevelscm", "id", 600L),
            "jobgradescm", save("hbjm_jobgradescm", "id", 700L));
        save("hbjm_joblevelhr", "id", 601L, "joblevelscm", job.get("joblevelscm"));
        save("hbjm_jobgradehr", "id", 701L, "jobgradescm", job.get("jobgradescm"));
        save("hbjm_jobgradehr", "id", 702L, "jobgradescm", job.get("jobgradescm"));
        director = save("hbpm_positionhr", "id", 301L, "name", "Director", "adminorg", Store.load("haos_adminorghr", 110L), "job", job);
        save("hbpm_positionhr", "id", 302L, "name", "Seller", "adminorg", otherDept, "job", job);
        save("hbpm_stposition", "id", 400L, "boid", 400L, "adminorg", Store.load("haos_adminorghr", 110L));
        save("hbpm_stposition", "id", 401L, "boid", 401L, "adminorg", otherDept);
        Host.grantOrgs(7L, "soecadm_appremreg", 100L, 110L);
    }

    /**
     * Opens the field's F7, applies all its QFilters to every stored record of the entity, and
     * returns the ids that pass, which are the choices the picker would show.
     */
    private static List<Long> offered(FormView view, String field, String entity) {
        ListShowParameter f7 = ((BasedataEdit) view.getControl(field)).openF7(entity);
        QFilter[] filters = f7.getListFilterParameter().getQFilters().toArray(new QFilter[0]);
        return Store.query(entity).stream().filter(r -> QFilter.testAll(r, filters))
            .map(r -> r.getLong("id")).collect(Collectors.toList());
    }

    private static long id(FormView view, String field, int row) {
        DynamicObject value = (DynamicObject) view.getModel().getValue(field, row);
        // An empty cell gives 0, so tests can compare ids without a null check.
        return value == null ? 0L : value.getLong("id");
    }

    @Test
    void mainInfoRowsAreNarrowedCascadedAndReturnedToTheBill() {
        DynamicObject zhang = waitDisp("Zhang", "001", true);
        DynamicObject li = waitDisp("Li", "002", true);
        // Stored main info for li preloads row 1 with Sales and Seller in place of the post held
        // on its pending record.
        save("soecadm_dispmaininfo", "waitdisp", li.getLong("id"), "appremper", li.get("appremper"), "department", otherDept,
            "company", otherDept.get("company"), "position", Store.load("hbpm_positionhr", 302L), "postpattern", "1",
            "ismainpost", "1", "appremmethod", "1", "postype", li.get("postype"), "appremregid", li.get("appremregid"));
        FormView bill = newBill(zhang, li);
        ((EntryGrid) bill.getControl("dispbatchapprem")).selectRows(0, 1);
        bill.invokeOperation("maininfo");
        FormView info = (FormView) bill.getShownForms().get(0);

        assertEquals(210L, id(info, "adminorg", 1));
        assertEquals(302L, id(info, "position", 1));
        // Row 0 has no stored main info, so it opens with isremjob "0" and ismainpost "1".
        assertEquals("0", info.getModel().getValue("isremjob", 0));
        assertEquals("1", info.getModel().getValue("ismainpost", 0));

        ((EntryGrid) info.getControl("dispbatchapprem")).selectRows(0);
        // The F7 filters follow the current row, so the row is selected and also made current.
        info.getModel().setEntryCurrentRowIndex("dispbatchapprem", 0);
        // Companies follow the appremreg grant (100, 110); departments, standard positions and
        // positions are limited to Finance, so Seller (302) in Sales is left out.
        assertEquals(Arrays.asList(100L, 110L), offered(info, "company", "haos_adminorghr"));
        assertEquals(Collections.singletonList(110L), offered(info, "adminorg", "haos_adminorghr"));
        assertEquals(Collections.singletonList(400L), offered(info, "stposition", "hbpm_stposition"));
        long ownPost = id(info, "position", 0);
        List<Long> posts = offered(info, "position", "hbpm_positionhr");
        assertTrue(posts.contains(ownPost) && posts.contains(301L) && !posts.contains(302L));

        // Director's job 500 fills joblevel with 601, the only level in scheme 600, while
        // jobgrade, whose scheme holds 701 and 702, stays empty.
        info.getModel().setValue("position", 301L, 0);
        assertEquals(601L, id(info, "joblevel", 0));
        assertNull(info.getModel().getValue("jobgrade", 0));
        assertEquals(Collections.singletonList(601L), offered(info, "joblevel", "hbjm_joblevelhr"));
        // Choosing the row's original post again is refused as a post repeated in the same
        // department, and the cell is cleared.
        info.getModel().setValue("position", ownPost, 0);
        assertEquals("检测到同一部门下岗位重复，请重新选择。", info.lastNotification());
        assertNull(info.getModel().getValue("position", 0));
        // Switching company to Beta clears the department, and choosing Seller then fills
        // department 210 from the position.
        info.getModel().setValue("company", 200L, 0);
        assertNull(info.getModel().getValue("adminorg", 0));
        info.getModel().setValue("position", 302L, 0);
        assertEquals(210L, id(info, "adminorg", 0));
        assertEquals(302L, id(info, "position", 0));

        info.invokeOperation("customsave");
        info.close();
        // Both bill rows read BetaSalesSeller: row 0 from the edits above and row 1 from its
        // stored main info.
        assertEquals("BetaSalesSeller", bill.getModel().getValue("apositionname", 0));
        assertEquals("BetaSalesSeller", bill.getModel().getValue("apositionname", 1));
        assertEquals(210L, ((DynamicObject) bill.getModel().getValue("adminorg", 0)).getLong("id"));
    }

    @Test
    void aNewPositionOffersItsJobsLevelAndGradeNotThoseOfTheRowsOldJob() {
        DynamicObject teller = save("hbjm_jobhr", "id", 510L, "boid", 510L, "joblevelscm", save("hbjm_joblevelscm", "id", 610L),
            "jobgradescm", save("hbjm_jobgradescm", "id", 710L));
        save("hbjm_joblevelhr", "id", 611L, "joblevelscm", teller.get("joblevelscm"));
        save("hbjm_jobgradehr", "id", 711L, "jobgradescm", teller.get("jobgradescm"));
        DynamicObject zhang = waitDisp("Zhang", "001", true);
        DynamicObject li = waitDisp("Li", "002", true);
        // Li's pending record carries job 510 (level 611, grade 711), so the assertions below show
        // that the choices come from Director's job 500.
        li.set("job", teller);
        FormView bill = newBill(zhang, Store.save(li));
        ((EntryGrid) bill.getControl("dispbatchapprem")).selectRows(0, 1);
        bill.invokeOperation("maininfo");
        FormView info = (FormView) bill.getShownForms().get(0);
        ((EntryGrid) info.getControl("dispbatchapprem")).selectRows(1);
        info.getModel().setEntryCurrentRowIndex("dispbatchapprem", 1);

        info.getModel().setValue("position", 301L, 1);
        assertEquals(601L, id(info, "joblevel", 1));
        assertEquals(Arrays.asList(701L, 702L), offered(info, "jobgrade", "hbjm_jobgradehr"));
    }

    private static FormView open(DynamicObject... waitDisps) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("soecadm_dispmaininfoview");
        // Opens the view on its own with pending record ids and no parent bill.
        parameter.setCustomParam("waitdisp", Arrays.stream(waitDisps).map(w -> w.getLong("id")).collect(Collectors.toList()));
        return Host.open(parameter, null);
    }

    @Test
    void cellsFollowTheMethodAndEachRowsMainPostFlagAtOpening() {
        DynamicObject removal = waitDisp("Zhang", "001", false);
        removal.set("appremmethod", "1");
        DynamicObject acr = waitDisp("Li", "002", true);
        acr.set("isacrpersonnel", "1");
        DynamicObject plain = waitDisp("Wang", "003", true);
        FormView view = open(Store.save(removal), Store.save(acr));
        // Cell keys are field#row. A removal by method "1" locks postpattern, postype and
        // ismainpost on row 0 but not cadrecategory, and an ACR row locks cadrecategory,
        // ismainpost and postype but not postpattern.
        assertFalse(view.isEnabled("postpattern#0") || view.isEnabled("postype#0") || view.isEnabled("ismainpost#0"));
        assertTrue(view.isEnabled("cadrecategory#0") && view.isEnabled("postpattern#1"));
        assertFalse(view.isEnabled("cadrecategory#1") || view.isEnabled("ismainpost#1") || view.isEnabled("postype#1"));

        view = open(acr, plain);
        // The ACR row stays locked in position 0, while the plain appointment in row 1 may edit
        // ismainpost and postype.
        assertFalse(view.isEnabled("ismainpost#0") || view.isEnabled("postype#0"));
        assertTrue(view.isEnabled("ismainpost#1") && view.isEnabled("postype#1"));
    }

    @Test
    void theMainPostFollowsThePostTypeThePersonAndTheRegistration() {
        DynamicObject acr = waitDisp("Zhang", "001", true);
        acr.set("isacrpersonnel", "1");
        FormView view = open(Store.save(acr));
        assertEquals("1", view.getModel().getValue("ismainpost", 0));

        // Post type 1020_S gives ismainpost "0", whereas the ACR row above got "1".
        DynamicObject partTime = waitDisp("Li", "002", true);
        partTime.set("postype", save("hbss_postype", "id", 1020L, "number", "1020_S"));
        view = open(Store.save(partTime));
        assertEquals("0", view.getModel().getValue("ismainpost", 0));

        DynamicObject firstPost = waitDisp("Wang", "003", true);
        DynamicObject reg = Store.load("soecadm_appremreg", firstPost.getLong("appremregid"));
        // A registration of type "0" with no soecadm_apprem leaves ismainpost empty; once an
        // apprem refers to the registration it becomes "1".
        reg.set("appremtype", "0");
        Store.save(reg);
        view = open(firstPost);
        assertNull(view.getModel().getValue("ismainpost", 0));
        save("soecadm_apprem", "appremreg", reg);
        view = open(firstPost);
        assertEquals("1", view.getModel().getValue("ismainpost", 0));

        ((EntryGrid) view.getControl("dispbatchapprem")).selectRows(0);
        view.getModel().setValue("postype", 1020L, 0);
        // String.valueOf makes the comparison independent of the stored type; post type 1020 sets
        // "0" and locks the cell, and 1010 unlocks it again.
        assertEquals("0", String.valueOf(view.getModel().getValue("ismainpost", 0)));
        assertFalse(view.isEnabled("ismainpost#0"));
        view.getModel().setValue("postype", 1010L, 0);
        assertTrue(view.isEnabled("ismainpost#0"));
    }
}
