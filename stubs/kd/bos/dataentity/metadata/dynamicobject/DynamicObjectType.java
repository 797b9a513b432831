/*
 * Host platform stand-in: the type of a record, known by its entity number. Records are
 * schemaless here, so every property name is known to the type.
 */
package kd.bos.dataentity.metadata.dynamicobject;

public class DynamicObjectType implements java.io.Serializable {
    private final String name;

    public DynamicObjectType(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public DynamicProperty getProperty(String propertyName) {
        return new DynamicProperty(propertyName);
    }
}
