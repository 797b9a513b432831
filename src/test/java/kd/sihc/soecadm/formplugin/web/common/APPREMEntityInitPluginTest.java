/*
 * Checks how the convocation bill soecadm_convo splits its perpositionentity rows when it is
 * opened. Rows whose appointment type belongs to group TYPE_ID_REMOVE go to rentryentity, and
 * other typed rows go to aentryentity. A row with no type lands in neither entry. The rows'
 * postpattern, together with the bill's appremmethod, decides which position, standard-position or
 * job columns are visible. Each panel shows only when its entry has rows. seed builds the two
 * appointment types before each test, and row and open build a bill, store it and reopen it
 * through Host.
 */
package kd.sihc.soecadm.formplugin.web.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.bill.BillShowParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.field.ComboEdit;
import kd.bos.mvc.form.FormView;
import kd.bos.standin.Host;
import kd.bos.standin.Store;
import kd.sdk.sihc.soecadm.common.ActivityBillCommConstants;

class APPREMEntityInitPluginTest {
    /**
     * Type 1 with group 1010 is the appointment type, and type 2 with group TYPE_ID_REMOVE is the
     * removal type; only the group id tells the two apart.
     */
    private DynamicObject appoint;
    private DynamicObject remove;

    @BeforeEach
    void seed() {
        Host.reset();
        appoint = ref("soecadm_appointtype", 1L);
        appoint.set("group", ref("soecadm_appointgroup", 1010L));
        remove = ref("soecadm_appointtype", 2L);
        remove.set("group", ref("soecadm_appointgroup", ActivityBillCommConstants.TYPE_ID_REMOVE));
    }

    private static DynamicObject ref(String entity, long id) {
        DynamicObject ref = new DynamicObject(entity);
        ref.set("id", id);
        return ref;
    }

    /**
     * Adds a position row with company 100 and org 101. postKey names the field that is filled
     * with id 500 (position, stposition or job), and a null postKey leaves every post field empty.
     */
    private static DynamicObject row(DynamicObject bill, DynamicObject type, String pattern, String postKey) {
        DynamicObject row = bill.getDynamicObjectCollection("perpositionentity").addNew();
        row.set("appointtype", type);
        row.set("postpattern", pattern);
        row.set("company", ref("bos_adminorg", 100L));
        row.set("adminorg", ref("bos_adminorg", 101L));
        if (postKey != null) {
            row.set(postKey, ref("hbpm_" + postKey, 500L));
        }
        return row;
    }

    private static FormView open(DynamicObject bill) {
        // The bill is saved first because the form loads it from Store by its primary key.
        Store.save(bill);
        BillShowParameter parameter = new BillShowParameter();
        parameter.setFormId("soecadm_convo");
        parameter.setPkId(bill.getPkValue());
        return Host.open(parameter, null);
    }

    @Test
    void splitsPositionRowsIntoAppointmentAndRemovalEntries() {
        DynamicObject bill = new DynamicObject("soecadm_convo");
        row(bill, appoint, "1", "position");
        row(bill, remove, "0", "stposition");
        row(bill, appoint, "2", "job");
        // This untyped row counts towards neither entry, so two appointment rows and one removal
        // row are expected.
        row(bill, null, "1", "position");
        FormView view = open(bill);
        IDataModel model = view.getModel();

        assertEquals(2, model.getEntryRowCount("aentryentity"));
        assertEquals(1, model.getEntryRowCount("rentryentity"));
        Object firstRowId = bill.getDynamicObjectCollection("perpositionentity").get(0).getPkValue();
        // aentityid carries the primary key of the source row, so each split row points back to
        // the row it came from.
        assertEquals(firstRowId, model.getValue("aentityid", 0));
        assertEquals(101L, ((DynamicObject) model.getValue("aorg", 1)).getPkValue());
        assertEquals(500L, ((DynamicObject) model.getValue("rstposition", 0)).getPkValue());
        // the last appointment row (job) decides the appointment columns
        assertTrue(view.isVisible("ajob"));
        assertFalse(view.isVisible("aposition"));
        assertFalse(view.isVisible("astposition"));
        assertTrue(view.isVisible("rstposition"));
        assertFalse(view.isVisible("rposition"));
        assertFalse(view.isVisible("rjob"));
        assertTrue(view.isVisible("propositionflex"));
        // The split happens during load without marking the model as changed. With no appremmethod
        // on the bill, the method field is not mandatory.
        assertFalse(model.getDataChanged());
        assertFalse(((ComboEdit) view.getControl("appremmethod")).isMustInput());

        // A save leads to exactly one view update.
        view.invokeOperation("save");
        assertEquals(1, view.getUpdateViewCount());
    }

    @Test
    void methodZeroShowsTheColumnsTheFirstAppointmentRowFills() {
        DynamicObject bill = new DynamicObject("soecadm_convo");
        // With appremmethod "0", the first appointment row (pattern 1, position) decides the
        // columns instead of the last row, and the method becomes mandatory.
        bill.set("appremmethod", "0");
        row(bill, appoint, "1", "position");
        row(bill, appoint, "2", "job");
        FormView view = open(bill);
        assertTrue(view.isVisible("aposition"));
        assertFalse(view.isVisible("ajob"));
        assertTrue(view.isVisible("acompany"));
        assertFalse(view.isVisible("ajoblevel"));
        assertTrue(((ComboEdit) view.getControl("appremmethod")).isMustInput());
        // getControl returns the same instance on repeated calls, so the mandatory flag checked
        // above is held on a single control.
        assertSame(view.getControl("appremmethod"), view.getControl("appremmethod"));
    }

    @Test
    void billWithoutRowsGivesEmptyEntriesAndHidesBothPanels() {
        // A bill with no rows fills neither entry, shows neither panel and raises no notification.
        FormView view = open(new DynamicObject("soecadm_convo"));
        assertEquals(0, view.getModel().getEntryRowCount("aentryentity"));
        assertEquals(0, view.getModel().getEntryRowCount("rentryentity"));
        assertFalse(view.isVisible("propositionflex"));
        assertFalse(view.isVisible("prodismissalflex"));
        assertTrue(view.getNotifications().isEmpty());
    }
}
