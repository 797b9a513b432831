/*
 * Tests target placement in the removal dialog soecadm_appremcoll_inpzm and in the temporary-post
 * rows of the input tab soecadm_appremcoll_inp. Each test starts from a seeded org tree, a job
 * with its level and grades, a position, a standard position and a dismisspost parameter, with
 * user 7 granted orgs for soecadm_appremreg. The tests set fields one at a time and check the
 * cascades: which fields fill or clear, which fields are enabled, which F7 choices are offered,
 * and what save or finish writes to the records.
 */
package kd.sihc.soecadm.formplugin.web.appremcoll;

import static kd.sihc.soecadm.formplugin.web.appremcoll.InputAppRemCollDialogsTest.coll;
import static kd.sihc.soecadm.formplugin.web.appremcoll.InputAppRemCollDialogsTest.open;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.field.BasedataEdit;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.form.FormView;
import kd.bos.orm.query.QFilter;
import kd.bos.standin.Host;
import kd.bos.standin.Store;

/** Target placement in the removal input dialog (ZM) and the temporary posts of the input tab. */
class InputAppRemCollPlacementTest {
    /**
     * Seeded record ids. COMPANY holds DEPT, which holds SUB_DEPT, and OTHER_COMPANY holds
     * OTHER_DEPT.
     */
    private static final long COMPANY = 100L;
    private static final long OTHER_COMPANY = 200L;
    private static final long DEPT = 110L;
    private static final long SUB_DEPT = 111L;
    private static final long OTHER_DEPT = 210L;
    private static final long POSITION = 300L;
    private static final long ST_POSITION = 400L;
    private static final long JOB = 500L;
    private static final long LEVEL = 601L;

    @BeforeEach
    void seed() {
        Host.reset();
        RequestContext.get().setCurrUserId(7L);
        // User 7 is granted COMPANY, DEPT, SUB_DEPT and OTHER_DEPT, but not OTHER_COMPANY.
        Host.grantOrgs(7L, "soecadm_appremreg", COMPANY, DEPT, SUB_DEPT, OTHER_DEPT);
        // Both companies are saved with 0 as parent and company.
        org(COMPANY, 0L, 0L);
        org(OTHER_COMPANY, 0L, 0L);
        org(DEPT, COMPANY, COMPANY);
        org(SUB_DEPT, DEPT, COMPANY);
        org(OTHER_DEPT, OTHER_COMPANY, OTHER_COMPANY);
        // JOB links to level scheme 600 and grade scheme 700. LEVEL shares scheme 600, and grades
        // 701 and 702 share scheme 700.
        save("hbjm_jobhr", JOB, "joblevelscm", Store.load("hbjm_joblevelscm", save("hbjm_joblevelscm", 600L)),
            "jobgradescm", Store.load("hbjm_jobgradescm", save("hbjm_jobgradescm", 700L)));
        save("hbjm_joblevelhr", LEVEL, "joblevelscm", Store.load("hbjm_joblevelscm", 600L));
        save("hbjm_jobgradehr", 701L, "jobgradescm", Store.load("hbjm_jobgradescm", 700L));
        save("hbjm_jobgradehr", 702L, "jobgradescm", Store.load("hbjm_jobgradescm", 700L));
        // POSITION sits in DEPT with job JOB.
        save("hbpm_positionhr", POSITION, "adminorg", Store.load("haos_adminorghr", DEPT), "job", Store.load("hbjm_jobhr", JOB));
        // ST_POSITION has its own id as business id, sits in DEPT, uses JOB and is enabled.
        save("hbpm_stposition", ST_POSITION, "boid", ST_POSITION, "adminorg", Store.load("haos_adminorghr", DEPT),
            "job", Store.load("hbjm_jobhr", JOB), "enable", "1");
        // The dismisspost parameter points at hbpm_stposition value 400, the id of ST_POSITION,
        // which is the standard position the pattern-0 case below expects.
        save("soebs_outparamconfig", 900L, "number", "dismisspost", "basedatatype", "hbpm_stposition", "value", "400");
    }

    /**
     * Saves a record with the given id and alternating field names and values, then returns the
     * id. For example, save(e, 5, "a", 1) stores id 5 with a set to 1.
     */
    private static long save(String entity, long id, Object... fieldValues) {
        DynamicObject record = new DynamicObject(entity);
        record.set("id", id);
        for (int i = 0; i < fieldValues.length; i += 2) {
            record.set((String) fieldValues[i], fieldValues[i + 1]);
        }
        Store.save(record);
        return id;
    }

    /**
     * Saves an org version whose business id is its own id.
     */
    private static void org(long id, long parent, long company) {
        save("haos_adminorghr", id, "boid", id, "parentorg", Store.load("haos_adminorghr", parent),
            "company", Store.load("haos_adminorghr", company));
    }

    /**
     * Id of a reference field, or 0 when the field is empty.
     */
    private static long ref(DynamicObject data, String field) {
        DynamicObject value = data.getDynamicObject(field);
        return value == null ? 0L : value.getLong("id");
    }

