/*
 * Host platform stand-in: a text; here the same in every language.
 */
package kd.bos.dataentity.entity;

public class LocaleString implements ILocaleString, java.io.Serializable {
    private final String value;

    public LocaleString(String value) {
        this.value = value;
    }

    @Override
    public String getLocaleValue() {
        return value;
    }

    @Override
    public String toString() {
        return value;
    }
}
