/*
 * Exercises the multi-bill recommendation input form, opened from the demrec list with three
 * stored bills passed as a Base64-serialised pendingBills parameter. The form holds one meeting
 * section shared by all bills, plus talk rows for each bill. Counts entered per row give rounded
 * ratios, and unchecking a recommendation type asks for confirmation before clearing its section.
 * The save and complete operations write the shared meeting fields, each bill's own row values and
 * its attachments onto the stored bills. They then reselect the bills on the parent list and
 * notify it. seed rebuilds the three bills and the list before each test.
 */
package kd.sihc.soecadm.formplugin.web.demrec;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.form.FormShowParameter;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.control.AttachmentPanel;
import kd.bos.form.control.EntryGrid;
import kd.bos.mvc.form.FormView;
import kd.bos.mvc.list.ListView;
import kd.bos.servicehelper.AttachmentServiceHelper;
import kd.bos.standin.Host;
import kd.bos.standin.Store;

class DemrecInputMultiPluginTest {
    /**
     * The input form's parent list: a save reselects its rows and posts the success notification
     * on it.
     */
    private ListView list;
    /**
     * Kept in insertion order Zhang, Li, Wang, which matches entry rows 0, 1 and 2 in the form.
     */
    private final List<DynamicObject> bills = new ArrayList<>();

    @BeforeEach
    void seed() {
        Host.reset();
        bills.clear();
        for (String name : new String[]{"Zhang", "Li", "Wang"}) {
            DynamicObject bill = new DynamicObject("soecadm_demrec");
            bill.set("fullname", name);
            bill.set("fullnumber", "N-" + name);
            bills.add(Store.save(bill));
        }
        list = (ListView) Host.open("soecadm_demrec_list");
    }

    private FormView open() {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("soecadm_demrec_inpmulti");
        // The three bills reach the form as a Base64 string under pendingBills, and the list is
        // passed as the parent.
        parameter.setCustomParam("pendingBills", SerializationUtils.serializeToBase64(new ArrayList<>(bills)));
        return Host.open(parameter, list);
    }

    private static Object ratio(FormView view, String field, int row) {
        return view.getModel().getValue(field, row);
    }

    @Test
    void talkFilesKeptInTheAttachmentFormGoToTheirOwnBillAtSave() {
        FormView input = open();
        EntryGrid talk = input.getControl("talkentryentity");
        // Clicking the operation column of talk row 2 opens an attachment form for Wang. Two
        // uploads followed by one removal leave only talk.txt there.
        talk.cellClick("operationcolumnap", 2);
        AttachmentPanel panel = ((FormView) input.getShownForms().get(0)).getControl("attachmentpanel");
        panel.upload("talk.txt", "/talk.txt");
        panel.upload("wrong.txt", "/wrong.txt");
        panel.remove(1);
        // Row 0 shows an empty panel while reopening row 2 shows its one file, so files stay with
        // the row they were added for until the save.
        talk.cellClick("operationcolumnap", 0);
        assertTrue(((AttachmentPanel) ((FormView) input.getShownForms().get(1)).getControl("attachmentpanel"))
            .getAttachmentData().isEmpty());
        talk.cellClick("operationcolumnap", 2);
        assertEquals(1, ((AttachmentPanel) ((FormView) input.getShownForms().get(2)).getControl("attachmentpanel"))
            .getAttachmentData().size());
        // A stray selected row with key 999 shows that the save replaces the selection with
        // exactly the three bill keys.
        list.getSelectedRows().add(new ListSelectedRow(999L));

        input.invokeOperation("donothing_save");

        List<Object> selected = new ArrayList<>();
        list.getSelectedRows().forEach(row -> selected.add(row.getPrimaryKeyValue()));
        assertEquals(ids(bills), selected);
        assertTrue(shown(list, "success", "保存成功。"));
        for (int i = 0; i < 3; i++) {
            assertEquals(i == 2 ? "[talk.txt]" : "[]", names(bills.get(i), "talkattachmentpanel"));
        }
        // After the save, nothing remains under the key built from the page id and the bill key,
        // so the file has moved onto the bill itself.
        assertTrue(AttachmentServiceHelper.getAttachments("soecadm_demrec", input.getPageId() + "/" + bills.get(2).getPkValue(),
            "talkattachmentpanel").isEmpty());
    }

