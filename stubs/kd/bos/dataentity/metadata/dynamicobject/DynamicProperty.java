/*
 * Host platform stand-in: a property of a record, known by its name.
 */
package kd.bos.dataentity.metadata.dynamicobject;

public class DynamicProperty {
    private final String name;

    public DynamicProperty(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /** The property's position among the properties the stand-in has named so far. */
    public int getOrdinal() {
        synchronized (NAMES) {
            if (!NAMES.contains(name)) {
                NAMES.add(name);
            }
            return NAMES.indexOf(name);
        }
    }

    private static final java.util.List<String> NAMES = new java.util.ArrayList<>();

    public Object getValue(kd.bos.dataentity.entity.DynamicObject record) {
        return record.get(name);
    }
}
