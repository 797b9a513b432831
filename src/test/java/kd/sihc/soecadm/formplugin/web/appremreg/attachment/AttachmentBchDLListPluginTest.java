/*
 * Tests soecadm_attbchdl_fm, which lists chosen registrations with their attachment counts and
 * packs the chosen activities' attachments into one zip. seed stores three registrations with a
 * fixed creation day. Zhang gets a demrec with two same-named files and a discdeci with one file,
 * and Li gets motion and waitdisp rows. Li also gets one extra attachment through the registered
 * IAttachmentDownloadService extension. open shows the page from a parent form for all three ids,
 * and download clicks OK and lists the zip entry names. Entries sit under ROOT, optionally an
 * activity folder, then a folder of name, type label and creation day.
 */
package kd.sihc.soecadm.formplugin.web.appremreg.attachment;

import static kd.sihc.soecadm.formplugin.web.discdeci.DiscDeciSendMsgPluginTest.save;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipFile;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.extplugin.PluginProxy;
import kd.bos.form.FormShowParameter;
import kd.bos.form.field.RadioEdit;
import kd.bos.mvc.form.FormView;
import kd.bos.orm.query.QFilter;
import kd.bos.standin.Host;
import kd.bos.standin.Store;
import kd.sdk.sihc.soecadm.extpoint.IAttachmentDownloadService;

public class AttachmentBchDLListPluginTest {
    /**
     * Root folder of every zip entry, with today's date as yyyyMMdd, fixed when the class loads.
     */
    private static final String ROOT = "任免活动附件_" + new SimpleDateFormat("yyyyMMdd").format(new Date());
    private long zhang;
    private long li;
    private long wang;
    private FormView parent;

    @BeforeEach
    void seed() throws Exception {
        Host.reset();
        // A fixed creation day keeps the registration folder names stable.
        Date day = new SimpleDateFormat("yyyyMMdd").parse("20230808");
        zhang = reg("Zhang", "1", day);
        li = reg("Li", "2", day);
        wang = reg("Wang", "0", day);
        long demrec = save("soecadm_demrec", "appremregid", zhang).getLong("id");
        // Two files of the same name on one record; the zip stores the second as talk(1).docx.
        file("soecadm_demrec", demrec, "talk.docx");
        file("soecadm_demrec", demrec, "talk.docx");
        file("soecadm_discdeci", save("soecadm_discdeci", "appremregid", zhang).getLong("id"), "minutes.pdf");
        // These activity rows carry no files of their own.
        save("soecadm_motion", "appremregid", li);
        save("soecadm_waitdisp", "appremregid", li);
        // Attached to unrelated record 99 and tied to Li only through the extension. It still
        // counts toward Li's total and lands in Li's folder, under the soecadm_waitdisp activity
        // when grouping by activity.
        long extra = file("soecadm_dispbatchoa", 99L, "dispatch.pdf");
        Map<String, Object> extraAtt = new HashMap<>();
        extraAtt.put("appremregid", li);
        extraAtt.put("attPkId", extra);
        // Registered as the getExtraAttachments extension, returning the one map for Li.
        PluginProxy.register("kd.sdk.sihc.soecadm.extpoint.IAttachmentDownloadService#getExtraAttachments",
            (IAttachmentDownloadService) () -> Collections.singletonList(extraAtt));
        parent = Host.open("soecadm_appremreg");
    }

    private static long reg(String name, String type, Date created) {
        return save("soecadm_appremreg", "appremper", save("hrpi_person", "name", name), "appremtype", type,
            "createtime", created).getLong("id");
    }

    /**
     * Writes a temp file containing the entity name plus pk and stores a bos_attachment row
     * pointing at it, with pk as a string; returns the attachment id.
     */
    private static long file(String entity, long pk, String name) throws IOException {
        Path path = Files.createTempFile("att", name);
        Files.write(path, (entity + pk).getBytes(StandardCharsets.UTF_8));
        return save("bos_attachment", "entity", entity, "pk", String.valueOf(pk), "name", name, "url", path.toString()).getLong("id");
    }

    /**
     * Shows the page as a child of parent, so a refusal after closing is reported on parent.
     */
    private FormView open() {
        FormShowParameter p = new FormShowParameter();
        p.setFormId("soecadm_attbchdl_fm");
        p.setCustomParam("appremregids", Arrays.asList(zhang, li, wang));
        parent.showForm(p);
        return (FormView) parent.getShownForms().get(parent.getShownForms().size() - 1);
    }

    /**
     * Clicks OK, requires the page to have closed and reads the entry names of the first download.
     */
    private static List<String> download(FormView view) throws IOException {
        view.getControl("btnok").click();
        assertTrue(view.isClosed());
        List<String> names = new ArrayList<>();
        try (ZipFile zip = new ZipFile(view.getDownloads().get(0))) {
            zip.stream().forEach(entry -> names.add(entry.getName()));
        }
        return names;
    }

