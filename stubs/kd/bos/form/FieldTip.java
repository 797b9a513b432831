/*
 * Host platform stand-in: a tip shown beside a field.
 */
package kd.bos.form;

public class FieldTip {
    private final String fieldKey;
    private final String tip;

    public FieldTip(String fieldKey, String tip) {
        this.fieldKey = fieldKey;
        this.tip = tip;
    }

    public String getFieldKey() {
        return fieldKey;
    }

    public String getTip() {
        return tip;
    }
}
