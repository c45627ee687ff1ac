// Stand-in for the plug-in framework's WebInterfaceManager: the web items of a page section.
package com.atlassian.plugin.web;

import com.atlassian.plugin.web.descriptors.WebItemModuleDescriptor;

import java.util.List;

public interface WebInterfaceManager
{
    List<WebItemModuleDescriptor> getItems(String section);
}