    @Test
    void listsTheRegistrationsAndPacksTheChosenAttachmentsInTheChosenLayout() throws IOException {
        FormView view = open();
        assertEquals(Arrays.asList("Zhang", "Li", "Wang"), column(view, "name"));
        // Zhang has 3 files (two demrec, one discdeci), Li only the extra one and Wang none.
        assertEquals(Arrays.asList("附件3", "附件1", "附件0"), column(view, "attamt"));
        assertEquals(Arrays.asList("1", "2", "0"), column(view, "appremtype"));
        // The waitdisp tick box shows because Li has a waitdisp row; pubper stays hidden while
        // there are no publication rows.
        assertTrue(view.isVisible("soecadm_waitdisp"));
        assertFalse(view.isVisible("soecadm_pubper"));
        assertTrue(((RadioEdit) view.getControl("radiofield3")).getCaption().getLocaleValue().startsWith("按活动分组 > 员工姓名分组"));

        // The default layout has no activity folder, and Wang has no files and so gets no folder.
        assertEquals(Arrays.asList(ROOT + "/Zhang_任_20230808/talk.docx", ROOT + "/Zhang_任_20230808/talk(1).docx",
            ROOT + "/Zhang_任_20230808/minutes.pdf", ROOT + "/Li_免_20230808/dispatch.pdf"), download(view));

        view = open();
        // Layout 4 adds an activity folder; ticking single activities clears allactivity.
        view.getModel().setValue("radiogroupfield", "4");
        view.getModel().setValue("soecadm_discdeci", true);
        view.getModel().setValue("soecadm_waitdisp", true);
        assertFalse(view.getModel().getDataEntity().getBoolean("allactivity"));
        assertEquals(Arrays.asList(ROOT + "/讨论决定/Zhang_任_20230808/minutes.pdf", ROOT + "/发文/Li_免_20230808/dispatch.pdf"), download(view));
    }

    private static List<Object> column(FormView view, String field) {
        List<Object> values = new ArrayList<>();
        view.getModel().getEntryEntity("entryentity").forEach(row -> values.add(row.get(field)));
        return values;
    }

    @Test
    void packsTheDispatchAndPublicationBatchFilesUnderTheirActivitiesWhenTicked() throws IOException {
        // Adds a waitdisp for Zhang and a dispatch batch covering Zhang and Li with notice.pdf. A
        // publication batch with pub.docx covers Zhang and Wang.
        save("soecadm_waitdisp", "appremregid", zhang);
        DynamicObject batch = new DynamicObject("soecadm_dispbatch");
        batch.getDynamicObjectCollection("dispbatchapprem").addNew().set("appremregid", zhang);
        batch.getDynamicObjectCollection("dispbatchapprem").addNew().set("appremregid", li);
        file("soecadm_dispbatch", Store.save(batch).getLong("id"), "notice.pdf");
        long pubBat = save("soecadm_pubbat").getLong("id");
        file("soecadm_pubbat", pubBat, "pub.docx");
        save("soecadm_pubper", "appremregid", zhang, "pubbatid", pubBat);
        save("soecadm_pubper", "appremregid", wang, "pubbatid", pubBat);
        FormView view = open();
        // Counts rise to 5, 2 and 1 because each batch file counts once for every registration it
        // covers.
        assertEquals(Arrays.asList("附件5", "附件2", "附件1"), column(view, "attamt"));
        assertTrue(view.isVisible("soecadm_pubper"));

        view.getModel().setValue("radiogroupfield", "4");
        view.getModel().setValue("soecadm_discdeci", true);
        // With only discdeci ticked, no batch files are packed.
        assertEquals(Collections.singletonList(ROOT + "/讨论决定/Zhang_任_20230808/minutes.pdf"), download(view));

        view = open();
        view.getModel().setValue("radiogroupfield", "4");
        view.getModel().setValue("soecadm_pubper", true);
        view.getModel().setValue("soecadm_waitdisp", true);
        // Each batch file is copied into the folder of every registration it covers; Li's extra
        // attachment follows notice.pdf in the soecadm_waitdisp folder.
        assertEquals(Arrays.asList(ROOT + "/任前公示/Zhang_任_20230808/pub.docx", ROOT + "/任前公示/Wang_任免_20230808/pub.docx",
            ROOT + "/发文/Zhang_任_20230808/notice.pdf", ROOT + "/发文/Li_免_20230808/notice.pdf",
            ROOT + "/发文/Li_免_20230808/dispatch.pdf"), download(view));
    }

    @Test
    void okNeedsAChosenActivityWithAttachmentsThatStillExist() throws IOException {
        FormView view = open();
        // With allactivity unticked and no single activity ticked, OK is refused.
        view.getModel().setValue("allactivity", false);
        view.getControl("btnok").click();
        assertEquals("至少选择一个下载活动。", view.lastNotification());

        // An activity without files is refused as well; ticking allactivity again clears the
        // single choices.
        view.getModel().setValue("soecadm_motion", true);
        view.getControl("btnok").click();
        assertEquals("所选活动没有附件或已被删除，请退出并重新进入。", view.lastNotification());
        view.getModel().setValue("allactivity", true);
        assertFalse(view.getModel().getDataEntity().getBoolean("soecadm_motion"));

        // Deleting the files on disk but keeping their rows: OK neither closes the page nor
        // downloads.
        for (DynamicObject attachment : Store.query("bos_attachment")) {
            Files.delete(java.nio.file.Paths.get(attachment.getString("url")));
        }
        view.getControl("btnok").click();
        assertFalse(view.isClosed());
        assertTrue(view.getDownloads().isEmpty());

        // With no attachment rows left, the page closes and reports on the parent.
        Store.delete("bos_attachment", new QFilter("name", "!=", ""));
        view.getControl("btnok").click();
        assertEquals("选择的数据暂无附件。", parent.lastNotification());
        assertTrue(view.isClosed());
        assertTrue(view.getDownloads().isEmpty());
    }
}
