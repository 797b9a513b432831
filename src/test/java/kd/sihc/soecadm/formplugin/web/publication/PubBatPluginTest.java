/*
 * These tests drive the publication batch bill through Host and seed its data with Store. They
 * cover a new batch in template mode and a stored batch in attachment mode, and the start and end
 * dates that bound each other. They also cover picking and deleting people, what saving and
 * submitting write to each person's activity status, rendering a chosen template, the caption each
 * batch form id gives, and the template picker's filter. The static builders ref, pubPer,
 * storedBatch and template are reused by PubViewAndPubPerListTest. Each test starts from reset, so
 * no records or grants carry over between tests.
 */
package kd.sihc.soecadm.formplugin.web.publication;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Date;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.DateEdit;
import kd.bos.mvc.form.FormView;
import kd.bos.mvc.list.ListView;
import kd.bos.servicehelper.coderule.CodeRuleServiceHelper;
import kd.bos.standin.Host;
import kd.bos.standin.Store;
import kd.sihc.soecadm.common.utils.DateUtils;

class PubBatPluginTest {
    /**
     * Both dates are whole days after the epoch at 86,400,000 ms a day, so DAY_5 is earlier than
     * DAY_10. That lets them serve as a valid start and end pair.
     */
    private static final Date DAY_5 = new Date(5L * 86_400_000L);
    private static final Date DAY_10 = new Date(10L * 86_400_000L);

    @BeforeEach
    void reset() {
        // Host.reset runs first, before the user and code rule are set. User 7 is the id every
        // later grant names, and the rule for soecadm_pubbat gives new batch numbers the GS
        // prefix, as in GS0001.
        Host.reset();
        RequestContext.get().setCurrUserId(7L);
        CodeRuleServiceHelper.setRule("soecadm_pubbat", "GS");
    }

    /**
     * Builds an unsaved reference record holding only an id and a name. Callers nest it in
     * base-data fields such as org, gender or use scene.
     */
    static DynamicObject ref(String entity, long id, String name) {
        DynamicObject ref = new DynamicObject(entity);
        ref.set("id", id);
        ref.set("name", name);
        return ref;
    }

    /**
     * Saves a person with number "No"+id, position "Manager", the given status as activitystatus,
     * org "HR"+orgId and authorg id 5. The picker test grants soecadm_pubper on org 5 to match
     * that authorg.
     */
    static DynamicObject pubPer(long id, long orgId, String status, String name) {
        DynamicObject pubPer = new DynamicObject("soecadm_pubper");
        pubPer.set("id", id);
        pubPer.set("fullname", name);
        pubPer.set("fullnumber", "No" + id);
        pubPer.set("apositionname", "Manager");
        pubPer.set("activitystatus", status);
        pubPer.set("org", ref("bos_org", orgId, "HR" + orgId));
        pubPer.set("authorg", ref("haos_adminorghr", 5L, "Admin"));
        return Store.save(pubPer);
    }

    /**
     * Saves a batch numbered GS0100 with pubstatus "0", created on DAY_5 and modified and ending
     * on DAY_10. It has two person rows pointing at ids 11 and 12, in that order, which is what
     * later yields the cached "11,12".
     */
    static DynamicObject storedBatch(boolean isPubTmpl) {
        DynamicObject pubBat = new DynamicObject("soecadm_pubbat");
        pubBat.set("billno", "GS0100");
        pubBat.set("ispubtmpl", isPubTmpl);
        pubBat.set("pubstatus", "0");
        pubBat.set("createtime", DAY_5);
        pubBat.set("modifytime", DAY_10);
        pubBat.set("pubenddate", DAY_10);
        for (long id : new long[]{11L, 12L}) {
            pubBat.getDynamicObjectCollection("per_entity").addNew().set("pubperid", id);
        }
        return Store.save(pubBat);
    }

    /**
     * Saves the application setting that a new batch reads for its mode. The stored-batch test
     * shows that a stored batch's own ispubtmpl wins over this setting.
     */
    private static void config(boolean isPubTmpl) {
        DynamicObject config = new DynamicObject("soebs_appconfig");
        config.set("ispubtmpl", isPubTmpl);
        Store.save(config);
    }