    @Test
    void saveAndCompleteStoreTheMeetingAndEachBillsOwnRowsOnTheBills() {
        FormView input = open();
        input.getModel().setValue("meetingtheme", "Spring meeting");
        input.getModel().setValue("meetingpernum", 3);
        // Meeting counts: row 0 recommends 2 and row 1 recommends 1, out of the 3 participants set
        // above.
        input.getModel().setValue("meetingrecnum", 2, 0);
        input.getModel().setValue("meetingrecnum", 1, 1);
        input.getModel().setValue("talkpernum", 7, 1);
        input.getModel().setValue("talkrecnum", 5, 1);
        ((AttachmentPanel) input.getControl("meetingattachmentpanel")).upload("minutes.txt", "/minutes.txt");

        input.invokeOperation("donothing_save");

        DynamicObject zhang = Store.load("soecadm_demrec", bills.get(0).getPkValue());
        DynamicObject li = Store.load("soecadm_demrec", bills.get(1).getPkValue());
        assertEquals("Spring meeting", li.getString("meetingtheme"));
        assertEquals(3, li.get("meetingpernum"));
        // The ratios are rounded to three decimals: 2/3 = 0.667 for Zhang, 1/3 = 0.333 for Li, and
        // 5/7 = 0.714 for Li's talk ratio. Zhang has no talk count, so it stays null.
        assertEquals(new BigDecimal("0.667"), zhang.get("meetingrecper"));
        assertEquals(new BigDecimal("0.333"), li.get("meetingrecper"));
        assertEquals(new BigDecimal("0.714"), li.get("talkrecper"));
        assertNull(zhang.get("talkrecnum"));
        // fullname is unchanged, so the save leaves the bill's other fields intact.
        assertEquals("Zhang", zhang.getString("fullname"));
        for (DynamicObject bill : bills) {
            assertEquals("[minutes.txt]", names(bill, "meetingattachmentpanel"));
        }

        // complete also writes the shared meeting fields, seen here on the third bill, and posts
        // its own success notification to the list.
        input.getModel().setValue("meetingtheme", "Final meeting");
        input.invokeOperation("donothing_complete");
        assertEquals("Final meeting", Store.load("soecadm_demrec", bills.get(2).getPkValue()).getString("meetingtheme"));
        assertTrue(shown(list, "success", "完成。"));
    }

    private static String names(DynamicObject bill, String panel) {
        List<Object> names = new ArrayList<>();
        // Collects the attachment names on one panel of one stored bill as a list string such as
        // "[talk.txt]" or "[]".
        AttachmentServiceHelper.getAttachments("soecadm_demrec", bill.getPkValue(), panel).forEach(a -> names.add(a.get("name")));
        return names.toString();
    }

    private static List<Object> ids(List<DynamicObject> records) {
        List<Object> ids = new ArrayList<>();
        records.forEach(r -> ids.add(r.getPkValue()));
        return ids;
    }

    private static boolean shown(FormView view, String kind, String text) {
        // Each notification is a pair of kind and text; the kinds used in these tests are
        // "success", "confirm" and "tip".
        return view.getNotifications().stream().anyMatch(n -> kind.equals(n[0]) && text.equals(n[1]));
    }

    @Test
    void countsGiveRoundedRatiosAndZeroParticipantsGiveZero() {
        FormView input = open();
        input.getModel().setValue("meetingrecnum", 2, 0);
        input.getModel().setValue("meetingpernum", 3);
        assertEquals(new BigDecimal("0.667"), ratio(input, "meetingrecper", 0));
        // Row 1 has no recommend count, so its ratio stays null. A participant count of 0 then
        // gives a ratio of 0 rather than a division error.
        assertNull(ratio(input, "meetingrecper", 1));
        input.getModel().setValue("meetingpernum", 0);
        assertEquals(0, ratio(input, "meetingrecper", 0));
        input.getModel().setValue("talkpernum", 7, 1);
        input.getModel().setValue("talkrecnum", 5, 1);
        assertEquals(new BigDecimal("0.714"), ratio(input, "talkrecper", 1));
        // Clearing the participant count clears the talk ratio again.
        input.getModel().setValue("talkpernum", null, 1);
        assertNull(ratio(input, "talkrecper", 1));
    }

    @Test
    void uncheckingATypeAsksAndClearsOnlyOnYes() {
        FormView input = open();
        input.getModel().setValue("meetingpernum", 5);
        input.getModel().setValue("meetingrecnum", 1, 0);
        ((AttachmentPanel) input.getControl("meetingattachmentpanel")).upload("minutes.txt", "/minutes.txt");

        // Unchecking the type raises a confirmation. Cancel restores the checkbox and keeps both
        // the values and the panel.
        input.getModel().setValue("demrectypemeet", false);
        assertTrue(shown(input, "confirm", "取消勾选后，将同步清空会议推荐信息，确定要继续吗？"));
        input.answerConfirm(MessageBoxResult.Cancel);
        assertEquals(Boolean.TRUE, input.getModel().getValue("demrectypemeet"));
        assertEquals(5, input.getModel().getValue("meetingpernum"));
        assertTrue(input.isVisible("meetinfoflexpanelap"));

        input.getModel().setValue("demrectypemeet", false);
        // Yes clears the meeting count, the per-row recommend count and the uploaded file, and
        // hides only the meeting panel.
        input.answerConfirm(MessageBoxResult.Yes);
        assertNull(input.getModel().getValue("meetingpernum"));
        assertNull(input.getModel().getValue("meetingrecnum", 0));
        assertTrue(((AttachmentPanel) input.getControl("meetingattachmentpanel")).getAttachmentData().isEmpty());
        assertFalse(input.isVisible("meetinfoflexpanelap"));
        assertTrue(input.isVisible("talkinfoflexpanelap"));
    }

    @Test
    void aFileStillUploadingStopsTheSave() {
        FormView input = open();
        ((AttachmentPanel) input.getControl("meetingattachmentpanel")).upload("big.pdf", null);
        input.invokeOperation("donothing_complete");
        assertTrue(shown(input, "tip", "附件正在上传中，请稍后再操作。"));
        assertTrue(list.getNotifications().isEmpty());
    }
}
