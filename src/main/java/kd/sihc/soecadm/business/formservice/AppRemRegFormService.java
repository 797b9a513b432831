/*
 * Page-side helpers for the appointment registration form. They open related pages (transfer
 * confirmation, flow chart, approval preview) through FormShowParameter, check a chosen person's
 * employment records against that person, and build joined position names from entry rows. They
 * also turn visibility and mandatory flags on for fields. No state is kept; each method acts on
 * the view passed in.
 */
package kd.sihc.soecadm.business.formservice;

import java.util.Objects;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.field.FieldEdit;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;

/**
 * 任免登记（soecadm_appremreg）界面服务
 */
public class AppRemRegFormService {
    /**
     * 打开确认调动页（soecadm_confirmtra），关闭时回调 plugin 的 "soecadm_confirmtra"
     */
    public void showConfirmTraPage(IFormView view, Long appRemRegId, Object plugin) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("soecadm_confirmtra");
        parameter.setCustomParam("id", appRemRegId);
        parameter.getOpenStyle().setShowType(ShowType.Modal);
        // The callback's action id equals the form id soecadm_confirmtra, and the plugin's close
        // handler tells this dialog apart by that id. The registration id is passed as custom
        // parameter id.
        parameter.setCloseCallBack(new CloseCallBack(plugin, "soecadm_confirmtra"));
        view.showForm(parameter);
    }

    /**
     * 单据的流程图（soecadm_viewflow，参数 source、businesskey）：billDetail 显示在 appremflowflex 中，
     * 其余（billSubmit 确认提交、billList 列表查看）以弹窗打开，关闭时回调
     */
    public void showFlowConfirm(IFormView view, String source, Long pk, CloseCallBack closeCallBack) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("soecadm_viewflow");
        parameter.setCustomParam("source", source);
        parameter.setCustomParam("businesskey", pk);
        // Only the source billDetail embeds the chart in the appremflowflex container, and
        // closeCallBack is then ignored. Any other source, null included, opens a modal and
        // registers the callback.
        if ("billDetail".equals(source)) {
            parameter.getOpenStyle().setShowType(ShowType.InContainer);
            parameter.getOpenStyle().setTargetKey("appremflowflex");
        } else {
            parameter.getOpenStyle().setShowType(ShowType.Modal);
            parameter.setCloseCallBack(closeCallBack);
        }
        view.showForm(parameter);
    }

    /**
     * 在新页签预览页面参数 appremregid 所指任免登记的任免审批表（soecadm_appremrecpreview）
     */
    public void showAppRemRecPreView(IFormView view) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("soecadm_appremrecpreview");
        parameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        // Copies appremregid from the current page's own show parameters. If the current page was
        // not opened with it, null is passed on.
        parameter.setCustomParam("appremregid", view.getFormShowParameter().getCustomParam("appremregid"));
        view.showForm(parameter);
    }

    /**
     * 与人事的任职信息交叉校验：任职关系、企业任职与任职经历须属于该人员，不属于时提示并返回 true
     */
    public boolean crossValidate(IFormView view, DynamicObject employee, Long personId, Long cmpEmpId, Long depEmpId) {
        DynamicObject depEmp = depEmpId == null ? null : HRBaseServiceHelper.create("hrpi_depemp").queryOne(depEmpId);
        DynamicObject cmpEmp = cmpEmpId == null ? null : HRBaseServiceHelper.create("hrpi_cmpemp").queryOne(cmpEmpId);
        // && binds tighter than ||, so each record is checked on its own, and any loaded record
        // whose person.id differs from personId is a mismatch. Example: employee person 7,
        // personId 7, depEmp person 9 gives true. A null personId mismatches every loaded record,
        // and a null id skips that record.
        boolean mismatch = employee != null && !Objects.equals(employee.getLong("person.id"), personId)
            || depEmp != null && !Objects.equals(depEmp.getLong("person.id"), personId)
            || cmpEmp != null && !Objects.equals(cmpEmp.getLong("person.id"), personId);
        if (mismatch) {
            view.showErrorNotification(ResManager.loadKDString("待任免人员的任职信息已变化，请重新选择待任免人员。",
                "AppRemRegFormService_0", "sihc-soecadm-business"));
        }
        return mismatch;
    }

    /**
     * 任职（aentryentity）或确认免去的免职（rentryentity）岗位名称：公司+行政组织+按岗位模式取的岗位，多条以“、”分隔
     */
    public String generatePositionName(DynamicObject appRemReg, String entryKey) {
        // The entry key's first letter (a or r) prefixes every field read from rows and header;
        // aentryentity reads acompany, aorg, apostpattern. Removal rows are kept only when
        // isremjob is 1, while appointment rows all pass.
        String prefix = entryKey.substring(0, 1);
        return appRemReg.getDynamicObjectCollection(entryKey).stream()
            .filter(row -> !"r".equals(prefix) || "1".equals(row.getString("isremjob")))
            .map(row -> {
                String pattern = row.getString(prefix + "postpattern");
                // A row without its own pattern falls back to the header pattern of the same
                // prefix.
                pattern = HRStringUtils.isEmpty(pattern) ? appRemReg.getString(prefix + "postpattern") : pattern;
                // Pattern 0 picks the standard position and 2 picks the job. Any other value,
                // empty included, picks the position. Example: pattern 2 with company A, org B and
                // job C gives ABC.
                String post = "0".equals(pattern) ? "stposition" : "2".equals(pattern) ? "job" : "position";
                // Names are joined with no separator, and a missing reference adds nothing. A row
                // with none of the three gives an empty string, which the following filter drops.
                return name(row, prefix + "company") + name(row, prefix + "org") + name(row, prefix + post);
            }).filter(HRStringUtils::isNotEmpty).collect(Collectors.joining("、"));
    }

    private static String name(DynamicObject row, String field) {
        DynamicObject value = row.getDynamicObject(field);
        return value == null ? "" : value.getString("name");
    }

    /**
     * 任免类型为空时显示并必填
     */
    public void accRemTypeSetVisMust(IFormView view) {
        showMustWhenEmpty(view, "appremtype");
    }

    /**
     * 是否干部人员为空时显示并必填
     */
    public void accAppRemTypeSetVisMust(IFormView view) {
        showMustWhenEmpty(view, "isacrpersonnel");
    }

    private static void showMustWhenEmpty(IFormView view, String field) {
        Object value = view.getModel().getValue(field);
        if (value == null || HRStringUtils.isEmpty(value.toString())) {
            // Only turns visibility and mandatory input on, when the field is null or has empty
            // text; a filled field is left as it is.
            view.setVisible(Boolean.TRUE, field);
            ((FieldEdit) view.getControl(field)).setMustInput(true);
        }
    }

    /**
     * 选了任免类型后，是否干部人员必填
     */
    public void setIsAcrMustInput(IFormView view) {
        // isacrpersonnel becomes mandatory when appremtype has non-empty text, and optional again
        // when appremtype is cleared.
        Object appRemType = view.getModel().getValue("appremtype");
        ((FieldEdit) view.getControl("isacrpersonnel")).setMustInput(appRemType != null && HRStringUtils.isNotEmpty(appRemType.toString()));
    }

    /**
     * 外部人员（persource 为 1，从招聘录用转入）显示外部人员面板
     */
    public void isRecEnter(IFormView view) {
        // Follows persource on each call: 1 shows the panel, and any other value or null hides it.
        view.setVisible("1".equals(view.getModel().getValue("persource")), "outperpanelap");
    }
}
