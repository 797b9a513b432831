/*
 * Sibling app stand-in: hands out the sibling app's services by class or by class name, one
 * shared instance of each.
 */
package kd.sihc.soebs.business.servicehelper;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ServiceFactory {
    private static final Map<String, Object> SERVICES = new ConcurrentHashMap<>();

    public static <T> T getService(Class<T> serviceClass) {
        return serviceClass.cast(getService(serviceClass.getName()));
    }

    public static Object getService(String serviceName) {
        return SERVICES.computeIfAbsent(serviceName, name -> {
            try {
                return Class.forName(name).getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("no service " + name, e);
            }
        });
    }
}
