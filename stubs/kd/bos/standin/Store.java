/*
 * Host platform stand-in: the in-memory database behind every service helper, one table per
 * entity number. Records go in and come out as copies, so a loaded record changes the store only
 * when it is saved. A record saved without an id gets the next id; its entry rows are kept, and
 * loaded, in the order of their seq (rows without one after them, as they came).
 */
package kd.bos.standin;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;

public final class Store {
    private static final Map<String, Map<Object, DynamicObject>> TABLES = new HashMap<>();
    private static final AtomicLong IDS = new AtomicLong(100000L);

    private Store() {
    }

    public static synchronized void clear() {
        TABLES.clear();
    }

    public static long newId() {
        return IDS.incrementAndGet();
    }

    private static Map<Object, DynamicObject> table(String entity) {
        return TABLES.computeIfAbsent(entity, k -> new LinkedHashMap<>());
    }

    /** Saves the record under its entity; the record passed in gets its id (and its rows theirs). */
    public static synchronized DynamicObject save(DynamicObject record) {
        assignIds(record);
        table(record.getDataEntityType().getName()).put(key(record.getPkValue()), bySeq(record.copy()));
        return record;
    }

    private static DynamicObject bySeq(DynamicObject record) {
        for (Object v : record.values().values()) {
            if (v instanceof DynamicObjectCollection) {
                DynamicObjectCollection rows = (DynamicObjectCollection) v;
                rows.sort(Comparator.comparingInt(row -> row.getInt("seq") > 0 ? row.getInt("seq") : Integer.MAX_VALUE));
                rows.forEach(Store::bySeq);
            }
        }
        return record;
    }

    private static void assignIds(DynamicObject record) {
        if (Long.valueOf(0L).equals(record.getPkValue()) || "0".equals(String.valueOf(record.getPkValue()))) {
            record.set("id", newId());
        }
        for (Object v : new ArrayList<>(record.values().values())) {
            if (v instanceof DynamicObjectCollection) {
                ((DynamicObjectCollection) v).forEach(Store::assignIds);
            }
        }
    }

    public static synchronized DynamicObject load(String entity, Object id) {
        DynamicObject found = table(entity).get(key(id));
        return found == null ? null : found.copy();
    }

    public static synchronized List<DynamicObject> query(String entity, QFilter... filters) {
        List<DynamicObject> out = new ArrayList<>();
        for (DynamicObject record : table(entity).values()) {
            if (QFilter.testAll(record, filters)) {
                out.add(record.copy());
            }
        }
        return out;
    }

    public static synchronized int delete(String entity, QFilter... filters) {
        List<Object> ids = new ArrayList<>();
        table(entity).forEach((id, record) -> {
            if (QFilter.testAll(record, filters)) {
                ids.add(id);
            }
        });
        ids.forEach(table(entity)::remove);
        return ids.size();
    }

    private static Object key(Object id) {
        return id instanceof Number ? (Object) ((Number) id).longValue() : id instanceof String && ((String) id).matches("-?\\d+") ? (Object) Long.parseLong((String) id) : id;
    }
}
