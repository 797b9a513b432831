/*
 * These tests exercise the publication view and the publication person list, reusing pubPer,
 * storedBatch and template from PubBatPluginTest. The view is reached either from a batch's
 * btn_view or directly through the pubbatid parameter. It embeds a template preview whose
 * editability and submit button depend on how it was opened, and its download and submit need
 * granted permissions. The list is narrowed by the appremregid and org parameters it was opened
 * with. Its input-publication operation checks the selection, then opens a batch form filled with
 * the chosen people.
 */
package kd.sihc.soecadm.formplugin.web.publication;

import static kd.sihc.soecadm.formplugin.web.publication.PubBatPluginTest.pubPer;
import static kd.sihc.soecadm.formplugin.web.publication.PubBatPluginTest.storedBatch;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.net.URI;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.FormShowParameter;
import kd.bos.form.control.RichTextEditor;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.form.FormView;
import kd.bos.mvc.list.ListView;
import kd.bos.standin.Host;
import kd.bos.standin.Store;

class PubViewAndPubPerListTest {
    @BeforeEach
    void reset() {
        Host.reset();
        // User 7 is the id that the grants and grantOrgs calls below refer to.
        RequestContext.get().setCurrUserId(7L);
    }

    /**
     * Opens a stored batch by primary key under soecadm_pubbat with no parent form.
     */
    private static FormView openBatch(DynamicObject stored) {
        BillShowParameter parameter = new BillShowParameter();
        parameter.setFormId("soecadm_pubbat");
        parameter.setPkId(stored.getPkValue());
        return Host.open(parameter, null);
    }

    @Test
    void viewEmbedsThePreviewOfTheParentBatchAndDownloadNeedsItsPermission() throws Exception {
        PubBatPluginTest.template();
        DynamicObject stored = storedBatch(true);
        // Storing template 900 and ready content on the batch makes btn_view open the view.
        stored.set("pubtmpl", Store.load("soebs_tempmanage", 900L));
        stored.set("pubcontent_tag", "<p>text</p>");
        Store.save(stored);
        FormView bill = openBatch(stored);
        bill.getControl("btn_view").click();

        FormView view = (FormView) bill.getShownForms().get(0);
        assertEquals("soecadm_pubview", view.getFormId());
        assertEquals(OperationStatus.VIEW, view.getStatus());
        // The preview is the view's first shown form, and the view keeps the preview's page id in
        // its page cache under pageId.
        FormView preview = (FormView) view.getShownForms().get(0);
        assertEquals(preview.getPageId(), view.getPageCache().get("pageId"));
        FormShowParameter shown = preview.getFormShowParameter();
        assertEquals("soebs_tempreview", shown.getFormId());
        // The preview receives the template's use scene id 1010 as the string "1010", the template
        // id 900 as a long, and isedit "0" when reached from a batch's view button.
        assertEquals("1010", shown.getCustomParam("parusescene"));
        assertEquals(900L, (long) shown.getCustomParam("partemmanage"));
        assertEquals("0", shown.getCustomParam("isedit"));
        assertEquals("<p>text</p>", ((RichTextEditor) preview.getControl("emailrichtext")).getText());
        assertFalse(view.isVisible("bar_submit"));

        // Without the QXX0010 grant on soecadm_pubview, downloading produces no file. After the
        // grant, it writes an HTML file named after the bill number, GS0100.html, containing the
        // batch content.
        view.invokeOperation("bar_download");
        assertTrue(view.getDownloads().isEmpty());
        Host.grant(7L, "soecadm", "soecadm_pubview", "QXX0010");
        view.invokeOperation("bar_download");
        // Each download entry is a file URI, read back as UTF-8.
        String file = new String(Files.readAllBytes(Paths.get(new URI(view.getDownloads().get(0)))), "UTF-8");
        assertTrue(view.getDownloads().get(0).endsWith("GS0100.html"));
        assertTrue(file.contains("<p>text</p>"));
    }

    @Test
    void submitFromTheViewStoresTheEditedTextAndPublishesThePeople() {
        pubPer(11L, 1L, "1", "Li");
        pubPer(12L, 1L, "1", "Wang");
        DynamicObject stored = storedBatch(true);
        // QXX0009 is granted on soecadm_pubbat. Opened directly with pubbatid, the view gives the
        // preview isedit "1" and shows bar_submit.
        Host.grant(7L, "soecadm", "soecadm_pubbat", "QXX0009");
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("soecadm_pubview");
        parameter.setCustomParam("pubbatid", stored.getPkValue());
        FormView view = Host.open(parameter, null);
        FormView preview = (FormView) view.getShownForms().get(0);
        assertEquals("1", preview.getFormShowParameter().getCustomParam("isedit"));
        assertTrue(view.isVisible("bar_submit"));

        ((RichTextEditor) preview.getControl("emailrichtext")).setText("<p>edited</p>");
        // Submitting reads the text from the preview editor rather than the stored content. It
        // saves that text, sets pubstatus to "1", and moves person 12 from "1" to "2".
        assertTrue(view.invokeOperation("bar_submit").isSuccess());
        DynamicObject submitted = Store.load("soecadm_pubbat", stored.getPkValue());
        assertEquals("1", submitted.getString("pubstatus"));
        assertEquals("<p>edited</p>", submitted.getString("pubcontent_tag"));
        assertEquals("2", Store.load("soecadm_pubper", 12L).getString("activitystatus"));
    }

