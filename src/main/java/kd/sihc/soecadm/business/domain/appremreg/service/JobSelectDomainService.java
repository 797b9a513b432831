/*
 * Limits job level and job grade F7 pickers to the records under the scheme of the chosen job,
 * across several forms. Each public range method returns the allowed ids, and each handler narrows
 * the picker with them. The data row and field prefix depend on the form: the current
 * naentryentity row with "na" on the discussion decision form, the data entity with "p" on the
 * transfer confirmation and "t" elsewhere, tentryentity rows with "t", or dispbatchapprem rows
 * with no prefix. A null range leaves the picker unfiltered.
 */
package kd.sihc.soecadm.business.domain.appremreg.service;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.IFormView;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 职级（hbjm_joblevelhr）、职等（hbjm_jobgradehr）的可选范围：所选职位的职级方案、职等方案下的数据。
 * 职位取自职位字段，未选时取岗位或标准岗位的职位；没有职位时不限范围（返回 null）。
 */
public class JobSelectDomainService {
    public static List<Long> getJobLevelF7Range(IFormView view) {
        // The discussion decision form uses its current na entry row. Every other form uses its
        // data entity with the p or t prefix.
        return isDiscDeci(view) ? range(discDeciRow(view), "na", "hbjm_joblevelhr", "joblevelscm")
            : range(view.getModel().getDataEntity(), formPrefix(view), "hbjm_joblevelhr", "joblevelscm");
    }

    public static List<Long> getJobGradeF7Range(IFormView view) {
        return isDiscDeci(view) ? range(discDeciRow(view), "na", "hbjm_jobgradehr", "jobgradescm")
            : range(view.getModel().getDataEntity(), formPrefix(view), "hbjm_jobgradehr", "jobgradescm");
    }

    /**
     * 讨论决定的拟任职分录（naentryentity）当前行，字段以 na 开头
     */
    private static boolean isDiscDeci(IFormView view) {
        return "soecadm_discdeci".equals(view.getEntityId());
    }

    /**
     * 确认调动弹窗（soecadm_confirmtra）的字段以 p 开头：pjob、pposition、pstposition；其余表单以 t 开头
     */
    private static String formPrefix(IFormView view) {
        return "soecadm_confirmtra".equals(view.getEntityId()) ? "p" : "t";
    }

    private static DynamicObject discDeciRow(IFormView view) {
        // The row is read at the entry's current index, so it is the row focused when the picker
        // opens.
        return view.getModel().getEntryRowEntity("naentryentity", view.getModel().getEntryCurrentRowIndex("naentryentity"));
    }

    public static void handleJobLevelF7SelectEvt(IFormView view, BeforeF7SelectEvent beforeF7SelectEvent) {
        narrow(beforeF7SelectEvent, getJobLevelF7Range(view));
    }

    public static void handleJobGradeF7SelectEvt(IFormView view, BeforeF7SelectEvent beforeF7SelectEvent) {
        narrow(beforeF7SelectEvent, getJobGradeF7Range(view));
    }

    /**
     * 任免采集录入页的暂任岗位分录（tentryentity）的第 rowIndex 行
     */
    public static List<Long> getCollJobLevelF7Range(IFormView view, int rowIndex) {
        // The three-argument range is used, so the fields read are tjob, tposition and
        // tstposition.
        return range(view.getModel().getEntryRowEntity("tentryentity", rowIndex), "hbjm_joblevelhr", "joblevelscm");
    }

    public static List<Long> getCollJobGradeF7Range(IFormView view, int rowIndex) {
        return range(view.getModel().getEntryRowEntity("tentryentity", rowIndex), "hbjm_jobgradehr", "jobgradescm");
    }

    public static void handleCollJobLevelF7SelectEvt(IFormView view, int rowIndex, BeforeF7SelectEvent beforeF7SelectEvent) {
        narrow(beforeF7SelectEvent, getCollJobLevelF7Range(view, rowIndex));
    }

