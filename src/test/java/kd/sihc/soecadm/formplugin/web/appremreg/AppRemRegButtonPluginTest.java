/*
 * Exercises the registration bill's operations: presubmit checks and the flow confirmation page,
 * editing a flow's activities, confirming a transfer and batch attachment download. seed builds a
 * shared org tree (company, a department under it, a position under the department) and grants
 * user 7 two permission items and the department as authorised org. workflow registers the submit
 * process that presubmit must match, and registration stores a draft whose entry rows follow its
 * appointment/removal type. Presubmit stores one info per appointment or removal row and shows the
 * flow page; confirming it submits the bill, while closing it removes the infos again. Other test
 * classes reuse seed, registration and open.
 */
package kd.sihc.soecadm.formplugin.web.appremreg;

import static kd.sihc.soecadm.formplugin.web.discdeci.DiscDeciSendMsgPluginTest.save;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.bill.BillShowParameter;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.IFormView;
import kd.bos.form.cardentry.CardEntry;
import kd.bos.mvc.form.FormView;
import kd.bos.orm.query.QFilter;
import kd.bos.standin.Host;
import kd.bos.standin.Store;
import kd.sihc.soecadm.common.enums.personnelaffairs.AppRemChgActionEnum;
import kd.sihc.soecadm.formplugin.web.appremreg.workflow.FlowEditPluginTest;

class AppRemRegButtonPluginTest {
    /**
     * Static so that workflow, registration and other test classes can use the org tree from the
     * latest seed; every seed replaces these objects.
     */
    static DynamicObject company;
    static DynamicObject dept;
    static DynamicObject post;

    @BeforeEach
    void seed() {
        Host.reset();
        RequestContext.get().setCurrUserId(7L);
        save("bos_org", "id", 1L, "name", "HR");
        save("hbss_postype", "id", 1010L, "number", "1010_S");
        company = save("haos_adminorghr", "name", "ACME");
        dept = save("haos_adminorghr", "name", "Finance", "company", company);
        post = save("hbpm_positionhr", "name", "Manager", "adminorg", dept);
        // These two permission items, plus the department as authorised org, let user 7 act on
        // registrations whose authority entry names dept, which registration always adds.
        Host.grant(7L, "soecadm", "soecadm_appremreg", "4715a0df000000ac");
        Host.grant(7L, "soecadm", "soecadm_appremreg", "4715e1f1000000ac");
        Host.grantOrgs(7L, "soecadm_appremreg", dept.getLong("id"));
    }

    /** A submit workflow of the infos whose scheme offers two activities, an optional one only to appointments and a required one. */
    static void workflow() {
        DynamicObject scheme = new DynamicObject("soecadm_actscheme");
        DynamicObject inspect = scheme.getDynamicObjectCollection("actschemeentry").addNew();
        inspect.set("activity", save("soecadm_activity", "name", "inspection"));
        // The decision entry below sets no appremtype, so it applies to both types, while this
        // entry is limited to appointments.
        inspect.set("appremtype", "1");
        inspect.set("activitytype", "0");
        DynamicObject decision = scheme.getDynamicObjectCollection("actschemeentry").addNew();
        decision.set("activity", save("soecadm_activity", "name", "decision"));
        decision.set("activitytype", "1");
        // Without this process, presubmit refuses with the no-matching-flow message, as
        // presubmitWithoutAMatchingFlowOrActivityDeletesTheInfos shows.
        save("wf_process", "entity", "soecadm_apprem", "operation", "submit", "name", "approval", "actscheme", Store.save(scheme));
    }

