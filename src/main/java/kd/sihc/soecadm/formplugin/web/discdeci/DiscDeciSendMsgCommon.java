/*
 * Loads the given discussion-decision records in one call and copies the name, number, company and
 * admin org of each into a DiscDeciInfo bean. It then opens the reminder page modally and passes
 * the whole list as one JSON string parameter.
 */
package kd.sihc.soecadm.formplugin.web.discdeci;

import java.util.ArrayList;
import java.util.List;

import com.alibaba.fastjson.JSON;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 完成讨论决定后打开发起免职提醒页（soecadm_discdeci_sendmsg），页面参数 info 为讨论决定信息的 JSON 数组
 */
public class DiscDeciSendMsgCommon {
    public static void openForm(IFormView view, List<Object> discDeciIds) {
        // A null or empty id list opens no page.
        if (discDeciIds == null || discDeciIds.isEmpty()) {
            return;
        }
        List<DiscDeciInfo> infos = new ArrayList<>();
        // Company and admin org are read through the name field of each reference.
        for (DynamicObject discDeci : HRBaseServiceHelper.create("soecadm_discdeci").loadDynamicObjectArray(discDeciIds.toArray())) {
            DiscDeciInfo info = new DiscDeciInfo();
            info.setId(discDeci.getLong("id"));
            info.setName(discDeci.getString("fullname"));
            info.setNumber(discDeci.getString("fullnumber"));
            info.setCompany(discDeci.getString("company.name"));
            info.setAdminOrg(discDeci.getString("adminorg.name"));
            infos.add(info);
        }
        FormShowParameter showParameter = new FormShowParameter();
        showParameter.setFormId("soecadm_discdeci_sendmsg");
        showParameter.getOpenStyle().setShowType(ShowType.Modal);
        // For example, one record gives a one-element JSON array of an object with id, name,
        // number, company and adminOrg.
        showParameter.setCustomParam("info", JSON.toJSONString(infos));
        view.showForm(showParameter);
    }
}