    @Test
    void newBatchIsNumberedInTemplateModeAndItsDatesBoundEachOther() {
        config(true);
        FormView bill = Host.open("soecadm_pubbat");
        // With no stored record the number comes from the code rule, so the first new batch is
        // GS0001.
        assertEquals("GS0001", bill.getModel().getValue("billno"));
        assertTrue(((BasedataEdit) bill.getControl("pubtmpl")).isMustInput());
        assertFalse(bill.isVisible("flex_attachment"));
        assertFalse(bill.isVisible("bar_save"));
        assertFalse(bill.isVisible("btn_view"));
        assertTrue(bill.isVisible("flex_pubtmpl"));
        assertFalse(bill.isVisible("bar_pushpub"));

        DateEdit start = bill.getControl("pubstartdate");
        DateEdit end = bill.getControl("pubenddate");
        // Setting a start date makes it the end date's minimum, and setting an end date makes it
        // the start date's maximum. Clearing them falls back to the fixed limits 1900-01-01 and
        // 2999-12-31.
        bill.getModel().setValue("pubstartdate", DAY_5);
        assertEquals(DAY_5, end.getMinDate());
        bill.getModel().setValue("pubenddate", DAY_10);
        assertEquals(DAY_10, start.getMaxDate());
        bill.getModel().setValue("pubstartdate", null);
        assertEquals(DateUtils.parseDate("1900-01-01", "yyyy-MM-dd"), end.getMinDate());
        bill.getModel().setValue("pubenddate", null);
        assertEquals(DateUtils.parseDate("2999-12-31", "yyyy-MM-dd"), start.getMaxDate());
        // Editing fields through the model marks the page cache key isChanged as "1".
        assertEquals("1", bill.getPageCache().get("isChanged"));
    }

    @Test
    void storedAttachmentModeBatchKeepsItsNumberAndShowsTheAttachmentPanel() {
        // The setting asks for template mode, but the stored batch was saved with ispubtmpl false.
        // The checks below show the attachment layout, so the record's own flag decides.
        config(true);
        DynamicObject stored = storedBatch(false);
        BillShowParameter parameter = new BillShowParameter();
        parameter.setFormId("soecadm_pubbat");
        parameter.setPkId(stored.getPkValue());
        FormView bill = Host.open(parameter, null);
        assertEquals("GS0100", bill.getModel().getValue("billno"));
        assertFalse(((BasedataEdit) bill.getControl("pubtmpl")).isMustInput());
        assertFalse(bill.isVisible("flex_pubtmpl"));
        assertFalse(bill.isVisible("btn_preview"));
        assertTrue(bill.isVisible("flex_attachment"));
        // The cache key pubPerId holds the ids of the loaded person rows, joined by commas in row
        // order.
        assertEquals("11,12", bill.getPageCache().get("pubPerId"));
        // The stored end date DAY_10 becomes the start date's maximum as soon as the batch opens.
        assertEquals(DAY_10, ((DateEdit) bill.getControl("pubstartdate")).getMaxDate());
    }

    @Test
    void addingPeopleThroughThePickerFillsTheRowsAndDeletingKeepsOne() {
        // Of the four people, only 11 and 12 are both in org 1 and at status "0". Person 13 has
        // status "1" and person 14 is in org 2, so the picker below lists exactly 2 rows.
        pubPer(11L, 1L, "0", "Li");
        pubPer(12L, 1L, "0", "Wang");
        pubPer(13L, 1L, "1", "Busy");
        pubPer(14L, 2L, "0", "OtherOrg");
        Host.grantOrgs(7L, "soecadm_pubper", 5L);
        Host.grantOrgs(7L, "bos_org", 1L, 2L);
        FormView bill = Host.open("soecadm_pubbat");
        bill.getModel().setValue("org", 1L);
        bill.getControl("toolbar_operation").itemClick("btn_add", "btn_add");

        // btn_add opens the multi-select list as the bill's first shown form.
        ListView picker = (ListView) bill.getShownForms().get(0);
        assertEquals("soebs_listf7maxselectn", picker.getFormId());
        assertEquals(2, picker.getRows().size());
        picker.select(11L, 12L);
        ListSelectedRowCollection picked = new ListSelectedRowCollection();
        picked.addAll(picker.getSelectedRows());
        // Returning the selection fills one row per person in selection order, so row 1 is Wang
        // with id 12.
        picker.returnDataToParent(picked);
        picker.close();
        assertEquals(2, bill.getModel().getEntryRowCount("per_entity"));
        assertEquals("Wang", bill.getModel().getValue("pubpername", 1));
        assertEquals(12L, bill.getModel().getValue("pubperid", 1));

        EntryGrid grid = bill.getControl("per_entity");
        // Deleting with nothing selected only shows a notice. Selecting every row is refused so
        // that at least one row remains.
        bill.getControl("toolbar_operation").itemClick("btn_del", "btn_del");
        assertEquals("请选择要执行的数据。", bill.lastNotification());
        grid.selectRows(0, 1);
        bill.getControl("toolbar_operation").itemClick("btn_del", "btn_del");
        assertEquals("请至少保留一行数据。", bill.lastNotification());
        // Deleting row 0 removes Li. The page cache key pubperid, which differs from pubPerId in
        // case, then holds the removed id "11".
        grid.selectRows(0);
        bill.getControl("toolbar_operation").itemClick("btn_del", "btn_del");
        assertEquals(1, bill.getModel().getEntryRowCount("per_entity"));
        assertEquals("11", bill.getPageCache().get("pubperid"));

        bill.getModel().setValue("pubtitle", "T");
        // After the title is set, saving sets the kept person 12 to status "1". The removed person
        // 11 stays at "0".
        assertTrue(bill.invokeOperation("bar_save").isSuccess());
        assertEquals("1", Store.load("soecadm_pubper", 12L).getString("activitystatus"));
        assertEquals("0", Store.load("soecadm_pubper", 11L).getString("activitystatus"));
    }

