/*
 * Tests the registration list and the supplementary list. It covers termination through a dialog
 * from the list, opening supplementary drafts by hyperlink, and how data rules on user 7 decide
 * whether delete, save and submit go through. reg stores a minimal outside-person registration,
 * tied to one authorised org only when one is given. regsByMethod builds three bills that differ
 * by org and appremmethod. The data-rule tests show that a method "0" bill of org 6 passes a rule
 * limited to org 5, while conditions joined to the org condition still apply.
 */
package kd.sihc.soecadm.formplugin.web.appremreg;

import static kd.sihc.soecadm.formplugin.web.discdeci.DiscDeciSendMsgPluginTest.save;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.mvc.form.FormView;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.query.QFilter;
import kd.bos.standin.Host;
import kd.bos.standin.Store;

class AppRemRegListsTest {
    @BeforeEach
    void reset() {
        Host.reset();
        RequestContext.get().setCurrUserId(7L);
    }

    /** A registration whose authority entry holds this org (none when null). */
    static DynamicObject reg(String billno, String status, Long authOrg) {
        DynamicObject reg = new DynamicObject("soecadm_appremreg");
        reg.set("billno", billno);
        reg.set("appremstatus", status);
        reg.set("creator", 7L);
        reg.set("appremper", save("soecadm_appremper", "name", billno));
        reg.set("persource", "1");
        reg.set("outpername", billno);
        reg.set("telephone", "130");
        reg.set("createtime", new java.util.Date());
        reg.set("modifytime", new java.util.Date());
        if (authOrg != null) {
            reg.getDynamicObjectCollection("authorityentry").addNew().set("authorg", save("bos_org", "id", authOrg));
        }
        return Store.save(reg);
    }

    /**
     * Selects the single bill, runs termination, types the explanation into the newest dialog and
     * confirms it; the dialog is returned for checks.
     */
    private static FormView terminate(ListView list, DynamicObject reg, String plain) {
        list.select(reg.getPkValue());
        list.invokeOperation("appremtermination");
        FormView dialog = (FormView) list.getShownForms().get(list.getShownForms().size() - 1);
        dialog.getModel().setValue("plain", plain);
        dialog.getControl("btnok").click();
        return dialog;
    }

    @Test
    void terminationStoresTheExplanationOfTheChosenBill() {
        // a has no authority entry and b is tied to org 5, which is granted, and both terminations
        // succeed.
        DynamicObject a = reg("R-1", "C", null);
        DynamicObject b = reg("R-2", "C", 5L);
        Host.grantOrgs(7L, "soecadm_appremreg", 5L);
        ListView list = (ListView) Host.open("soecadm_appremreg_list");
        FormView dialog = terminate(list, a, "moved away");
        assertEquals("soecadm_termination", dialog.getFormId());
        assertEquals(a.getPkValue(), dialog.getFormShowParameter().getCustomParam("id"));
        assertEquals("终止成功。", list.lastNotification());
        list.select(a.getPkValue());
        // Replacing the selected row after select makes the operation act on b, so the second
        // dialog carries b's id.
        list.getSelectedRows().set(0, new ListSelectedRow(b.getPkValue()));
        list.invokeOperation("appremtermination");
        assertEquals(b.getPkValue(), list.getShownForms().get(1).getFormShowParameter().getCustomParam("id"));
        terminate(list, b, "retired");
        assertEquals("moved away", Store.load("soecadm_appremreg", a.getPkValue()).getString("terminationexplain"));
        assertEquals("retired", Store.load("soecadm_appremreg", b.getPkValue()).getString("terminationexplain"));
        assertEquals("终止成功。", list.lastNotification());
    }

