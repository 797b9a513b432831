/*
 * Stores draft body text as a file in the file service and attaches it to a bill's attachment
 * panel. The text passes through a local temp file: it is written as UTF-8, handed to the file
 * service and then deleted. The returned URL is registered on the panel with the bill's primary
 * key as uid.
 */
package kd.sihc.soecadm.business.application.service.disp;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import kd.bos.servicehelper.AttachmentServiceHelper;

/**
 * 拟稿发文正文附件：正文存入文件服务，作为单据附件面板上的一个附件（uid 为单据主键，重存时替换）。
 * 这里没有把富文本排版成 PDF 的渲染器，文件保存的是正文本身。
 */
public class AttachmentApplicationService {
    public void uploadFile(String text, String fileName, String entityId, String pkId, String panelKey) {
        try {
            Path temp = Files.createTempFile("disptxt", ".tmp");
            // Null text is written as an empty file rather than failing.
            Files.write(temp, (text == null ? "" : text).getBytes(StandardCharsets.UTF_8));
            String url = AttachmentServiceHelper.saveTempToFileService(temp.toString(), "soecadm", entityId, pkId, fileName);
            // The temp file is deleted only after the file service has taken its path, since the
            // service reads from that path.
            Files.delete(temp);
            Map<String, Object> attachment = new HashMap<>();
            attachment.put("uid", pkId);
            attachment.put("name", fileName);
            attachment.put("url", url);
            AttachmentServiceHelper.upload(entityId, pkId, panelKey, Collections.singletonList(attachment));
        } catch (IOException e) {
            // I/O failures are rethrown unchecked, so callers need no throws clause.
            throw new UncheckedIOException(e);
        }
    }
}
