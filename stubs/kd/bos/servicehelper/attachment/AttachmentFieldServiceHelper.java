/*
 * Host platform stand-in: files of an attachment field. Saved files become bos_attachment records
 * of the record they name (entityNum, billPkId) under the panel key "attachmentfield", each file a
 * record of its own; the records are what the field's rows refer to.
 */
package kd.bos.servicehelper.attachment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.AttachmentServiceHelper;

public class AttachmentFieldServiceHelper {
    public static String saveTempToFileService(String tempUrl, Object pk, String name) {
        return AttachmentServiceHelper.saveTempToFileService(tempUrl, "attachmentfield", "field", pk, name);
    }

    public static List<DynamicObject> saveAttachments(String entity, String pageId, List<Map<String, Object>> attachments) {
        List<DynamicObject> saved = new ArrayList<>();
        for (Map<String, Object> attachment : attachments) {
            saved.add(AttachmentServiceHelper.store(entity, attachment.get("billPkId"), "attachmentfield",
                attachment.get("uid"), attachment));
        }
        return saved;
    }
}
