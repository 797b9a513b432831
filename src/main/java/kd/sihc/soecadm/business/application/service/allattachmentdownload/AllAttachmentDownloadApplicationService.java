/*
 * Collects attachment entries for a batch download of registrations. For each bill entity in
 * ACTIVITY_NAMES, bills are found by appremregid, and their bos_attachment rows are matched by
 * entity and pk text. toMap flattens each attachment together with its registration's details.
 * Publication bills also bring in the attachments of their pubbatid batch, and the dispatch
 * activity adds dispatch batches. AttachmentDownLoadTask reads ACTIVITY_NAMES for folder names and
 * consumes the map keys produced here.
 */
package kd.sihc.soecadm.business.application.service.allattachmentdownload;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.sihc.soecadm.business.queryservice.AppRemRegQueryService;
import kd.sihc.soecadm.business.servicehelper.ServiceFactory;

/**
 * 任免登记附件批量下载：任免登记（soecadm_appremreg）的各活动单据（按 appremregid 关联）上的附件（bos_attachment），
 * 及发文的拟稿发文单（soecadm_dispbatch，其 dispbatchapprem 行带登记）、任前公示的公示批次（soecadm_pubbat，公示人员的 pubbatid）上的附件
 */
public class AllAttachmentDownloadApplicationService {
    /**
     * Resolved once when the class loads.
     */
    private static final AppRemRegQueryService REG_QUERY = ServiceFactory.getService(AppRemRegQueryService.class);

    /**
     * 活动单据及其活动分组名称，按活动顺序
     */
    public static final Map<String, String> ACTIVITY_NAMES = new LinkedHashMap<>();

    static {
        // The array order sets the iteration order of ACTIVITY_NAMES and so the result order: all
        // motion attachments come before recommendation attachments, and so on.
        String[][] activities = {{"soecadm_motion", "动议"}, {"soecadm_demrec", "民主推荐"},
            {"soecadm_reviewfile", "审核档案"}, {"soecadm_personalrep", "个人有关事项报告"}, {"soecadm_solicitsup", "征求意见"},
            {"soecadm_complaintrep", "信访举报"}, {"soecadm_invrecord", "考察"}, {"soecadm_discdeci", "讨论决定"},
            {"soecadm_pubper", "任前公示"}, {"soecadm_outaudit", "离任审计"}, {"soecadm_intconvo", "任职谈话"},
            {"soecadm_convo", "谈话"}, {"soecadm_waitdisp", "发文"}, {"soecadm_announce", "宣布"}};
        // LinkedHashMap keeps insertion order; the map is public and can still be changed by
        // callers.
        for (String[] activity : activities) {
            ACTIVITY_NAMES.put(activity[0], activity[1]);
        }
    }

    /**
     * 任免登记各活动单据的附件，每个为：appremregid、attPkId（附件 id）、FBillType（单据）、FInterID（单据 id）、
     * name、url，及登记的 personName、appremtypeenum、createtime；activities 为空时取所有活动
     */
    public List<Map<String, Object>> getDownloadAttachments(List<Long> appRemRegIds, List<String> activities) {
        List<Map<String, Object>> result = new ArrayList<>(16);
        // Registrations are loaded in one call and keyed by id for the per-bill lookups below.
        Map<Long, DynamicObject> regs = regs(appRemRegIds);
        for (String activity : ACTIVITY_NAMES.keySet()) {
            // An empty list selects every activity. For example, ["soecadm_motion"] keeps only
            // motion bills and also skips the dispatch-batch step below, which runs only on the
            // soecadm_waitdisp pass.
            if (!activities.isEmpty() && !activities.contains(activity)) {
                continue;
            }
            for (DynamicObject bill : bills(activity, appRemRegIds)) {
                // If the bill's registration was not among those loaded, reg is null and the entry
                // carries only attachment fields.
                addFiles(result, activity, bill.get("id"), regs.get(bill.getLong("appremregid")));
                if ("soecadm_pubper".equals(activity)) {
                    // The batch's attachments are added once for each publication bill that points
                    // at it.
                    addFiles(result, "soecadm_pubbat", bill.get("pubbatid"), regs.get(bill.getLong("appremregid")));
                }
            }
            if ("soecadm_waitdisp".equals(activity)) {
                for (DynamicObject batch : HRBaseServiceHelper.create("soecadm_dispbatch").loadDynamicObjectArray(
                    new QFilter[] {new QFilter("dispbatchapprem.appremregid", "in", appRemRegIds)})) {
                    // Within one batch, each requested registration listed in its rows gets the
                    // batch's attachments once. For example, rows for registrations 5, 5 and 9
                    // with request [5] give one pass, for 5.
                    batch.getDynamicObjectCollection("dispbatchapprem").stream().map(row -> row.getLong("appremregid"))
                        .filter(appRemRegIds::contains).distinct().forEach(id -> addFiles(result, "soecadm_dispbatch", batch.get("id"), regs.get(id)));
                }
            }
        }
        return result;
    }

