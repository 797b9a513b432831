/*
 * Tests the discussion decision bill soecadm_discdeci and the single-meeting input form
 * soecadm_discdeci_inpsingle for user 7. decision stores a bill linked to an appremreg record,
 * with one meeting on day 10 and two proposed-post rows that are paired by instance id with
 * perpositionentity rows. The bill validates due and actual counts, checks meeting times against
 * stored meetings and rejects duplicate posts within a department. On save it copies the
 * naentryentity grid into perpositionentity. The input form adds a meeting as the new first row,
 * sets the final decision on finish and returns the operation key and result to its caller.
 */
package kd.sihc.soecadm.formplugin.web.discdeci;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static kd.sihc.soecadm.formplugin.web.discdeci.DiscDeciSendMsgPluginTest.save;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.Date;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.form.FormShowParameter;
import kd.bos.form.control.AttachmentPanel;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.Label;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.field.BasedataEdit;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.form.FormView;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.AttachmentServiceHelper;
import kd.bos.standin.Host;
import kd.bos.standin.Store;

/** The discussion decision bill and the input of one meeting for a decision. */
class DiscDeciEditTest {
    private static final long DAY = 86_400_000L;
    /**
     * DAY_10 is 10 × 86,400,000 + 3,600,000 = 867,600,000 ms, and DAY_20 is built the same way
     * with 20 days.
     */
    private static final Date DAY_10 = new Date(10 * DAY + 3_600_000L);
    private static final Date DAY_20 = new Date(20 * DAY + 3_600_000L);

    @BeforeEach
    void reset() {
        Host.reset();
        RequestContext.get().setCurrUserId(7L);
    }

    /** A decision with one stored meeting on day 10 and, for the bill, two proposed-post rows. */
    private static DynamicObject decision(String status) {
        // The decision points at a stored appremreg record through appremregid, saved with the
        // save helper shared from DiscDeciSendMsgPluginTest.
        DynamicObject reg = save("soecadm_appremreg", "appremstatus", "A");
        DynamicObject discDeci = new DynamicObject("soecadm_discdeci");
        discDeci.set("fullname", "Zhang");
        discDeci.set("activitystatus", status);
        discDeci.set("appremregid", reg.getPkValue());
        discDeci.set("appremmethod", "0");
        DynamicObject meeting = discDeci.getDynamicObjectCollection("entryentity").addNew();
        meeting.set("seq", 1);
        meeting.set("meettopic", "First");
        meeting.set("meettime", DAY_10);
        meeting.set("decision", "1");
        // Instance ids 1 and 2 link each naentryentity row to the perpositionentity row it is
        // copied into on save.
        for (long instance = 1; instance <= 2; instance++) {
            discDeci.getDynamicObjectCollection("naentryentity").addNew().set("naentityid", instance);
            discDeci.getDynamicObjectCollection("perpositionentity").addNew().set("instanceid", instance);
        }
        return Store.save(discDeci);
    }

    private static FormView openBill(DynamicObject discDeci) {
        BillShowParameter parameter = new BillShowParameter();
        parameter.setFormId("soecadm_discdeci");
        parameter.setPkId(discDeci.getPkValue());
        parameter.setStatus(OperationStatus.EDIT);
        return Host.open(parameter, null);
    }

    /**
     * Creates an org whose boid equals its own key. company 0 leaves the company empty, so org(0)
     * makes a top-level company and org(company) makes a department under it.
     */
    private static long org(long company) {
        DynamicObject org = save("haos_adminorghr", "company", company == 0 ? null : Store.load("haos_adminorghr", company));
        org.set("boid", org.getPkValue());
        return (Long) Store.save(org).getPkValue();
    }