    @Test
    void terminationTakesOneBillAndShowsARefusedRun() {
        // No org is granted in this test, so b's confirmed termination of org 6 is refused and its
        // explanation stays empty.
        DynamicObject a = reg("R-1", "C", 5L);
        DynamicObject b = reg("R-2", "C", 6L);
        ListView list = (ListView) Host.open("soecadm_appremreg_list");
        // With two bills selected, termination is refused before any dialog opens.
        list.select(a.getPkValue(), b.getPkValue());
        list.invokeOperation("appremtermination");
        assertEquals("只能选择一条任免单终止任免。", list.lastNotification());
        assertTrue(list.getShownForms().isEmpty());
        list.select(a.getPkValue());
        list.invokeOperation("appremtermination");
        FormView dialog = (FormView) list.getShownForms().get(0);
        dialog.getModel().setValue("plain", "typed, not confirmed");
        // Closing the dialog instead of confirming it stores nothing, even though text was typed.
        dialog.close();
        assertNull(Store.load("soecadm_appremreg", a.getPkValue()).get("terminationexplain"));
        terminate(list, b, "retired");
        assertFalse(list.getOperationResults().get(0).isSuccess());
        assertNull(Store.load("soecadm_appremreg", b.getPkValue()).get("terminationexplain"));
    }

    @Test
    void supplementaryDraftOpensInItsFormEditableOnlyWithThePermission() {
        DynamicObject a = reg("S-1", "A", null);
        a.set("isaddrecord", true);
        Store.save(a);
        DynamicObject b = reg("S-2", "A", null);
        b.set("isaddrecord", true);
        Store.save(b);
        DynamicObject done = reg("S-3", "C", null);
        done.set("isaddrecord", true);
        Store.save(done);
        ListView list = (ListView) Host.open("soecadm_appremreg_suplist");
        // a is opened before the permission is granted and comes up in view status; b is opened
        // after it and comes up in edit status in a new main tab. done, with appremstatus C, opens
        // in the ordinary registration form instead of the supplementary one.
        list.clickHyperLink(a.getPkValue(), "billno");
        Host.grant(7L, "soecadm", "soecadm_appremreg_sup", "4715a0df000000ac");
        list.clickHyperLink(b.getPkValue(), "billno");
        list.clickHyperLink(done.getPkValue(), "billno");
        IFormView first = list.getShownForms().get(0);
        IFormView second = list.getShownForms().get(1);
        assertEquals("soecadm_appremreg_sup", first.getFormId());
        assertEquals(OperationStatus.VIEW, first.getFormShowParameter().getStatus());
        assertEquals(a.getPkValue(), first.getModel().getDataEntity().getPkValue());
        assertEquals(OperationStatus.EDIT, second.getFormShowParameter().getStatus());
        assertEquals(ShowType.MainNewTabPage, second.getFormShowParameter().getOpenStyle().getShowType());
        assertEquals("soecadm_appremreg", list.getShownForms().get(2).getFormId());
        // addrecord opens the supplementary form as a new bill.
        list.invokeOperation("addrecord");
        assertEquals("soecadm_appremreg_sup", list.getShownForms().get(3).getFormId());
        assertEquals(OperationStatus.ADDNEW, list.getShownForms().get(3).getFormShowParameter().getStatus());
    }

    /** Registrations of these authorised orgs (appremmethod 1) and one of org 6 by method 0. */
    private static DynamicObject[] regsByMethod() {
        DynamicObject own = reg("P-1", "C", 5L);
        DynamicObject other = reg("P-2", "C", 6L);
        DynamicObject method0 = reg("P-3", "C", 6L);
        own.set("appremmethod", "1");
        other.set("appremmethod", "1");
        method0.set("appremmethod", "0");
        Store.save(own);
        Store.save(other);
        Store.save(method0);
        // Only org 5 is granted, together with the permission item that the data rules in the
        // tests below attach to.
        Host.grantOrgs(7L, "soecadm_appremreg", 5L);
        Host.grant(7L, "soecadm", "soecadm_appremreg", "4715e1f1000000ac");
        return new DynamicObject[] {own, other, method0};
    }

