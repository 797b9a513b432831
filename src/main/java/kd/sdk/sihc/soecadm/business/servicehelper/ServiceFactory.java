/*
 * Delegates every lookup to the application-side ServiceFactory and adds no caching or checks of
 * its own.
 */
package kd.sdk.sihc.soecadm.business.servicehelper;

/**
 * 对外（SDK）的服务工厂：与应用内的服务工厂给出同一个服务实例
 */
public class ServiceFactory {
    public static <T> T getService(Class<T> serviceClass) {
        return kd.sihc.soecadm.business.servicehelper.ServiceFactory.getService(serviceClass);
    }
}