    private static void addFiles(List<Map<String, Object>> result, String entity, Object pk, DynamicObject reg) {
        for (DynamicObject file : HRBaseServiceHelper.create("bos_attachment").loadDynamicObjectArray(new QFilter[] {
            new QFilter("entity", "=", entity), new QFilter("pk", "=", String.valueOf(pk))})) {
            result.add(toMap(file, reg));
        }
    }

    /**
     * 扩展点给出的附件（appremregid、attPkId）转成与 getDownloadAttachments 相同的样子；找不到附件的略去
     */
    public List<Map<String, Object>> generateListMapOfExtraAttachments(List<Map<String, Object>> extraAttachments) {
        List<Map<String, Object>> result = new ArrayList<>(extraAttachments.size());
        for (Map<String, Object> extra : extraAttachments) {
            // The cast needs a Long value; an Integer throws ClassCastException.
            Long appRemRegId = (Long) extra.get("appremregid");
            DynamicObject file = HRBaseServiceHelper.create("bos_attachment").loadSingle(extra.get("attPkId"));
            // Attachments that no longer exist are skipped without notice.
            if (file != null) {
                // Each entry loads its registration separately, one query per entry.
                result.add(toMap(file, REG_QUERY.getAppRemReg(appRemRegId)));
            }
        }
        return result;
    }

    /**
     * 有单据的活动，及其有单据的任免登记
     */
    public Map<String, Set<Long>> getProcessSelectParam(List<Long> appRemRegIds) {
        // Activities without bills are absent; each set lists registrations once, in the order
        // their bills were loaded.
        Map<String, Set<Long>> result = new HashMap<>(16);
        for (String activity : ACTIVITY_NAMES.keySet()) {
            for (DynamicObject bill : bills(activity, appRemRegIds)) {
                result.computeIfAbsent(activity, k -> new LinkedHashSet<>()).add(bill.getLong("appremregid"));
            }
        }
        return result;
    }

    /**
     * 仍然存在的附件 id
     */
    public List<Long> getExistsAttIdList(List<Long> attIds) {
        // The result follows load order, not the order of attIds, and ids with no attachment are
        // simply missing.
        return Arrays.stream(HRBaseServiceHelper.create("bos_attachment").loadDynamicObjectArray(
            new QFilter[] {new QFilter("id", "in", attIds)})).map(file -> file.getLong("id")).collect(Collectors.toList());
    }

    private static DynamicObject[] bills(String activity, List<Long> appRemRegIds) {
        return HRBaseServiceHelper.create(activity).loadDynamicObjectArray(new QFilter[] {new QFilter("appremregid", "in", appRemRegIds)});
    }

    private static Map<Long, DynamicObject> regs(List<Long> appRemRegIds) {
        // Collectors.toMap throws IllegalStateException if two loaded registrations share an id.
        return Arrays.stream(REG_QUERY.getAppRemRegInfos(appRemRegIds)).collect(Collectors.toMap(reg -> reg.getLong("id"), reg -> reg));
    }

    /**
     * The keys FBillType, name, url, personName, appremtypeenum and createtime are the ones
     * AttachmentDownLoadTask reads.
     */
    private static Map<String, Object> toMap(DynamicObject file, DynamicObject reg) {
        Map<String, Object> map = new HashMap<>(16);
        map.put("attPkId", file.getLong("id"));
        map.put("FBillType", file.getString("entity"));
        map.put("FInterID", file.getString("pk"));
        map.put("name", file.getString("name"));
        map.put("url", file.getString("url"));
        if (reg != null) {
            map.put("appremregid", reg.getLong("id"));
            map.put("personName", reg.getString("appremper.name"));
            map.put("appremtypeenum", reg.getString("appremtype"));
            map.put("createtime", reg.get("createtime"));
        }
        return map;
    }
}