    /** A draft registration of a person on the job: "1" appointment, "2" removal, "0" both. */
    static DynamicObject registration(String appRemType, String name) {
        DynamicObject person = save("hrpi_person", "name", name);
        DynamicObject employee = save("hrpi_employee", "person", person);
        DynamicObject depEmp = save("hrpi_depemp", "person", person);
        DynamicObject reg = new DynamicObject("soecadm_appremreg");
        reg.set("billno", "REG-" + name);
        reg.set("billstatus", "A");
        reg.set("appremtype", appRemType);
        reg.set("persource", "0");
        reg.set("isacrpersonnel", "0");
        reg.set("appremmethod", "1");
        reg.set("isaddrecord", false);
        reg.set("isleaveaddrecord", false);
        reg.set("org", Store.load("bos_org", 1L));
        reg.set("hrperson", person);
        reg.set("employee", employee);
        reg.set("depemp", depEmp);
        reg.set("appremper", save("soecadm_appremper", "name", name, "person", person));
        reg.set("createtime", new Date());
        reg.set("modifytime", new Date());
        reg.getDynamicObjectCollection("authorityentry").addNew().set("authorg", dept);
        // For type "0" both this block and the removal block run, so a combined registration gets
        // one appointment row and one removal row.
        if (!"2".equals(appRemType)) {
            DynamicObject row = reg.getDynamicObjectCollection("aentryentity").addNew();
            row.set("acompany", company);
            row.set("aorg", dept);
            row.set("aposition", post);
            row.set("isamainpost", "0");
        }
        if (!"1".equals(appRemType)) {
            DynamicObject row = reg.getDynamicObjectCollection("rentryentity").addNew();
            row.set("rcompany", company);
            row.set("rorg", dept);
            // Each removal row gets its own new position under the same department, distinct from
            // the shared post.
            row.set("rposition", save("hbpm_positionhr", "name", "Clerk", "adminorg", dept));
            row.set("rpostpattern", "1");
            row.set("rdepemp", depEmp);
            row.set("isremjob", "1");
            row.set("isrmainpost", "0");
            row.set("rappointtype", save("soecadm_appointtype", "name", "removal"));
        }
        return Store.save(reg);
    }

    /**
     * showFormBy goes in as a custom parameter. Null gives the normal path with a confirmation
     * page; the discipline decision form id makes presubmit submit at once.
     */
    static FormView open(DynamicObject reg, String showFormBy) {
        BillShowParameter parameter = new BillShowParameter();
        parameter.setFormId("soecadm_appremreg");
        parameter.setPkId(reg.getPkValue());
        parameter.setCustomParam("showFormBy", showFormBy);
        return Host.open(parameter, null);
    }

    /**
     * Returns the infos that presubmit stored for this registration, matched by its id.
     */
    private static List<DynamicObject> infos(DynamicObject reg) {
        return Store.query("soecadm_apprem", new QFilter("appremreg", "=", reg.getLong("id")));
    }

    @Test
    void presubmitThenConfirmingTheFlowSubmitsAndNotifiesTheChanges() {
        workflow();
        // Type "0" gives one appointment row and one removal row, hence the two infos checked
        // below.
        DynamicObject reg = registration("0", "Zhang");
        FormView bill = open(reg, null);

        bill.invokeOperation("presubmit");
        DynamicObject stored = Store.load("soecadm_appremreg", reg.getPkValue());
        // Position names join the company, department and position names with no separator: ACME +
        // Finance + Manager, or ACME + Finance + Clerk for the removal row.
        assertEquals("ACMEFinanceManager", stored.getString("apositionname"));
        assertEquals("ACMEFinanceClerk", stored.getString("rpositionname"));
        assertEquals("0", stored.getString("affairstype"));
        assertNull(bill.getModel().getValue("ispersubmit"));
        assertEquals(2, infos(reg).size());
        // The confirmation page is the last form shown; its source parameter billSubmit differs
        // from the billDetail that a submitted bill's own view uses.
        IFormView confirm = bill.getShownForms().get(bill.getShownForms().size() - 1);
        assertEquals("soecadm_viewflow", confirm.getFormShowParameter().getFormId());
        assertEquals("billSubmit", confirm.getFormShowParameter().getCustomParam("source"));

        // Confirming moves billstatus from A to B and appremstatus to 1. It stores one affair and
        // one change notice per row, the removal action first and the appointment action second.
        confirm.getControl("btnok").click();
        assertTrue(((FormView) confirm).isClosed());
        stored = Store.load("soecadm_appremreg", reg.getPkValue());
        assertEquals("B", stored.getString("billstatus"));
        assertEquals("1", stored.getString("appremstatus"));
        List<DynamicObject> affairs = Store.query("soecadm_appremaffairs");
        assertEquals(2, affairs.size());
        assertEquals(AppRemChgActionEnum.ACTION_REM_SEPARATE.getChgActionId(), affairs.get(0).get("affaction"));
        assertEquals(AppRemChgActionEnum.ACTION_APP_SEPARATE.getChgActionId(), affairs.get(1).get("affaction"));
        assertEquals(2, Store.query("hpfs_chgnotice").size());

        // Opened from the discipline decision form, presubmit submits at once without a
        // confirmation page. It stores two activity instances for the single appointment info,
        // matching the two scheme entries that apply to appointments.
        DynamicObject fromDecision = registration("1", "Li");
        bill = open(fromDecision, "soecadm_discdeci");
        bill.invokeOperation("presubmit");
        assertEquals("B", Store.load("soecadm_appremreg", fromDecision.getPkValue()).getString("billstatus"));
        List<DynamicObject> nodes = Store.query("soecadm_activityins", new QFilter("appremreg", "=", fromDecision.getLong("id")));
        assertEquals(2, nodes.size());
        assertEquals(1020L, nodes.get(0).getLong("souactivity"));
    }

