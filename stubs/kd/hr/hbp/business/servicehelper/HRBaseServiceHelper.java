/*
 * HR base platform stand-in: reads and writes the records of one entity in the in-memory store.
 */
package kd.hr.hbp.business.servicehelper;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.standin.Store;

public class HRBaseServiceHelper {
    private final String entityName;

    public HRBaseServiceHelper(String entityName) {
        this.entityName = entityName;
    }

    public static HRBaseServiceHelper create(String entityName) {
        return new HRBaseServiceHelper(entityName);
    }

    public DynamicObject loadSingle(Object pk) {
        return Store.load(entityName, pk);
    }

    public DynamicObject queryOne(Object pk) {
        return Store.load(entityName, pk);
    }

    /** The stored record of this id (the stand-in gives every field, not only those named). */
    public DynamicObject queryOriginalOne(String selectProperties, Object pk) {
        return Store.load(entityName, pk);
    }

    public DynamicObject saveOne(DynamicObject record) {
        return Store.save(record);
    }

    public Object[] save(DynamicObject[] records) {
        for (DynamicObject record : records) {
            Store.save(record);
        }
        return records;
    }

    public DynamicObject[] loadDynamicObjectArray(QFilter[] filters) {
        List<DynamicObject> found = Store.query(entityName, filters);
        return found.toArray(new DynamicObject[0]);
    }

    /** The stored records of these ids; an id with no record is left out. */
    public DynamicObject[] loadDynamicObjectArray(Object[] pks) {
        return loadDynamicObjectArray(new QFilter[]{new QFilter("id", "in", java.util.Arrays.asList(pks))});
    }

    /** The stored records that meet the filters (the stand-in gives every field, not only those named). */
    public DynamicObject[] query(String selectProperties, QFilter[] filters) {
        return loadDynamicObjectArray(filters);
    }
}
