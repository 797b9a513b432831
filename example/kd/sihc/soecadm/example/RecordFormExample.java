/*
 * The README example: seeds a record, opens the record form through the host stand-in the way an
 * edit page opens it (custom parameter already_open_edit_page), tries save_rec without and with
 * the modify permission, and prints what the view shows.
 */
package kd.sihc.soecadm.example;

import kd.bos.bill.BillShowParameter;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.mvc.form.FormView;
import kd.bos.standin.Host;
import kd.bos.standin.Store;

public class RecordFormExample {
    public static void main(String[] args) {
        RequestContext.get().setCurrUserId(7L);
        DynamicObject record = new DynamicObject("soecadm_appremrec");
        record.set("name", "Zhang San");
        Store.save(record);

        BillShowParameter parameter = new BillShowParameter();
        parameter.setFormId("soecadm_appremrec");
        parameter.setPkId(record.getPkValue());
        parameter.setCustomParam("already_open_edit_page", "true");
        FormView view = Host.open(parameter, null);
        System.out.println("record " + view.getModel().getValue("name") + " opened in status " + view.getStatus());
        System.out.println("titlepanelflex visible: " + view.isVisible("titlepanelflex"));

        System.out.println("save_rec without permission: success=" + view.invokeOperation("save_rec").isSuccess()
            + ", shown: " + view.lastNotification());
        Host.grant(7L, "soecadm", "soecadm_appremrec", "4715a0df000000ac");
        System.out.println("save_rec with permission: success=" + view.invokeOperation("save_rec").isSuccess());
    }
}
