/*
 * Host platform stand-in: what a page sends to the client.
 */
package kd.bos.form;

public interface IClientViewProxy {
    void setFieldProperty(String key, String property, Object value);
}