    /**
     * Passes appremregid and org through unchanged, so tests can give a Long, a String or null. A
     * null parent opens the list standalone.
     */
    private static ListView openList(FormView parent, Object appRemRegId, Object org) {
        ListShowParameter parameter = new ListShowParameter();
        parameter.setFormId("soecadm_pubper_list");
        parameter.setCustomParam("appremregid", appRemRegId);
        parameter.setCustomParam("org", org);
        return (ListView) Host.open(parameter, parent);
    }

    private static DynamicObject listed(long id, long org, String status, long appRemRegId) {
        DynamicObject pubPer = pubPer(id, org, status, "P" + id);
        pubPer.set("appremregid", appRemRegId);
        return Store.save(pubPer);
    }

    /**
     * With registration 70 and org 1, person 11 is listed. Person 12 is dropped by its status "4",
     * which is outside the default status filter 0–3, person 13 by its org 2, and person 14 by its
     * registration 71.
     */
    @Test
    void listIsRestrictedToTheRegistrationAndOrgItWasOpenedWith() {
        Host.grantOrgs(7L, "soecadm_pubper", 1L, 2L);
        listed(11L, 1L, "0", 70L);
        listed(12L, 1L, "4", 70L);
        listed(13L, 2L, "1", 70L);
        listed(14L, 1L, "2", 71L);
        ListView list = openList(null, 70L, 1L);
        assertEquals(1, list.getRows().size());
        assertEquals(11L, list.getRows().get(0).getPkValue());
        assertArrayEquals(new Object[]{"1"}, list.getFilterColumns().get("org.number").getDefaultValues());
        assertArrayEquals(new Object[]{"0", "1", "2", "3"}, list.getFilterColumns().get("activitystatus").getDefaultValues());

        // The row count depends on the org parameter's type and on whether a registration is
        // given: the String "1" yields 2 rows and a null registration yields 3.
        assertEquals(2, openList(null, 70L, "1").getRows().size());
        assertEquals(3, openList(null, null, 1L).getRows().size());
    }

    @Test
    void inputPublicationOpensTheBatchWithTheSuccessfulPeople() {
        Host.grantOrgs(7L, "soecadm_pubper", 1L);
        listed(11L, 1L, "0", 70L);
        listed(12L, 1L, "0", 70L);
        listed(13L, 2L, "0", 70L);
        FormView parent = Host.open("soecadm_pubparent");
        // The list is opened under the soecadm_pubparent form so that closing it can be checked
        // against that parent.
        ListView list = openList(parent, 70L, null);
        list.select(11L, 12L);
        OperationResult result = list.invokeOperation("tbl_inppub");
        assertFalse(result.isShowMessage());
        FormView batch = (FormView) list.getShownForms().get(0);
        assertEquals("soecadm_pubbat_inppub", batch.getFormId());
        // The batch receives the selected ids as "11,12", the list's page id, and no is_filter
        // parameter. It opens in EDIT status with one row per person and org 1 taken from them.
        assertEquals("11,12", batch.getFormShowParameter().getCustomParam("pubper_id"));
        assertEquals(list.getPageId(), batch.getFormShowParameter().getCustomParam("pageId"));
        assertNull(batch.getFormShowParameter().getCustomParam("is_filter"));
        assertEquals(OperationStatus.EDIT, batch.getStatus());
        assertEquals(2, batch.getModel().getEntryRowCount("per_entity"));
        assertEquals("P12", batch.getModel().getValue("pubpername", 1));
        assertEquals(12L, batch.getModel().getValue("pubperid", 1));
        assertEquals(1L, batch.getModel().getDataEntity().getLong("org.id"));

        // Closing the list from its toolbar also closes the parent form it was opened under.
        list.getControl("toolbarap").itemClick("close", "close");
        assertTrue(parent.isClosed());
    }

    @Test
    void inputPublicationChecksItsSelection() {
        listed(11L, 1L, "0", 70L);
        listed(13L, 2L, "0", 70L);
        ListView list = openList(null, 70L, null);
        // The 201 ids are 1000 to 1200, which exceed the limit of 200 and are refused before
        // anything is opened.
        Long[] many = new Long[201];
        for (int i = 0; i < many.length; i++) {
            many[i] = 1000L + i;
        }
        list.select((Object[]) many);
        assertFalse(list.invokeOperation("tbl_inppub").isSuccess());
        assertEquals("最多可选择200条数据执行。", list.lastNotification());

        // Persons 11 and 13 belong to orgs 1 and 2, so they are refused as a mixed selection.
        list.select(11L, 13L);
        assertFalse(list.invokeOperation("tbl_inppub").isSuccess());
        assertEquals("待公示人员的人事管理组织不同，无法录入公示。", list.lastNotification());

        // This test makes no grantOrgs call. Selecting 11 alone opens no form, and the error's
        // title is the full name followed by the number in full-width brackets, P11（No11）.
        list.select(11L);
        OperationResult refused = list.invokeOperation("tbl_inppub");
        assertTrue(list.getShownForms().isEmpty());
        assertEquals("P11（No11）", refused.getAllErrorOrValidateInfo().get(0).getTitle());
    }
}
