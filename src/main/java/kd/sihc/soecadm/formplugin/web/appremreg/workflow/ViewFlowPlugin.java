/*
 * The flow page (soecadm_viewflow) of the registration passed in "businesskey". Opened with the
 * source "billSubmit" to confirm a submit, its OK button returns the registration's id to the bill
 * and closes; closed any other way it returns nothing, and the bill rolls its presubmit back.
 * Drawing the chart is the host's.
 */
package kd.sihc.soecadm.formplugin.web.appremreg.workflow;

import java.util.EventObject;

import kd.bos.form.control.Control;
import kd.bos.form.plugin.AbstractFormPlugin;

/**
 * @Description 查看流程图、确认发起流程
 */
public class ViewFlowPlugin extends AbstractFormPlugin {
    @Override
    public void registerListener(EventObject evt) {
        super.registerListener(evt);
        this.addClickListeners("btnok");
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        if ("btnok".equals(((Control) evt.getSource()).getKey())) {
            if ("billSubmit".equals(this.getView().getFormShowParameter().getCustomParam("source"))) {
                this.getView().returnDataToParent(this.getView().getFormShowParameter().getCustomParam("businesskey"));
            }
            this.getView().close();
        }
    }
}
