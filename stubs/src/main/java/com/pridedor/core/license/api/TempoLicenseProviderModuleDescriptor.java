// Replacement for the core add-on's TempoLicenseProviderModuleDescriptor: a plug-in's licence provider module (the host registers none).
package com.pridedor.core.license.api;

import com.atlassian.plugin.ModuleDescriptor;

public class TempoLicenseProviderModuleDescriptor implements ModuleDescriptor<TempoLicenseProvider>
{
    private final String pluginKey;
    private final String key;
    private final TempoLicenseProvider module;

    public TempoLicenseProviderModuleDescriptor(String pluginKey, String key, TempoLicenseProvider module)
    {
        this.pluginKey = pluginKey;
        this.key = key;
        this.module = module;
    }

    @Override
    public String getKey()
    {
        return key;
    }

    @Override
    public String getPluginKey()
    {
        return pluginKey;
    }

    @Override
    public TempoLicenseProvider getModule()
    {
        return module;
    }
}