    /**
     * Opens the field's F7 and applies its filters to every stored record of the entity. Returns
     * the ids that pass, in store order.
     */
    private static List<Long> offered(FormView view, String field, String entity) {
        ListShowParameter f7 = ((BasedataEdit) view.getControl(field)).openF7(entity);
        QFilter[] filters = f7.getListFilterParameter().getQFilters().toArray(new QFilter[0]);
        return Store.query(entity).stream().filter(r -> QFilter.testAll(r, filters))
            .map(r -> r.getLong("id")).collect(Collectors.toList());
    }

    /**
     * The dialog takes its placement from the second record. Department, level and position
     * choices are narrowed, company changes clear dependent fields, a chosen position fills its
     * org and level, and pattern 0 switches to the standard position. Save writes the result to
     * both records.
     */
    @Test
    void removalPlacementFillsCascadesNarrowsAndGoesOntoEveryRecord() {
        long first = coll("2", "Zhang", "001", "1", null);
        DynamicObject second = Store.load("soecadm_appremcoll", coll("2", "Li", "002", "1", null));
        second.set("tcompany", Store.load("haos_adminorghr", COMPANY));
        second.set("tdepartment", Store.load("haos_adminorghr", DEPT));
        second.set("tpostpattern", "1");
        second.set("tposition", Store.load("hbpm_positionhr", POSITION));
        second.set("tjoblevel", Store.load("hbjm_joblevelhr", LEVEL));
        Store.save(second);
        FormView dialog = open("soecadm_appremcoll_inpzm", first, second.getLong("id"));
        DynamicObject data = dialog.getModel().getDataEntity();
        assertEquals("Li", data.getString("name"));
        assertEquals(POSITION, ref(data, "tposition"));
        assertEquals(LEVEL, ref(data, "tjoblevel"));

        // Department choices are DEPT and its child SUB_DEPT under COMPANY. Level and position
        // each offer only the one seeded record.
        assertEquals(java.util.Arrays.asList(DEPT, SUB_DEPT), offered(dialog, "tdepartment", "haos_adminorghr"));
        assertEquals(java.util.Collections.singletonList(LEVEL), offered(dialog, "tjoblevel", "hbjm_joblevelhr"));
        assertEquals(java.util.Collections.singletonList(POSITION), offered(dialog, "tposition", "hbpm_positionhr"));

        // Changing the company clears both department and position.
        dialog.getModel().setValue("tcompany", OTHER_COMPANY);
        assertNull(data.get("tdepartment"));
        assertNull(data.get("tposition"));
        // With the company cleared, choosing POSITION fills department DEPT, company COMPANY and
        // level LEVEL back from it, while the grade stays empty.
        dialog.getModel().setValue("tcompany", null);
        dialog.getModel().setValue("tposition", POSITION);
        assertEquals(DEPT, ref(data, "tdepartment"));
        assertEquals(COMPANY, ref(data, "tcompany"));
        assertEquals(POSITION, ref(data, "tposition"));
        assertEquals(LEVEL, ref(data, "tjoblevel"));
        assertNull(data.get("tjobgrade"));

        // Pattern 0 clears the position and fills ST_POSITION, the only standard position its F7
        // offers.
        dialog.getModel().setValue("tpostpattern", "0");
        assertNull(data.get("tposition"));
        assertEquals(ST_POSITION, ref(data, "tstposition"));
        assertEquals(java.util.Collections.singletonList(ST_POSITION), offered(dialog, "tstposition", "hbpm_stposition"));

        // Save writes the dialog's placement to the first record too, although it had none before.
        assertTrue(dialog.invokeOperation("save").isSuccess());
        for (long id : new long[]{first, second.getLong("id")}) {
            DynamicObject stored = Store.load("soecadm_appremcoll", id);
            assertEquals(ST_POSITION, ref(stored, "tstposition"));
            assertEquals(DEPT, ref(stored, "tdepartment"));
            assertEquals("0", stored.getString("tpostpattern"));
        }
        assertEquals("save", ((Map<?, ?>) dialog.getReturnedData()).get("operateKey"));
        assertTrue(dialog.isClosed());
    }

