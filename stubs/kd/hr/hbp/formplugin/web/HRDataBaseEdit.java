/*
 * HR base platform stand-in: the base plugin of a base-data edit form; it reads and writes the
 * model's values by name.
 */
package kd.hr.hbp.formplugin.web;

public class HRDataBaseEdit extends HRDynamicFormBasePlugin {
    protected Object getModelVal(String key) {
        return getModel().getValue(key);
    }

    protected String getModelValStr(String key) {
        Object value = getModelVal(key);
        return value == null ? null : String.valueOf(value);
    }

    protected void setModelVal(String key, Object value) {
        getModel().setValue(key, value);
    }
}
