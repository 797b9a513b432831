/*
 * Tests how the registration list picks its rows and fills each row's operation column. It also
 * covers what the flow view, record preview, confirm transfer and batch attachment operations do
 * on the selected rows. reg stores a registration from the shared helper after setting extra name,
 * value pairs on it. Each test gives user 7 org 5 only, so the rows filed under org 6 show where
 * the list lets a registration through beyond that grant.
 */
package kd.sihc.soecadm.formplugin.web.appremreg;

import static kd.sihc.soecadm.formplugin.web.discdeci.DiscDeciSendMsgPluginTest.save;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.IFormView;
import kd.bos.list.BillList;
import kd.bos.mvc.list.ListView;
import kd.bos.standin.Host;
import kd.bos.standin.Store;

class OperationColPluginTest {
    @BeforeEach
    void reset() {
        Host.reset();
        RequestContext.get().setCurrUserId(7L);
        Host.grantOrgs(7L, "soecadm_appremreg", 5L);
    }

    /**
     * fieldValues holds name, value pairs; each pair is set on the registration before the single
     * save.
     */
    private static DynamicObject reg(String billno, String status, Long org, Object... fieldValues) {
        DynamicObject reg = AppRemRegListsTest.reg(billno, status, org);
        for (int i = 0; i < fieldValues.length; i += 2) {
            reg.set((String) fieldValues[i], fieldValues[i + 1]);
        }
        return Store.save(reg);
    }

    /**
     * Bill numbers in the order the list shows its rows.
     */
    private static List<String> billnos(ListView list) {
        return list.getRows().stream().map(r -> r.getString("billno")).collect(Collectors.toList());
    }

    @Test
    void listHidesOthersDraftsWidensTheOrgPermissionAndShowsTheRowsButtons() {
        // Expected result for these rows: the user's own draft shows even under org 6, another
        // creator's draft is hidden, and of the two org 6 registrations only the one with
        // appremmethod 0 shows.
        reg("D-mine", "A", 6L);
        reg("D-other", "A", 5L, "creator", 8L);
        reg("C-org", "C", 5L, "movestatus", "A", "validstatus", "0", "affairstype", "1", "appremtype", "1");
        reg("C-method0", "C", 6L, "appremmethod", "0", "movestatus", "A", "validstatus", "1", "affairstype", "1");
        reg("C-method1", "C", 6L, "appremmethod", "1");
        reg("C-affair0", "C", 5L, "movestatus", "A", "affairstype", "0", "appremtype", "2");
        ListView list = (ListView) Host.open("soecadm_appremreg_list");
        assertEquals(Arrays.asList("D-mine", "C-org", "C-method0", "C-affair0"), billnos(list));
        // Row 0 is the draft and gets no operations.
        assertEquals("", list.getCell(0, "operationcolumnap"));
        // appremper.name matches the bill number here, as the shared helper sets it.
        assertEquals(Arrays.asList("D-mine", "C-org"), Arrays.asList(list.getCell(0, "appremper.name"), list.getCell(1, "appremper.name")));
        List<Map<String, Object>> columns = ((BillList) list.getControl("billlistap")).getListFieldsControlColumns();
        // The headsculpture and name columns are fixed; billno is not.
        assertEquals(Arrays.asList("headsculpture", true, "appremper.name", true, "billno", false), Arrays.asList(columns.get(0).get("listFieldKey"),
            columns.get(0).get("fixed"), columns.get(1).get("listFieldKey"), columns.get(1).get("fixed"), columns.get(2).get("listFieldKey"), columns.get(2).get("fixed")));
        // C-org, with movestatus A and validstatus 0, offers confirmtran before viewflow; the
        // others offer only viewflow.
        assertEquals("confirmtran,viewflow", list.getCell(1, "operationcolumnap"));
        assertEquals("viewflow", list.getCell(2, "operationcolumnap"));
        assertEquals("viewflow", list.getCell(3, "operationcolumnap"));
        // After this grant and a refresh, openappremrec is appended for C-org but still not for
        // C-affair0.
        Host.grant(7L, "soecadm", "soecadm_appremrec", "47150e89000000ac");
        list.invokeOperation("refresh");
        assertEquals("confirmtran,viewflow,openappremrec", list.getCell(1, "operationcolumnap"));
        assertEquals("viewflow", list.getCell(3, "operationcolumnap"));
    }