    /**
     * Three records get input rows, and only the removal gets a temporary row. Row cascades follow
     * the dialog's, changing the removal's date adds or drops that row, and finish writes dates
     * and the row's job to the records.
     */
    @Test
    void inputTabBuildsRowsKeepsTempRowsConsistentAndFinishesTheRecords() {
        // Dates one and five days after the epoch.
        Date day1 = new Date(86_400_000L);
        Date day5 = new Date(5L * 86_400_000L);
        // One person has an appointment on day 1 and a removal on day 5, and a second person has
        // an appointment on day 1.
        long appoint = coll("1", "Zhang", "001", "1", day1);
        long remove = coll("2", "Zhang", "001", "1", day5);
        long other = coll("1", "Li", "002", "1", day1);
        FormView tab = open("soecadm_appremcoll_inp", appoint, remove, other);
        assertEquals(3, tab.getModel().getEntryRowCount("entryentity"));
        assertEquals(1, tab.getModel().getEntryRowCount("tentryentity"));
        // The temporary row's tid points at the removal record.
        assertEquals(remove, tab.getModel().getEntryRowEntity("tentryentity", 0).getLong("tid"));
        assertTrue(tab.isVisible("t_flex"));

        // Pattern 1 enables the position and disables job in row 0.
        tab.getModel().setValue("tpostpattern", "1", 0);
        assertTrue(tab.isEnabled("tposition#0"));
        assertFalse(tab.isEnabled("tjob#0"));
        tab.getModel().setValue("tposition", POSITION, 0);
        DynamicObject row = tab.getModel().getEntryRowEntity("tentryentity", 0);
        assertEquals(DEPT, ref(row, "tdepartment"));
        assertEquals(COMPANY, ref(row, "tcompany"));
        assertEquals(LEVEL, ref(row, "tjoblevel"));
        // A company change in the row clears the position, as it does in the dialog.
        tab.getModel().setValue("tcompany", OTHER_COMPANY, 0);
        assertNull(row.get("tposition"));
        tab.getModel().setValue("tdepartment", OTHER_DEPT, 0);
        // Pattern 2 with job JOB fills level LEVEL.
        tab.getModel().setValue("tpostpattern", "2", 0);
        tab.getModel().setValue("tjob", JOB, 0);
        assertEquals(LEVEL, ref(row, "tjoblevel"));

        // With the removal moved to day 1, the same day as the appointment, the temporary row is
        // dropped and t_flex hides. Moving it back to day 5 builds a new row, so the job is set
        // again.
        tab.getModel().setValue("effectdate", day1, 1);
        assertEquals(0, tab.getModel().getEntryRowCount("tentryentity"));
        assertFalse(tab.isVisible("t_flex"));
        tab.getModel().setValue("effectdate", day5, 1);
        assertEquals(1, tab.getModel().getEntryRowCount("tentryentity"));
        assertEquals(remove, tab.getModel().getEntryRowEntity("tentryentity", 0).getLong("tid"));
        tab.getModel().setValue("tjob", JOB, 0);

        tab.getModel().setValue("effectdate", day5, 2);
        assertTrue(tab.invokeOperation("finish").isSuccess());
        DynamicObject removed = Store.load("soecadm_appremcoll", remove);
        assertEquals(JOB, ref(removed, "tjob"));
        assertEquals(day5, removed.getDate("effectdate"));
        assertEquals(day5, Store.load("soecadm_appremcoll", other).getDate("effectdate"));
        // The appointment record gets no job; only the record behind the temporary row does.
        assertEquals(0L, Store.load("soecadm_appremcoll", appoint).getLong("tjob"));
        assertEquals("multi_finish", ((Map<?, ?>) tab.getReturnedData()).get("operateKey"));
        assertTrue(tab.isClosed());
    }

    /**
     * A second org version, 120, with DEPT as business id still offers ST_POSITION in both the
     * dialog and a tab row.
     */
    @Test
    void standardPositionsOfADepartmentVersionAreLookedUpByItsBusinessId() {
        save("haos_adminorghr", 120L, "boid", DEPT, "parentorg", Store.load("haos_adminorghr", COMPANY),
            "company", Store.load("haos_adminorghr", COMPANY));
        FormView dialog = open("soecadm_appremcoll_inpzm", coll("2", "Zhang", "001", "1", null));
        dialog.getModel().setValue("tdepartment", 120L);
        assertEquals(java.util.Collections.singletonList(ST_POSITION), offered(dialog, "tstposition", "hbpm_stposition"));
        FormView tab = open("soecadm_appremcoll_inp", coll("1", "Li", "002", "1", null), coll("2", "Li", "002", "1", null));
        tab.getModel().setValue("tdepartment", 120L, 0);
        assertEquals(java.util.Collections.singletonList(ST_POSITION), offered(tab, "tstposition", "hbpm_stposition"));
    }

    /**
     * Clearing the pattern keeps the chosen position in the dialog and leaves the row's position
     * field enabled in the tab.
     */
    @Test
    void clearingThePostPatternKeepsThePost() {
        FormView dialog = open("soecadm_appremcoll_inpzm", coll("2", "Zhang", "001", "1", null));
        dialog.getModel().setValue("tpostpattern", "1");
        dialog.getModel().setValue("tposition", POSITION);
        dialog.getModel().setValue("tpostpattern", null);
        assertEquals(POSITION, ref(dialog.getModel().getDataEntity(), "tposition"));
        FormView tab = open("soecadm_appremcoll_inp", coll("1", "Li", "002", "1", null), coll("2", "Li", "002", "1", null));
        tab.getModel().setValue("tpostpattern", "1", 0);
        tab.getModel().setValue("tpostpattern", null, 0);
        assertTrue(tab.isEnabled("tposition#0"));
    }
}
