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

    public Object getValue(kd.bos.dataentity.entity.DynamicObject record) {
        return record.get(name);
    }
}