    @Test
    void theFlowOfAnImmediateSubmitIsEditedOnTheFlowPage() {
        workflow();
        // This extra permission item is granted only here. Both bills are then submitted straight
        // away, and the flow page is opened on zhang's infos.
        Host.grant(7L, "soecadm", "soecadm_appremreg", "3FM8NNOOUQTJ");
        DynamicObject zhang = registration("0", "Zhang");
        DynamicObject li = registration("1", "Li");
        open(zhang, "soecadm_discdeci").invokeOperation("presubmit");
        open(li, "soecadm_discdeci").invokeOperation("presubmit");
        FormView flow = FlowEditPluginTest.open(zhang, infos(zhang).toArray(new DynamicObject[0]));
        FormView rem = (FormView) flow.getShownForms().get(0);
        FormView app = (FormView) flow.getShownForms().get(1);
        // The removal card holds only the required decision activity, while the appointment card
        // holds both. Clicking rows 0 and 1 moves the first from state 2 to 3 and leaves the
        // second at 2.
        assertEquals(Collections.singletonList(2), FlowEditPluginTest.states(rem));
        assertEquals(1, rem.getModel().getValue("ismust", 0));
        assertEquals(Arrays.asList(2, 2), FlowEditPluginTest.states(app));
        ((CardEntry) app.getControl("entryentity")).rowClick(0);
        ((CardEntry) app.getControl("entryentity")).rowClick(1);
        assertEquals(Arrays.asList(3, 2), FlowEditPluginTest.states(app));

        flow.getControl("btnok").click();
        assertTrue(flow.isClosed());
        // Five instances exist: three for zhang's two infos and two for li's single info. After
        // the edit, exactly one of them has status 0.
        assertEquals(Arrays.asList("1", "0", "1", "1", "1"), Store.query("soecadm_activityins").stream()
            .map(node -> node.getString("status")).collect(Collectors.toList()));
    }

    @Test
    void closingTheFlowConfirmationWithoutAnswerRollsThePresubmitBack() {
        workflow();
        DynamicObject reg = registration("1", "Zhang");
        FormView bill = open(reg, null);
        bill.invokeOperation("presubmit");
        assertEquals(1, infos(reg).size());
        bill.getShownForms().get(bill.getShownForms().size() - 1).close();
        assertTrue(infos(reg).isEmpty());
        assertEquals("A", Store.load("soecadm_appremreg", reg.getPkValue()).getString("billstatus"));
    }

