// Stand-in for the plug-in framework's PluginAccessor: the installed plug-ins and their enabled modules.
package com.atlassian.plugin;

import java.util.List;

public interface PluginAccessor
{
    Plugin getPlugin(String key);

    <D extends ModuleDescriptor<?>> List<D> getEnabledModuleDescriptorsByClass(Class<D> descriptorClazz);
}
