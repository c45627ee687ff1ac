// Stand-in for the plug-in framework's WebInterfaceManager: the enabled web item modules, filtered by section.
package com.atlassian.plugin.web;

import com.atlassian.plugin.PluginAccessor;
import com.atlassian.plugin.web.descriptors.WebItemModuleDescriptor;

import java.util.ArrayList;
import java.util.List;

public class DefaultWebInterfaceManager implements WebInterfaceManager
{
    private final PluginAccessor pluginAccessor;

    public DefaultWebInterfaceManager(PluginAccessor pluginAccessor)
    {
        this.pluginAccessor = pluginAccessor;
    }

    @Override
    public List<WebItemModuleDescriptor> getItems(String section)
    {
        List<WebItemModuleDescriptor> items = new ArrayList<WebItemModuleDescriptor>();
        for (WebItemModuleDescriptor item : pluginAccessor.getEnabledModuleDescriptorsByClass(WebItemModuleDescriptor.class))
        {
            // Matching items keep the order they were registered in, whereas the plug-in
            // framework's manager sorts a section's items by weight.
            if (section.equals(item.getSection()))
            {
                items.add(item);
            }
        }
        return items;
    }
}
