/*
 * Tests soecadm_flowedit, which chooses which activity nodes of each soecadm_apprem instance under
 * a registration stay in the flow. seed stores one instance with appremtype 1 and four nodes and
 * one with appremtype 2 and two nodes. Each node's arguments give processnode, innodeafter,
 * activitytype and status. open builds flowData from
 * WorkFlowExternalService.queryRuntimeActivityNode for each instance, serialised to Base64 along
 * with the instance ids and the registration id. The page shows one child form per instance, whose
 * rows carry an activitystate. OK writes the choices back as node status after permission,
 * completion and freshness checks.
 */
package kd.sihc.soecadm.formplugin.web.appremreg.workflow;

import static kd.sihc.soecadm.formplugin.web.discdeci.DiscDeciSendMsgPluginTest.save;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.form.FormShowParameter;
import kd.bos.form.cardentry.CardEntry;
import kd.bos.form.control.Label;
import kd.bos.mvc.form.FormView;
import kd.bos.standin.Host;
import kd.bos.standin.Store;
import kd.sihc.soecadm.business.application.external.WorkFlowExternalService;

public class FlowEditPluginTest {
    /**
     * Granted to user 7 in seed; a user without it is refused on OK.
     */
    private static final String PERM = "3FM8NNOOUQTJ";
    private DynamicObject reg;
    private DynamicObject app;
    private DynamicObject rem;

    @BeforeEach
    void seed() {
        Host.reset();
        RequestContext.get().setCurrUserId(7L);
        Host.grant(7L, "soecadm", "soecadm_appremreg", PERM);
        reg = save("soecadm_appremreg", "appremstatus", "B");
        app = save("soecadm_apprem", "appremreg", reg, "appremtype", "1",
            "adminorg", save("haos_adminorghr", "name", "Finance"), "position", save("hbpm_positionhr", "name", "Head"));
        rem = save("soecadm_apprem", "appremreg", reg, "appremtype", "2");
        // Node 100 has processnode 0 and does not appear in the child's rows, which hold 101, 102
        // and 103 in seq order.
        node(app, 1, 101L, "Recommend", "1", "0", "0", "1");
        node(app, 2, 100L, "Notice", "0", "1", "0", "1");
        node(app, 3, 102L, "Inspect", "1", "1", "0", "1");
        // Discuss has activitytype 1, and Recommend has innodeafter 0; clicks on either leave
        // their state unchanged.
        node(app, 4, 103L, "Discuss", "1", "1", "1", "1");
        node(rem, 1, 201L, "Talk", "1", "1", "0", "0");
        node(rem, 2, 202L, "Decide", "1", "1", "0", "1");
    }

    private static DynamicObject node(DynamicObject apprem, int seq, long activity, String name, String process,
        String after, String must, String status) {
        return save("soecadm_activityins", "apprem", apprem.getLong("id"), "seq", seq, "activity", activity,
            "name", name, "processnode", process, "innodeafter", after, "activitytype", must, "status", status);
    }

    private FormView open() {
        return open(reg, app, rem);
    }

    /** The flow page of the registration's infos, their nodes as queryRuntimeActivityNode gives them. */
    public static FormView open(DynamicObject reg, DynamicObject... infos) {
        // Public so other tests can open the page for their own instances; flowData and billIds
        // follow the order of infos.
        ArrayList<List<java.util.Map<String, Object>>> flowData = new ArrayList<>();
        List<Long> billIds = new ArrayList<>();
        for (DynamicObject info : infos) {
            flowData.add((List<java.util.Map<String, Object>>) new WorkFlowExternalService().queryRuntimeActivityNode(info).get("data"));
            billIds.add(info.getLong("id"));
        }
        FormShowParameter p = new FormShowParameter();
        p.setFormId("soecadm_flowedit");
        p.setCustomParam("flowData", SerializationUtils.serializeToBase64(flowData));
        p.setCustomParam("billIds", billIds);
        p.setCustomParam("appremregid", reg.getLong("id"));
        return Host.open(p, null);
    }

    /**
     * Each row's activitystate in row order.
     */
    public static List<Object> states(FormView child) {
        List<Object> states = new ArrayList<>();
        child.getModel().getEntryEntity("entryentity").forEach(row -> states.add(row.get("activitystate")));
        return states;
    }

    /**
     * Status of the first stored node with that activity id; each id is seeded once.
     */
    private static String status(long activity) {
        return Store.query("soecadm_activityins", new kd.bos.orm.query.QFilter("activity", "=", activity)).get(0).getString("status");
    }

