/*
 * Contract for fetching one publicity batch by id and a list of publicity person rows by their
 * ids.
 */
package kd.sihc.soecadm.business.queryservice.publication;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 公示查询服务
 */
public interface IPubQueryService {
    DynamicObject getPubBatById(Long pubBatId);

    List<DynamicObject> getPubPerByIdList(List<Long> pubPerIdList);
}
