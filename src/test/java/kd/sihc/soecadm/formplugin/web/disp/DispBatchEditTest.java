/*
 * Tests the dispatch batch bill, built from pending dispatch records (soecadm_waitdisp). New bills
 * take their rows from record ids, and a picker limited to 200 rows adds more. Saving and
 * submitting are checked against the admin orgs the user may act in, a rich-text template renders
 * a preview that is stored as the dispatch text together with a pdf attachment, and operations
 * move the bill between statuses. The reset shared by all tests fills the static org and adminOrg,
 * sets a bill-number prefix, and stores post type 1010 and appointment types 1 and 2;
 * DispMainInfoViewEditTest calls it directly and reuses waitDisp and newBill.
 */
package kd.sihc.soecadm.formplugin.web.disp;

import static kd.sihc.soecadm.formplugin.web.discdeci.DiscDeciSendMsgPluginTest.save;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.IFormView;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.RichTextEditor;
import kd.bos.mvc.form.FormView;
import kd.bos.mvc.list.ListView;
import kd.bos.servicehelper.coderule.CodeRuleServiceHelper;
import kd.bos.standin.Host;
import kd.bos.standin.Store;

class DispBatchEditTest {
    /**
     * Static so that the static helpers can read them; each reset replaces both.
     */
    static DynamicObject org;
    static DynamicObject adminOrg;

    @BeforeEach
    void reset() {
        Host.reset();
        RequestContext.get().setCurrUserId(7L);
        // Bill numbers take this prefix, so the first new bill is FW-0001.
        CodeRuleServiceHelper.setRule("soecadm_dispbatch", "FW-");
        org = save("bos_org", "name", "HR");
        DynamicObject company = save("haos_adminorghr", "id", 100L, "boid", 100L, "name", "ACME");
        // Finance (110) belongs to company ACME (100); positionnames are built from company,
        // department and post names joined together.
        adminOrg = save("haos_adminorghr", "id", 110L, "boid", 110L, "name", "Finance", "company", company);
        save("hbss_postype", "id", 1010L, "number", "1010_S", "name", "full-time");
        // Appointment type 1 is in group 1010 and type 2 in group 1030; waitDisp gives
        // appointments type 1 and removals type 2.
        save("soecadm_appointtype", "id", 1L, "group", save("soecadm_appointgroup", "id", 1010L));
        save("soecadm_appointtype", "id", 2L, "group", save("soecadm_appointgroup", "id", 1030L));
        // User 7 may act on bills only for org 110; the permission test moves rows out of it.
        Host.grantOrgs(7L, "soecadm_dispbatch", 110L);
    }

    /** A pending dispatch record of an appointment (to the post) or a removal (from it). */
    static DynamicObject waitDisp(String name, String number, boolean appointment) {
        DynamicObject person = save("hrpi_person", "number", number);
        DynamicObject post = save("hbpm_positionhr", "name", name + "Post", "adminorg", adminOrg);
        return save("soecadm_waitdisp", "appremper", save("soecadm_appremper", "name", name, "person", person, "type", "0"),
            "isacrpersonnel", "0", "apositionname", appointment ? "ACMEFinance" + name + "Post" : "",
            "rpositionname", appointment ? "" : "Old", "postype", Store.load("hbss_postype", 1010L), "ismainpost", "1",
            "appremregid", save("soecadm_appremreg", "appremtype", "1").getPkValue(), "company", adminOrg.get("company"),
            "adminorg", adminOrg, "postpattern", "1", "position", post, "appremmethod", "0", "activitystatus", "0",
            "appointtype", Store.load("soecadm_appointtype", appointment ? 1L : 2L), "org", org);
    }

    static FormView newBill(Object... waitDisps) {
        BillShowParameter parameter = new BillShowParameter();
        parameter.setFormId("soecadm_dispbatch");
        parameter.setCustomParam("org", org.getPkValue());
        // Rows are passed as a list of pending record ids under "waitdisp", together with the
        // org's key; the bill has no parent view.
        parameter.setCustomParam("waitdisp",
            Arrays.stream(waitDisps).map(w -> ((DynamicObject) w).getLong("id")).collect(java.util.stream.Collectors.toList()));
        return Host.open(parameter, null);
    }