    @Test
    void flowAndApprovalFormOperationsOpenTheirPagesForTheFocusedRow() {
        DynamicObject a = reg("C-1", "C", 5L, "movestatus", "A");
        DynamicObject b = reg("C-2", "C", 5L, "movestatus", "A");
        ListView list = (ListView) Host.open("soecadm_appremreg_list");
        // Each operation acts on the row selected when it runs, and the pages it opens stay in
        // order on the list.
        list.select(a.getPkValue());
        list.invokeOperation("viewflow");
        list.select(b.getPkValue());
        list.invokeOperation("openappremrec");
        List<IFormView> shown = list.getShownForms();
        assertEquals("soecadm_viewflow", shown.get(0).getFormId());
        // The flow page receives the registration id as businesskey; the preview page receives it
        // as appremregid.
        assertEquals(a.getPkValue(), shown.get(0).getFormShowParameter().getCustomParam("businesskey"));
        assertEquals("soecadm_appremrecpreview", shown.get(1).getFormId());
        assertEquals(b.getPkValue(), shown.get(1).getFormShowParameter().getCustomParam("appremregid"));
        assertEquals(2, shown.size());
    }

    @Test
    void confirmTransferRechecksTheStoredRegistration() {
        DynamicObject person = save("soecadm_appremper", "name", "Zhang");
        // Each of the four rows breaks one rule that confirmtran checks against the stored data.
        // The rules are validstatus 2, movestatus B, and a main post effective today. The last is
        // a person whose other registration has a full-time removal with no effective date.
        DynamicObject valid2 = reg("C-1", "C", 5L, "movestatus", "A", "validstatus", "2");
        DynamicObject moved = reg("C-2", "C", 5L, "movestatus", "B");
        DynamicObject effective = reg("C-3", "C", 5L, "movestatus", "A");
        effective.getDynamicObjectCollection("aentryentity").addNew().set("isamainpost", "1");
        effective.getDynamicObjectCollection("aentryentity").get(0).set("aacteffdate", new Date());
        Store.save(effective);
        DynamicObject unremoved = reg("C-4", "C", 5L, "movestatus", "A", "appremper", person);
        DynamicObject other = reg("C-5", "C", 5L, "appremper", person);
        DynamicObject fullTime = new DynamicObject("hbss_postype");
        fullTime.set("id", 1010L);
        other.getDynamicObjectCollection("rentryentity").addNew().set("rpostype", fullTime);
        Store.save(other);
        ListView list = (ListView) Host.open("soecadm_appremreg_list");
        String[] messages = {"仅任免流程中或待生效的单据允许确认调动。", "仅待调动的单据允许确认调动。", "该人员主任职已生效，无需发起调动。",
            "该人员存在未被免去的全职任职，暂无法确认调动。"};
        DynamicObject[] regs = {valid2, moved, effective, unremoved};
        for (int i = 0; i < regs.length; i++) {
            list.select(regs[i].getPkValue());
            list.invokeOperation("confirmtran");
            assertEquals(messages[i], list.lastNotification());
        }
        // Dating the other registration's removal clears the last rule, so confirmtran on the
        // still-selected row opens the dialog.
        other.getDynamicObjectCollection("rentryentity").get(0).set("racteffdate", new Date());
        Store.save(other);
        list.invokeOperation("confirmtran");
        assertEquals("soecadm_confirmtra", list.getShownForms().get(0).getFormId());
    }

    @Test
    void batchAttachmentDownloadTakesAtMostTwentyRowsAndOpensTheDownloadPageForThem() {
        // 21 rows, one over the limit of 20.
        Object[] ids = new Object[21];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = reg("C-" + i, "C", 5L).getPkValue();
        }
        ListView list = (ListView) Host.open("soecadm_appremreg_list");
        list.select(ids);
        list.invokeOperation("attbchdl_list");
        assertEquals("最多可选择20条数据执行。", list.lastNotification());
        assertTrue(list.getShownForms().isEmpty());
        // Two rows open the download page with their ids as appremregids and one entry row each.
        list.select(ids[0], ids[1]);
        list.invokeOperation("attbchdl_list");
        IFormView page = list.getShownForms().get(0);
        assertEquals("soecadm_attbchdl_fm", page.getFormId());
        assertEquals(java.util.Arrays.asList(ids[0], ids[1]), page.getFormShowParameter().getCustomParam("appremregids"));
        assertEquals(2, page.getModel().getEntryEntity("entryentity").size());
        // Exactly 20 rows pass the limit.
        list.select(java.util.Arrays.copyOf(ids, 20));
        assertTrue(list.invokeOperation("attbchdl_list").isSuccess());
    }
}
