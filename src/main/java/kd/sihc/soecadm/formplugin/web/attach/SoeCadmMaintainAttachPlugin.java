/*
 * Backs a modal page whose attachment panel shows and edits the attachments held under the entity,
 * attachkey and attachpk values from the page's custom parameters. The upload listener is
 * registered first, and the panel is filled from the attachment service after data binding. Each
 * later upload or removal on the panel is written straight through to the service under the same
 * three values, so the held set follows the panel.
 */
package kd.sihc.soecadm.formplugin.web.attach;

import java.util.Collections;
import java.util.EventObject;
import java.util.Map;

import kd.bos.form.control.AttachmentPanel;
import kd.bos.form.control.events.UploadEvent;
import kd.bos.form.control.events.UploadListener;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.servicehelper.AttachmentServiceHelper;

/**
 * 附件维护页 soecadm_maintainattach：面板显示参数 entity、attachkey、attachpk 下暂存的附件，
 * 上传或删除的附件随即存入或移出其下
 */
public class SoeCadmMaintainAttachPlugin extends AbstractFormPlugin implements UploadListener {
    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // Without this registration afterUpload and afterRemove are never called for this panel.
        getPanel().addUploadListener(this);
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        getPanel().bindData(AttachmentServiceHelper.getAttachments(param("entity"), param("attachpk"), param("attachkey")));
    }

    @Override
    public void afterUpload(UploadEvent evt) {
        // Each uploaded entry is stored on its own as a one-element list; the cast expects every
        // entry to be a field map.
        for (Object url : evt.getUrls()) {
            AttachmentServiceHelper.upload(param("entity"), param("attachpk"), param("attachkey"),
                Collections.singletonList((Map<String, Object>) url));
        }
    }

    @Override
    public void afterRemove(UploadEvent evt) {
        for (Object url : evt.getUrls()) {
            // Removal goes by the uid of each removed entry under the same entity and held pk.
            AttachmentServiceHelper.remove(param("entity"), param("attachpk"), ((Map<String, Object>) url).get("uid"));
        }
    }

    private AttachmentPanel getPanel() {
        return getControl("attachmentpanel");
    }

    /**
     * Reads the value again from the show parameter on every call.
     */
    private String param(String key) {
        return getView().getFormShowParameter().getCustomParam(key);
    }
}