    @Test
    void presubmitRefusesWrongBillsWithTheirMessages() {
        workflow();
        // Each case builds its own registration, changes one thing and reads the last notification
        // of its presubmit, so one refusal does not carry over to the next.
        DynamicObject noRows = registration("1", "A");
        noRows.getDynamicObjectCollection("aentryentity").clear();
        assertEquals("必须至少有一个任职职位。", presubmit(Store.save(noRows)));

        DynamicObject noPerson = registration("1", "B");
        noPerson.set("employee", null);
        assertEquals("请选择待任免人员。", presubmit(Store.save(noPerson)));

        DynamicObject kept = registration("2", "C");
        // isremjob "0" keeps the job, so the only removal row no longer counts as a removal.
        kept.getDynamicObjectCollection("rentryentity").get(0).set("isremjob", "0");
        assertEquals("必须至少有一个免职职位。", presubmit(Store.save(kept)));

        DynamicObject twoMain = registration("0", "D");
        // Adding two change rows that are both marked as main post breaks the
        // exactly-one-main-post rule.
        twoMain.getDynamicObjectCollection("centryentity").addNew().set("iscmainpost", "1");
        twoMain.getDynamicObjectCollection("centryentity").addNew().set("iscmainpost", "1");
        assertEquals("请确认有且仅有一个主任职。", presubmit(Store.save(twoMain)));

        DynamicObject moved = registration("1", "G");
        // Swapping hrperson for another person makes the header disagree with its employee and
        // depemp. presubmit reports this as changed employment, and a company employment of a
        // different person gives the same message.
        moved.set("hrperson", save("hrpi_person", "name", "other"));
        assertEquals("待任免人员的任职信息已变化，请重新选择待任免人员。", presubmit(Store.save(moved)));

        DynamicObject otherCompanyEmployment = registration("1", "H");
        otherCompanyEmployment.set("cmpempout", save("hrpi_cmpemp", "person", save("hrpi_person", "name", "other")));
        assertEquals("待任免人员的任职信息已变化，请重新选择待任免人员。", presubmit(Store.save(otherCompanyEmployment)));

        DynamicObject left = registration("1", "E");
        DynamicObject employee = left.getDynamicObject("employee");
        // The leave flag is set on the stored employee record, not on the registration, and
        // presubmit picks it up from there.
        employee.set("leave", true);
        Store.save(employee);
        assertEquals("人员已离职,无法提交任免单登记。", presubmit(left));

        DynamicObject busy = registration("1", "F");
        DynamicObject other = registration("2", "F2");
        // A second registration of the same employee with appremstatus "1" blocks this one, and
        // the refusal leaves no infos behind.
        other.set("employee", busy.get("employee"));
        other.set("appremstatus", "1");
        Store.save(other);
        assertEquals("该人员已存在流程中的任免单，不可重复发起。", presubmit(busy));
        assertTrue(infos(busy).isEmpty());
    }

    @Test
    void presetMappingsGiveEachRowAnInfoThatTheRemovalCheckReads() {
        workflow();
        DynamicObject concurrent = registration("1", "Zhang");
        // With concurrent personnel and a main appointment post, the stored info points back to
        // its entry row's id and carries that row's position.
        concurrent.set("isacrpersonnel", "1");
        concurrent.getDynamicObjectCollection("aentryentity").get(0).set("isamainpost", "1");
        open(Store.save(concurrent), null).invokeOperation("presubmit");
        DynamicObject info = infos(concurrent).get(0);
        assertEquals(concurrent.getDynamicObjectCollection("aentryentity").get(0).getLong("id"), info.getLong("appremregentid"));
        assertEquals(post.getLong("id"), info.getLong("position.id"));
        // Reloading the bill and setting appremstatus "1" makes it pending. A removal for the same
        // employee is then refused because of that pending main appointment.
        concurrent = Store.load("soecadm_appremreg", concurrent.getPkValue());
        concurrent.set("appremstatus", "1");
        Store.save(concurrent);
        DynamicObject removal = registration("2", "Zhang2");
        removal.set("employee", concurrent.get("employee"));
        assertEquals("该人员存在待生效的主任职单据，暂无法提交免职单。", presubmit(Store.save(removal)));
    }

    /**
     * Opens the bill the normal way, runs presubmit and returns the last notification, which the
     * refusal tests compare with the expected message.
     */
    private static String presubmit(DynamicObject reg) {
        FormView bill = open(reg, null);
        bill.invokeOperation("presubmit");
        return bill.lastNotification();
    }