    @Test
    void listSkipsTheDataCheckOnlyWhenEverySelectedBillMeetsTheWidenedRule() {
        DynamicObject[] regs = regsByMethod();
        Host.setDataRule(7L, "soecadm_appremreg", "4715e1f1000000ac",
            () -> new QFilter("authorityentry.authorg", "in", Arrays.asList(5L)));
        ListView list = (ListView) Host.open("soecadm_appremreg_list");
        // regs[1] (org 6, method "1") misses the rule, so neither selected bill is deleted. With
        // regs[0] of org 5 and the method "0" bill selected, both are deleted.
        list.select(regs[1].getPkValue(), regs[2].getPkValue());
        list.invokeOperation("delete");
        assertNotNull(Store.load("soecadm_appremreg", regs[1].getPkValue()));
        assertNotNull(Store.load("soecadm_appremreg", regs[2].getPkValue()));
        list.select(regs[0].getPkValue(), regs[2].getPkValue());
        list.invokeOperation("delete");
        assertNull(Store.load("soecadm_appremreg", regs[0].getPkValue()));
        assertNull(Store.load("soecadm_appremreg", regs[2].getPkValue()));
    }

    @Test
    void nestedRuleIsWidenedOnItsAuthorisedOrgCondition() {
        DynamicObject[] regs = regsByMethod();
        // The org condition is nested inside an and with status C, yet the method "0" bill of org
        // 6, which has status C, is still deleted.
        Host.setDataRule(7L, "soecadm_appremreg", "4715e1f1000000ac", () -> new QFilter("appremstatus", "=", "C")
            .and(new QFilter("authorityentry.authorg", "in", Arrays.asList(5L))));
        ListView list = (ListView) Host.open("soecadm_appremreg_list");
        list.select(regs[2].getPkValue());
        list.invokeOperation("delete");
        assertNull(Store.load("soecadm_appremreg", regs[2].getPkValue()));
    }

    @Test
    void formSkipsTheDataCheckWhenItsBillMeetsTheRuleWidenedForSave() {
        DynamicObject[] regs = regsByMethod();
        Host.grant(7L, "soecadm", "soecadm_appremreg", "4715a0df000000ac");
        // Both items get the same org-5 rule. Save of the org 6, method "1" bill passes while its
        // submit fails, and submitting the method "0" bill passes and moves it to status B.
        Host.setDataRule(7L, "soecadm_appremreg", "4715a0df000000ac",
            () -> new QFilter("authorityentry.authorg", "in", Arrays.asList(5L)));
        Host.setDataRule(7L, "soecadm_appremreg", "4715e1f1000000ac",
            () -> new QFilter("authorityentry.authorg", "in", Arrays.asList(5L)));
        assertTrue(open(regs[1]).invokeOperation("save").isSuccess());
        assertFalse(open(regs[1]).invokeOperation("submit").isSuccess());
        assertTrue(open(regs[2]).invokeOperation("submit").isSuccess());
        assertEquals("B", Store.load("soecadm_appremreg", regs[2].getPkValue()).getString("billstatus"));
    }

    @Test
    void widenedRuleKeepsTheConditionsJoinedToItsAuthorisedOrg() {
        DynamicObject[] regs = regsByMethod();
        // The status D condition joined to the org condition survives: the method "0" bill, still
        // in status C, fails submit and delete until its status is set to D.
        Host.setDataRule(7L, "soecadm_appremreg", "4715e1f1000000ac", () -> new QFilter("authorityentry.authorg", "in",
            Arrays.asList(5L)).and(new QFilter("appremstatus", "=", "D")));
        assertFalse(open(regs[2]).invokeOperation("submit").isSuccess());
        ListView list = (ListView) Host.open("soecadm_appremreg_list");
        list.select(regs[2].getPkValue());
        list.invokeOperation("delete");
        assertNotNull(Store.load("soecadm_appremreg", regs[2].getPkValue()));
        regs[2].set("appremstatus", "D");
        Store.save(regs[2]);
        assertTrue(open(regs[2]).invokeOperation("submit").isSuccess());
    }

    /**
     * Opens the bill by its id with no custom parameters.
     */
    private static FormView open(DynamicObject reg) {
        BillShowParameter parameter = new BillShowParameter();
        parameter.setFormId("soecadm_appremreg");
        parameter.setPkId(reg.getPkValue());
        return Host.open(parameter, null);
    }
}
