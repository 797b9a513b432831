/*
 * Adds the selected publication persons to the batch form's per_entity entries. Each person gets
 * one new row filled with name, number, proposed position name and person id.
 */
package kd.sihc.soecadm.business.application.service.publication.impl;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;
import kd.sihc.soecadm.business.application.service.publication.IPubBatApplicationService;
import kd.sihc.soecadm.business.queryservice.publication.impl.PubQueryService;

/**
 * 公示批次应用服务：每个公示人员一行 per_entity（姓名、工号、拟任岗位、公示人员id）
 */
public class PubBatApplicationService implements IPubBatApplicationService {
    @Override
    public void setValueHandle(IFormView view, List<Long> pubPerIdList) {
        IDataModel model = view.getModel();
        // Rows are appended in the order the query returns persons. Existing rows are kept, so an
        // id already in the entries gets another row.
        for (DynamicObject pubPer : new PubQueryService().getPubPerByIdList(pubPerIdList)) {
            int row = model.createNewEntryRow("per_entity");
            model.setValue("pubpername", pubPer.getString("fullname"), row);
            model.setValue("pubperno", pubPer.getString("fullnumber"), row);
            model.setValue("aposname", pubPer.getString("apositionname"), row);
            // pubperid is the id that the after-save handling reads back to update each person's
            // status.
            model.setValue("pubperid", pubPer.getPkValue(), row);
        }
    }
}
