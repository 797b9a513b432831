/*
 * Sibling app stand-in: stores the records as new records of the entity in the in-memory store.
 */
package kd.sihc.soebs.business.domain.service.impl;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.standin.Store;
import kd.sihc.soebs.business.domain.service.ICommonDomainService;

public class CommonDomainServiceImpl implements ICommonDomainService {
    @Override
    public void insertDynamicObject(List<DynamicObject> records, String entityNumber) {
        for (DynamicObject record : records) {
            DynamicObject stored = new DynamicObject(entityNumber);
            record.values().forEach(stored::set);
            Store.save(stored);
        }
    }
}
