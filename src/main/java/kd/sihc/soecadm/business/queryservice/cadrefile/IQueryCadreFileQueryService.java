/*
 * Contract for loading a person's cadre file rows and non-time-series property rows as lists, both
 * keyed by person id.
 */
package kd.sihc.soecadm.business.queryservice.cadrefile;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 干部档案查询服务
 */
public interface IQueryCadreFileQueryService {
    List<DynamicObject> getCadreFileListByPersonId(Long personId);

    List<DynamicObject> getCadFileNonTsPropByPersonId(Long personId);
}
