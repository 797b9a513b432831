/*
 * Checks which panels, fields and title the registration form shows for a draft, a new bill and a
 * submitted bill. It reuses the org tree, grants and draft builder of AppRemRegButtonPluginTest
 * through its seed and static helpers.
 */
package kd.sihc.soecadm.formplugin.web.appremreg;

import static kd.sihc.soecadm.formplugin.web.appremreg.AppRemRegButtonPluginTest.open;
import static kd.sihc.soecadm.formplugin.web.appremreg.AppRemRegButtonPluginTest.registration;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.text.SimpleDateFormat;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.control.Label;
import kd.bos.form.field.FieldEdit;
import kd.bos.mvc.form.FormView;
import kd.bos.standin.Host;
import kd.bos.standin.Store;

class AppRemRegPageShowPluginTest {
    @BeforeEach
    void seed() {
        // Running the other class's seed through a new instance gives these tests the same reset,
        // org tree and grants before each one.
        new AppRemRegButtonPluginTest().seed();
    }

    @Test
    void aDraftShowsItsBillInfoAndANewBillAsksForTheTypes() {
        DynamicObject reg = registration("1", "Zhang");
        FormView draft = open(reg, null);
        assertTrue(draft.isVisible("billinfoflex"));
        assertFalse(draft.isVisible("emptypromptflex"));
        assertFalse(draft.isVisible("bar_refresh"));
        assertFalse(draft.isVisible("appremtype"));
        assertFalse(draft.isVisible("appremflowflex"));
        assertTrue(((FieldEdit) draft.getControl("isacrpersonnel")).isMustInput());
        // The creation time label uses minute precision, so the seconds of createtime are not
        // shown.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm").format(reg.getDate("createtime")),
            ((Label) draft.getControl("createtimelabel")).getText());
        // A draft has no form title, while the submitted bill below gets one ending with the name
        // passed to registration.
        assertNull(draft.getFormTitle());
        draft.close();
        assertTrue(draft.isClosed());

        FormView fresh = Host.open("soecadm_appremreg");
        assertTrue(fresh.isVisible("appremtype"));
        assertTrue(((FieldEdit) fresh.getControl("appremtype")).isMustInput());
        assertFalse(fresh.isVisible("billinfoflex"));
        assertFalse(fresh.isVisible("initiatelab"));
    }

    @Test
    void aSubmittedBillShowsItsFlowPanelsAndTitleAndACadreNeverTheTransferPanel() {
        DynamicObject reg = registration("1", "Zhang");
        reg.set("billstatus", "B");
        // mpostpattern "1" plus a change row marked as main post makes the transfer panel and
        // mposition visible, while propositionflex stays disabled.
        reg.set("mpostpattern", "1");
        reg.getDynamicObjectCollection("centryentity").addNew().set("iscmainpost", "1");
        FormView bill = open(Store.save(reg), null);
        assertEquals("任免登记单-Zhang", bill.getFormTitle());
        assertTrue(bill.isVisible("appremflowflex"));
        assertTrue(bill.isVisible("changepositionflex"));
        assertFalse(bill.isEnabled("propositionflex"));
        assertTrue(bill.isVisible("mobilizeflex"));
        assertTrue(bill.isVisible("mposition"));
        assertFalse(bill.isVisible("mjob"));
        assertFalse(bill.isVisible("penpositionflex"));
        // The first form the submitted bill shows is opened with source billDetail, unlike the
        // billSubmit of the presubmit confirmation page.
        assertEquals("billDetail", bill.getShownForms().get(0).getFormShowParameter().getCustomParam("source"));

        // Marking the person as concurrent personnel hides the change position panel for the same
        // submitted bill.
        reg.set("isacrpersonnel", "1");
        bill = open(Store.save(reg), null);
        assertFalse(bill.isVisible("changepositionflex"));
    }
}
