/*
 * Host platform stand-in: the page of a bill form.
 */
package kd.bos.bill;

import kd.bos.form.IFormView;

public interface IBillView extends IFormView {
}
