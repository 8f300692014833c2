// Stand-in for the Bukkit API: services that one plug-in provides to others (e.g. Vault's Economy).
package org.bukkit.plugin;

import java.util.LinkedHashMap;
import java.util.Map;

public class ServicesManager {
    private final Map<Class<?>, RegisteredServiceProvider<?>> providers = new LinkedHashMap<>();

    public <T> void register(Class<T> service, T provider, Plugin plugin, ServicePriority priority) {
        // Plugin and priority are ignored, so the last registration wins, while Bukkit picks the
        // highest priority.
        providers.put(service, new RegisteredServiceProvider<>(provider));
    }

    public void unregister(Object provider) {
        providers.values().removeIf(registration -> registration.getProvider() == provider);
    }

    @SuppressWarnings("unchecked")
    public <T> RegisteredServiceProvider<T> getRegistration(Class<T> service) {
        return (RegisteredServiceProvider<T>) providers.get(service);
    }
}
