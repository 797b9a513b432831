/*
 * Host platform stand-in: the value of a multilingual field; here one text for every language.
 */
package kd.bos.dataentity.entity;

public class OrmLocaleValue extends LocaleString {
    public OrmLocaleValue(String value) {
        super(value);
    }

    public boolean isEmpty() {
        return getLocaleValue() == null || getLocaleValue().isEmpty();
    }
}
