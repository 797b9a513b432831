/*
 * Implements the publicity lookups and creates a helper for the entity on each call instead of
 * holding one.
 */
package kd.sihc.soecadm.business.queryservice.publication.impl;

import java.util.Arrays;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.sihc.soecadm.business.queryservice.publication.IPubQueryService;

/**
 * 公示查询服务：公示批次 soecadm_pubbat，公示人员 soecadm_pubper
 */
public class PubQueryService implements IPubQueryService {
    @Override
    public DynamicObject getPubBatById(Long pubBatId) {
        return HRBaseServiceHelper.create("soecadm_pubbat").loadSingle(pubBatId);
    }

    @Override
    public List<DynamicObject> getPubPerByIdList(List<Long> pubPerIdList) {
        // Arrays.asList gives a fixed-size list over the loaded array, so adding or removing
        // throws.
        return Arrays.asList(HRBaseServiceHelper.create("soecadm_pubper")
            .loadDynamicObjectArray(new QFilter[] {new QFilter("id", "in", pubPerIdList)}));
    }
}
