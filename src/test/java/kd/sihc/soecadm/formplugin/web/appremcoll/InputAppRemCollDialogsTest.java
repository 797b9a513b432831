/*
 * Tests for the three appointment and removal input dialogs opened from the collection list, run
 * against Host and Store, which Host.reset resets before each test. Helpers save collection
 * records and open a dialog whose id parameter lists the selected records. The tests check which
 * record fills the dialog, which panels show, and that save or finish writes the entered values to
 * every selected record. They also check what the dialog hands back and where uploaded and stored
 * attachments end up.
 */
package kd.sihc.soecadm.formplugin.web.appremcoll;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.extplugin.PluginProxy;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.control.AttachmentPanel;
import kd.bos.mvc.form.ClientViewProxy;
import kd.bos.mvc.form.FormView;
import kd.bos.servicehelper.AttachmentServiceHelper;
import kd.bos.standin.Host;
import kd.bos.standin.Store;
import kd.sdk.sihc.soecadm.extpoint.InputPageObjectTransferService;

class InputAppRemCollDialogsTest {
    /**
     * Five days after the epoch, 5 × 86,400,000 ms, used as a fixed effect date.
     */
    private static final Date DAY_5 = new Date(5L * 86_400_000L);

    @BeforeEach
    void reset() {
        Host.reset();
    }

    /**
     * Saves a collection record and returns its id. The tests name type 2 records remove and type
     * 1 records appoint. Position names get R- and A- prefixes so a test can tell which record
     * filled a field, and tpostpattern starts empty.
     */
    static long coll(String type, String name, String number, String isMainPost, Date effectDate) {
        DynamicObject coll = new DynamicObject("soecadm_appremcoll");
        coll.set("type", type);
        coll.set("fullname", name);
        coll.set("fullnumber", number);
        coll.set("ismainpost", isMainPost);
        coll.set("effectdate", effectDate);
        coll.set("rpositionname", "R-" + name);
        coll.set("apositionname", "A-" + name);
        coll.set("tpostpattern", "");
        return (Long) Store.save(coll).getPkValue();
    }

