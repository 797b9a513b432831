/*
 * Tests the activity record bill form in two ways. A custom parameter marking an already open edit
 * page makes the form open read-only and hides its title panel. The save_rec operation is refused
 * until the current user, 7, holds the permission item granted in the test. Each test starts from
 * Host.reset with one stored record, whose generated key seed keeps in recordId.
 */
package kd.sihc.soecadm.formplugin.web.appremrec;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.mvc.form.FormView;
import kd.bos.standin.Host;
import kd.bos.standin.Store;

class AppRemRecActivityBillPluginTest {
    private long recordId;

    @BeforeEach
    void seed() {
        Host.reset();
        RequestContext.get().setCurrUserId(7L);
        DynamicObject record = new DynamicObject("soecadm_appremrec");
        record.set("name", "Zhang San");
        recordId = (Long) Store.save(record).getPkValue();
    }

    private FormView open(boolean alreadyOpen) {
        BillShowParameter parameter = new BillShowParameter();
        parameter.setFormId("soecadm_appremrec");
        parameter.setPkId(recordId);
        if (alreadyOpen) {
            // Only the presence of this parameter is tested; the plain case leaves it out rather
            // than passing another value.
            parameter.setCustomParam("already_open_edit_page", "1");
        }
        return Host.open(parameter, null);
    }

    @Test
    void openedFromAnEditPageShowsReadOnlyWithoutTitlePanel() {
        FormView view = open(true);
        assertEquals(OperationStatus.VIEW, view.getStatus());
        assertFalse(view.isVisible("titlepanelflex"));

        FormView plain = open(false);
        assertEquals(OperationStatus.EDIT, plain.getStatus());
        assertTrue(plain.isVisible("titlepanelflex"));
        // Opening by form id alone carries no primary key, so the form comes up as a new bill.
        assertEquals(OperationStatus.ADDNEW, Host.open("soecadm_appremrec").getStatus());
    }

    @Test
    void saveRecNeedsTheModifyPermission() {
        FormView view = open(false);
        view.getModel().setValue("name", "Li Si");
        // User 7 has no grant yet, so the operation fails and the stored name keeps its seeded
        // value, although the model value was already changed.
        OperationResult refused = view.invokeOperation("save_rec");
        assertFalse(refused.isSuccess());
        assertEquals("无“选拔任用工作纪实表”的“修改”权限，请联系管理员。", view.lastNotification());
        assertEquals("Zhang San", Store.load("soecadm_appremrec", recordId).getString("name"));

        // After the grant, the same open view with the edited value still in the model saves. The
        // notification list still holds only the earlier refusal, so the successful save adds no
        // message.
        Host.grant(7L, "soecadm", "soecadm_appremrec", "4715a0df000000ac");
        assertTrue(view.invokeOperation("save_rec").isSuccess());
        assertEquals("Li Si", Store.load("soecadm_appremrec", recordId).getString("name"));
        assertEquals(1, view.getNotifications().size());
    }

    @Test
    void permissionOfAnotherUserDoesNotCount() {
        // The grant goes to user 8 while the current user is 7. The new bill opened by form id
        // therefore fails to save, and nothing is stored under its key.
        Host.grant(8L, "soecadm", "soecadm_appremrec", "4715a0df000000ac");
        FormView view = Host.open("soecadm_appremrec");
        assertFalse(view.invokeOperation("save_rec").isSuccess());
        assertNull(Store.load("soecadm_appremrec", view.getModel().getDataEntity().getPkValue()));
        assertNotNull(view.lastNotification());
    }
}
