/*
 * Tests the exportappoint list operation and the exportappointdet bill operation. Both write a
 * text document holding labelled lines for name, current post, proposed post, proposed removal and
 * resume for each registration. person stores a registration for an employee with two post
 * relations, and document reads the latest download back as UTF-8. A validstatus 1 registration
 * exports the name from its edit record. A validstatus 0 registration keeps its own name but takes
 * the post and resume texts from its record. One without a record builds them from its relations,
 * and more than 100 selected rows are refused.
 */
package kd.sihc.soecadm.formplugin.web.appremreg;

import static kd.sihc.soecadm.formplugin.web.appremreg.AppRemRegListsTest.reg;
import static kd.sihc.soecadm.formplugin.web.discdeci.DiscDeciSendMsgPluginTest.save;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.bill.BillShowParameter;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.mvc.form.FormView;
import kd.bos.mvc.list.ListView;
import kd.bos.standin.Host;
import kd.bos.standin.Store;

class GenAppointEditorPluginTest {
    @BeforeEach
    void reset() {
        Host.reset();
        RequestContext.get().setCurrUserId(7L);
        Host.grantOrgs(7L, "soecadm_appremreg", 5L);
    }

    private static DynamicObject person(String billno, String name, String validStatus) {
        // Filed under org 5, the only org granted in reset.
        DynamicObject reg = reg(billno, "C", 5L);
        reg.set("appremper", save("soecadm_appremper", "name", name, "resume", name + " resume"));
        reg.set("validstatus", validStatus);
        DynamicObject employee = save("hrpi_employee", "name", name);
        DynamicObject company = save("haos_adminorghr", "name", "ACME");
        // Two relations; the exported current post joins company, org and position or job for each
        // one, separated by 、 as in ACMEFinanceWang now、ACMEAuditAuditor.
        save("hrpi_empposorgrel", "employee", employee, "apositiontype", "1", "company", company,
            "adminorg", save("haos_adminorghr", "name", "Finance"), "position", save("hbpm_positionhr", "name", name + " now"));
        save("hrpi_empposorgrel", "employee", employee, "apositiontype", "2", "company", company,
            "adminorg", save("haos_adminorghr", "name", "Audit"), "job", save("hbjm_jobhr", "name", "Auditor"));
        reg.set("employee", employee);
        reg.set("apositionname", name + " next");
        return Store.save(reg);
    }

    /**
     * Reads the download added last, so earlier exports on the same view are ignored.
     */
    private static String document(FormView view) throws Exception {
        String url = view.getDownloads().get(view.getDownloads().size() - 1);
        return new String(Files.readAllBytes(Paths.get(url)), StandardCharsets.UTF_8);
    }

    @Test
    void listExportKeepsFinishedEditRecordsAndCopiesTheFourFieldsOfOthers() throws Exception {
        DynamicObject done = person("E-1", "Zhang", "1");
        DynamicObject open = person("E-2", "Li", "0");
        DynamicObject fresh = person("E-3", "Wang", "0");
        // Zhang has validstatus 1, so the edited name from this record is exported.
        save("soebs_appedirecord", "billid", done.getPkValue(), "name", "Zhang edited", "xianrenzhiwu", "Z post");
        save("soebs_appedirecord", "billid", open.getPkValue(), "name", "Li edited", "xianrenzhiwu", "L post",
            "nirenzhiwu", "L next", "jianli", "L resume");
        ListView list = (ListView) Host.open("soecadm_appremreg_list");
        list.select(done.getPkValue(), open.getPkValue(), fresh.getPkValue());
        list.invokeOperation("exportappoint");
        String text = document(list);
        assertTrue(text.contains("姓名: Zhang edited\n现任职务: Z post"), text);
        assertTrue(text.contains("姓名: Li\n现任职务: L post\n拟任职务: L next\n拟免职务: \n简历: L resume"), text);
        // Wang has no edit record: the current post comes from the two relations and the proposed
        // post from apositionname.
        assertTrue(text.contains("姓名: Wang\n现任职务: ACMEFinanceWang now、ACMEAuditAuditor\n拟任职务: Wang next"), text);

        BillShowParameter parameter = new BillShowParameter();
        parameter.setFormId("soecadm_appremreg");
        parameter.setPkId(fresh.getPkValue());
        FormView form = Host.open(parameter, null);
        form.invokeOperation("exportappointdet");
        // The bill export writes one registration ending in a blank line; the proposed removal
        // line stays empty.
        assertEquals("姓名: Wang\n现任职务: ACMEFinanceWang now、ACMEAuditAuditor\n拟任职务: Wang next\n拟免职务: \n简历: Wang resume\n\n", document(form));
    }

    @Test
    void listExportTakesAtMostAHundredRows() {
        // 101 rows, one over the limit.
        Object[] ids = new Object[101];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = person("E-" + i, "P" + i, "0").getPkValue();
        }
        ListView list = (ListView) Host.open("soecadm_appremreg_list");
        list.select(ids);
        list.invokeOperation("exportappoint");
        assertEquals("最多可选择100条数据执行。", list.lastNotification());
        // Refused before any document is written.
        assertTrue(list.getDownloads().isEmpty());
    }
}
