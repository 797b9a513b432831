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

    /** Deletes the stored records that pass the filters. */
    public void deleteByFilter(QFilter[] filters) {
        Store.delete(entityName, filters);
    }

    /** The stored records that meet the filters (the stand-in gives every field, not only those named). */
    public DynamicObject[] query(String selectProperties, QFilter[] filters) {
        return loadDynamicObjectArray(filters);
    }

    /** The stored records that meet the filters, with the selected fields under their aliases ("path alias"). */
    public DynamicObject[] queryOriginalArray(String selectProperties, QFilter[] filters) {
        DynamicObject[] records = loadDynamicObjectArray(filters);
        DynamicObject[] rows = new DynamicObject[records.length];
        for (int i = 0; i < records.length; i++) {
            rows[i] = new DynamicObject(entityName);
            for (String field : selectProperties.split(",")) {
                String[] parts = field.trim().split("\\s+");
                Object value = records[i].get(parts[0]);
                rows[i].set(parts[parts.length - 1], value instanceof DynamicObject ? ((DynamicObject) value).getPkValue() : value);
            }
        }
        return rows;
    }
}