    @Test
    void newBillTakesThePendingRecordsAndThePickerAddsMore() {
        DynamicObject zhang = waitDisp("Zhang", "001", true);
        DynamicObject li = waitDisp("Li", "002", false);
        DynamicObject wang = waitDisp("Wang", "003", true);
        DynamicObject busy = waitDisp("Busy", "004", true);
        // Status "1" keeps busy out of the picker, which therefore lists just wang: zhang and li
        // are already rows.
        busy.set("activitystatus", "1");
        Store.save(busy);
        Host.grantOrgs(7L, "soecadm_waitdisp", adminOrg.getLong("id"));
        FormView bill = newBill(zhang, li);

        assertEquals("新增拟稿发文申请单", bill.getFormTitle());
        assertEquals("FW-0001", bill.getModel().getValue("billno"));
        assertEquals(2, bill.getModel().getEntryRowCount("dispbatchapprem"));
        assertEquals("Li", ((DynamicObject) bill.getModel().getValue("appremper", 1)).getString("name"));
        assertEquals(li.getLong("id"), bill.getModel().getValue("waitdisp", 1));
        assertEquals("ACMEFinanceZhangPost", bill.getModel().getValue("apositionname", 0));
        // A new bill shows save, but hides delete and the file button, which appears once a
        // template is set.
        assertTrue(bill.isVisible("bar_save"));
        assertFalse(bill.isVisible("bar_del"));
        assertFalse(bill.isVisible("createdispfile"));

        bill.invokeOperation("addperson");
        ListView picker = (ListView) bill.getShownForms().get(0);
        assertEquals("soebs_listf7maxselectn", picker.getFormId());
        assertEquals(1, picker.getRows().size());
        picker.select(wang.getPkValue());
        // The selection is handed to the bill before the picker closes, and it lands as row 2.
        ListSelectedRowCollection picked = new ListSelectedRowCollection();
        picked.addAll(picker.getSelectedRows());
        picker.returnDataToParent(picked);
        picker.close();
        assertEquals(3, bill.getModel().getEntryRowCount("dispbatchapprem"));
        assertEquals(wang.getLong("id"), bill.getModel().getValue("waitdisp", 2));

        assertTrue(bill.invokeOperation("save").isSuccess());
        assertEquals(OperationStatus.EDIT, bill.getStatus());
        assertTrue(bill.isVisible("bar_del"));
        // personnames is a comma-joined list of row names, compared as a set so that their order
        // does not matter.
        assertEquals(new HashSet<>(Arrays.asList("Zhang", "Li", "Wang")),
            new HashSet<>(Arrays.asList(Store.query("soecadm_dispbatch").get(0).getString("personnames").split(","))));
    }

    @Test
    void theBillIsRefusedWhenNoneOfItsRowsLiesInAPermittedOrg() {
        // Sales (210) is under the same company but has no grant, so a bill whose rows are all in
        // Sales is refused and nothing is stored.
        DynamicObject sales = save("haos_adminorghr", "id", 210L, "boid", 210L, "name", "Sales", "company", adminOrg.get("company"));
        DynamicObject zhang = waitDisp("Zhang", "001", true);
        DynamicObject li = waitDisp("Li", "002", false);
        for (DynamicObject w : new DynamicObject[] {zhang, li}) {
            w.set("adminorg", sales);
            Store.save(w);
        }
        FormView bill = newBill(zhang, li);
        assertFalse(bill.invokeOperation("save").isSuccess());
        assertTrue(Store.query("soecadm_dispbatch").isEmpty());

        // Moving one row back to Finance is enough for the save to succeed.
        bill.getModel().setValue("adminorg", adminOrg, 1);
        assertTrue(bill.invokeOperation("save").isSuccess());
        bill.getModel().setValue("adminorg", sales, 1);
        assertFalse(bill.invokeOperation("submit").isSuccess());
        // With row 0's admin org cleared and row 1 still in Sales, the submit succeeds and the
        // bill reaches status B.
        bill.getModel().setValue("adminorg", null, 0);
        assertTrue(bill.invokeOperation("submit").isSuccess());
        assertEquals("B", Store.query("soecadm_dispbatch").get(0).getString("billstatus"));
    }

