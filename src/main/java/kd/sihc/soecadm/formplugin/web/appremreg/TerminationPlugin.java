/*
 * The termination dialog (soecadm_termination) of the registration passed in "id". OK returns the
 * id and the explanation typed into "plain" to the parent and closes; closed otherwise, it returns
 * nothing and the registration stays untouched.
 */
package kd.sihc.soecadm.formplugin.web.appremreg;

import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;

import kd.bos.form.control.Control;
import kd.bos.form.plugin.AbstractFormPlugin;

/**
 * @Description 任免单终止说明
 */
public class TerminationPlugin extends AbstractFormPlugin {
    @Override
    public void registerListener(EventObject evt) {
        super.registerListener(evt);
        this.addClickListeners("btnok");
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        if ("btnok".equals(((Control) evt.getSource()).getKey())) {
            Map<String, Object> returnData = new HashMap<>(4);
            returnData.put("id", this.getView().getFormShowParameter().getCustomParam("id"));
            returnData.put("plain", this.getModel().getValue("plain"));
            this.getView().returnDataToParent(returnData);
            this.getView().close();
        }
    }
}
