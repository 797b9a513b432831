/*
 * Default for the batch-download extension point: it returns the shared immutable empty list, so
 * only attachments found through the activity bills get packed.
 */
package kd.sdk.sihc.soecadm.extpoint.impl;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import kd.sdk.sihc.soecadm.extpoint.IAttachmentDownloadService;

/**
 * 附件批量下载扩展点的默认实现：没有另外的附件
 */
public class AttachmentDownloadServiceImpl implements IAttachmentDownloadService {
    @Override
    public List<Map<String, Object>> getExtraAttachments() {
        return Collections.emptyList();
    }
}
