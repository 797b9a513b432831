/*
 * Runs inside the operation transaction and copies batch-entered meeting data onto each bill of
 * the operation before it is saved. The entry page's whole data entity and its meeting attachments
 * arrive as Base64-serialized operation variables. Each bill takes every meeting field, then only
 * the entry rows whose reference points at that bill. Finally the same attachment list is uploaded
 * to it.
 */
package kd.sihc.soecadm.opplugin.demrec;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.servicehelper.AttachmentServiceHelper;

/**
 * 民主推荐列表的批量保存/完成（batch_save、batch_complete）：录入页（soecadm_demrec_inpmulti）把整页数据
 * 放在 batchDataEntity、会议附件放在 meetingattachmentpanel 传来，每张选中的单据取会议信息、
 * 会议和谈话分录中属于它的行及会议附件，再随操作保存
 */
public class DemrecBatchInputOp extends AbstractOperationServicePlugIn {
    /**
     * Copied unchanged to every bill, so all bills in one batch share the same meeting details.
     */
    private static final String[] MEETING_FIELDS = {"demrectypemeet", "demrectypetalk", "meetingtheme",
        "meetingdate", "meetinglocation", "meetingpernum"};
    /** 分录、指向单据的字段、行上存到单据的字段 */
    private static final String[][] ENTRY_FIELDS = {{"meetentryentity", "meetdemrec", "meetingrecnum", "meetingrecper"},
        {"talkentryentity", "talkdemrec", "talkpernum", "talkrecnum", "talkrecper"}};

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs e) {
        // Without the batch variable nothing is copied and the bills are saved as they are.
        String batchData = getOption().getVariableValue("batchDataEntity", null);
        if (batchData == null) {
            return;
        }
        DynamicObject input = (DynamicObject) SerializationUtils.deSerializeFromBase64(batchData);
        // The attachment variable is read with no default, so it must be present whenever the
        // batch variable is.
        List<Map<String, Object>> meetingAttachments = (List<Map<String, Object>>)
            SerializationUtils.deSerializeFromBase64(getOption().getVariableValue("meetingattachmentpanel"));
        for (DynamicObject bill : e.getDataEntities()) {
            for (String field : MEETING_FIELDS) {
                bill.set(field, input.get(field));
            }
            for (String[] entry : ENTRY_FIELDS) {
                for (DynamicObject row : input.getDynamicObjectCollection(entry[0])) {
                    // Every row needs its bill reference set, because the reference is read
                    // without a null check.
                    if (!bill.getPkValue().equals(row.getDynamicObject(entry[1]).getPkValue())) {
                        continue;
                    }
                    // Index 0 is the entry and index 1 the reference field, so copying starts at
                    // 2. If several rows point at one bill, the last row's values win.
                    for (int i = 2; i < entry.length; i++) {
                        bill.set(entry[i], row.get(entry[i]));
                    }
                }
            }
            // The entity name comes from the bill's own type, and every bill gets the same
            // attachment list.
            AttachmentServiceHelper.upload(bill.getDataEntityType().getName(), bill.getPkValue(),
                "meetingattachmentpanel", meetingAttachments);
        }
    }
}
