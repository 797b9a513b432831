/*
 * HR base platform stand-in: makes the proxy of an extension point by its name.
 */
package kd.hr.hbp.business.service.diff;

import kd.bos.extplugin.PluginProxy;

public class HRPlugInProxyFactory {
    public static <T> HRPluginProxy<T> create(T defaultPlugin, Class<T> type, String name, Object filter) {
        return new HRPluginProxy<>(PluginProxy.create(defaultPlugin, type, name));
    }
}