    static DynamicObject template() {
        // The template prints the title in a heading, then repeats one paragraph of fullname and
        // appremtype for each row between ${#appreminfo} and ${/appreminfo}.
        return save("soebs_tempmanage", "usescene", save("soebs_usescene", "id", 1020L),
            "stylerichtext_tag", "<h1>${dispbatchtitle}</h1>${#appreminfo}<p>${fullname}:${appremtype}</p>${/appreminfo}");
    }

    private static String preview(FormView bill) {
        // The bill's page cache keeps the page id of the preview view under "soebs_tempreview".
        IFormView preview = bill.getView(bill.getPageCache().get("soebs_tempreview"));
        return ((RichTextEditor) preview.getControl("emailrichtext")).getText();
    }

    @Test
    void theTemplatePreviewIsSavedAsTheDispatchTextAndAStalePreviewAsksBeforeSubmit() {
        DynamicObject template = template();
        FormView bill = newBill(waitDisp("Zhang", "001", true), waitDisp("Zhang", "002", false));
        bill.getModel().setValue("dispbatchtitle", "Notice");
        bill.getModel().setValue("dispbattemplate", template.getPkValue());

        assertTrue(bill.isVisible("createdispfile"));
        // fullname joins name and number (Zhang001, Zhang002), and appremtype renders 1 for the
        // appointment row and 2 for the removal row.
        assertEquals("<h1>Notice</h1><p>Zhang001:1</p><p>Zhang002:2</p>", preview(bill));
        assertTrue(bill.invokeOperation("save").isSuccess());
        DynamicObject stored = Store.query("soecadm_dispbatch").get(0);
        assertEquals(preview(bill), stored.getString("disptxt_tag"));
        List<DynamicObject> files = Store.query("bos_attachment");
        assertEquals(1, files.size());
        // The attachment is named title-today's yyyyMMdd-0001.pdf, so a run that crosses midnight
        // between the save and this line gives a different date.
        assertEquals("Notice-" + new SimpleDateFormat("yyyyMMdd").format(new Date()) + "-0001.pdf", files.get(0).getString("name"));
        assertEquals("attachmentpanelapn", files.get(0).getString("panel"));

        // A title changed after the save makes the stored text stale, so the submit stops and asks
        // for confirmation.
        bill.getModel().setValue("dispbatchtitle", "Changed");
        assertFalse(bill.invokeOperation("submit").isSuccess());
        assertTrue(bill.lastNotification().startsWith("检测到基本信息/任免信息发生变化"));
        bill.answerConfirm(MessageBoxResult.Cancel);
        // Cancel leaves "false" under disptxt_tag and keeps the bill in status A; answering Yes to
        // a new submit moves it to B.
        assertEquals("false", bill.getPageCache().get("disptxt_tag"));
        assertEquals("A", Store.query("soecadm_dispbatch").get(0).getString("billstatus"));
        bill.invokeOperation("submit");
        bill.answerConfirm(MessageBoxResult.Yes);
        assertEquals("B", Store.query("soecadm_dispbatch").get(0).getString("billstatus"));
    }

    @Test
    void rowUpkeepChecksTheSelectionAndWritesTheMainInfoBack() {
        DynamicObject zhang = waitDisp("Zhang", "001", true);
        FormView bill = newBill(zhang, waitDisp("Li", "002", false), waitDisp("Wang", "003", false));
        EntryGrid grid = bill.getControl("dispbatchapprem");
        // With no row selected the notice asks for data to act on, and with only the removal row
        // selected it asks for rows pending appointment.
        bill.invokeOperation("maininfo");
        assertEquals("请选择要执行的数据。", bill.lastNotification());
        grid.selectRows(1);
        bill.invokeOperation("maininfo");
        assertEquals("请选择拟任职待发文人员进行信息维护。", bill.lastNotification());
        grid.selectRows(0, 1, 2);
        bill.invokeOperation("deleteentry");
        assertEquals("请至少保留一行数据。", bill.lastNotification());
        assertEquals(3, bill.getModel().getEntryRowCount("dispbatchapprem"));
        grid.selectRows(2);
        assertTrue(bill.invokeOperation("deleteentry").isSuccess());
        assertEquals(2, bill.getModel().getEntryRowCount("dispbatchapprem"));

        grid.selectRows(0, 1);
        bill.invokeOperation("maininfo");
        // Of the two selected rows, the info view gets just the appointment row (Zhang).
        FormView info = (FormView) bill.getShownForms().get(0);
        assertEquals("soecadm_dispmaininfoview", info.getFormId());
        assertEquals(1, info.getModel().getEntryRowCount("dispbatchapprem"));
        DynamicObject director = save("hbpm_positionhr", "name", "Director", "adminorg", adminOrg);
        ((EntryGrid) info.getControl("dispbatchapprem")).selectRows(0);
        info.getModel().setValue("position", director.getPkValue(), 0);
        info.invokeOperation("customsave");
        info.close();
        // Writing back recomposes apositionname from company, department and the new post name,
        // while the removal row keeps rpositionname "Old".
        assertEquals("ACMEFinanceDirector", bill.getModel().getValue("apositionname", 0));
        assertEquals(director.getPkValue(), ((DynamicObject) bill.getModel().getValue("position", 0)).getPkValue());
        assertEquals("Old", bill.getModel().getValue("rpositionname", 1));

        ((AbstractFormDataModel) bill.getModel()).batchCreateNewEntryRow("dispbatchapprem", 198);
        bill.invokeOperation("addperson");
        assertEquals("最多可选择200条数据执行。", bill.lastNotification());
        assertEquals(1, bill.getShownForms().size());
    }