    /**
     * Opens formId as a child of a newly opened collection list, passing the selected ids as a
     * list in the id custom parameter.
     */
    static FormView open(String formId, Long... ids) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId(formId);
        parameter.setCustomParam("id", Arrays.asList((Object[]) ids));
        return Host.open(parameter, Host.open("soecadm_appremcoll_list"));
    }

    /**
     * Gives a record one stored attachment in its attachmentpanel (uid u1, name old.txt), so tests
     * can see whether a dialog keeps or removes it.
     */
    private static void storedFile(long id) {
        AttachmentServiceHelper.upload("soecadm_appremcoll", id, "attachmentpanel",
            Arrays.asList(new java.util.HashMap<String, Object>() {{
                put("uid", "u1");
                put("name", "old.txt");
                put("url", "/old.txt");
            }}));
    }

    /**
     * A type 2 record passed first and a type 1 record passed second: the dialog is filled from
     * the second. t_flex shows and name is read-only. After save, both records hold the dates,
     * batch number and uploaded file.
     */
    @Test
    void removalInputFillsFromTheRecordsAndStoresTheValuesOnEachAfterSave() throws Exception {
        long remove = coll("2", "Zhang", "001", "1", null);
        long appoint = coll("1", "Li", "002", "1", null);
        FormView dialog = open("soecadm_appremcoll_inpfzm", remove, appoint);
        assertEquals("Li", dialog.getModel().getValue("name"));
        assertEquals("R-Li", dialog.getModel().getValue("rpositionname"));
        assertTrue(dialog.isVisible("t_flex"));
        assertFalse(dialog.isEnabled("name"));

        Path temp = Files.createTempFile("tempfile", ".txt");
        Files.write(temp, "minutes".getBytes("UTF-8"));
        ((AttachmentPanel) dialog.getControl("attachmentpanelap")).upload("minutes.txt", temp.toString());
        dialog.getModel().setValue("effectdate", DAY_5);
        dialog.getModel().setValue("dispbatchnumber", "FW-1");
        assertTrue(dialog.invokeOperation("save").isSuccess());

        // Both records get the values, not only the one shown in the dialog.
        for (long id : new long[]{remove, appoint}) {
            assertEquals(DAY_5, Store.load("soecadm_appremcoll", id).getDate("effectdate"));
            assertEquals("FW-1", Store.load("soecadm_appremcoll", id).getString("dispbatchnumber"));
        }
        // Only the first file of the removal record is read, and its content must be minutes.
        List<Map<String, Object>> files = AttachmentServiceHelper.getAttachments("soecadm_appremcoll", remove, "attachmentpanel", true);
        assertEquals("minutes", new String(Files.readAllBytes(java.nio.file.Paths.get((String) files.get(0).get("url"))), "UTF-8"));
        // The dialog hands back operateKey, its display name and the OperationResult, then closes.
        Map<?, ?> returned = (Map<?, ?>) dialog.getReturnedData();
        assertEquals("save", returned.get("operateKey"));
        assertEquals("保存", returned.get("operateName"));
        assertTrue(((OperationResult) returned.get("operationResult")).isSuccess());
        assertTrue(dialog.isClosed());
    }

    /**
     * Two type 1 records: t_flex is hidden and the panel starts empty even though a1 has a stored
     * file. Opened for a1 alone, the panel shows that file, and removing it from the panel deletes
     * it from the record at once.
     */
    @Test
    void removalInputHidesTempPanelWithoutRemovalAndTouchesStoredFilesOnlyForOneRecord() {
        long a1 = coll("1", "Li", "002", "1", null);
        long a2 = coll("1", "Wu", "003", "1", null);
        storedFile(a1);
        FormView two = open("soecadm_appremcoll_inpfzm", a1, a2);
        assertFalse(two.isVisible("t_flex"));
        AttachmentPanel panel = two.getControl("attachmentpanelap");
        assertTrue(panel.getAttachmentData().isEmpty());

        FormView one = open("soecadm_appremcoll_inpfzm", a1);
        panel = one.getControl("attachmentpanelap");
        assertEquals("old.txt", panel.getAttachmentData().get(0).get("name"));
        panel.remove(0);
        assertTrue(AttachmentServiceHelper.getAttachments("soecadm_appremcoll", a1, "attachmentpanel", true).isEmpty());
    }

    @Test
    void appointmentInputFinishesEveryRecordThroughTheExtensionPoint() {
        long a1 = coll("1", "Li", "002", "1", null);
        long a2 = coll("1", "Wu", "003", "1", null);
        storedFile(a1);
        FormView single = open("soecadm_appremcoll_inpzr", a1);
        ClientViewProxy proxy = (ClientViewProxy) single.getService(IClientViewProxy.class);
        // For one record, the client-side panel value lists the stored file with the visible flag
        // 1111.
        assertEquals("1111", ((List<Map<String, Object>>) proxy.getFieldProperty("attachmentpanelap", "v")).get(0).get("visible"));
        assertEquals("A-Li", single.getModel().getValue("apositionname"));

        // Registers an extension-point implementation that copies remark from the dialog data to
        // each target record during finish.
        PluginProxy.register("kd.sdk.sihc.soecadm.extpoint.InputPageObjectTransferService#transfer",
            new InputPageObjectTransferService() {
                @Override
                public void transfer(DynamicObject inputData, DynamicObject target) {
                    target.set("remark", inputData.get("remark"));
                }
            });
        FormView dialog = open("soecadm_appremcoll_inpzr", a1, a2);
        dialog.getModel().setValue("remark", "ok");
        dialog.getModel().setValue("dispbatchnumber", "FW-2");
        // The operation invoked is finish, yet the returned operateKey is multi_finish.
        assertTrue(dialog.invokeOperation("finish").isSuccess());
        for (long id : new long[]{a1, a2}) {
            assertEquals("ok", Store.load("soecadm_appremcoll", id).getString("remark"));
            assertEquals("FW-2", Store.load("soecadm_appremcoll", id).getString("dispbatchnumber"));
        }
        assertEquals("multi_finish", ((Map<?, ?>) dialog.getReturnedData()).get("operateKey"));
        assertEquals("完成", ((Map<?, ?>) dialog.getReturnedData()).get("operateName"));
    }

    @Test
    void savingOneRecordKeepsItsStoredFilesAndStoresTheNewOne() throws Exception {
        // The same check runs for each of the three dialog forms, with a fresh record each time.
        for (String formId : new String[]{"soecadm_appremcoll_inpfzm", "soecadm_appremcoll_inpzr", "soecadm_appremcoll_inpzm"}) {
            long id = coll("2", "Zhang", "001", "1", null);
            storedFile(id);
            FormView dialog = open(formId, id);
            ((AttachmentPanel) dialog.getControl("attachmentpanelap")).upload("new.txt", Files.createTempFile("tempfile", ".txt").toString());
            assertTrue(dialog.invokeOperation("save").isSuccess());
            List<Map<String, Object>> files = AttachmentServiceHelper.getAttachments("soecadm_appremcoll", id, "attachmentpanel", true);
            // The stored old.txt stays first and the new upload is added after it, giving two
            // files.
            assertEquals(2, files.size());
            assertEquals("/old.txt", files.get(0).get("url"));
            assertTrue(dialog.isClosed());
        }
    }
}
