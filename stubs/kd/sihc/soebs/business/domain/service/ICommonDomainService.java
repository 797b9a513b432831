/*
 * Sibling app stand-in: stores records of any entity.
 */
package kd.sihc.soebs.business.domain.service;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;

public interface ICommonDomainService {
    void insertDynamicObject(List<DynamicObject> records, String entityNumber);
}
