package kd.sdk.sihc.soecadm.extpoint;

import java.util.List;
import java.util.Map;

/**
 * 扩展点：附件批量下载时另外要打包的附件，每个为 {"appremregid": 任免登记 id, "attPkId": 附件（bos_attachment）id}
 */
public interface IAttachmentDownloadService {
    List<Map<String, Object>> getExtraAttachments();
}
