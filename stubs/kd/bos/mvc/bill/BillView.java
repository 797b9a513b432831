/*
 * Host platform stand-in: the page of a bill form (metadata type=bill).
 */
package kd.bos.mvc.bill;

import kd.bos.bill.IBillView;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.mvc.form.FormView;
import kd.bos.standin.FormMeta;

public class BillView extends FormView implements IBillView {
    public BillView(FormMeta meta, FormShowParameter parameter, IFormView parentView) {
        super(meta, parameter, parentView);
    }
}
