/*
 * Lets a bill's attachments be edited in a modal page and handed to the bill later. openForm
 * points the page at a holding key built from the calling page id and the bill id. transferAttach
 * then copies each bill's held attachments onto the bill itself and drops them from the holding
 * key, while deleteAttach drops every attachment held for one page. All three methods build keys
 * with heldPk, so the same page id must reach each of them.
 */
package kd.sihc.soecadm.formplugin.web.attach;

import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.AttachmentServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 在弹窗中维护单据附件：附件先以“页面id/单据id”暂存，保存后转到单据，取消时删除
 */
public class SoeCadmMaintainAttachUtils {
    /**
     * 打开附件维护页 soecadm_maintainattach，上传的附件暂存在参数 attachpk 下
     */
    public static void openForm(IFormView view, Object bill, String entity, String attachKey) {
        // A bill may be passed as a loaded record or as a bare id; for a record its primary key is
        // used.
        Object billId = bill instanceof DynamicObject ? ((DynamicObject) bill).getPkValue() : bill;
        FormShowParameter showParameter = new FormShowParameter();
        showParameter.setFormId("soecadm_maintainattach");
        showParameter.getOpenStyle().setShowType(ShowType.Modal);
        showParameter.setCustomParam("entity", entity);
        showParameter.setCustomParam("attachkey", attachKey);
        // For example, page id p1 and bill 42 give the holding key p1/42.
        showParameter.setCustomParam("attachpk", heldPk(view.getPageId(), billId));
        view.showForm(showParameter);
    }

    /**
     * 把暂存的附件转到各单据上
     */
    public static void transferAttach(String pageId, Set<Long> billIds, String entity, String attachKey) {
        for (Long billId : billIds) {
            List<Map<String, Object>> held = AttachmentServiceHelper.getAttachments(entity, heldPk(pageId, billId), attachKey);
            // Uploading to the bill comes before removal from the holding key, so a failure in
            // between leaves a copy instead of losing the file.
            AttachmentServiceHelper.upload(entity, billId, attachKey, held);
            held.forEach(attachment -> AttachmentServiceHelper.remove(entity, heldPk(pageId, billId), attachment.get("uid")));
        }
    }

    /**
     * 删除本页面暂存的附件
     */
    public static void deleteAttach(String pageId, String entity, String attachKey) {
        // Matches every holding key that starts with the page id and a slash under this entity and
        // panel, e.g. p1 matches p1/42 and p1/43, so held files of all bills opened from that page
        // are found.
        DynamicObject[] held = HRBaseServiceHelper.create("bos_attachment").loadDynamicObjectArray(new QFilter[] {
            new QFilter("entity", "=", entity).and("panel", "=", attachKey).and("pk", "like", pageId + "/%")});
        for (DynamicObject attachment : held) {
            AttachmentServiceHelper.remove(entity, attachment.getString("pk"), attachment.get("uid"));
        }
    }

    private static String heldPk(String pageId, Object billId) {
        return pageId + "/" + billId;
    }
}