    @Test
    void onlySavingAndSubmittingTheBatchWriteItsPeoplesStatuses() {
        // Both people start at status "1". Submitting the stored batch moves them to "2", and the
        // refresh that follows leaves them there.
        pubPer(11L, 1L, "1", "Li");
        pubPer(12L, 1L, "1", "Wang");
        BillShowParameter parameter = new BillShowParameter();
        parameter.setFormId("soecadm_pubbat");
        parameter.setPkId(storedBatch(true).getPkValue());
        FormView bill = Host.open(parameter, null);
        assertTrue(bill.invokeOperation("bar_submit").isSuccess());
        assertTrue(bill.invokeOperation("refresh").isSuccess());
        assertEquals("2", Store.load("soecadm_pubper", 11L).getString("activitystatus"));
        assertEquals("2", Store.load("soecadm_pubper", 12L).getString("activitystatus"));
    }

    /**
     * Saves template 900 in use scene 1010. Each ${name} is replaced by a value, and a
     * ${#x}...${/x} block repeats once per person (accperinfo) or once per receiver row (accinfo).
     * The variable record maps the label 签发单位 to a field name in the same scene.
     */
    static DynamicObject template() {
        DynamicObject template = new DynamicObject("soebs_tempmanage");
        template.set("id", 900L);
        template.set("usescene", ref("soebs_usescene", 1010L, "publicity"));
        template.set("stylerichtext_tag", "<h1>${公示标题}</h1><h2>${签发单位}</h2>${#accperinfo}<p>${姓名}|${性别}|${出生年月}|${民族}|"
            + "${政治面貌}|${最高学历}|${参加工作日期}|${现任岗位}|${拟任岗位}</p>${/accperinfo}"
            + "${#accinfo}<p>${受理部门}${受理人}${受理电话}</p>${/accinfo}");
        DynamicObject variable = new DynamicObject("soebs_tempvariable");
        variable.set("usescene", template.get("usescene"));
        variable.set("fieldname", "pubsigunit");
        variable.set("name", "签发单位");
        Store.save(variable);
        return Store.save(template);
    }

    /**
     * Builds an unsaved soecadm_appremper record of the given type with employee 61 and person 51.
     * It carries its own gender, nation, education and birth date, which the rendering test shows
     * on the type "1" row.
     */
    private static DynamicObject appRemPer(String type) {
        DynamicObject appRemPer = new DynamicObject("soecadm_appremper");
        appRemPer.set("type", type);
        appRemPer.set("employee", ref("hrpi_employee", 61L, "E"));
        appRemPer.set("person", ref("hrpi_person", 51L, "P"));
        appRemPer.set("gender", ref("bd_gender", 2L, "女"));
        appRemPer.set("nation", ref("bd_folk", 3L, "回族"));
        appRemPer.set("higedu", ref("bd_edu", 4L, "硕士"));
        appRemPer.set("birthyear", DateUtils.parseDate("1980-06-01", "yyyy-MM-dd"));
        return appRemPer;
    }

