/*
 * Sibling app stand-in: the template preview (soebs_tempreview). Its editor emailrichtext shows
 * the rich text it is given ("richtext"), else the template "partemmanage" filled by the parser of
 * the use scene "parusescene" from the other parameters; "isedit" "0" locks the editor.
 */
package kd.sihc.soebs.formplugin.web.tempmanage;

import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormShowParameter;
import kd.bos.form.control.RichTextEditor;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.sihc.soebs.business.domain.tempmanage.impl.PublicityManageImpl;
import kd.sihc.soebs.business.queryservice.TempManageQueryService;
import kd.sihc.soebs.business.servicehelper.ServiceFactory;
import kd.sihc.soebs.common.enums.TempManageEnum;

public class TempReviewPlugin extends AbstractFormPlugin {
    @Override
    public void beforeBindData(EventObject e) {
        FormShowParameter parameter = getView().getFormShowParameter();
        RichTextEditor editor = getControl("emailrichtext");
        String text = parameter.getCustomParam("richtext");
        Object tempId = parameter.getCustomParam("partemmanage");
        TempManageQueryService query = (TempManageQueryService) ServiceFactory.getService(TempManageQueryService.class);
        DynamicObject template = tempId == null ? null : query.queryTemManageInfo(Long.valueOf(String.valueOf(tempId)));
        if (text == null && template != null) {
            PublicityManageImpl parser = (PublicityManageImpl) ServiceFactory.getService(
                TempManageEnum.getValue(String.valueOf(parameter.<Object>getCustomParam("parusescene"))));
            Map<String, String> labels = new HashMap<>();
            for (DynamicObject variable : query.getTempVariables(template.getLong("usescene.id"))) {
                labels.put(variable.getString("fieldname"), variable.getString("name"));
            }
            text = parser.parseMessage(template.getString("stylerichtext_tag"), parameter.getCustomParams(), labels, null);
        }
        editor.setText(text);
        getView().setEnable(!"0".equals(parameter.getCustomParam("isedit")), "emailrichtext");
    }
}
