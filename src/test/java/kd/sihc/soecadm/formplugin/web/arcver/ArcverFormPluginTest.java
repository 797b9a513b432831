/*
 * Drives the arcver dialog through Host and checks how it behaves when opened from a parent form.
 * Opening it in view status yields an edit form. When the parent is a soecadm_subcheck form, the
 * dialog records its page id in that parent. The solidate/verdate pair is validated with a field
 * tip, and the verdate picker minimum follows solidate. Closing returns 1 to the parent only after
 * a successful save. Each test starts from Host.reset so that forms, page caches and stored data
 * do not carry over between tests.
 */
package kd.sihc.soecadm.formplugin.web.arcver;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Date;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.bill.OperationStatus;
import kd.bos.form.FormShowParameter;
import kd.bos.form.field.DateEdit;
import kd.bos.mvc.form.FormView;
import kd.bos.standin.Host;
import kd.bos.standin.Store;

class ArcverFormPluginTest {
    /**
     * The dates are whole-day offsets from the epoch: DAY_5 is 5 × 86,400,000 = 432,000,000 ms and
     * DAY_10 is twice that, so DAY_5 strictly precedes DAY_10.
     */
    private static final Date DAY_5 = new Date(5L * 86_400_000L);
    private static final Date DAY_10 = new Date(10L * 86_400_000L);

    @BeforeEach
    void reset() {
        Host.reset();
    }

    /**
     * The dialog is requested in VIEW status so the first test can show that it opens in EDIT. The
     * parent is passed so the dialog can register with it and deliver close callbacks to it.
     */
    private static FormView openFrom(FormView parent) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("soecadm_arcver");
        parameter.setStatus(OperationStatus.VIEW);
        return Host.open(parameter, parent);
    }

    @Test
    void opensEditableAndRegistersWithACheckParent() {
        FormView parent = Host.open("soecadm_subcheck");
        FormView dialog = openFrom(parent);
        assertEquals(OperationStatus.EDIT, dialog.getStatus());
        assertEquals(dialog.getPageId(), parent.getPageCache().get("cachearcver"));

        // A parent with a different form id must not receive the cachearcver entry, so
        // registration depends on the parent's form id.
        FormView other = Host.open("soecadm_other");
        openFrom(other);
        assertNull(other.getPageCache().get("cachearcver"));
    }

    @Test
    void solicitDateMustNotFollowCheckDate() {
        FormView dialog = openFrom(Host.open("soecadm_subcheck"));
        DateEdit verdate = dialog.getControl("verdate");
        // verdate is set first, so a solidate of day 10 falls after it and is rejected: the value
        // is cleared, one tip is attached to solidate and the picker minimum stays null.
        dialog.getModel().setValue("verdate", DAY_5);
        dialog.getModel().setValue("solidate", DAY_10);
        assertEquals("solidate", dialog.getFieldTips().get(0).getFieldKey());
        assertEquals("征求日期应早于核查日期。", dialog.getFieldTips().get(0).getTip());
        assertNull(dialog.getModel().getValue("solidate"));
        assertNull(verdate.getMinDate());

        // Day 5 equals verdate rather than following it, so it is accepted and becomes the picker
        // minimum without adding a tip. Clearing solidate then clears the minimum again.
        dialog.getModel().setValue("solidate", DAY_5);
        assertEquals(DAY_5, verdate.getMinDate());
        assertEquals(1, dialog.getFieldTips().size());
        dialog.getModel().setValue("solidate", null);
        assertNull(verdate.getMinDate());
    }

    @Test
    void withoutCheckDateAnySolicitDateBoundsThePicker() {
        FormView dialog = openFrom(Host.open("soecadm_subcheck"));
        // With no verdate to compare against, a solidate of day 10 is accepted, bounds the picker
        // and raises no tip.
        dialog.getModel().setValue("solidate", DAY_10);
        assertEquals(DAY_10, ((DateEdit) dialog.getControl("verdate")).getMinDate());
        assertTrue(dialog.getFieldTips().isEmpty());
    }

    @Test
    void savedDialogReturnsOneToItsParent() {
        FormView parent = Host.open("soecadm_subcheck");
        FormView dialog = openFrom(parent);
        dialog.getModel().setValue("verdate", DAY_10);
        // The verdate is read back from Store by primary key to prove the save persisted. Closing
        // the dialog then delivers return data 1 to the parent's first close callback.
        assertTrue(dialog.invokeOperation("save").isSuccess());
        assertEquals(DAY_10, Store.load("soecadm_arcver", dialog.getModel().getDataEntity().getPkValue()).getDate("verdate"));
        dialog.close();
        assertEquals(1, parent.getClosedCallBacks().get(0).getReturnData());

        // A second dialog that runs audit instead of save returns null on close, so only a
        // successful save sets the return value.
        FormView other = openFrom(parent);
        other.invokeOperation("audit");
        other.close();
        assertNull(parent.getClosedCallBacks().get(1).getReturnData());
    }

    @Test
    void aRefusedSaveReturnsNothingToTheParent() {
        FormView parent = Host.open("soecadm_subcheck");
        // soecadm_arcver_byorg is opened with no permission grants, so its save fails and the
        // close returns null to the parent.
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("soecadm_arcver_byorg");
        FormView dialog = Host.open(parameter, parent);
        dialog.getModel().setValue("verdate", DAY_10);
        assertFalse(dialog.invokeOperation("save").isSuccess());
        dialog.close();
        assertNull(parent.getClosedCallBacks().get(0).getReturnData());
    }
}
