/*
 * Host platform stand-in: a data record. Holds named values; a dotted path ("person.name") walks
 * through referenced records, and "x_id" reads the id of the reference x. The primary key is "id".
 * Entry entities are DynamicObjectCollections held under their key.
 */
package kd.bos.dataentity.entity;

import java.math.BigDecimal;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

public class DynamicObject implements java.io.Serializable {
    private final DynamicObjectType type;
    private final Map<String, Object> values = new LinkedHashMap<>();

    public DynamicObject(DynamicObjectType type) {
        this.type = type;
    }

    public DynamicObject(String entityName) {
        this(new DynamicObjectType(entityName));
    }

    public DynamicObjectType getDynamicObjectType() {
        return type;
    }

    public DynamicObjectType getDataEntityType() {
        return type;
    }

    public DataEntityState getDataEntityState() {
        return state;
    }

    private final DataEntityState state = new DataEntityState();

    /** The keys that hold a value on this record itself (stand-in accessor). */
    public Map<String, Object> values() {
        return values;
    }

    public Object get(String path) {
        if (values.containsKey(path)) {
            return values.get(path);
        }
        int dot = path.indexOf('.');
        if (dot < 0) {
            if (path.endsWith("_id")) {
                Object ref = values.get(path.substring(0, path.length() - 3));
                return ref instanceof DynamicObject ? ((DynamicObject) ref).getPkValue() : null;
            }
            // A name with no stored value gives null here, unlike the host platform, which throws
            // when the name is not a property of the record's type.
            return null;
        }
        Object head = get(path.substring(0, dot));
        return head instanceof DynamicObject ? ((DynamicObject) head).get(path.substring(dot + 1)) : null;
    }

    public void set(String path, Object value) {
        int dot = path.indexOf('.');
        if (dot > 0 && !values.containsKey(path) && get(path.substring(0, dot)) instanceof DynamicObject) {
            ((DynamicObject) get(path.substring(0, dot))).set(path.substring(dot + 1), value);
            return;
        }
        if (value instanceof DynamicObjectCollection) {
            ((DynamicObjectCollection) value).setParent(this);
        }
        values.put(path, value);
    }

    public boolean containsProperty(String name) {
        // This stub answers true only once a value has been stored under the name on this record,
        // while the host platform checks the record type's declared properties.
        return values.containsKey(name);
    }

    public Object getPkValue() {
        Object id = values.get("id");
        return id == null ? 0L : id;
    }

    public String getString(String path) {
        Object v = get(path);
        return v == null ? null : String.valueOf(v);
    }

    public long getLong(String path) {
        Object v = get(path);
        if (v instanceof DynamicObject) {
            v = ((DynamicObject) v).getPkValue();
        }
        if (v instanceof Number) {
            return ((Number) v).longValue();
        }
        return v == null || String.valueOf(v).isEmpty() ? 0L : Long.parseLong(String.valueOf(v));
    }

    public int getInt(String path) {
        return (int) getLong(path);
    }

    public boolean getBoolean(String path) {
        Object v = get(path);
        return v instanceof Boolean ? (Boolean) v : v != null && ("1".equals(v.toString()) || "true".equalsIgnoreCase(v.toString()));
    }

    public BigDecimal getBigDecimal(String path) {
        Object v = get(path);
        if (v == null) {
            return BigDecimal.ZERO;
        }
        return v instanceof BigDecimal ? (BigDecimal) v : new BigDecimal(v.toString());
    }

    public Date getDate(String path) {
        return (Date) get(path);
    }

    public ILocaleString getLocaleString(String path) {
        Object v = get(path);
        return v instanceof ILocaleString ? (ILocaleString) v : new LocaleString(v == null ? null : String.valueOf(v));
    }

    public DynamicObject getDynamicObject(String path) {
        return (DynamicObject) get(path);
    }

    public DynamicObjectCollection getDynamicObjectCollection(String path) {
        Object v = get(path);
        if (v == null && path.indexOf('.') < 0) {
            DynamicObjectCollection rows = new DynamicObjectCollection(new DynamicObjectType(path), this);
            values.put(path, rows);
            return rows;
        }
        return (DynamicObjectCollection) v;
    }

    /** A copy of this record and its entry rows; referenced records are shared (stand-in helper). */
    public DynamicObject copy() {
        DynamicObject copy = new DynamicObject(type);
        values.forEach((k, v) -> copy.values.put(k, v instanceof DynamicObjectCollection ? ((DynamicObjectCollection) v).copy(copy) : v));
        return copy;
    }

    @Override
    public String toString() {
        return type.getName() + values;
    }
}