    @Test
    void choosingATemplateRendersItFromTheBatchReceiversAndEachPersonsData() {
        // Li's record has type "0", so his row is filled from person 51 and its linked records.
        // These are gender 男, folk 汉族, birthday 1975-03-02, political status 党员, highest degree 本科
        // and start date 1998-07-01, plus a current post built as company + department + position,
        // 甲公司财务部经理, and the proposed post 总监.
        template();
        DynamicObject person = new DynamicObject("hrpi_person");
        person.set("id", 51L);
        person.set("gender", ref("bd_gender", 1L, "男"));
        person.set("folk", "汉族");
        person.set("birthday", DateUtils.parseDate("1975-03-02", "yyyy-MM-dd"));
        person.set("beginservicedate", DateUtils.parseDate("1998-07-01", "yyyy-MM-dd"));
        Store.save(person);
        DynamicObject post = new DynamicObject("hrpi_empposorgrel");
        post.set("employee", ref("hrpi_employee", 61L, "E"));
        post.set("apositiontype", "1");
        post.set("company", ref("bos_org", 1L, "甲公司"));
        post.set("adminorg", ref("bos_adminorg", 2L, "财务部"));
        post.set("position", ref("hbpm_positionhr", 3L, "经理"));
        Store.save(post);
        DynamicObject region = new DynamicObject("hrpi_perregion");
        region.set("person", person);
        region.set("politicalstatus", ref("hbss_politicalstatus", 1L, "党员"));
        Store.save(region);
        DynamicObject edu = new DynamicObject("hrpi_pereduexp");
        edu.set("person", person);
        edu.set("ishighestdegree", "1");
        edu.set("education", ref("hbss_diploma", 1L, "本科"));
        Store.save(edu);
        DynamicObject employee = pubPer(11L, 1L, "0", "Li");
        employee.set("appremper", appRemPer("0"));
        employee.set("apositionname", "总监");
        Store.save(employee);
        // Wang's record has type "1", so his row uses the appremper's own values. Those are 女,
        // birth year 1980 only, 回族 and 硕士, with empty political status, start date and current
        // post, and Manager from the person record.
        DynamicObject outsider = pubPer(12L, 1L, "0", "Wang");
        outsider.set("appremper", appRemPer("1"));
        Store.save(outsider);

        FormView bill = Host.open("soecadm_pubbat");
        bill.getModel().setValue("pubtitle", "任前公示");
        bill.getModel().setValue("pubinscorg", "组织部");
        bill.getModel().createNewEntryRow("rec_entity");
        bill.getModel().setValue("recdept", "组织部", 0);
        bill.getModel().setValue("receiver", "赵");
        bill.getModel().setValue("recphone", "123");
        bill.getModel().getEntryEntity("per_entity").addNew().set("pubperid", 11L);
        bill.getModel().getEntryEntity("per_entity").addNew().set("pubperid", 12L);
        // Choosing template 900 renders the content at once from the title, the issuing unit, both
        // person rows and the single receiver row. It also shows btn_view.
        bill.getModel().setValue("pubtmpl", 900L);
        assertEquals("<h1>任前公示</h1><h2>组织部</h2>"
            + "<p>Li|男|1975-03-02|汉族|党员|本科|1998-07-01|甲公司财务部经理|总监</p>"
            + "<p>Wang|女|1980|回族||硕士|||Manager</p><p>组织部赵123</p>", bill.getModel().getValue("pubcontent_tag"));
        assertTrue(bill.isVisible("btn_view"));

        // Clearing the template empties the rendered content and hides btn_view again.
        bill.getModel().setValue("pubtmpl", null);
        assertNull(bill.getModel().getValue("pubcontent_tag"));
        assertFalse(bill.isVisible("btn_view"));
    }

    @Test
    void captionFollowsTheFormTheBatchIsOpenedAs() {
        // The same stored record opened under two form ids gets the caption prefix 已录入公示 or 已完成公示
        // before the number GS0100. It opens in EDIT status for the first form and VIEW status for
        // the second.
        DynamicObject stored = storedBatch(true);
        BillShowParameter entered = new BillShowParameter();
        entered.setFormId("soecadm_pubbat_aldyinp");
        entered.setPkId(stored.getPkValue());
        FormView bill = Host.open(entered, null);
        assertEquals("已录入公示-GS0100", entered.getCaption());
        assertEquals(OperationStatus.EDIT, bill.getStatus());

        BillShowParameter completed = new BillShowParameter();
        completed.setFormId("soecadm_pubbat_aldycompl");
        completed.setPkId(stored.getPkValue());
        bill = Host.open(completed, null);
        assertEquals("已完成公示-GS0100", completed.getCaption());
        assertEquals(OperationStatus.VIEW, bill.getStatus());
    }

    @Test
    void templatePickerOffersOnlyEnabledPublicationTemplatesOfTheUsersOrg() {
        // The user's org is 3. Two templates are saved: one enabled in scene 1010 with status C,
        // admin org 3 and tpltype "1", and a copy that differs only in being disabled.
        RequestContext.get().setOrgId(3L);
        FormView bill = Host.open("soecadm_pubbat");
        DynamicObject template = new DynamicObject("soebs_tempmanage");
        template.set("usescene", ref("soebs_usescene", 1010L, "publicity"));
        template.set("enable", "1");
        template.set("status", "C");
        template.set("adminorg", ref("bos_adminorg", 3L, "A"));
        template.set("usescene.tpltype", "1");
        Store.save(template);
        DynamicObject disabled = template.copy();
        disabled.set("id", 0L);
        disabled.set("enable", "0");
        Store.save(disabled);

        kd.bos.list.ListShowParameter f7 = ((BasedataEdit) bill.getControl("pubtmpl")).openF7("soebs_tempmanage");
        // The filter is applied when the query runs, so templates saved after the bill opened
        // still count. Only the enabled template matches.
        assertEquals(1, Store.query("soebs_tempmanage", f7.getListFilterParameter().getFilter()).size());
    }
}
