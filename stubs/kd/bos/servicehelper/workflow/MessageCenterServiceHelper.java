/*
 * Host platform stand-in: the message centre. A sent message is kept as a bos_message record
 * (type, title, tag, content, userids, senderid, entitynumber) in the in-memory store.
 */
package kd.bos.servicehelper.workflow;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.standin.Store;
import kd.bos.workflow.engine.msg.info.MessageInfo;

public class MessageCenterServiceHelper {
    public static Long sendMessage(MessageInfo message) {
        DynamicObject sent = new DynamicObject("bos_message");
        sent.set("type", message.getType());
        sent.set("title", message.getTitle());
        sent.set("tag", message.getTag());
        sent.set("content", message.getContent());
        sent.set("userids", message.getUserIds());
        sent.set("senderid", message.getSenderId());
        sent.set("entitynumber", message.getEntityNumber());
        return (Long) Store.save(sent).getPkValue();
    }
}