    @Test
    void operationsSwitchTheStatusAndCompletingNeedsABillWaitingForDispatch() {
        // This stored config makes outmsgexam true for the bill opened below, which has a home
        // view as parent and no org parameter.
        save("soebs_outparamconfig", "number", "outmsgexam", "value", "true");
        FormView home = Host.open("soecadm_home");
        BillShowParameter parameter = new BillShowParameter();
        parameter.setFormId("soecadm_dispbatch");
        parameter.setCustomParam("waitdisp", Arrays.asList(waitDisp("Zhang", "001", true).getLong("id")));
        FormView bill = Host.open(parameter, home);
        assertTrue(bill.invokeOperation("save").isSuccess());
        assertEquals(OperationStatus.EDIT, bill.getStatus());
        assertTrue(bill.invokeOperation("submit").isSuccess());
        assertEquals(OperationStatus.VIEW, bill.getStatus());
        assertFalse(bill.isVisible("bar_submit"));
        assertTrue(bill.invokeOperation("unsubmit").isSuccess());
        assertEquals(OperationStatus.EDIT, bill.getStatus());
        OperationResult discarded = bill.invokeOperation("customdiscard");
        assertFalse(discarded.isShowMessage());
        // customdiscard shows no message of its own but opens the form that asks for a reason.
        assertEquals("soecadm_disablereason", bill.getShownForms().get(0).getFormId());
        assertTrue(bill.invokeOperation("delete").isSuccess());
        assertEquals("删除成功。", home.lastNotification());
        assertTrue(bill.isClosed());
        assertTrue(Store.query("soecadm_dispbatch").isEmpty());

        DynamicObject stored = save("soecadm_dispbatch", "billno", "FW-0009", "billstatus", "C", "dispbillstatus", "C",
            "outmsgexam", false, "outmsgoa", false, "createtime", new Date(), "modifytime", new Date());
        parameter = new BillShowParameter();
        parameter.setFormId("soecadm_dispbatch");
        parameter.setPkId(stored.getPkValue());
        parameter.setStatus(OperationStatus.VIEW);
        bill = Host.open(parameter, home);
        assertTrue(bill.isVisible("completedisp"));
        // The stored status is changed after the bill has loaded, and completedisp is refused, so
        // the check reads the stored record rather than the open model.
        stored.set("dispbillstatus", "B");
        Store.save(stored);
        bill.invokeOperation("completedisp");
        assertEquals("仅拟稿发文状态为待发文的单据允许完成发文。", bill.lastNotification());
        assertTrue(bill.getShownForms().isEmpty());
        stored.set("dispbillstatus", "C");
        Store.save(stored);
        bill.invokeOperation("completedisp");
        IFormView complete = bill.getShownForms().get(0);
        assertEquals(stored.getPkValue(), complete.getFormShowParameter().getCustomParam("paramDispBatchId"));
        // Storing D before closing the completion form lets the bill refresh to D and show the
        // dispatch attachment area.
        stored.set("dispbillstatus", "D");
        Store.save(stored);
        complete.close();
        assertEquals("D", bill.getModel().getValue("dispbillstatus"));
        assertTrue(bill.isVisible("dispatchattatchmentflex"));
    }
}