    @Test
    void billChecksCountsMeetingDaysAndPostsAndCopiesTheGridOnSave() {
        FormView bill = openBill(decision("0"));
        assertEquals(OperationStatus.EDIT, bill.getStatus());
        assertEquals("讨论决定-Zhang", bill.getFormShowParameter().getCaption());
        assertEquals("讨论决定", ((Label) bill.getControl("activitytitleap")).getText());
        // naappointtype is disabled on row 1. A bill with activitystatus "1" opens in VIEW rather
        // than EDIT.
        assertEquals(false, bill.isEnabled("naappointtype#1"));
        assertEquals(OperationStatus.VIEW, openBill(decision("1")).getStatus());

        bill.getModel().insertEntryRow("entryentity", 0);
        // An actual count of 7 above a due count of 5 is cleared with a tip. A count of 4 is kept
        // and copied into agreenum.
        bill.getModel().setValue("duenum", 5, 0);
        bill.getModel().setValue("actualnum", 7, 0);
        assertNull(bill.getModel().getValue("actualnum", 0));
        assertEquals("应到人数需大于等于实到人数。", bill.lastNotification());
        bill.getModel().setValue("actualnum", 4, 0);
        assertEquals(4, bill.getModel().getValue("agreenum", 0));
        // A time two hours after the stored day-10 meeting is still treated as a repeated meeting
        // time and is cleared.
        bill.getModel().setValue("meettime", new Date(DAY_10.getTime() + 7_200_000L), 0);
        assertNull(bill.getModel().getValue("meettime", 0));
        assertEquals("当前会议时间与选择人员的历史会议时间重复，请确认会议时间。", bill.lastNotification());

        long company = org(0);
        long otherCompany = org(0);
        long dept = org(company);
        org(otherCompany);
        long position = (Long) save("hbpm_positionhr", "adminorg", Store.load("haos_adminorghr", dept)).getPkValue();
        bill.getModel().setEntryCurrentRowIndex("naentryentity", 0);
        // Choosing dept fills nacompany with the company that dept belongs to.
        bill.getModel().setValue("naorg", dept, 0);
        DynamicObject row = bill.getModel().getEntryRowEntity("naentryentity", 0);
        assertEquals(company, row.getLong("nacompany.id"));
        Host.grantOrgs(7L, "soecadm_appremreg", company, otherCompany, dept);
        // Even with company, otherCompany and dept all granted, the org lookup's filters leave
        // only dept among the stored orgs.
        ListShowParameter f7 = ((BasedataEdit) bill.getControl("naorg")).openF7("haos_adminorghr");
        QFilter[] filters = f7.getListFilterParameter().getQFilters().toArray(new QFilter[0]);
        assertEquals(java.util.Collections.singletonList(dept), Store.query("haos_adminorghr").stream()
            .filter(r -> QFilter.testAll(r, filters)).map(r -> r.getLong("id")).collect(Collectors.toList()));
        bill.getModel().setValue("naposition", position, 0);
        bill.getModel().setEntryCurrentRowIndex("naentryentity", 1);
        // Choosing the position fills naorg on row 1 from the position's adminorg. Because the
        // same position already sits under the same department, the position is cleared, but the
        // filled org stays.
        bill.getModel().setValue("naposition", position, 1);
        assertEquals("检测到同一部门下岗位重复，请重新选择。", bill.lastNotification());
        assertNull(bill.getModel().getValue("naposition", 1));
        assertEquals(dept, bill.getModel().getEntryRowEntity("naentryentity", 1).getLong("naorg.id"));
        bill.getModel().setEntryCurrentRowIndex("naentryentity", 0);
        // Switching row 0 to otherCompany clears its org and position.
        bill.getModel().setValue("nacompany", otherCompany, 0);
        assertNull(row.get("naorg"));
        assertNull(row.get("naposition"));

        bill.getModel().setValue("nacompany", company, 0);
        bill.getModel().setValue("naposition", position, 0);
        // On save the grid is copied into perpositionentity: row 0 receives the position and row 1
        // keeps dept as its org.
        bill.invokeOperation("save");
        DynamicObjectCollection stored = Store.load("soecadm_discdeci", bill.getModel().getDataEntity().getPkValue())
            .getDynamicObjectCollection("perpositionentity");
        assertEquals(position, stored.get(0).getLong("position.id"));
        assertEquals(dept, stored.get(1).getLong("adminorg.id"));
    }

