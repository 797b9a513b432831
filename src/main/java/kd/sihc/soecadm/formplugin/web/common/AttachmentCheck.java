/*
 * Mixin for form plugins that, before an operation runs, looks through a fixed list of panel keys
 * on the view. If any attachment panel still has an entry with no url, it shows a tip and cancels
 * the operation.
 */
package kd.sihc.soecadm.formplugin.web.common;

import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.IFormView;
import kd.bos.form.control.AttachmentPanel;
import kd.bos.form.control.Control;
import kd.bos.form.events.BeforeDoOperationEventArgs;

/**
 * 上传附件校验：页面附件面板中仍有未上传完成（还没有文件地址）的附件时，取消操作
 */
public interface AttachmentCheck {
    /**
     * Keys missing from a view, or naming a control that is not an attachment panel, are skipped
     * by the instanceof test.
     */
    String[] ATTACHMENT_PANEL_KEYS = {"attachmentpanelap", "attachmentpanel", "meetingattachmentpanel",
        "talkattachmentpanel"};

    default void attachmentUploadCheck(IFormView view, BeforeDoOperationEventArgs args) {
        for (String panelKey : ATTACHMENT_PANEL_KEYS) {
            Control control = view.getControl(panelKey);
            // An entry counts as still uploading when its url is null or empty. The first such
            // panel shows one tip and ends the check, so later panels are not looked at.
            if (control instanceof AttachmentPanel && ((AttachmentPanel) control).getAttachmentData().stream()
                .map(attachment -> attachment.get("url")).anyMatch(url -> url == null || "".equals(url))) {
                view.showTipNotification(ResManager.loadKDString("附件正在上传中，请稍后再操作。",
                    "AttachmentCheck_0", "sihc-soecadm-formplugin"));
                args.setCancel(true);
                return;
            }
        }
    }
}
