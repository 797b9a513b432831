/*
 * Sibling app stand-in: the configured parameters (soebs_outparamconfig: number, basedatatype,
 * value). A parameter typed by a basedata entity gives that record, any other its plain value; a
 * switch parameter (outmsgexam, outmsgoa) is on when its value is "true" or "1".
 */
package kd.sihc.soebs.business.application.service.config;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class OutParamConfigService {
    public Object getConfigParamVal(String number) {
        DynamicObject[] params = HRBaseServiceHelper.create("soebs_outparamconfig")
            .loadDynamicObjectArray(new QFilter[] {new QFilter("number", "=", number)});
        if (params.length == 0) {
            return null;
        }
        String entity = params[0].getString("basedatatype");
        String value = params[0].getString("value");
        if (entity == null || entity.isEmpty() || value == null) {
            return value;
        }
        return HRBaseServiceHelper.create(entity).loadSingle(Long.valueOf(value));
    }

    public Boolean getConfigParamValByType(String type) {
        Object value = getConfigParamVal(type);
        return "true".equals(value) || "1".equals(value);
    }
}