    @Test
    void presubmitWithoutAMatchingFlowOrActivityDeletesTheInfos() {
        DynamicObject reg = registration("1", "Zhang");
        // With no process at all, and then with a process whose scheme has no entries, presubmit
        // gives two different refusals and removes the infos it stored both times.
        assertEquals("未匹配到任免流程，请确认工作流启动条件。", presubmit(reg));
        assertTrue(infos(reg).isEmpty());

        save("wf_process", "entity", "soecadm_apprem", "operation", "submit", "name", "approval",
            "actscheme", save("soecadm_actscheme"));
        assertEquals("未匹配到任免流程，请检查活动方案的活动组配置。", presubmit(reg));
        assertTrue(infos(reg).isEmpty());
    }

    @Test
    void confirmTransferOnlyForBillsWaitingForTransferBeforeTheMainPostTakesEffect() {
        DynamicObject reg = registration("1", "Zhang");
        reg.set("validstatus", "2");
        assertEquals("仅任免流程中或待生效的单据允许确认调动。", confirm(Store.save(reg)).lastNotification());
        reg.set("validstatus", "0");
        reg.set("movestatus", "B");
        assertEquals("仅待调动的单据允许确认调动。", confirm(Store.save(reg)).lastNotification());
        reg.set("movestatus", "A");
        DynamicObject main = reg.getDynamicObjectCollection("aentryentity").get(0);
        main.set("isamainpost", "1");
        // 86_400_000 ms is one day, so the main post took effect yesterday; the later value of two
        // days ahead makes it not yet effective.
        main.set("aacteffdate", new Date(System.currentTimeMillis() - 86_400_000L));
        assertEquals("该人员主任职已生效，无需发起调动。", confirm(Store.save(reg)).lastNotification());

        main.set("aacteffdate", new Date(System.currentTimeMillis() + 2 * 86_400_000L));
        Store.save(reg);
        DynamicObject earlier = registration("2", "Zhang0");
        // earlier shares the appremper and carries a removal row with the post type seeded as
        // 1010. That row blocks the transfer until it gets an actual effective date.
        earlier.set("appremper", reg.get("appremper"));
        DynamicObject removal = earlier.getDynamicObjectCollection("rentryentity").get(0);
        removal.set("rpostype", Store.load("hbss_postype", 1010L));
        Store.save(earlier);
        assertEquals("该人员存在未被免去的全职任职，暂无法确认调动。", confirm(reg).lastNotification());
        removal.set("racteffdate", new Date());
        Store.save(earlier);
        FormView bill = confirm(reg);
        IFormView page = bill.getShownForms().get(bill.getShownForms().size() - 1);
        assertEquals("soecadm_confirmtra", page.getFormShowParameter().getFormId());
        assertEquals(reg.getPkValue(), page.getFormShowParameter().getCustomParam("id"));
        // Setting confirmtran on the bill's show parameter before closing the page is what makes
        // the close report success.
        bill.getFormShowParameter().setCustomParam("confirmtran", "true");
        page.close();
        assertEquals("确认调动成功。", bill.lastNotification());
    }

    private static FormView confirm(DynamicObject reg) {
        FormView bill = open(reg, null);
        bill.invokeOperation("confirmtran");
        return bill;
    }

    @Test
    void batchDownloadOpensTheDownloadPageOfTheBill() {
        DynamicObject reg = registration("1", "Zhang");
        FormView bill = open(reg, null);
        bill.invokeOperation("attbchdl");
        IFormView page = bill.getShownForms().get(bill.getShownForms().size() - 1);
        assertEquals("soecadm_attbchdl_fm", page.getFormShowParameter().getFormId());
        assertEquals("附件批量下载", page.getFormShowParameter().getCaption());
        // appremregids is a single-element list holding the bill's id.
        assertEquals(java.util.Collections.singletonList(reg.getLong("id")), page.getFormShowParameter().getCustomParam("appremregids"));
    }
}
