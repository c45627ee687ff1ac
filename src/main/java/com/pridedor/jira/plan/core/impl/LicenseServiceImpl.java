/*
 * Answers whether a plugin is licensed by scanning the enabled license-provider module descriptors
 * for one whose plugin key matches, then asking that descriptor's module whether its license is
 * valid; the three product checks pass fixed keys to this lookup.
 */
package com.pridedor.jira.plan.core.impl;

import com.atlassian.plugin.PluginAccessor;
import com.pridedor.core.license.api.TempoLicenseProviderModuleDescriptor;
import com.pridedor.jira.plan.core.api.LicenseService;

import java.util.Collection;

import static com.google.common.collect.Lists.newArrayList;

public class LicenseServiceImpl implements LicenseService
{
    protected static final String TEMPO_TIMMESHEET_PLUGIN_KEY = "is.origo.jira.tempo-plugin";
    protected static final String TEMPO_PLANNER_PLUGIN_KEY = "com.pridedor.tempo-planner";
    protected static final String TEMPO_FOLIO_PLUGIN_KEY = "com.greffon.folio";

    private PluginAccessor pluginAccessor;

    public LicenseServiceImpl(final PluginAccessor pluginAccessor)
    {
        this.pluginAccessor = pluginAccessor;
    }

    @Override
    public boolean isTimesheetLicensed()
    {
        return isPluginLicensed(TEMPO_TIMMESHEET_PLUGIN_KEY);
    }

    @Override
    public boolean isPlannerLicensed()
    {
        return isPluginLicensed(TEMPO_PLANNER_PLUGIN_KEY);
    }

    @Override
    public boolean isFolioLicensed()
    {
        return isPluginLicensed( TEMPO_FOLIO_PLUGIN_KEY );
    }

    @Override
    public boolean isPluginLicensed(final String pluginKey)
    {
        // The descriptor list is fetched again on every call, so it reflects the providers enabled
        // at that moment; the first matching key wins and any later duplicate is ignored.
        for (final TempoLicenseProviderModuleDescriptor tempoLicenseProviderModuleDescriptor : getLicenseProviderCollection())
        {
            if (tempoLicenseProviderModuleDescriptor.getPluginKey().equals(pluginKey))
            {
                return tempoLicenseProviderModuleDescriptor.getModule().isLicenseValid();
            }
        }
        // A key with no enabled provider, including a null key, gives false rather than an error.
        return false;
    }

    private Collection<TempoLicenseProviderModuleDescriptor> getLicenseProviderCollection()
    {
        Collection<TempoLicenseProviderModuleDescriptor> licenseProviderCollection = newArrayList();
        // The accessor's descriptors are added to a new list built here.
        licenseProviderCollection.addAll(pluginAccessor.getEnabledModuleDescriptorsByClass(TempoLicenseProviderModuleDescriptor.class));
        return licenseProviderCollection;
    }
}