    private static void click(FormView view, String key) {
        view.getControl(key).click();
    }

    @Test
    void choosesTheNodesOfEachInstanceAndSavesThem() {
        FormView view = open();
        FormView appView = (FormView) view.getShownForms().get(0);
        FormView remView = (FormView) view.getShownForms().get(1);
        // Worked states: a node stored with status 1 shows 2, one with status 0 shows 3, and
        // Recommend shows 1; only rows in state 2 or 3 toggle.
        assertEquals(Arrays.asList(1, 2, 2), states(appView));
        assertEquals("Inspect", appView.getModel().getValue("textchecked", 1));
        assertEquals(Arrays.asList(3, 2), states(remView));
        // labeljob joins org and position names with a slash; the instance type decides whether
        // labelapp or labelrem shows.
        assertEquals("Finance/Head", ((Label) appView.getControl("labeljob")).getText());
        assertTrue(appView.isVisible("labelapp"));
        assertFalse(appView.isVisible("labelrem"));
        assertTrue(remView.isVisible("labelrem"));

        CardEntry appCards = appView.getControl("entryentity");
        appCards.rowClick(0);
        appCards.rowClick(2);
        appCards.rowClick(1);
        assertEquals(Arrays.asList(1, 3, 2), states(appView));
        CardEntry remCards = remView.getControl("entryentity");
        // Turning off the only chosen node of an instance is refused, so Talk must be chosen
        // before Decide can be turned off.
        remCards.rowClick(1);
        assertEquals("至少存在一个任免环节。", remView.lastNotification());
        remCards.rowClick(0);
        remCards.rowClick(1);
        assertEquals(Arrays.asList(2, 3), states(remView));

        click(view, "btnok");
        // Inspect and Decide are saved as 0 and the others as 1.
        assertEquals(Arrays.asList("1", "0", "1", "1", "0"),
            Arrays.asList(status(101L), status(102L), status(103L), status(201L), status(202L)));
        // OK returns its own key as the page's data before closing.
        assertEquals("btnok", view.getReturnedData());
        assertTrue(view.isClosed());
    }

    @Test
    void okWithoutFlowDataSavesNothingAndCloses() {
        // No flowData or billIds: OK closes with btnok and leaves the stored statuses as seeded.
        FormShowParameter p = new FormShowParameter();
        p.setFormId("soecadm_flowedit");
        p.setCustomParam("appremregid", reg.getLong("id"));
        FormView view = Host.open(p, null);
        click(view, "btnok");
        assertEquals("btnok", view.getReturnedData());
        assertTrue(view.isClosed());
        assertEquals("0", status(201L));
    }

    @Test
    void okRefusesWithoutPermissionOnCompletedPostsAndOnChangedNodes() {
        FormView view = open();
        ((CardEntry) ((FormView) view.getShownForms().get(0)).getControl("entryentity")).rowClick(1);
        // User 8 was never granted PERM.
        RequestContext.get().setCurrUserId(8L);
        click(view, "btnok");
        assertEquals("无“任免登记”的“修改流程”权限，请联系管理员。", view.lastNotification());

        RequestContext.get().setCurrUserId(7L);
        DynamicObject org = save("haos_adminorghr", "name", "HR");
        // An authority org not yet granted to the user makes OK post a second notification;
        // granting it lets the next check run.
        reg.getDynamicObjectCollection("authorityentry").addNew().set("authorg", org);
        Store.save(reg);
        click(view, "btnok");
        assertEquals(2, view.getNotifications().size());
        Host.grantOrgs(7L, "soecadm_appremreg", org.getLong("id"));

        // Another instance of this registration with appremstatus C blocks the edit; it is deleted
        // before the next check.
        DynamicObject done = save("soecadm_apprem", "appremreg", reg, "appremstatus", "C");
        click(view, "btnok");
        assertEquals("该人员存在任免完成的岗职位，不允许修改流程。", view.lastNotification());
        Store.delete("soecadm_apprem", new kd.bos.orm.query.QFilter("id", "=", done.getLong("id")));

        // A node added after the page opened makes its data stale. OK is refused, nothing is
        // written (102 keeps status 1), and the page stays open with no returned data.
        node(rem, 3, 203L, "Archive", "1", "1", "0", "0");
        click(view, "btnok");
        assertEquals("数据已发生变化，请刷新页面后重试。", view.lastNotification());
        assertEquals("1", status(102L));
        assertFalse(view.isClosed());
        assertNull(view.getReturnedData());

        // Cancel closes without saving.
        click(view, "btncancel");
        assertTrue(view.isClosed());
    }
}