    public static void handleCollJobGradeF7SelectEvt(IFormView view, int rowIndex, BeforeF7SelectEvent beforeF7SelectEvent) {
        narrow(beforeF7SelectEvent, getCollJobGradeF7Range(view, rowIndex));
    }

    /**
     * 发文主要任免信息页的分录（dispbatchapprem）第 rowIndex 行，字段不带前缀
     */
    public static List<Long> getJobLevelF7Range(IFormView view, int rowIndex) {
        // With an empty prefix, the fields job, position and stposition are read from the post
        // built by heldPost.
        return range(heldPost(view, rowIndex), "", "hbjm_joblevelhr", "joblevelscm");
    }

    public static List<Long> getJobGradeF7Range(IFormView view, int rowIndex) {
        return range(heldPost(view, rowIndex), "", "hbjm_jobgradehr", "jobgradescm");
    }

    /**
     * 该行按岗位模式（1 岗位、0 标准岗位、2 职位）所任的岗位：只带该模式的字段，其余（如原职位）不参与；无岗位模式时为整行
     */
    private static DynamicObject heldPost(IFormView view, int rowIndex) {
        DynamicObject row = view.getModel().getEntryRowEntity("dispbatchapprem", rowIndex);
        // A missing row gives a null pattern, and null is returned, so the range becomes null.
        String pattern = row == null ? null : row.getString("postpattern");
        String field = "1".equals(pattern) ? "position" : "0".equals(pattern) ? "stposition" : "2".equals(pattern) ? "job" : null;
        if (field == null) {
            return row;
        }
        // The new object of the same type carries only the chosen field, so range sees only that
        // post. For example, pattern "1" copies position and leaves job and stposition out, so a
        // job left on the row from another pattern is ignored.
        DynamicObject post = new DynamicObject(row.getDynamicObjectType());
        post.set(field, row.get(field));
        return post;
    }

    public static void handleJobLevelF7SelectEvt(IFormView view, int rowIndex, BeforeF7SelectEvent beforeF7SelectEvent) {
        narrow(beforeF7SelectEvent, getJobLevelF7Range(view, rowIndex));
    }

    public static void handleJobGradeF7SelectEvt(IFormView view, int rowIndex, BeforeF7SelectEvent beforeF7SelectEvent) {
        narrow(beforeF7SelectEvent, getJobGradeF7Range(view, rowIndex));
    }

    /**
     * A null range adds no filter. Any list, even an empty one, adds an id-in filter.
     */
    private static void narrow(BeforeF7SelectEvent beforeF7SelectEvent, List<Long> range) {
        if (range != null) {
            beforeF7SelectEvent.addCustomQFilter(new QFilter("id", "in", range));
        }
    }

    /**
     * 采集与录入页的字段以 t 开头：tjob、tposition、tstposition
     */
    private static List<Long> range(DynamicObject data, String entity, String schemeField) {
        return range(data, "t", entity, schemeField);
    }

    /**
     * The job field takes precedence. Otherwise the first of position, then stposition, that is
     * set supplies its own job, because later fields are skipped once job is non-null.
     */
    private static List<Long> range(DynamicObject data, String prefix, String entity, String schemeField) {
        DynamicObject job = data == null ? null : data.getDynamicObject(prefix + "job");
        for (String postField : new String[] {prefix + "position", prefix + "stposition"}) {
            if (job == null && data != null && data.getDynamicObject(postField) != null) {
                job = data.getDynamicObject(postField).getDynamicObject("job");
            }
        }
        if (job == null) {
            return null;
        }
        // Loads every record of the target entity whose scheme equals the job's scheme id. For
        // example, a job with joblevelscm 5 yields the ids of all job levels in scheme 5.
        DynamicObject[] candidates = HRBaseServiceHelper.create(entity)
            .loadDynamicObjectArray(new QFilter[] {new QFilter(schemeField, "=", job.getLong(schemeField + ".id"))});
        return Arrays.stream(candidates).map(candidate -> candidate.getLong("id")).collect(Collectors.toList());
    }
}