    private static FormView openInput(DynamicObject discDeci) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("soecadm_discdeci_inpsingle");
        // The input form receives the decision key under PARAM_ID and is opened over the decision
        // list.
        parameter.setCustomParam(DiscDeciInputSingleEdit.PARAM_ID, discDeci.getPkValue());
        return Host.open(parameter, Host.open("soecadm_discdeci_list"));
    }

    @Test
    void singleInputAddsTheMeetingAsFirstRowAndRunsTheOperation() throws Exception {
        DynamicObject discDeci = decision("0");
        FormView input = openInput(discDeci);
        // The input form applies the same count rule to its single fields: 10 over 9 raises the
        // tip, while 7 is accepted and copied into agreenum.
        input.getModel().setValue("duenum", 9);
        input.getModel().setValue("actualnum", 10);
        assertEquals("应到人数需大于等于实到人数。", input.lastNotification());
        input.getModel().setValue("actualnum", 7);
        assertEquals(7, input.getModel().getValue("agreenum"));
        // DAY_10 exactly matches the stored meeting, so it is cleared, while DAY_20 is accepted.
        input.getModel().setValue("meettime", DAY_10);
        assertNull(input.getModel().getValue("meettime"));
        assertEquals("当前会议时间与选择人员的历史会议时间重复，请确认会议时间。", input.lastNotification());
        input.getModel().setValue("meettime", DAY_20);
        input.getModel().setValue("meettopic", "Second");
        input.getModel().setValue("decision", "2");
        // Ten temporary files are uploaded so that finish is checked with ten attachments on the
        // meeting.
        for (int i = 0; i < 10; i++) {
            Path temp = Files.createTempFile("tempfile", ".txt");
            ((AttachmentPanel) input.getControl("attachmentpanelap")).upload("minutes" + i + ".txt", temp.toString());
        }

        input.invokeOperation("finish");

        DynamicObject stored = Store.load("soecadm_discdeci", discDeci.getPkValue());
        DynamicObjectCollection meetings = stored.getDynamicObjectCollection("entryentity");
        DynamicObject first = meetings.get(0);
        // The new meeting becomes seq 1 and the stored one moves to seq 2. finaldecision takes the
        // new decision "2", and all ten files land both on the meeting row and in the attachment
        // service under the bill key.
        assertEquals(1, first.getInt("seq"));
        assertEquals("Second", first.getString("meettopic"));
        assertEquals(2, meetings.get(1).getInt("seq"));
        assertEquals("2", stored.getString("finaldecision"));
        assertEquals(10, first.getDynamicObjectCollection("attachmentfield").size());
        assertEquals(10, AttachmentServiceHelper.getAttachments("soecadm_discdeci", discDeci.getPkValue(), "attachmentfield").size());
        // The form returns a map holding operateKey and the OperationResult of the run.
        Map<?, ?> returned = (Map<?, ?>) input.getReturnedData();
        assertEquals("finish", returned.get("operateKey"));
        assertTrue(((OperationResult) returned.get("operationResult")).isSuccess());
    }

    @Test
    void aReopenedDecisionShowsTheNewestMeetingOnTopAndDeletesTheChosenCards() {
        DynamicObject discDeci = decision("0");
        FormView input = openInput(discDeci);
        input.getModel().setValue("meettime", DAY_20);
        input.getModel().setValue("meettopic", "Second");
        // A plain save from the input still stores the meeting, and the reopened bill shows it at
        // row 0 as the newest.
        input.invokeOperation("save");

        FormView bill = openBill(discDeci);
        assertEquals("Second", bill.getModel().getValue("meettopic", 0));
        ((EntryGrid) bill.getControl("entryentity")).selectRows(0);
        bill.invokeOperation("deleteentry");
        assertEquals(1, bill.getModel().getEntryRowCount("entryentity"));
        assertEquals("First", bill.getModel().getValue("meettopic", 0));
    }

    @Test
    void finishingADeferredMeetingIsRefused() {
        DynamicObject discDeci = decision("0");
        FormView input = openInput(discDeci);
        // Decision "3" on the newest meeting blocks finish with a tip, and nothing is stored: the
        // bill still has one meeting.
        input.getModel().setValue("decision", "3");
        input.invokeOperation("finish");
        assertEquals("最近一次会议决议为缓议，无法完成讨论决定。", input.lastNotification());
        assertEquals(1, Store.load("soecadm_discdeci", discDeci.getPkValue()).getDynamicObjectCollection("entryentity").size());
    }

    @Test
    void theStandardPositionLookupOpensOnARowWithoutAnOrg() {
        FormView bill = openBill(decision("0"));
        // On a row with no org, the standard position lookup still returns the one stored standard
        // position.
        long stPosition = (Long) save("hbpm_stposition", "adminorg", Store.load("haos_adminorghr", org(0))).getPkValue();
        bill.getModel().setEntryCurrentRowIndex("naentryentity", 0);
        QFilter[] filters = ((BasedataEdit) bill.getControl("nastposition")).openF7("hbpm_stposition")
            .getListFilterParameter().getQFilters().toArray(new QFilter[0]);
        assertEquals(Collections.singletonList(stPosition), Store.query("hbpm_stposition").stream()
            .filter(r -> QFilter.testAll(r, filters)).map(r -> r.getLong("id")).collect(Collectors.toList()));
    }

    @Test
    void theSaveAfterARefusedOneStillCarriesTheGridEdits() {
        // The byorg bill starts with no grants, so its first save is refused.
        DynamicObject discDeci = new DynamicObject("soecadm_discdeci_byorg");
        discDeci.set("appremregid", save("soecadm_appremreg", "appremstatus", "A").getPkValue());
        discDeci.getDynamicObjectCollection("naentryentity").addNew().set("naentityid", 1L);
        discDeci.getDynamicObjectCollection("perpositionentity").addNew().set("instanceid", 1L);
        BillShowParameter parameter = new BillShowParameter();
        parameter.setFormId("soecadm_discdeci_byorg");
        parameter.setPkId(Store.save(discDeci).getPkValue());
        FormView bill = Host.open(parameter, null);
        long dept = org(org(0));
        bill.getModel().setValue("naorg", dept, 0);
        assertFalse(bill.invokeOperation("save").isSuccess());
        Host.grantOrgs(7L, "soecadm_discdeci_byorg", dept);
        // Once dept is granted, the retry succeeds. perpositionchange set to "change" on the
        // option shows that the grid edit made before the refusal was still carried by this save.
        OperateOption retry = OperateOption.create();
        assertTrue(bill.invokeOperation("save", retry).isSuccess());
        assertEquals("change", retry.getVariableValue("perpositionchange"));
    }
}
