/*
 * Background task that copies each listed attachment from its url, read as a local file path, into
 * one zip under the temp directory, then reports the zip's path as "url". The folder for each file
 * comes from personFolder and from the activity name that activityOf plus ACTIVITY_NAMES give.
 * unique keeps entry names distinct across the whole run.
 */
package kd.sihc.soecadm.business.application.service.allattachmentdownload;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import kd.bos.context.RequestContext;
import kd.bos.schedule.executor.AbstractTask;

/**
 * 附件批量下载的后台任务：把 attinfo 中的附件按 radiogroupfield 的文件夹模式打成一个 zip 包，回传其 url。
 * 模式 1 按员工，2 按活动，3 员工 > 活动，4 活动 > 员工；员工文件夹为“姓名_任免单类型_任免单创建时间”
 */
public class AttachmentDownLoadTask extends AbstractTask {
    @Override
    public void execute(RequestContext requestContext, Map<String, Object> params) {
        // Today's date in yyyyMMdd is used in the root folder name, so every entry in one zip
        // shares that folder.
        String day = new SimpleDateFormat("yyyyMMdd").format(new Date());
        String root = "任免活动附件_" + day;
        // The cast needs an Integer. Any value other than 1, 2 or 3 falls through to the
        // activity-then-person layout.
        int mode = (int) params.get("radiogroupfield");
        List<Map<String, Object>> attachments = (List<Map<String, Object>>) params.get("attinfo");
        try {
            Path dir = Files.createDirectories(Paths.get(System.getProperty("java.io.tmpdir"), "fileservice", "soecadm", "attbchdl"));
            Path zip = dir.resolve(UUID.randomUUID() + ".zip");
            Set<String> entries = new HashSet<>();
            // try-with-resources closes the zip before its path is reported.
            try (OutputStream out = Files.newOutputStream(zip); ZipOutputStream zipOut = new ZipOutputStream(out)) {
                for (Map<String, Object> attachment : attachments) {
                    String person = personFolder(attachment);
                    String activity = AllAttachmentDownloadApplicationService.ACTIVITY_NAMES.getOrDefault(
                        activityOf((String) attachment.get("FBillType")), (String) attachment.get("FBillType"));
                    // For example, mode 4 with a soecadm_dispbatch attachment gives "发文/<person
                    // folder>".
                    String folder = mode == 1 ? person : mode == 2 ? activity : mode == 3 ? person + "/" + activity : activity + "/" + person;
                    String entry = unique(entries, root + "/" + folder + "/" + attachment.get("name"));
                    zipOut.putNextEntry(new ZipEntry(entry));
                    // Streams the file straight into the open entry.
                    Files.copy(Paths.get((String) attachment.get("url")), zipOut);
                    zipOut.closeEntry();
                }
            }
            feedbackCustomdata(Collections.singletonMap("url", zip.toString()));
        } catch (IOException e) {
            // I/O failures are rethrown unchecked, so the task fails with no url reported.
            throw new UncheckedIOException(e);
        }
    }

    /** 批次发文归入发文，公示批次归入任前公示 */
    private static String activityOf(String billType) {
        // The three dispatch bill types file under the dispatch activity.
        if (Arrays.asList("soecadm_dispbatch", "soecadm_dispbatchnooa", "soecadm_dispbatchoa").contains(billType)) {
            return "soecadm_waitdisp";
        }
        // Any other type passes through; types not listed in ACTIVITY_NAMES then use their own
        // entity number as the folder name.
        return "soecadm_pubbat".equals(billType) ? "soecadm_pubper" : billType;
    }

    private static String personFolder(Map<String, Object> attachment) {
        String type = (String) attachment.get("appremtypeenum");
        // "1" gives 任, "2" gives 免, and anything else, null included, gives 任免.
        String typeName = "1".equals(type) ? "任" : "2".equals(type) ? "免" : "任免";
        Object createTime = attachment.get("createtime");
        // A createtime that is not a Date leaves the time part empty. For example, type "2" with
        // no createtime gives "<name>_免_", and a missing name shows as "null".
        String time = createTime instanceof Date ? new SimpleDateFormat("yyyyMMdd").format((Date) createTime) : "";
        return attachment.get("personName") + "_" + typeName + "_" + time;
    }

    /** 同一文件夹下同名的附件依次加上 (1)、(2)… */
    private static String unique(Set<String> entries, String entry) {
        String name = entry;
        // Only a dot after the last slash counts as the extension, so dotted folder names are left
        // alone. "a/b.pdf" becomes "a/b(1).pdf", then "a/b(2).pdf", and "a/readme" becomes
        // "a/readme(1)".
        int dot = entry.lastIndexOf('.') > entry.lastIndexOf('/') ? entry.lastIndexOf('.') : entry.length();
        // add returns false while the name is already taken, so the loop tries the next number.
        for (int i = 1; !entries.add(name); i++) {
            name = entry.substring(0, dot) + "(" + i + ")" + entry.substring(dot);
        }
        return name;
    }
}
