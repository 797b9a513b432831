/*
 * Host platform stand-in: calls the extensions installed for an extension point. Extensions are
 * installed with register (by the point's name); with none installed the default is called.
 */
package kd.bos.extplugin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

/**
 * Applies a call to each extension registered under the proxy's name, in order, or to the default
 * alone when none is; create ignores its type.
 */
public class PluginProxy<T> {
    private static final Map<String, List<Object>> EXTENSIONS = new HashMap<>();
    private final T defaultPlugin;
    private final String name;

    private PluginProxy(T defaultPlugin, String name) {
        this.defaultPlugin = defaultPlugin;
        this.name = name;
    }

    public static <T> PluginProxy<T> create(T defaultPlugin, Class<T> type, String name) {
        return new PluginProxy<>(defaultPlugin, name);
    }

    public static synchronized void register(String name, Object extension) {
        EXTENSIONS.computeIfAbsent(name, k -> new ArrayList<>()).add(extension);
    }

    public static synchronized void clear() {
        EXTENSIONS.clear();
    }

    @SuppressWarnings("unchecked")
    public <R> List<R> callReplaceIfPresent(Function<T, R> call) {
        List<R> results = new ArrayList<>();
        List<Object> extensions = new ArrayList<>(EXTENSIONS.getOrDefault(name, new ArrayList<>()));
        if (extensions.isEmpty()) {
            extensions.add(defaultPlugin);
        }
        for (Object extension : extensions) {
            results.add(call.apply((T) extension));
        }
        return results;
    }
}
