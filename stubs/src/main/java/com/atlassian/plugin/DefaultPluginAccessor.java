// Stand-in for the plug-in system's registry: the plug-ins and module descriptors the host has installed, in memory.
package com.atlassian.plugin;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class DefaultPluginAccessor implements PluginAccessor
{
    private final Map<String, Plugin> plugins = new ConcurrentHashMap<String, Plugin>();
    private final List<ModuleDescriptor<?>> descriptors = new CopyOnWriteArrayList<ModuleDescriptor<?>>();

    /** Installs a plug-in whose resources come from the given class loader. */
    public Plugin addPlugin(final String key, final ClassLoader classLoader)
    {
        Plugin plugin = new Plugin()
        {
            @Override
            public String getKey()
            {
                return key;
            }

            @Override
            public InputStream getResourceAsStream(String name)
            {
                return classLoader.getResourceAsStream(name.startsWith("/") ? name.substring(1) : name);
            }
        };
        plugins.put(key, plugin);
        return plugin;
    }

    /** Adds an enabled module of an installed plug-in. */
    public void addModuleDescriptor(ModuleDescriptor<?> descriptor)
    {
        descriptors.add(descriptor);
    }

    @Override
    public Plugin getPlugin(String key)
    {
        return plugins.get(key);
    }

    @Override
    public <D extends ModuleDescriptor<?>> List<D> getEnabledModuleDescriptorsByClass(Class<D> descriptorClazz)
    {
        List<D> found = new ArrayList<D>();
        for (ModuleDescriptor<?> descriptor : descriptors)
        {
            // No module or plug-in is ever disabled here, so every added descriptor of an added
            // plug-in counts; the framework skips disabled ones.
            if (descriptorClazz.isInstance(descriptor) && plugins.containsKey(descriptor.getPluginKey()))
            {
                found.add(descriptorClazz.cast(descriptor));
            }
        }
        return found;
    }
}
