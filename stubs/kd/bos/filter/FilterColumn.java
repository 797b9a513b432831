/*
 * Host platform stand-in: a column of a list's filter panel and the values it starts with.
 */
package kd.bos.filter;

public class FilterColumn {
    private final String fieldName;
    private Object[] defaultValues = new Object[0];

    public FilterColumn(String fieldName) {
        this.fieldName = fieldName;
    }

    public String getFieldName() {
        return fieldName;
    }

    public void setDefaultValue(Object defaultValue) {
        defaultValues = new Object[]{defaultValue};
    }

    public void setDefaultValues(Object[] defaultValues) {
        this.defaultValues = defaultValues.clone();
    }

    public Object[] getDefaultValues() {
        return defaultValues.clone();
    }
}
