/*
 * Host platform stand-in: keeps the control properties a page sent to the client.
 */
package kd.bos.mvc.form;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.form.IClientViewProxy;

public class ClientViewProxy implements IClientViewProxy {
    private final Map<String, Object> properties = new LinkedHashMap<>();

    @Override
    public void setFieldProperty(String key, String property, Object value) {
        properties.put(key + "." + property, value);
    }

    public Object getFieldProperty(String key, String property) {
        return properties.get(key + "." + property);
    }
}
