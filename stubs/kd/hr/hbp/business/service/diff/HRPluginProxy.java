/*
 * HR base platform stand-in: calls the extensions of an extension point (installed through
 * kd.bos.extplugin.PluginProxy.register); with none the default is called.
 */
package kd.hr.hbp.business.service.diff;

import java.util.List;
import java.util.function.Function;

import kd.bos.extplugin.PluginProxy;

public class HRPluginProxy<T> {
    private final PluginProxy<T> proxy;

    HRPluginProxy(PluginProxy<T> proxy) {
        this.proxy = proxy;
    }

    public <R> List<R> callReplaceIfPresent(Function<T, R> call) {
        return proxy.callReplaceIfPresent(call);
    }
}
