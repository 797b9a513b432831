/*
 * Both cadre file lookups go through one helper, which loads every row of the named entity whose
 * person field equals the id.
 */
package kd.sihc.soecadm.business.queryservice.cadrefile.impl;

import java.util.Arrays;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.sihc.soecadm.business.queryservice.cadrefile.IQueryCadreFileQueryService;

/**
 * 干部档案查询服务：档案 soebs_cadrefile，档案非时序属性 soebs_cadfilenontsprop，按人员
 */
public class QueryCadreFileImplQueryServiceImpl implements IQueryCadreFileQueryService {
    @Override
    public List<DynamicObject> getCadreFileListByPersonId(Long personId) {
        return queryByPerson("soebs_cadrefile", personId);
    }

    @Override
    public List<DynamicObject> getCadFileNonTsPropByPersonId(Long personId) {
        return queryByPerson("soebs_cadfilenontsprop", personId);
    }

    private static List<DynamicObject> queryByPerson(String entity, Long personId) {
        // Arrays.asList wraps the loaded array in a fixed-size list. Callers may read or set
        // elements, but adding or removing throws UnsupportedOperationException.
        return Arrays.asList(HRBaseServiceHelper.create(entity)
            .loadDynamicObjectArray(new QFilter[] {new QFilter("person", "=", personId)}));
    }
}
